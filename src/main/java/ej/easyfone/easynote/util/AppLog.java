package ej.easyfone.easynote.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null tag or message is logged as text instead of
 * throwing, so it is safe from any thread.
 */
public class AppLog {

    /** Info level. */
    public static void log(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    /** Debug level. */
    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    /** Error level. */
    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    private static void println(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "" : tag, String.valueOf(msg));
    }
}
