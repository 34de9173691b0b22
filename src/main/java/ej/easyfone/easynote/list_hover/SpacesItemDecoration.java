/*
 * Adds spacing around RecyclerView items through item offsets, choosing the sides by the
 * LinearLayoutManager's orientation and giving the last adapter item extra spacing on its trailing
 * edge.
 */
package ej.easyfone.easynote.list_hover;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用于装饰每一项之间的间隙
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;  /* 横向item之间的间隔 */
    private int verticalSpacing;    /* 纵向item之间的间隔 */

    public SpacesItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass; any other
        // manager throws ClassCastException here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // With verticalSpacing 8, every item gets 8 on top, so neighbours sit 8 apart and the
            // first item is 8 from the top; only the last item also gets 8 below.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                // 最底部item, 设置一个底部间距
                outRect.bottom = verticalSpacing;
            }

            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
        } else {
            // In the horizontal case every item gets left spacing, so only the last one needs
            // right spacing to close the row.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                // 最右边item, 设置一个右侧间距
                outRect.right = horizontalSpacing;
            }

            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.bottom = verticalSpacing;
        }
    }
}
