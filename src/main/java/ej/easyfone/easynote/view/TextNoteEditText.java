/*
 * A note body editor that can draw ruled lines under its text. Construction sets the cursor
 * drawable and the normal text size of 17. When showLines is set, onDraw draws evenly spaced
 * horizontal lines, one per line height and inset by padding, and then lets the text draw over
 * them.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import ej.easyjoy.easyrecord.R;

public class TextNoteEditText extends BaseEditText {

    private boolean showLines = false;
    private Paint linePaint;
    private int offset = 0;
    private float padding = 10;
    public TextNoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TextNoteEditText(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context){
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        setTextViewIntField("mCursorDrawableRes", R.drawable.edittext_cursor);
        setSizeMode(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(showLines){
            int count = getLineCount();
            int height = getHeight();
            int lineHeight = getLineHeight();
            // At least one more line than fits is drawn, so the ruling reaches the bottom: height
            // 300 with line height 40 fits 7 lines, so 8 are drawn even for short text.
            int fittingLines = height / lineHeight;

            if(count < fittingLines + 1) count = fittingLines + 1;
            int h = 0;

            //根据行数和上下左右边距绘制线条

            canvas.save();
            for (int i = 0; i < count; i++){
                h += lineHeight;
                // The first line lies one line height below offset. Lines run from padding to
                // getWidth() - padding.
                canvas.drawLine(padding, offset + h, getWidth() - padding, offset + h, linePaint);
            }

            // The left padding follows the line inset, so the text starts where the lines do.
            setPadding((int) padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            super.onDraw(canvas);

            canvas.restore();
        }else{
            super.onDraw(canvas);
        }
    }

    public void setShowPadd(int pad){
        this.padding = pad;
    }

    public void setOffset(int offset){
        this.offset = offset;
    }

    // 3 = small, 2 = normal, 1 = big
    public void setSizeMode(int sizeMode){
        // Any value other than 1, 2 or 3 leaves the text size unchanged.
        if(sizeMode == 3)
            setTextSize(13);
        else if(sizeMode == 2)
            setTextSize(17);
        else if(sizeMode == 1)
            setTextSize(22);
    }
}
