/*
 * Reserves a strip under each RecyclerView item as tall as the divider drawable's intrinsic
 * height, through item offsets.
 */
package ej.easyfone.easynote.list_hover;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemLine extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public ItemLine(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        parent.getChildCount();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge is offset, so a divider 2px high leaves a 2px gap below every item,
        // the last one included, and none above the first.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
