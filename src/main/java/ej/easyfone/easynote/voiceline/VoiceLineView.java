/*
 * Animated recording indicator that draws either a scrolling row of bars or layered sine waves
 * over a center line, with the style chosen once from XML attributes. setVolume turns a loud
 * enough sample into a target height. On each frame, advanceWave or advanceBars moves the shared
 * height field toward that target and then lets it fall back to a floor of 10, so the drawing
 * swells and settles. redraw schedules the next frame: a 20 ms delayed invalidate for bars, an
 * immediate one for waves.
 */
package ej.easyfone.easynote.voiceline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ej.easyjoy.easyrecord.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
    private final int styleWave = 0;
    private final int styleBar = 1;
    /**
     * Set only in readAttributes, so a view keeps one style for life; wave drawing needs the paths
     * list, which is allocated there only in wave mode.
     */
    private int mode;
    private int fillColor = Color.BLACK, strokeColor = Color.BLACK;
    private float lineWidth = 4.0f;
    private List<Rect> rects;
    private int sensitivity = 4;
    private float maxVolume = 100;
    
    // wave
    private float phase = 0;
    private boolean volumeActive = false;
    private float envelope = 1;
    /**
     * Current animated half-extent in pixels, shared by both modes; 10 is the idle floor, and
     * drawBars treats exactly 10 as adding no extra bar height.
     */
    private float height = 10;
    private int step = 1;
    private float targetHeight = 1;
    // bar
    private long tick = 50;
    private float barWidth = 25;
    private float barGap = 5;
    private float barThickness = 4;
    
    // wave
    private long lastUpdate = 0;
    /**
     * milliseconds
     */
    private int updateInterval = 90;
    
    List<Path> paths = null;
    private Paint strokePaint;
    private Paint fillPaint;
    private boolean animating = false;
    
    
    
    public VoiceLineView(Context context) {
        super(context);
        readAttributes(context, null);
    }
    
    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
    
    public VoiceLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
    
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        mode = a.getInt(R.styleable.voiceView_viewMode, styleWave);
        strokeColor = a.getColor(R.styleable.voiceView_voiceLine, Color.BLACK);
        maxVolume = a.getFloat(R.styleable.voiceView_maxVolume, 100f);
        sensitivity = a.getInt(R.styleable.voiceView_sensibility, 4);
        if (mode == styleBar) {
            barWidth = a.getDimension(R.styleable.voiceView_rectWidth, 25);
            barGap = a.getDimension(R.styleable.voiceView_rectSpace, 5);
            barThickness = a.getDimension(R.styleable.voiceView_rectInitHeight, 4);
        } else {
            fillColor = a.getColor(R.styleable.voiceView_middleLine, Color.BLACK);
            lineWidth = a.getDimension(R.styleable.voiceView_middleLineHeight, 4.0f);
            updateInterval = a.getInt(R.styleable.voiceView_lineSpeed, 90);
            step = a.getInt(R.styleable.voiceView_fineness, 1);
            paths = new ArrayList<>(20);
            for (int i = 0; i < 20; i++) {
                paths.add(new Path());
            }
        }
        a.recycle();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == styleBar) {
            drawBars(canvas);
        } else {
            drawSolidLine(canvas);
            drawWaves(canvas); 
        }
        if (animating) {
            redraw();
        }
    }
    
    /**
     * draw the horizontal center line.
     *
     * @param canvas
     */
    private void drawSolidLine(Canvas canvas) {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
        }
        canvas.save();
        canvas.drawRect(0,
                getHeight() / 2 - lineWidth / 2,
                getWidth(),
                getHeight() / 2 + lineWidth / 2,
                fillPaint);
        canvas.restore();
    }
    
    private void drawWaves(Canvas canvas) {
        advanceWave();
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2.0f);
        }
        
        canvas.save();
        int center = getHeight() / 2;
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).reset();
            paths.get(i).moveTo(getWidth(), getHeight() / 2);
        }
        float i = getWidth() - 1;
        while (i >= 0) {
            // parabolic envelope: zero at both edges, largest in the middle
            envelope = 4 * height * i / getWidth()
                    - 4 * height * i * i / getWidth() / getWidth();
            // Path n is shifted by 1.22^n degrees of phase, so the layers drift apart slightly.
            // Its y is center + amplitude*(2n-15)/20: n=1 sits at -13/20 of the amplitude, n=7 and
            // n=8 hug the center line, and n=20 reaches 25/20.
            for (int n = 1; n <= paths.size(); n++) {
                float mathsin = (float) Math.sin(i / 180 * Math.PI - Math.pow(1.22, n) / 180
                        * Math.PI - phase);
                float amplitude = envelope * mathsin;
                paths.get(n - 1).lineTo(i, amplitude * (2 * n) / paths.size() + center - amplitude * 15
                        / paths.size());
            }
            i -= step;
        }
        
        for (int j = 0; j < paths.size(); j++) {
            // The last path is drawn opaque as the main line, and the others fade by index as
            // j*130/20. Path 0 gets alpha 0 and is skipped, while path 18 gets 117.
            if (j == paths.size() - 1) {
                strokePaint.setAlpha(255);
            } else {
                strokePaint.setAlpha(j * 130 / paths.size());
            }
            if (strokePaint.getAlpha() > 0) {
                canvas.drawPath(paths.get(j), strokePaint);
            }
        }
        canvas.restore();
    }
    
    private void drawBars(Canvas canvas) {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setStrokeWidth(2.0f);
        }
        
        if (rects == null) {
            rects = new LinkedList<>();
        }
        int x_offset = (int) (barGap + barWidth);
        // tick advances in steps of 6, so exactly one frame per period lands in the window below
        // 6, adding one bar per period. With width 25 and gap 5 the period is 30: at tick 62, 62 %
        // 30 = 2 gives a rect from -95 to -70, which the translate by 62 puts at -33..-8, just off
        // the left edge. At tick 92 the next bar lands there, and the previous one has moved to
        // -3.
        if (tick % x_offset < 6) {
            // Bar height is barThickness plus the current height, except that the idle value 10
            // adds nothing.
            Rect rect = new Rect((int) (-barWidth - 10 - tick + tick % x_offset),
                    (int) (getHeight() / 2 - barThickness / 2 - (height == 10 ? 0 : height / 2)),
                    (int) (-10 - tick + tick % x_offset),
                    (int) ((getHeight() / 2 + barThickness / 2  + (height == 10 ? 0 : height / 2))));
            // Keeps a couple more bars than fit across the width; index 0 is the oldest and has
            // already scrolled past the right edge by the time it is dropped.
            if (rects.size() > getWidth() / (barGap + barWidth) + 2) {
                rects.remove(0);
            }
            rects.add(rect);
        }
        
        // Shifting the canvas by tick moves every stored rect right 6 pixels per frame without
        // editing the rects.
        canvas.translate(tick, 0);
        for (int i = rects.size() - 1; i >= 0; i--) {
            canvas.drawRect(rects.get(i), strokePaint);
        }
        advanceBars();
    }
    
    public void setVolume(int val) {
        // Samples at or below maxVolume*sensitivity/25 (16 with the defaults 100 and 4) leave the
        // target unchanged. Otherwise the target is half the view height scaled by val/maxVolume,
        // so 50 on an 800 px view gives 800*50/2/100 = 200.
        if (val > maxVolume * sensitivity / 25) {
            volumeActive = true;
            targetHeight = getHeight() * val / 2 / maxVolume;
        }
    }
    
    /**
     * Advances the wave phase at most once per update interval and moves the
     * wave height towards the target height.
     */
    private void advanceWave() {
        // The first call starts the clock. Later calls return early, skipping the height change
        // too, until updateInterval ms have passed, so the wave moves at a pace set by time rather
        // than by frame count.
        if (lastUpdate == 0) {
            lastUpdate = System.currentTimeMillis();
            phase += 1.5;
        } else {
            if (System.currentTimeMillis() - lastUpdate > updateInterval) {
                lastUpdate = System.currentTimeMillis();
                phase += 1.5;
            } else {
                return;
            }
        }
        
        // While below the target, height rises by a thirtieth of the view height. Once it reaches
        // the target, volumeActive clears and height falls by that step, or by half of it when
        // height is under one step, stopping at 10. On a 600 px view that is 20 up and 20 or 10
        // down.
        if (height < targetHeight && volumeActive) {
            height += getHeight() / 30;
        } else {
            volumeActive = false;
            if (height <= 10) {
                height = 10;
            } else {
                if (height < getHeight() / 30) {
                    height -= getHeight() / 60;
                } else {
                    height -= getHeight() / 30;
                }
            }
        }
        
    }
    
    /**
     * Scrolls the bars and moves the bar height towards the target height.
     */
    private void advanceBars() {
        tick += 6;
        if (height < targetHeight && volumeActive) {
            height += getHeight() / 30;
        } else {
            volumeActive = false;
            if (height <= 10) {
                height = 10;
            } else {
                if (height < getHeight() / 30) {
                    height -= getHeight() / 60;
                } else {
                    height -= getHeight() / 30;
                }
            }
        }
    }
    
    public void redraw() {
        if (mode == styleBar) {
            postInvalidateDelayed(20);
        } else {
            invalidate();
        }
    }
}
