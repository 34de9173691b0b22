/*
 * Custom view that sets up a paint in the note_blue color at construction. Measuring and drawing
 * are passed straight to View, so it renders only what the base View draws, such as its
 * background.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ej.easyjoy.easyrecord.R;

public class RecordWaveView extends View {
    private Paint paint = new Paint();

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public RecordWaveView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setColor(context.getResources().getColor(R.color.note_blue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
