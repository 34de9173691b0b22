/*
 * Holds one long time value, starting at zero, that setTime overwrites.
 */
package ej.easyfone.easynote.common;

public class TimeHolder {

    private long time = 0L;

    public void setTime(long time) {
        this.time = time;
    }
}
