/*
 * AppCompat edit text whose constructors each call initView, which is empty, so it behaves exactly
 * like its parent class.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class GreenEditText extends AppCompatEditText {


    public GreenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GreenEditText(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
    }
}
