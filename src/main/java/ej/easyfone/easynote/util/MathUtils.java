package ej.easyfone.easynote.util;

/**
 * Float helpers for the scroll bars.
 */
public class MathUtils {

    public static float sum(float a, float b) {
        return a + b;
    }

    /**
     * a / b, or 0 when b is 0 (an empty or short list has no scroll range).
     */
    public static float divide(float a, float b) {
        if (b == 0) {
            return 0;
        }
        return a / b;
    }
}
