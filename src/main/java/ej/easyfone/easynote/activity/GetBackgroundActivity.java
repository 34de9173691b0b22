/*
 * Shows the note background chooser. The image view starts with the stored background path, and
 * its buttons let the user pick a gallery image, reset to the default, or pass the displayed image
 * to a background task before leaving. A seek bar sets the image's alpha live, and a read-only
 * sample text from the assets sits over it as a preview. Picking an image goes out through
 * startActivityRaw with request code 10013 and comes back in onActivityResult, which turns the
 * returned Uri into a file path and decodes it through loadBackground. The exit button, the save
 * button and the back key all finish through finishWithResultRight with code 10005.
 */
package ej.easyfone.easynote.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.data.NoteDatabaseHelper;
import ej.easyfone.easynote.task.BackgroundRunnable;
import ej.easyfone.easynote.task.TaskManager;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.TextNoteEditText;
import ej.easyjoy.easyrecord.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class GetBackgroundActivity extends BaseCheckFingerPrintActivity{

    /**
     * Shared by the button handlers, onActivityResult and onDestroy; the save button turns its
     * drawing cache on and onDestroy turns it off.
     */
    private ImageView backgroundView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_background);
        String imagePath = NoteApplication.getInstance().getNoteStore().getBackgroundPath();
        Log.i("NoteTextActivity", "backgroundPath:" + imagePath);
        backgroundView = (ImageView) findViewById(R.id.image);
        loadBackground(imagePath);
        CommonTitleBar titlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        titlebar.setTitleThinAndBigWithColor(getResources().getString(R.string.get_background));
        titlebar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetBackgroundActivity.this.finishWithResultRight(null, 10005);
            }
        });
        findViewById(R.id.save_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's drawing cache is enabled and the captured bitmap goes to
                // BackgroundRunnable on the TaskManager; the activity finishes and shows the toast
                // without waiting for that task.
                backgroundView.setDrawingCacheEnabled(true);
                Bitmap bitmap = backgroundView.getDrawingCache();
                TaskManager.getInstance().execute(new BackgroundRunnable(bitmap));
                GetBackgroundActivity.this.finishWithResultRight(null, 10005);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.select_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                GetBackgroundActivity.this.startActivityRaw(intent, 10013);
                logAction("setting background");
            }
        });

        findViewById(R.id.default_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues contentValues = new ContentValues();
                // Writes the background setting row with an empty value, and the view is cleared
                // here at once to match; loadBackground returns early for an empty or blank path.
                contentValues.put("ID", NoteDatabaseHelper.SettingIds.SettingIdValues.BACKGROUND_PATH_ID);
                contentValues.put("SETTING_KEY", "BACKGROUND_PATH");
                contentValues.put("SETTING_VALUE", "");
                NoteApplication.getInstance().getNoteStore().saveSetting(contentValues);
                backgroundView.setImageBitmap(null);
                logAction("setting default background");
            }
        });
        titlebar.setTitleTextVisible(View.VISIBLE);

        SeekBar alphSeekBar = (SeekBar) findViewById(R.id.change_alph);
        // ImageView.setAlpha(int) takes 0 to 255, so 127 starts the image at about half opacity;
        // the seek bar's progress is passed straight through as that alpha.
        int alph = 127;
        alphSeekBar.setProgress(alph);
        backgroundView.setAlpha(alph);
        alphSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.i("SettingActivity", "i:" + i);
                backgroundView.setAlpha(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TextNoteEditText textNoteText = (TextNoteEditText) findViewById(R.id.get_background_text);
        try {
            // The asset is read in one call into a buffer sized by available() and decoded as
            // UTF-8; on an IOException the trace is printed and the text view keeps its layout
            // text.
            InputStream in = getAssets().open(NoteUtils.getBackgroundTextFileName(this));
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            textNoteText.setText(new String(buffer, "utf8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 隐藏输入法
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setShowSoftInputOnFocus is looked up by reflection, so a platform without the method
        // only prints the exception; with the hidden input mode and the disabled view below, the
        // sample text can be neither edited nor raise the keyboard.
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                    boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(textNoteText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        textNoteText.setTextIsSelectable(false);
        textNoteText.setEnabled(false);
    }

    /**
     * Returns without touching the view for a null, empty or whitespace-only path, and also when
     * BitmapFactory cannot decode the file and returns null, so a bad path keeps whatever image is
     * already shown.
     */
    private void loadBackground(String imagePath) {
        if (imagePath == null || imagePath.trim().isEmpty()) {
            return;
        }
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        if (image != null) {
            backgroundView.setImageBitmap(image);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10013) {
            // The flag is set for any result of the picker, even a cancelled one with no data,
            // before the early return.
            skipFingerPrintOnResume = true;
            if (data == null) {
                Log.e("SettingActivity", "get image failed");
                return;
            }
            Uri uri = data.getData();
            String imagePath;
            // Build.VERSION.SDK holds the API level as a string; from level 19 onward the
            // inherited getFilePathFromUri resolves the Uri, and older levels use
            // getDataColumnPath.
            if (Integer.valueOf(Build.VERSION.SDK) >= 19) {
                imagePath = getFilePathFromUri(this, uri);
            } else {
                imagePath = getDataColumnPath(this, uri);
            }
            loadBackground(imagePath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns off the drawing cache the save button may have enabled.
        backgroundView.setDrawingCacheEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResultRight(null, 10005);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
