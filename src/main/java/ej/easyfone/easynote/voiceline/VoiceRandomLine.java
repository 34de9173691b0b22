/*
 * Draws 44 thin vertical bars centered on the middle row, shaped by three random peaks built on
 * each setVolume call. setVolume fills the levels array, resets progress to 0.2 and invalidates.
 * onDraw then scales the taller bars by progress and reposts itself every 10 ms, so they grow to
 * full size and shrink back. freeze makes onDraw show every bar at the minimum level and makes
 * setVolume do nothing until resume is called.
 */
package ej.easyfone.easynote.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ej.easyjoy.easyrecord.R;

import java.util.Random;

public class VoiceRandomLine extends View {
    /**
     * Raw level per slot, floored to 300 when drawn; index i is drawn at slot 44 - i, so low
     * indices appear on the right.
     */
    private int[] levels = new int[45];
    private float progress = 0;
    private Paint paint;
    private float viewHeight;
    private float viewWidth;
    private float slotWidth;
    private final float shrinkFactor = 0.4f;

    private float barWidth;
    private float minSize;

    private boolean rising = true;
    private boolean frozen = false;

    public VoiceRandomLine(Context context) {
        super(context);
        initPaint(context);
    }

    public VoiceRandomLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public VoiceRandomLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        slotWidth = viewWidth / 45;
        barWidth = slotWidth / 5;
        // minSize is twice the half-height of a level-300 bar (300*h/28000), so it is the smallest
        // total bar height; on a 280 px view a floor bar is 6 px tall.
        minSize = 300 * viewHeight / (float) 14000;
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.note_blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frozen) {
            // A frozen view shows a flat row at the floor level and schedules no further frames.
            for (int i = levels.length - 1; i > 0; i--) {
                drawBar(canvas, 300, levels.length - 1 - i);
            }
        } else {
            for (int i = levels.length - 1; i > 0; i--) {
                drawBar(canvas, levels[i], levels.length - 1 - i);
            }
            // Progress climbs by 0.1 to 1, then falls by 0.1 with rising cleared; once it drops
            // below 0.2 this check stops reposting, and the next setVolume restarts the cycle.
            if (progress >= 0.2f) {
                if (rising && progress < 1) {
                    progress += 0.1f;
                    postInvalidateDelayed(10);
                } else if (progress >= 1) {
                    progress -= 0.1f;
                    postInvalidateDelayed(10);
                    rising = false;
                } else if (!rising && progress < 1) {
                    progress -= 0.1f;
                    postInvalidateDelayed(10);
                } else if (!rising && progress < 0.2) {
                    rising = true;
                }
            }
        }

    }

    public void setVolume(int volume) {
        if (!frozen) {
            for (int i = levels.length - 1; i > 0; i--) {
                levels[i] = 300;
            }
            // Raising small volumes to the floor keeps every peak at least as high as the
            // background level.
            if (volume < 300) volume = 300;
            Random random = new Random();

            // Peak A lies in slots 0..11 at 60% strength, peak B in 27..44 at 40%, and peak C in
            // 12..26 at full strength. Each spreads 5 slots to each side, and C, written last,
            // overwrites A or B where their ranges overlap.
            int pointA = random.nextInt(12);
            for (int i = pointA - 5; i < pointA + 6; i++) {
                if (i >= 0 && i < 45) {
                    // The center is set directly because the falloff formula at distance 0 would
                    // give volume/0.4, which is 2.5 times the volume. One slot away, volume 1000
                    // gives 1000/1.4*0.6 ≈ 428.
                    if (i == pointA) {
                        levels[i] = (int) (volume * 0.6);
                    } else {
                        levels[i] = (int) (volume / (Math.abs(pointA - i) + shrinkFactor) * 0.6);
                    }
                }
            }

            int pointB = random.nextInt(27 - 9) + 9 + 18;
            for (int i = pointB - 5; i < pointB + 6; i++) {
                if (i >= 0 && i < 45) {
                    if (i == pointB) {
                        levels[i] = (int) (volume * 0.4);
                    } else {
                        levels[i] = (int) (volume / (Math.abs(pointB - i) + shrinkFactor) * 0.4);
                    }
                }
            }

            int pointC = random.nextInt(27 - 12) + 12;
            for (int i = pointC - 5; i < pointC + 6; i++) {
                if (i >= 0 && i < 45) {
                    if (i == pointC) {
                        levels[i] = volume;
                    } else {
                        levels[i] = (int) (volume / (Math.abs(pointC - i) + shrinkFactor));
                    }
                }
            }

            rising = true;
            progress = 0.2f;
            invalidate();
        }
    }


    private void drawBar(Canvas canvas, int level, int order) {
        if (level < 300) {
            level = 300;
        }
        // height is a half-extent: level 14000 reaches both the top and bottom edges at progress
        // 1.
        float height = level * viewHeight / 28000;
        float left = order * slotWidth + (slotWidth / 2 - barWidth / 2);
        float top;
        // Levels below 600 give half-heights under minSize and are drawn at full size without
        // progress scaling. Taller bars scale with progress but never drop below minSize in total.
        if (height < minSize) {
            top = viewHeight / 2 - height;
        } else {
            top = viewHeight / 2 - height * progress;
            if (top > viewHeight / 2 - minSize / 2) {
                top = viewHeight / 2 - minSize / 2;
            }
        }
        float right = (order + 1) * slotWidth - (slotWidth / 2 - barWidth / 2);
        float bottom;
        if (height < minSize) {
            bottom = viewHeight / 2 + height;
        } else {
            bottom = viewHeight / 2 + height * progress;
            if (bottom < viewHeight / 2 + minSize / 2) {
                bottom = viewHeight / 2 + minSize / 2;
            }
        }
        canvas.drawRect(
                left,
                top,
                right,
                bottom,
                paint);
    }

    public void resume() {
        frozen = false;
    }

    public void freeze() {
        frozen = true;
    }
}
