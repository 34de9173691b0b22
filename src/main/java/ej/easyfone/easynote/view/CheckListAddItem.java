/*
 * A LinearLayout that inflates the add-item row layout into itself from either constructor and has
 * no state or behaviour of its own.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ej.easyjoy.easyrecord.R;

public class CheckListAddItem extends LinearLayout {
    public CheckListAddItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.check_list_add_item, this);
    }

    public CheckListAddItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.check_list_add_item, this);
    }
}
