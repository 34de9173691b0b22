/*
 * No-op callbacks for calendar day click, press cancel, long press and month swipe; subclasses
 * override those they need.
 */
package ej.easyfone.easynote.calender;

public class CalenderListener {

    public void onDayClicked(DateCell dateCell){

    }

    public void onDayPressCancelled(DateCell dateCell){

    }

    public void onDayLongPressed(DateCell dateCell){

    }

    public void onMonthSwiped(boolean rightward){

    }

}
