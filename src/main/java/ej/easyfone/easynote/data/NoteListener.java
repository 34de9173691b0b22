/*
 * Callback receiving a note event's payload and its numeric event code.
 */
package ej.easyfone.easynote.data;

public interface NoteListener {
    void onNoteEvent(Object object, int code);
}
