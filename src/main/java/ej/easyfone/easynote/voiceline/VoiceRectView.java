/*
 * Symmetric segmented level meter on a grid of 65 columns by 28 rows: a center column flanked by
 * 32 mirrored columns on each side. setVolume derives the center level and 32 falling-off side
 * levels from one volume, then invalidates. onDraw calls drawBars once for the center and once per
 * side column in each direction. Each column stacks its count of segments upward from the bottom
 * row.
 */
package ej.easyfone.easynote.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import ej.easyjoy.easyrecord.R;

public class VoiceRectView extends View {
    /**
     * Segment counts for the side columns, with the column nearest the center first; both sides
     * use the same array.
     */
    private int[] barLevels = new int[32];
    private float barWidth = 0;
    private float barHeight = 0;
    private int volumeLevel = 0;
    private Paint paint;
    private float viewHeight;
    private float viewWidth;

    public VoiceRectView(Context context) {
        super(context);
        initPaint(context);
    }

    public VoiceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public VoiceRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // Column and row sizes that form the 65 by 28 grid; both are 0 until the first size
        // change.
        barWidth = viewWidth / 65;
        barHeight = viewHeight / 28;
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.note_blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas, volumeLevel, 1, 0);
        for (int i = 0; i < barLevels.length; i++) {
            drawBars(canvas, barLevels[i], 0, i+1);
        }
        for (int i = 0; i < barLevels.length; i++) {
            drawBars(canvas, barLevels[i], 2, i+1);
        }
    }

    public void setVolume(int volume) {
        // The volume is floored at 1 and tripled; side columns take 2.9x down to 0.3x of that, and
        // the center is tripled again. Volume 1 gives side counts from 8 down to 0 (3*0.3 = 0.9
        // truncates) and a center of 9. From volume 4 on, the center's 36 exceeds the 28 rows.
        if (volume < 1) {
            volume = 1;
        }
        volumeLevel = volume * 3;
        Log.i("", "]]]]]]]]]]]]]]]]]]:" + volumeLevel);
        barLevels[0] = (int) (volumeLevel * 2.9f);
        barLevels[1] = (int) (volumeLevel * 2.8f);
        barLevels[2] = (int) (volumeLevel * 2.7f);
        barLevels[3] = (int) (volumeLevel * 2.5f);
        barLevels[4] = (int) (volumeLevel * 2.3f);
        barLevels[5] = (int) (volumeLevel * 2.1f);
        barLevels[6] = (int) (volumeLevel * 1.8f);
        barLevels[7] = (int) (volumeLevel * 1.5f);
        barLevels[8] = (int) (volumeLevel * 1.3f);
        barLevels[9] = (int) (volumeLevel * 1.1f);
        barLevels[10] = (int) (volumeLevel * 1f);
        barLevels[11] = (int) (volumeLevel * 0.9f);
        barLevels[12] = (int) (volumeLevel * 0.9f);
        barLevels[13] = (int) (volumeLevel * 0.8f);
        barLevels[14] = (int) (volumeLevel * 0.8f);
        barLevels[15] = (int) (volumeLevel * 0.8f);
        barLevels[16] = (int) (volumeLevel * 0.7f);
        barLevels[17] = (int) (volumeLevel * 0.7f);
        barLevels[18] = (int) (volumeLevel * 0.7f);
        barLevels[19] = (int) (volumeLevel * 0.7f);
        barLevels[20] = (int) (volumeLevel * 0.6f);
        barLevels[21] = (int) (volumeLevel * 0.6f);
        barLevels[22] = (int) (volumeLevel * 0.6f);
        barLevels[23] = (int) (volumeLevel * 0.6f);
        barLevels[24] = (int) (volumeLevel * 0.5f);
        barLevels[25] = (int) (volumeLevel * 0.5f);
        barLevels[26] = (int) (volumeLevel * 0.5f);
        barLevels[27] = (int) (volumeLevel * 0.4f);
        barLevels[28] = (int) (volumeLevel * 0.4f);
        barLevels[29] = (int) (volumeLevel * 0.4f);
        barLevels[30] = (int) (volumeLevel * 0.3f);
        barLevels[31] = (int) (volumeLevel * 0.3f);
        volumeLevel = volumeLevel * 3;
        invalidate();
    }

    private void drawBars(Canvas canvas, int level, int direction, int order) {
        // Direction 1 is the center column at x = w/2 - barWidth/2, which equals column 32.
        // Segment i fills row 27 - i, so counts above 28 place segments above the top edge.
        if (direction == 1) {
            for (int i = 0; i < level; i++) {
                // The 1 px insets on every side leave a 2 px gap between neighbouring segments.
                float left = viewWidth / 2 - barWidth / 2 + 1;
                float top = (27 - i) * barHeight + 1;
                float right = viewWidth / 2 + barWidth / 2 - 1;
                float bottom = (28 - i) * barHeight - 1;
                canvas.drawRect(
                        left,
                        top,
                        right,
                        bottom,
                        paint);
            }
        } else if (direction == 0) {
            // The left side mirrors the order: order 1 is column 31, next to the center, and order
            // 32 is column 0.
            for (int i = 0; i < level; i++) {
                float left = (32 - order) * barWidth + 1;
                float top = (27 - i) * barHeight + 1;
                float right = (32 - order + 1) * barWidth - 1;
                float bottom = (28 - i) * barHeight - 1;
                canvas.drawRect(
                        left,
                        top,
                        right,
                        bottom,
                        paint);
            }
        } else if (direction == 2) {
            // The right side runs outward: order 1 is column 33 and order 32 is column 64, the
            // last of the 65.
            for (int i = 0; i < level; i++) {
                float left = (order + 33 - 1) * barWidth + 1;
                float top = (27 - i) * barHeight + 1;
                float right = (order + 33) * barWidth - 1;
                float bottom = (28 - i) * barHeight - 1;
                canvas.drawRect(
                        left,
                        top,
                        right,
                        bottom,
                        paint);
            }
        }
    }
}
