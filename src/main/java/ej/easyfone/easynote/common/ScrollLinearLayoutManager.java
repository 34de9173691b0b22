/*
 * Linear layout manager whose vertical scrolling can be switched off at runtime through a flag
 * that canScrollVertically checks.
 */
package ej.easyfone.easynote.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class ScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Starts true, so scrolling works as normal until it is disabled.
     */
    private boolean scrollEnabled = true;

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return scrollEnabled && super.canScrollVertically();
    }
}
