/*
 * A bottom bar with two layouts: a left/right button pair, or a group of new-note, new-voice-note
 * and select buttons; setLeftRightMode shows one and hides the other. Setting text on a side hides
 * that side's icon area, and setting an icon hides its text, but neither setter shows the element
 * that the other one hid. Listeners, visibility and enabled state apply to a whole side area.
 * Every call looks its views up again from the inflated root instead of caching them.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class CommonBottomView extends FrameLayout {
    private View rootView;

    public CommonBottomView(Context context) {
        super(context);
        initView(context);
    }

    public CommonBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout and returns this view, so rootView
        // is the bar itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.common_bottom_view,this);
    }

    public void setLeftRightMode(boolean isLeftRight) {
        if(isLeftRight) {
            rootView.findViewById(R.id.left_right_area).setVisibility(VISIBLE);
            rootView.findViewById(R.id.new_note_area).setVisibility(GONE);
        } else {
            rootView.findViewById(R.id.left_right_area).setVisibility(GONE);
            rootView.findViewById(R.id.new_note_area).setVisibility(VISIBLE);
        }
    }

    /**
     * The icon area is not made visible again here, so after setLeftBtnText both the icon and the
     * text stay hidden.
     */
    public void setLeftBtnIcon(int resID) {
        rootView.findViewById(R.id.left_text).setVisibility(GONE);
        ImageView icon = (ImageView) rootView.findViewById(R.id.left_icon);
        icon.setImageResource(resID);
    }

    public void setRightBtnIcon(int resID) {
        rootView.findViewById(R.id.right_text).setVisibility(GONE);
        // The right icon is found by the support library's id, unlike the left icon, so the layout
        // must use that id.
        ImageView icon = (ImageView) rootView.findViewById(android.support.v4.R.id.right_icon);
        icon.setImageResource(resID);
    }

    public void setLeftBtnText(String text) {
        rootView.findViewById(R.id.left_icon_area).setVisibility(GONE);
        TextView textView = (TextView) rootView.findViewById(R.id.left_text);
        textView.setText(text);
    }

    public void setRightBtnText(String text) {
        rootView.findViewById(R.id.right_icon_area).setVisibility(GONE);
        TextView textView = (TextView) rootView.findViewById(R.id.right_text);
        textView.setText(text);
    }

    public void setLeftBtnListener(View.OnClickListener listener) {
        View area = rootView.findViewById(R.id.left_area);
        area.setOnClickListener(listener);
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        View area = rootView.findViewById(R.id.right_area);
        area.setOnClickListener(listener);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftBtnVisible(int visible) {
        View area = rootView.findViewById(R.id.left_area);
        area.setVisibility(visible);
    }

    public void setRightBtnVisible(int visible) {
        View area = rootView.findViewById(R.id.right_area);
        area.setVisibility(visible);
    }

    public void setRightBtnClickable(boolean enable) {
        View area = rootView.findViewById(R.id.right_area);
        // A disabled area does not perform clicks, so the right listener stops firing until this
        // is set back to true.
        area.setEnabled(enable);
    }

    /**
     * These three buttons are in the new-note area, so they can only be tapped when left/right
     * mode is off.
     */
    public void setNewNoteListener(View.OnClickListener listener) {
        View area = rootView.findViewById(R.id.new_note);
        area.setOnClickListener(listener);
    }
    public void setNewVoiceNoteListener(View.OnClickListener listener) {
        View area = rootView.findViewById(R.id.new_voice_note);
        area.setOnClickListener(listener);
    }
    public void setSelectNoteListener(View.OnClickListener listener) {
        View area = rootView.findViewById(R.id.select_delete);
        area.setOnClickListener(listener);
    }
}
