/*
 * A full-screen confirmation popup with a message and two buttons whose labels and actions the
 * caller sets. The right button dismisses the popup until a caller replaces its listener.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class HintPopup extends BasePopup {

    /**
     * Set in createContentView during the base constructor, so it must stay without an
     * initializer.
     */
    private View contentView;

    public HintPopup(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initKeyListener();
        // Neither focusable nor outside-touchable, so a touch outside does not close it; only a
        // button can.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
    }

    @Override
    protected void onDismissed() {

    }

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.popup_hint_menu, null);
        contentView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return contentView;
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        ((TextView) contentView.findViewById(R.id.left_button)).setText(text);
        contentView.findViewById(R.id.left_button).setOnClickListener(listener);
    }

    public void setDeleteText(String text) {
        ((TextView) contentView.findViewById(R.id.delete_text)).setText(text);
    }

    /**
     * Replacing the listener drops the default dismiss. The new listener must dismiss the popup
     * itself if it should close.
     */
    public void setRightButton(String text, View.OnClickListener listener) {
        ((TextView) contentView.findViewById(R.id.right_button)).setText(text);
        contentView.findViewById(R.id.right_button).setOnClickListener(listener);
    }
}
