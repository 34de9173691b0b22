/*
 * Drops repeat clicks, forwarding to onViewClicked only once the interval has passed since the
 * last accepted click.
 */
package ej.easyfone.easynote.common;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private int intervalMillis = 2000;
    private long lastClickTime = 0L;

    public ThrottledClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = Calendar.getInstance().getTimeInMillis();
        // With a 2000 ms interval, a click 1500 ms after an accepted one is ignored and does not
        // reset the timer.
        if (now - lastClickTime > intervalMillis) {
            lastClickTime = now;
            onViewClicked(v);
        }
    }

    protected abstract void onViewClicked(View v);
}
