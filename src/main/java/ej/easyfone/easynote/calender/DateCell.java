/*
 * Represents one day of the calendar grid and builds the 42 days of a month view. buildMonthCells
 * fills six rows of seven starting on Monday: the last days of the previous month, each day of the
 * month with its note count from the note store, then the first days of the next month. It also
 * computes each cell's weekday. getDateString gives the zero-padded key used for the note lookup,
 * and toString is the identity CalenderView compares cells by.
 */
package ej.easyfone.easynote.calender;

import android.content.Context;
import android.util.Log;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.util.DateUtil;

/**
 * 当前月份所包含天单元
 */
public class DateCell{

    private int year;   //年

    private int month;  //月

    private int day;    //号

    /**
     * 1 for Monday through 7 for Sunday, as mapped by weekdayIndexOf; it stays 0 until
     * computeWeekday runs.
     */
    private int weekday;//星期

    private int noteCount;  //某天笔记数目

    /**
     * Needs year, month and day set first; buildMonthCells calls it only after setting all three.
     */
    public void computeWeekday(){ //获取天所在周
        String weekday = DateUtil.getWeekday(year,month,day);
        this.weekday = weekdayIndexOf(weekday);
    }

    public int getWeekday(){
        return weekday;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public boolean isToday(){ //是否是今天
        // Compared against the current date through DateUtil on each call.
        return year == DateUtil.getCurrentYear() && month == DateUtil.getCurrentMonth() && day == DateUtil.getCurrentDay();
    }

    @Override
    public String toString(){
        // Includes the note count, so two cells for the same day with different counts do not
        // match.
        return year + "_" + month + "_" + day + "_note num:"+noteCount;
    }

    /**创建当前月份的所有天单元*/
    public static DateCell[][] buildMonthCells(Context context, int year, int month){
        //6行7列
        DateCell[][] dates = new DateCell[6][7];

        //day of month    当前月份天数
        int dayNumOfMonth = DateUtil.getDaysOfMonth(year, month);
        //day of last month  上一个月份天数
        int dayNumOfLastMonth = month == 1 ? DateUtil.getDaysOfMonth(year - 1, 12) : DateUtil.getDaysOfMonth(year, month - 1);
        DateUtil.getDaysOfMonth(year,month - 1);

        String firstWeekday = DateUtil.getWeekday(year,month,1);
        // Monday is 1 and Sunday is 7, so weekInt - 1 leading cells come from the previous month.
        int weekInt = weekdayIndexOf(firstWeekday);
        Log.i("DateModel","weekInt->"+weekInt);
        int lastDayIndex = 1,curDayIndex = 1,willDayIndex = 1;
        // Cells left for the next month after the leading and in-month cells. For example, a
        // 31-day month starting on Wednesday (weekInt 3) uses 2 + 31 = 33 cells and needs 9 more
        // to reach 42.
        int willMonthDaysNeeded = 42 - (dayNumOfMonth + weekInt - 1);//需要下一个月天数
        for(int i = 0;i < dates.length;i++) {
            for (int j = 0; j < dates[i].length; j++) {
                Log.i("DateModel","i:"+i+",j:"+j);
                DateCell tmpCell = new DateCell();
                if (lastDayIndex < weekInt) { //当前周几不足一周 前面补充上月天数

                    // Leading days count up to the last day of the previous month; for example,
                    // weekInt 3 after a 31-day month gives days 30 and 31.
                    tmpCell.setDay(dayNumOfLastMonth - (weekInt - lastDayIndex - 1));
                    // The leading days of January belong to December of the previous year.
                    if (month == 1) {
                        tmpCell.setYear(year - 1);
                        tmpCell.setMonth(12);
                    } else {
                        tmpCell.setYear(year);
                        tmpCell.setMonth(month - 1);
                    }
                    lastDayIndex++;
                    dates[i][j] = tmpCell;
                    dates[i][j].computeWeekday();
                    Log.i("DateModel", "last date->" + dates[i][j].toString());

                } else if (curDayIndex <= dayNumOfMonth) {//当前周 当月天数

                    tmpCell.setDay(curDayIndex);
                    tmpCell.setYear(year);
                    tmpCell.setMonth(month);

                    // Only in-month days get a note count; other cells keep 0, so CalenderView
                    // draws no count for them.
                    tmpCell.setNoteCount(NoteApplication.getInstance().getNoteStore().countNotesByDateForApp(context, tmpCell.getDateString()));

                    curDayIndex++;
                    dates[i][j] = tmpCell;
                    dates[i][j].computeWeekday();
                    Log.i("DateModel", "cur date->" + dates[i][j].toString());

                } else if (willDayIndex <= willMonthDaysNeeded) {//下个月份

                    tmpCell.setDay(willDayIndex);
                    // The trailing days of December belong to January of the next year.
                    if (month == 12) {
                        tmpCell.setYear(year + 1);
                        tmpCell.setMonth(1);
                    } else {
                        tmpCell.setYear(year);
                        tmpCell.setMonth(month + 1);
                    }
                    willDayIndex++;
                    dates[i][j] = tmpCell;
                    dates[i][j].computeWeekday();
                    Log.i("DateModel","will date->"+dates[i][j].toString());

                }
            }
        }

        return dates;
    }

    /**
     * Gives the year, then month and day padded to two digits, joined by slashes; for example,
     * month 3 and day 7 become "03" and "07".
     */
    public String getDateString(){
        String date = String.valueOf(year)+"/";
        if(month < 10){
            date += "0"+month+"/";
        }else{
            date += month+"/";
        }
        if(day < 10){
            date += "0"+day;
        }else{
            date += day;
        }
        return date;
    }

    /**
     * Matches exact, case-sensitive three-letter English abbreviations; any other string yields
     * -1.
     */
    public static int weekdayIndexOf(String weekday){
        int weekdayIndex = -1;
        if(weekday.equals("Sun")){
            weekdayIndex = 7;
        }else if(weekday.equals("Mon")){
            weekdayIndex = 1;
        }else if(weekday.equals("Tue")){
            weekdayIndex = 2;
        }else if(weekday.equals("Wed")){
            weekdayIndex = 3;
        }else if(weekday.equals("Thu")){
            weekdayIndex = 4;
        }else if(weekday.equals("Fri")){
            weekdayIndex = 5;
        }else if(weekday.equals("Sat")){
            weekdayIndex= 6;
        }

        return weekdayIndex;
    }
}
