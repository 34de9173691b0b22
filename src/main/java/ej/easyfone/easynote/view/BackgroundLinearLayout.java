/*
 * A LinearLayout that measures and lays out exactly like its parent class and only logs each pass.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class BackgroundLinearLayout extends LinearLayout {

    private boolean highlighted = false;

    /**
     * Only the attribute-set constructor exists, so this class cannot be built from a context
     * alone.
     */
    public BackgroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i("BackgroundLinearLayout", "onMeasure");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.i("BackgroundLinearLayout", "onLayout");
    }
}
