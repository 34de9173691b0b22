package ej.easyfone.easynote;

import ej.easyfone.easynote.util.NoteFileUtils;

import java.io.File;

/**
 * Gives each test an empty EasyNote folder: the paths are fixed once per JVM, the files are not.
 */
public final class TestFiles {

    private TestFiles() {
    }

    public static void clearNoteFolder() {
        delete(new File(NoteFileUtils.easyNoteDir));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
