package ej.easyfone.easynote.util;

import android.content.Context;

/**
 * Display size in px, the same space as MotionEvent raw coordinates.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return NoteUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return NoteUtils.getScreenHeight(context);
    }
}
