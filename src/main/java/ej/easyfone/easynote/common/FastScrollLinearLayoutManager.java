/*
 * Layout manager whose smooth scroll to a position builds a one-off scroller, aims it at the
 * target and starts it, with the scroll duration capped.
 */
package ej.easyfone.easynote.common;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;

public class FastScrollLinearLayoutManager extends LinearLayoutManager {

    public FastScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from this layout manager, so the scroller follows its
                // orientation and reverse-layout setting.
                return FastScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return super.calculateSpeedPerPixel(displayMetrics);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Distances above 3000 pixels are timed as if they were 3000, so a 9000-pixel jump
                // gets the same duration as a 3000-pixel one and moves faster.
                if (dx > 3000) {
                    dx = 3000;
                }
                int ms = super.calculateTimeForScrolling(dx);
                Log.d("FastScroll", ms + "");
                return ms;
            }

        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
