/*
 * Holds one shared constant, the integer 32, used as note bitmap text size.
 */
package ej.easyfone.easynote.common;

public class CommonConstants {

    public static final Integer NOTE_BITMAP_TEXT_SIZE = 32;
}
