/*
 * Runs on the IntentService worker thread and tries to delete every entry directly inside the
 * voice note directory whose name does not contain "easynote", ignoring the intent's contents.
 */
package ej.easyfone.easynote.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import ej.easyfone.easynote.util.NoteFileUtils;

import java.io.File;

public class FileCheckService extends IntentService {

    private static final String TAG = "FileCheckService";

    public FileCheckService() {
        super(TAG);

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        File noteFile = new File(NoteFileUtils.voiceNoteDir);
        if (noteFile.exists() && noteFile.isDirectory()) {
            File[] files = noteFile.listFiles();
            if (files == null) {
                // The listing failed (no permission or an I/O error).
                return;
            }
            // Only the top level is scanned, and delete() results are not checked, so a
            // subdirectory that is not empty remains.
            for (File file : files) {
                if(file.getName().contains("easynote")){
                    Log.i("FileCheckService", "is note");
                } else {
                    Log.e("FileCheckService", "is not note");
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
