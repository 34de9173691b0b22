package ej.easyfone.easynote.util;

import android.graphics.Bitmap;

/**
 * Bitmap resizing for the scroll bar art.
 */
public class BitmapUtils {

    /**
     * A copy of src scaled to exactly newW x newH. src itself comes back when it is null, already
     * that size, or a size is 0 or less (createBitmap would throw). src is never recycled.
     */
    public static Bitmap scaleBitmap(Bitmap src, int newW, int newH) {
        if (src == null || newW <= 0 || newH <= 0) {
            return src;
        }
        if (src.getWidth() == newW && src.getHeight() == newH) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, newW, newH, true);
    }
}
