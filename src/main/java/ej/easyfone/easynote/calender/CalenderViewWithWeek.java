/*
 * Holds the year and month being shown and keeps an inner CalenderView in step with them. Each
 * change rebuilds the 42 cells with DateCell.buildMonthCells and hands them, with the month, to
 * setData, which redraws.
 */
package ej.easyfone.easynote.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ej.easyfone.easynote.util.DateUtil;
import ej.easyjoy.easyrecord.R;

/**
 * 日历控件
 */
public class CalenderViewWithWeek extends LinearLayout {

    private Context context;
    private CalenderView calenderView;
    private View rootView;

    private int year = 0;
    private int month = 0;

    public CalenderViewWithWeek(Context c) {
        super(c);
        init(c);
    }

    public CalenderViewWithWeek(Context c,AttributeSet attrs){
        super(c,attrs);
        init(c);
    }

    private void init(Context c){
        context = c;

        // Inflates the layout into this view, then looks up the CalenderView inside it by id.
        rootView = LayoutInflater.from(c).inflate(R.layout.calender_view_week,this);
        calenderView = (CalenderView) findViewById(R.id.calender_view);

        // Starts on the current month.
        year = DateUtil.getCurrentYear();
        month = DateUtil.getCurrentMonth();


        DateCell[][] cells = DateCell.buildMonthCells(context, year, month);
        calenderView.setData(cells,month);
    }

    /**
     * Rebuilds the same month so changed note counts are picked up.
     */
    public void refresh(){
        DateCell[][] cells = DateCell.buildMonthCells(context, year, month);
        calenderView.setData(cells,month);
    }

    public void nextMonth(){
        // December rolls over to January of the next year; previousMonth mirrors this, going from
        // January back to December of the previous year.
        if(month == 12){
            month = 1;
            year++;
        }else{
            month++;
        }
        DateCell[][] cells = DateCell.buildMonthCells(context, year, month);
        calenderView.setData(cells,month);
    }

    public void previousMonth(){
        if(month == 1){
            month = 12;
            year--;
        }else{
            month--;
        }
        DateCell[][] cells = DateCell.buildMonthCells(context, year, month);
        calenderView.setData(cells,month);
    }

    /**
     * Only forwards the listener; the inner view holds it.
     */
    public void setCalenderListener(CalenderListener l){
        calenderView.setCalenderListener(l);
    }

    public int getYear(){
        return year;
    }

    public int getMonth(){
        return month;
    }

}
