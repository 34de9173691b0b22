/*
 * Horizontal scroll view with an elastic edge effect. When the content is scrolled fully left or
 * right and the finger keeps dragging, the first child shifts by a third of the movement; on
 * release it returns to its recorded bounds with a short translate animation. The built-in
 * overscroll effect is turned off, and the touch listener returns false so normal scrolling still
 * runs. originalRect, lastX and firstTouch carry state between the move and up events of a
 * gesture.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class OverHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener {
    private View contentView;
    /**
     * Child bounds from before the edge drag; an empty rectangle means no edge drag is in
     * progress.
     */
    private Rect originalRect = new Rect();

    /**
     * Makes the first edge move count as zero movement, because lastX still holds a position from
     * an earlier gesture.
     */
    private boolean firstTouch = true;
    private int lastX;


    public OverHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        this.setOnTouchListener(this);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    @Override
    protected void onFinishInflate() {
        // The first child is the view that gets shifted, and the touch handling relies on it being
        // present.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }

        super.onFinishInflate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int eventX = (int) ev.getX();
        switch (ev.getAction()) {

            case MotionEvent.ACTION_MOVE:


                // Width by which the content exceeds the viewport; if the content fits (zero or
                // less), there is nothing to scroll and no elastic effect.
                int scrollDistance = contentView.getMeasuredWidth() - getMeasuredWidth();
                if (scrollDistance <= 0) {
                    break;
                }

                // Left edge: the bounds are recorded once, at the first move of the drag.
                if (getScrollX() == 0) {

                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(), contentView.getTop(),
                                contentView.getRight(), contentView.getBottom());
                    }

                    int dx = eventX - lastX;
                    if (firstTouch) {
                        firstTouch = false;
                        dx = 0;
                    }
                    lastX = eventX;

                    // Moves larger than 200 px between events are ignored; smaller ones shift the
                    // child by a third, so a 30 px drag moves it 10 px.
                    if (Math.abs(dx) < 200) {

                        contentView.layout(contentView.getLeft() + dx / 3,
                                contentView.getTop(), contentView.getRight() + dx / 3,
                                contentView.getBottom());
                    }

                } else if (getScrollX() == scrollDistance) {


                    // Right edge: handled the same way as the left edge.
                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(), contentView.getTop(),
                                contentView.getRight(), contentView.getBottom());
                    }

                    int dx = eventX - lastX;
                    if (firstTouch) {
                        firstTouch = false;
                        dx = 0;
                    }
                    lastX = eventX;

                    if (Math.abs(dx) < 200) {

                        contentView.layout(contentView.getLeft() + dx / 3,
                                contentView.getTop(), contentView.getRight() + dx / 3,
                                contentView.getBottom());
                    }
                }
                break;

            case MotionEvent.ACTION_UP:

                // Restores only when an edge drag recorded bounds, then clears the record and
                // re-arms firstTouch for the next gesture.
                if (!originalRect.isEmpty()) {

                    TranslateAnimation ta = new TranslateAnimation(contentView.getLeft(), originalRect.left, 0, 0);
                    ta.setDuration(300);
                    ta.setFillAfter(true);
                    contentView.startAnimation(ta);

                    contentView.layout(originalRect.left, originalRect.top,
                            originalRect.right, originalRect.bottom);
                    originalRect.setEmpty();
                    firstTouch = true;
                }

                break;
        }


        // Returning false lets HorizontalScrollView process the same event as well.
        return false;
    }
}
