/*
 * Saves a bitmap as the app background. run writes it as a PNG to a fixed path under
 * NoteFileUtils.IMAGE_PATH on the calling thread, then posts the settings update to the main
 * thread through a handler bound to the main looper. If writing fails, the method returns and the
 * setting is left unchanged.
 */
package ej.easyfone.easynote.task;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.data.NoteDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackgroundRunnable implements Runnable {
    private Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap background;

    public BackgroundRunnable(Bitmap background) {
        this.background = background;
    }

    @Override
    public void run() {
        String newImagePath = NoteFileUtils.IMAGE_PATH + "note_background.png";
        File imageFile = new File(newImagePath);
        try {
            // Any earlier background is replaced, so only one background image file is kept at
            // this path.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            background.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ID", NoteDatabaseHelper.SettingIds.SettingIdValues.BACKGROUND_PATH_ID);
        values.put("SETTING_KEY", "BACKGROUND_PATH");
        values.put("SETTING_VALUE", newImagePath);
        Log.i("SettingActivity", "path:" + newImagePath);
        // The database write runs on the main thread, and only after the file has been written and
        // closed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoteApplication.getInstance().getNoteStore().saveSetting(values);
            }
        });
    }
}
