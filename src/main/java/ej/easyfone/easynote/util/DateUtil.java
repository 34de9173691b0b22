package ej.easyfone.easynote.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time strings for notes. The int argument of the format methods is a day offset from
 * now (callers pass 0). Digits are always Locale.US, and a new SimpleDateFormat is made per call,
 * so it is safe from any thread. No database or application access: it runs inside
 * NoteDatabaseHelper.onCreate.
 */
public class DateUtil {

    /** EASYNOTE_DATE, also the key of the calendar queries. */
    private static final String DATE_PATTERN = "yyyy/MM/dd";
    /** EASYNOTE_TIME, 24 h. */
    private static final String TIME_PATTERN = "HH:mm:ss";
    /** EASYNOTE_MODITY_TIME: fixed width so it sorts as text; NoteItem cuts it by position. */
    private static final String MODIFY_TIME_PATTERN = "yyyy/MM/dd HH/mm/ss";
    /** Default check-list title suffix, display only. */
    private static final String DATE_TIME_PATTERN = "yyyyMMdd_HHmmss";
    /** Short date of the default voice note title, display only. */
    private static final String SHORT_DATE_PATTERN = "MM/dd";
    /** File name stamp: no '/', ':' or space. */
    private static final String STAMP_PATTERN = "yyyyMMddHHmmssSSS";

    private static final String[] WEEKDAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private static long lastStamp;

    private static String format(String pattern, int dayOffset) {
        Calendar c = Calendar.getInstance(Locale.US);
        c.add(Calendar.DATE, dayOffset);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    // yyyy/MM/dd
    public static String getDate(int dayOffset) {
        return format(DATE_PATTERN, dayOffset);
    }

    // HH:mm:ss
    public static String getTime(int dayOffset) {
        return format(TIME_PATTERN, dayOffset);
    }

    // yyyy/MM/dd HH/mm/ss
    public static String getModifyTime(int dayOffset) {
        return format(MODIFY_TIME_PATTERN, dayOffset);
    }

    /** Appended to "Checklist" for an untitled check list. */
    public static String formatDateTime(int dayOffset) {
        return format(DATE_TIME_PATTERN, dayOffset);
    }

    // MM/dd, for "Record <date> <time>"
    public static String getTitleDate(int dayOffset) {
        return format(SHORT_DATE_PATTERN, dayOffset);
    }

    /**
     * yyyyMMddHHmmssSSS, different on every call: a call in the same millisecond as the previous
     * one gets the next millisecond, so two files never share a name.
     */
    public static String getTimestamp() {
        long now = System.currentTimeMillis();
        synchronized (DateUtil.class) {
            if (now <= lastStamp) {
                now = lastStamp + 1;
            }
            lastStamp = now;
        }
        return new SimpleDateFormat(STAMP_PATTERN, Locale.US).format(new Date(now));
    }

    public static int getCurrentYear() {
        return Calendar.getInstance(Locale.US).get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getCurrentMonth() {
        return Calendar.getInstance(Locale.US).get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Days in a month (1 to 12), leap years counted. The Calendar is lenient, so month 0 means
     * December of the year before instead of throwing.
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance(Locale.US);
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * "Sun" to "Sat" whatever the device locale; DateCell.weekdayIndexOf expects these names.
     */
    public static String getWeekday(int year, int month, int day) {
        Calendar c = Calendar.getInstance(Locale.US);
        c.clear();
        c.set(year, month - 1, day);
        return WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }
}
