/*
 * Helpers shared by the screens: action logging, a transparent status bar, loading saved tags and
 * matching a note's tag, keyboard control, a centre-cropped view background, sharing text to a
 * chosen app, checks that a note's file exists, and finding the file path behind a picked uri.
 * Holds sharePopup and recordPopup for subclasses, and none of its own methods use them.
 */
package ej.easyfone.easynote.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.common.PackageVariantHelper;
import ej.easyfone.easynote.model.DrawerItem;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.popup.BasePopup;
import ej.easyfone.easynote.popup.SharePopup;
import ej.easyfone.easynote.popup.TagSelectPopup;
import ej.easyfone.easynote.util.AppLog;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.view.TagSelectView;
import ej.easyjoy.easyrecord.R;

import org.json.JSONException;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Base of every screen: the helpers the screens share.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    protected SharePopup sharePopup;
    protected BasePopup recordPopup;

    protected void logAction(String action) {
        AppLog.log(TAG, "action: " + action);
    }

    protected void setStatusBarTransparent(boolean transparent) {
        // Does nothing before Lollipop or when transparent is false. Passing false does not
        // restore an earlier colour.
        if (transparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with the translucent flag cleared and system bar
            // backgrounds drawn by the window.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * The tags saved in the TAG_LIST_STR setting; null when the saved text is not valid JSON.
     */
    protected List<TagModel> loadTags() {
        try {
            return TagModel.parseTags(this, NoteApplication.getInstance().getNoteStore().getTagListData());
        } catch (JSONException e) {
            AppLog.error(TAG, "tag list: " + e.getMessage());
            // Callers must handle null as well as an empty list.
            return null;
        }
    }

    /**
     * Shows the note's tag, looked up by its text among the popup's tags, on the tag view.
     */
    protected void selectTag(NoteItemModel note, TagSelectView view, TagSelectPopup popup) {
        // match stays null when the note or its tag is null or no tag text equals it. That null is
        // then passed to both the view and the popup. With duplicate texts, the first tag in the
        // popup's list wins.
        TagModel match = null;
        if (note != null && note.getTag() != null) {
            // popup.getTags must not return null, or the loop throws NullPointerException.
            for (TagModel tag : popup.getTags()) {
                if (tag != null && note.getTag().equals(tag.getTagText())) {
                    match = tag;
                    break;
                }
            }
        }
        view.setTagModel(match);
        popup.setSelectedTag(match);
    }

    protected void hideKeyboard(EditText field) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }

    /**
     * Whether tapping the field brings up the soft keyboard.
     */
    protected void setSoftInputOnFocus(EditText field, boolean show) {
        // Reflection calls setShowSoftInputOnFocus. If the method cannot be found or invoked, the
        // error is only logged and the field keeps its current behaviour.
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.invoke(field, show);
        } catch (Exception e) {
            AppLog.error(TAG, "setShowSoftInputOnFocus: " + e.getMessage());
        }
    }

    /**
     * Scales and crops the picture to the view's size, centred, as the view's background.
     */
    protected void setCroppedBackground(View target, Bitmap background) {
        int width = target.getWidth();
        int height = target.getHeight();
        // Before layout the view's size is 0, so nothing is set; call again once the view has been
        // measured.
        if (width <= 0 || height <= 0 || background == null || background.isRecycled()) {
            return;
        }
        if (target.getBackground() instanceof BitmapDrawable) {
            Bitmap shown = ((BitmapDrawable) target.getBackground()).getBitmap();
            // A background that already has the view's exact size is kept, so repeated calls do no
            // work.
            if (shown != null && shown.getWidth() == width && shown.getHeight() == height) {
                return;
            }
        }
        // Example: a 1080x1920 view over a 2000x2000 picture gives scale = max(0.54, 0.96) = 0.96.
        // The crop is then min(2000, 1125) = 1125 wide and 2000 high, taken from x = 437, y = 0,
        // and scaled to 1080x1920. The Math.min keeps rounding from going past the picture's edge.
        float scale = Math.max((float) width / background.getWidth(), (float) height / background.getHeight());
        int cropWidth = Math.min(background.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(background.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(background, (background.getWidth() - cropWidth) / 2,
                (background.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        // Can only match when neither the crop nor the scale changed anything. The copy keeps the
        // drawable from holding the caller's own bitmap object.
        if (scaled == background) {
            scaled = scaled.copy(scaled.getConfig(), false);
        }
        target.setBackground(new BitmapDrawable(getResources(), scaled));
    }

    /**
     * Sends the text, with the app's share ending, to the chosen app.
     */
    protected void shareNote(Context context, String text, DrawerItem target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The item's label is used as the package name and its detail as the class name.
        intent.setComponent(new ComponentName(target.getLabel(), target.getDetail()));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, PackageVariantHelper.appendShareNote(context, text));
        // Needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        logAction("share to:" + target.getKey());
    }

    /**
     * Whether the voice file is there to play; a toast tells when it is not.
     */
    protected boolean ensureFileExists(String path) {
        // A null path counts as missing and shows the toast.
        if (path != null && new File(path).exists()) {
            return true;
        }
        Toast.makeText(this, getResources().getString(R.string.no_files_voice), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Whether the text note's file can be opened; a missing file is written again from the text
     * the database holds.
     */
    protected boolean ensureNoteFileExists(NoteItemModel note) {
        // Nothing is written for a null note or an empty file name.
        if (note == null || TextUtils.isEmpty(note.getFileName())) {
            return false;
        }
        if (!new File(note.getFileName()).exists()) {
            // Null text is written as an empty file. The exists check below then reports whether
            // the write worked.
            NoteFileUtils.writeTextFile(note.getFileName(), note.getTextContent() == null ? "" : note.getTextContent());
        }
        return new File(note.getFileName()).exists();
    }

    /**
     * The file path behind a picked document or content uri, or null when none can be found.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Example: the id "primary:Music/a.mp3" splits into "primary" and "Music/a.mp3" and
            // becomes the external storage directory plus "/Music/a.mp3". Volumes other than
            // primary give null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // A download id that is not a number gives null through the catch below.
                    return getDataColumnPath(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[0])));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Any type other than image or video is looked up among audio files.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // This parse is not caught, so a non-numeric id throws NumberFormatException out
                // of this method.
                return getDataColumnPath(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
            }
            // Document uris from any other provider give null.
            return null;
        }
        // A plain content uri is asked for its _data column directly.
        return getDataColumnPath(context, uri);
    }

    /**
     * The _data column of a content uri, or null when it has none.
     */
    protected String getDataColumnPath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // Only the first row is read. A provider without the column gives null.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // A failed query, including one the provider refuses, is logged and ends as null.
            AppLog.error(TAG, "data column: " + e.getMessage());
        } finally {
            // Runs on every path, including the return inside the try, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
