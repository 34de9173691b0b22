/*
 * A row view for a tag list. It inflates its layout into itself and switches between two looks: a
 * normal tag with its name at the left and a count shown, or a centered name between two lines
 * with no count.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class TagPopupItem extends LinearLayout {

    private Context context;
    private ImageView icon;
    private TextView name;
    private View lineOne;
    private View lineTwo;
    private TextView numberText;

    public TagPopupItem(Context context) {
        super(context);
        init(context);
    }

    public TagPopupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the layout's views under this LinearLayout, so both
        // constructors end up with the same children.
        View root = LayoutInflater.from(context).inflate(R.layout.tag_popup_item, this);
        icon = (ImageView) root.findViewById(R.id.tag_icon);
        name = (TextView) root.findViewById(R.id.tag_name);
        lineOne = root.findViewById(R.id.tag_line_one);
        lineTwo = root.findViewById(R.id.tag_line_two);
        numberText = (TextView) root.findViewById(R.id.number_text);
    }

    /**
     * Takes a View visibility constant.
     */
    public void setIconVisible(int visible) {
        icon.setVisibility(visible);
    }

    public void setName(String n) {
        name.setText(n);
    }

    /**
     * This overload colors the count too; the int overload colors only the name.
     */
    public void setNameColor(ColorStateList colorStateList) {
        name.setTextColor(colorStateList);
        numberText.setTextColor(colorStateList);
    }

    public void setNameColor(int color) {
        name.setTextColor(color);
    }

    public void setNumberText(String text) {
        numberText.setText(text);
    }

    /**
     * setIsNormalTag(true) makes the count visible again, so call this after it.
     */
    public void hideNumber() {
        numberText.setVisibility(GONE);
    }

    /**
     * The name gets new RelativeLayout parameters on each call, which wrap its width and fill its
     * height. They take effect only while its parent is a RelativeLayout.
     */
    public void setIsNormalTag(boolean isNormal) {
        if (isNormal) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            name.setLayoutParams(params);
            lineOne.setVisibility(GONE);
            lineTwo.setVisibility(GONE);
            numberText.setVisibility(VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            name.setLayoutParams(params);
            lineOne.setVisibility(VISIBLE);
            lineTwo.setVisibility(VISIBLE);
            numberText.setVisibility(GONE);
        }
    }
}
