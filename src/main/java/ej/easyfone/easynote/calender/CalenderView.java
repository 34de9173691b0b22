/*
 * Draws a month as a 6-by-7 grid of DateCell values and turns touches on it into listener
 * callbacks. setData supplies the cells and the month being shown, onSizeChanged splits the view
 * into equal cells, and onDraw colours each cell by month, today, weekend and selection before
 * drawing the grid lines. onTouch selects the cell under the finger on press and arms a two-second
 * long-press timer. Later events then decide among click, press cancel, long press and month
 * swipe, with selectedCell, longPressed, swipeTriggered and outOfMonth carrying state from one
 * event to the next.
 */
package ej.easyfone.easynote.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import ej.easyfone.easynote.util.DateUtil;
import ej.easyjoy.easyrecord.R;

public class CalenderView extends View implements View.OnTouchListener{

    private Paint gridPaint;
    private Paint textPaint;

    private float viewWidth = 0;
    private float viewHeight = 0;
    private float itemHeight = 0;
    private float itemWidth = 0;
    /**
     * Row-major grid of 6 rows by 7 columns; onDraw reads every entry, so setData must fill it
     * before the first draw.
     */
    private DateCell[][] cells;

    /**
     * Cell under the current press; it is cleared once a drag leaves the pressed cell, which
     * switches move handling over to swipe detection.
     */
    private DateCell selectedCell;

    private CalenderListener listener;

    private int lineColor;
    private int currentColor;
    private int pressColor;
    private int haveNoteColor;
    private int topLineColor;
    private int grayColor;
    private int noteBlueColor;

    private Rect cellRect;


    private Handler handler;
    private Runnable longPressRunnable;

    private float touchDownX = 0;
    private float touchDownY = 0;

    /**
     * Set once per gesture when a month swipe fires, so one drag reports at most one swipe; it is
     * reset on release or cancel.
     */
    private boolean swipeTriggered = false;
    /**
     * Set by the long-press timer; it blocks the click on release and all move handling for the
     * rest of the gesture.
     */
    private boolean longPressed;

    /**
     * Set when the pressed cell belongs to a neighbouring month, so the release reports no click.
     */
    private boolean outOfMonth = false;

    /**
     * Month whose days are drawn as active; cells from other months are greyed and cannot be
     * clicked.
     */
    private int currentMonth;

    public CalenderView(Context context) {
        super(context);
        cells = new DateCell[6][7];
        selectedCell = null;
        cellRect = new Rect();
        handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper once a press has lasted two seconds without being released,
        // cancelled or dragged off its cell.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                longPressed = true;
                Log.i(CalenderView.class.getSimpleName(),"long select");
                if(listener != null){
                    listener.onDayLongPressed(selectedCell);
                }
            }
        };
        init(context);
    }


    public CalenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cells = new DateCell[6][7];
        selectedCell = null;
        cellRect = new Rect();
        handler = new Handler(Looper.getMainLooper());
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                longPressed = true;
                Log.i(CalenderView.class.getSimpleName(),"long select");
                if(listener != null){
                    listener.onDayLongPressed(selectedCell);
                }
            }
        };
        init(context);
    }

    private void init(Context c) {
        gridPaint = new Paint();

        lineColor = c.getResources().getColor(R.color.calender_line);
        grayColor = c.getResources().getColor(R.color.gray);
        currentColor = c.getResources().getColor(R.color.current_calender_color);
        pressColor = c.getResources().getColor(R.color.calender_press_color);
        haveNoteColor = c.getResources().getColor(R.color.calender_have_note_color);
        topLineColor = c.getResources().getColor(R.color.calender_top_line_color);
        noteBlueColor = c.getResources().getColor(R.color.note_blue);

        gridPaint.setColor(lineColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.CENTER);

        currentMonth = DateUtil.getCurrentMonth();

        // The view is its own touch listener, so onTouch below receives every gesture.
        this.setOnTouchListener(this);
    }

    @Override
    protected void onSizeChanged(int w,int h,int oldw,int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        Log.i(CalenderView.class.getSimpleName(),"viewWidth->" + viewWidth + ",viewHeight->" + viewHeight);
        // Six rows and seven columns of equal size; for example, a 700 by 600 view gives cells 100
        // wide and 100 tall.
        itemHeight = viewHeight/6;
        itemWidth = viewWidth/7;
        Log.i(CalenderView.class.getSimpleName(),"itemWidth->" + itemWidth + ",itemHeight->" + itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasure,int heightMeasure){
        super.onMeasure(widthMeasure, heightMeasure);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        gridPaint.setColor(grayColor);
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 7; j++) {
                // Colours are reset for each cell so one cell's choice does not carry into the
                // next.
                textPaint.setColor(Color.BLACK);
                // Days of other months get white text on grey; days of this month get white on the
                // today colour or black on white, after which weekend and selection colours
                // override.
                if (currentMonth != cells[i][j].getMonth()) {
                    textPaint.setColor(Color.WHITE);
                    gridPaint.setColor(grayColor);
                } else {
                    if (cells[i][j].isToday()) {
                        textPaint.setColor(Color.WHITE);
                        gridPaint.setColor(currentColor);
                    } else {
                        textPaint.setColor(Color.BLACK);
                        gridPaint.setColor(Color.WHITE);
                    }
                    // Weekdays 6 and 7 are Saturday and Sunday in weekdayIndexOf's numbering.
                    if(cells[i][j].getWeekday() == 6 || cells[i][j].getWeekday() == 7){
                        textPaint.setColor(noteBlueColor);
                    }
                    // Cells are matched by toString, which compares year, month, day and note
                    // count. The selection colour is applied last so it wins over the today and
                    // weekend colours.
                    if (selectedCell != null && (selectedCell.toString().equals(cells[i][j].toString()))) {
                        gridPaint.setColor(pressColor);
                        textPaint.setColor(Color.WHITE);
                    }

                }
                canvas.drawRect(j * itemWidth, i * itemHeight, (j + 1) * itemWidth, (i + 1) * itemHeight, gridPaint);
                // The day number is centred horizontally, with its baseline at the cell's vertical
                // middle.
                canvas.drawText("" + cells[i][j].getDay(), j * itemWidth + itemWidth / 2, i * itemHeight + itemHeight / 2, textPaint);
                if (selectedCell == null || !selectedCell.toString().equals(cells[i][j].toString())) {
                    if (cells[i][j].getNoteCount() > 0) {
                        //有笔记数目，画出数目，不是选中
                        textPaint.setColor(haveNoteColor);
                        textPaint.setTextSize(30);
                        // Uses the smaller font's height so the count sits half a line above the
                        // cell's bottom edge; the size goes back to 40 afterwards for the next day
                        // number.
                        float fontHeight = textPaint.descent() - textPaint.ascent();
                        canvas.drawText("· "+cells[i][j].getNoteCount(),j * itemWidth + itemWidth / 2, (i+1)*itemHeight - fontHeight/2, textPaint);
                        textPaint.setTextSize(40);
                    }
                }
            }


        gridPaint.setColor(lineColor);

        //画出横线
        for (int i = 0; i <= 6; i++) {

            // The top edge is drawn thicker in its own colour. Every other line uses the normal
            // line colour at width 1, which the vertical lines below inherit from the last pass.
            if(i == 0) {
                gridPaint.setColor(topLineColor);
                gridPaint.setStrokeWidth(3);
            }else{
                gridPaint.setColor(lineColor);
                gridPaint.setStrokeWidth(1);
            }

            // The bottom line is pulled up one pixel so it falls inside the view rather than on
            // its edge; the right edge below is handled the same way.
            if(i == 6){
                canvas.drawLine(0,i*itemHeight-1,viewWidth,i*itemHeight-1,gridPaint);
            }else{
                canvas.drawLine(0, i * itemHeight, viewWidth, i * itemHeight, gridPaint);
            }
        }

        //画出竖线
        for (int i = 0; i <= 7; i++) {
            if(i == 7){
                canvas.drawLine(i*itemWidth-1, 0, i*itemWidth-1, viewHeight, gridPaint);
            }else {
                canvas.drawLine(i * itemWidth, 0, i * itemWidth, viewHeight, gridPaint);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A press starts a fresh gesture: flags are cleared, the down point is kept for distance
        // checks, the cell under the finger is selected and the long-press timer is armed.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            longPressed = false;
            outOfMonth = false;
            touchDownX = event.getX();
            touchDownY = event.getY();
            selectCellAt(event.getX(),event.getY());
            handler.postDelayed(longPressRunnable,2000);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            // A click needs no swipe, no long press, a selected cell in the shown month and a
            // listener.
            if(!swipeTriggered && !longPressed && listener != null && selectedCell != null && !outOfMonth){
                listener.onDayClicked(selectedCell);
            }
            // Disarms the timer so a quick release never turns into a long press.
            handler.removeCallbacks(longPressRunnable);
            swipeTriggered = false;
        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
            // A gesture taken over by a parent is disarmed as a release is, without a click.
            handler.removeCallbacks(longPressRunnable);
            swipeTriggered = false;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            float moveX;
            float moveY;
            int dragDistanceX;
            int dragDistanceY;
            // After a long press the gesture is ignored until release.
            if(!longPressed) {
                if (selectedCell != null) {
                    //点击时按下的位置离开某个单元格
                    moveX = event.getX();
                    moveY = event.getY();

                    dragDistanceX = (int) Math.abs(moveX - touchDownX);
                    dragDistanceY = (int) Math.abs(moveY - touchDownY);

                    // Moving more than one cell width or height from the down point on either axis
                    // cancels the press; for example, with 100-pixel cells, a 120-pixel drag
                    // cancels it.
                    if (dragDistanceX > itemWidth || dragDistanceY > itemHeight) {
                        handler.removeCallbacks(longPressRunnable);
                        // invalidate only schedules a redraw, and that redraw sees selectedCell
                        // already cleared, so the cell is drawn unselected.
                        invalidate();
                        if(listener != null){
                            listener.onDayPressCancelled(selectedCell);
                        }
                        selectedCell = null;
                    }
                } else {
                    //滑动切换
                    moveX = event.getX();
                    moveY = event.getY();

                    // Signed horizontal distance: positive means rightward, negative means
                    // leftward.
                    dragDistanceX = (int) (moveX - touchDownX);
                    dragDistanceY = (int) (moveY - touchDownY);

                    if(!swipeTriggered) {
                        // A swipe needs more than two cell widths. For example, with 100-pixel
                        // cells, a press at x=50 fires rightward once the finger passes x=250.
                        if (dragDistanceX > itemWidth*2) {
                            if (listener != null) {
                                listener.onMonthSwiped(true);
                            }
                            swipeTriggered = true;
                        } else if (dragDistanceX < -itemWidth*2) {
                            if (listener != null) {
                                listener.onMonthSwiped(false);
                            }
                            swipeTriggered = true;
                        }
                    }
                }
            }
        }
        // Consumes every event so move and release events keep arriving for this gesture.
        return true;
    }

    /**
     * month must equal the month of the in-month cells, since drawing and clicking compare against
     * it.
     */
    public void setData(DateCell[][] dates,int month){
        currentMonth = month;
        cells = dates;
        invalidate();
    }

    /**
     * Maps a point to a grid cell by integer division; for example, x=250 with 100-pixel cells
     * gives column 2. A cell from another month is still stored as selected, but it is flagged
     * outOfMonth and not redrawn.
     */
    public void selectCellAt(float x,float y){
        int column = (int) (x / itemWidth);
        int row = (int) (y / itemHeight);
        selectedCell  = cells[row][column];
        if (selectedCell.getMonth() == currentMonth) {
            invalidate();
        }else{
            outOfMonth = true;
            Log.i(CalenderView.class.getSimpleName(),"不是当前月份不可点击");
        }
    }

    public void setCalenderListener(CalenderListener l){
        listener = l;
    }
}
