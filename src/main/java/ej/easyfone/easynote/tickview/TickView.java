/*
 * Draws an animated check mark. Once checked, a circle is swept in 20-degree steps per frame, then
 * a tick fades in, and a callback fires when the tick reaches full alpha. onSizeChanged builds the
 * circle and tick geometry from the shorter side, so a size must be set before a checked draw.
 * setChecked resets both counters and requests a redraw. onDraw advances the counters and
 * schedules the next frame every 6 ms until the tick is done.
 */
package ej.easyfone.easynote.tickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ej.easyfone.easynote.NoteApplication;
import ej.easyjoy.easyrecord.R;

public class TickView extends View {

    private Paint paint;
    /**
     * Degrees of the circle drawn so far, from 0 up to a clamped 360.
     */
    private int sweepAngle = 0;
    private int barSize;
    private RectF arcBounds;
    private float[] tickPoints;
    private boolean checked = false;
    private int padding = 0;
    private int checkedColor;
    private int uncheckedColor;
    private OnCheckFinishedListener checkerOverListener;
    /**
     * Tick opacity, from 0 to 225; reaching 225 ends the animation.
     */
    private int tickAlpha = 0;

    public TickView(Context context) {
        super(context);
        initPaint(context);
    }

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        padding = 10;

        if("night".equals(NoteApplication.getInstance().getNoteStore().getThemeStyle())) {
            checkedColor = context.getResources().getColor(R.color.tick_view_color);
            uncheckedColor = Color.GRAY;
        } else {
            checkedColor = context.getResources().getColor(R.color.tick_view_color);
            uncheckedColor = Color.GRAY;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The circle's box is a square on the shorter side, centred along the longer side and
        // inset by padding. For example, w=100 and h=200 gives barSize 80 and bounds (10, 60, 90,
        // 140).
        if (w < h) {
            barSize = w - padding * 2;
            arcBounds = new RectF(0 + padding, h / 2 - w / 2 + padding, w - padding, h / 2 + w / 2 - padding);
            // drawLines reads four values per segment, so these are two strokes: a short one
            // down-right and a long one up-right. With w=100, h=200 and barSize 80, integer
            // division gives 20, 13, 16 and 10, so the points are (30,100)-(43,116) and
            // (43,116)-(70,90).
            tickPoints = new float[]{0 + padding + barSize / 4, h / 2, 0 + padding + barSize / 4 + barSize / 6, h / 2 + barSize / 5,
                    0 + padding + barSize / 6 + barSize / 4, h / 2 + barSize / 5, w - padding - barSize / 4, h / 2 - barSize / 8};
        } else {
            barSize = h - padding * 2;
            arcBounds = new RectF(w / 2 - h / 2 + padding, 0 + padding, w / 2 + h / 2 - padding, h - padding);
            // The tick spans the circle's box, not the whole width.
            tickPoints = new float[]{w / 2 - h / 2 + padding + barSize / 4, h / 2, w / 2 - h / 2 + padding + barSize / 4 + barSize / 6, h / 2 + barSize / 5,
                    w / 2 - h / 2 + padding + barSize / 6 + barSize / 4, h / 2 + barSize / 5, w / 2 + h / 2 - padding - barSize / 4, h / 2 - barSize / 8};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            paint.setColor(checkedColor);
            // With 20 degrees per frame the circle closes after 18 frames. The clamp keeps it at
            // exactly 360, so the equality test below can match.
            sweepAngle += 20;
            if (sweepAngle >= 360) {
                sweepAngle = 360;
            }
            paint.setAlpha(225);
            // The arc starts at 90 degrees, which is the bottom of the circle in Canvas angles
            // measured clockwise from three o'clock.
            canvas.drawArc(arcBounds, 90, sweepAngle, false, paint);
            if (sweepAngle == 360) {
                // Once the circle is full, alpha rises 30 per frame: 30, 60 and so on up to 210,
                // then 240 is clamped to 225. That takes 8 frames.
                tickAlpha += 30;
                if (tickAlpha > 225) {
                    tickAlpha = 225;
                }
                paint.setAlpha(tickAlpha);
                canvas.drawLines(tickPoints, paint);
            }

            // Redraws continue until alpha is 225. From then on, every draw while checked calls
            // the listener, including redraws caused by other invalidations.
            if (tickAlpha != 225) {
                postInvalidateDelayed(6);
            } else {
                if (checkerOverListener != null) {
                    checkerOverListener.onFinished();
                }
            }
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
        // invalidate only schedules a draw, so the reset counters below are already in place when
        // onDraw next runs.
        sweepAngle = 0;
        tickAlpha = 0;
    }

    public void setCheckerOver(OnCheckFinishedListener checkerOver) {
        this.checkerOverListener = checkerOver;
    }

    /**
     * Called from onDraw on a frame where the tick is at full alpha.
     */
    public interface OnCheckFinishedListener {
        void onFinished();
    }
}
