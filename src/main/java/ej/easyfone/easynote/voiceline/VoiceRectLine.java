/*
 * Scrolling volume history: each setVolume pushes a sample onto the front of a list capped at 200
 * and redraws. onDraw lays the samples out as equal columns, one two-hundredth of the width each,
 * with the oldest at the left.
 */
package ej.easyfone.easynote.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ej.easyjoy.easyrecord.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRectLine extends View {
    private List<Integer> volumes = new ArrayList<>();
    private Paint paint;
    private float viewHeight;
    private float viewWidth;
    private float barUnit;
    private int barColor;
    private float barGap = 1;

    public VoiceRectLine(Context context) {
        super(context);
        initPaint(context);
    }

    public VoiceRectLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public VoiceRectLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // 200 columns fill the width; all sizes stay 0 until the first layout, so anything drawn
        // before then is empty.
        barUnit = viewWidth / 200;
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        barColor = context.getResources().getColor(R.color.note_blue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The loop runs down to index 0, the newest volume, which is drawn rightmost.
        for (int i = volumes.size() - 1; i >= 0; i--) {
            drawBar(canvas, volumes.get(i), volumes.size() - 1 - i);
        }
    }

    public void setVolume(int volume) {
        // The newest sample goes to index 0; once 200 are held, the oldest at the end is dropped,
        // so the list never grows past 200.
        if (volumes.size() < 200) {
            volumes.add(0, volume);
        } else {
            volumes.add(0, volume);
            volumes.remove(volumes.size() - 1);
        }
        invalidate();
    }

    private void drawBar(Canvas canvas, int level, int order) {
        if (level < 80) {
            level = 80;
        }
        // The half-height is scaled so level 14000 reaches both edges. Levels below 80 are lifted
        // to a thin line: on a 280 px view, 80 gives 0.8 px on each side.
        float height = level * viewHeight / 28000;
        float left = order * barUnit;
        float top = viewHeight / 2 - height;
        float right = (order + 1) * barUnit - barGap;
        float bottom = viewHeight / 2 + height;
        // Levels beyond the full-height value turn red; the shared paint's color is reset for
        // every bar so the red does not carry over.
        if (level > 14000) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(barColor);
        }
        canvas.drawRect(
                left,
                top,
                right,
                bottom,
                paint);
    }
}
