/*
 * Drives the settings screen and the screens it opens, each test starting the app and pressing the
 * title bar's left button. Robolectric shadows supply the fingerprint sensor, popup windows,
 * toasts and started intents. A test feeds an activity's result back with receiveResult, lets
 * timers run by idling the main looper, and calls AppDriver.settle before asserting on background
 * work. Backup writes a zip at NoteFileUtils.backupFilePath that the import tests read back in,
 * after which the store, the note files and the main list must agree.
 */
package ej.easyfone.easynote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import ej.easyfone.easynote.activity.AboutUsActivity;
import ej.easyfone.easynote.activity.AddNoteActivity;
import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.activity.FingerPrintPasswordActivity;
import ej.easyfone.easynote.activity.GetBackgroundActivity;
import ej.easyfone.easynote.activity.NoteTextActivity;
import ej.easyfone.easynote.activity.PrivacyActivity;
import ej.easyfone.easynote.activity.SettingActivity;
import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.model.CheckListItemModel;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyjoy.easyrecord.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings (jobs 33-41): each job from the app's start, through the title bar's left button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private NoteStore store;

    @Before
    public void setUp() {
        AppDriver.reset();
        store = NoteApplication.getInstance().getNoteStore();
    }

    @Test
    public void fingerprintLockTurnsOnAndOffAfterAFingerIsChecked() {
        // With one enrolled finger the fingerprint row is shown; each switch click starts the
        // check screen with open_finger_print or close_finger_print, and the setting changes only
        // after passFinger returns a passing result.
        ShadowFingerprintManager sensor = sensor(1);
        SettingActivity settings = openSettings(AppDriver.startApp());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.fingerprint_layout).getVisibility());

        settings.findViewById(R.id.switchbtn0).performClick();
        // peek, unlike get, leaves the intent queued, so passFinger still finds it.
        assertTrue(shadowOf(settings).peekNextStartedActivity().getBooleanExtra("open_finger_print", false));
        passFinger(settings, sensor);
        assertTrue(store.isFingerPrintOn());

        settings.findViewById(R.id.switchbtn0).performClick();
        assertTrue(shadowOf(settings).peekNextStartedActivity().getBooleanExtra("close_finger_print", false));
        passFinger(settings, sensor);
        assertFalse(store.isFingerPrintOn());

        // With no enrolled finger the switch refuses: a toast, no started screen, the setting off,
        // and the switch's private checked field, read by reflection, still false.
        sensor.setDefaultFingerprints(0);
        settings.findViewById(R.id.switchbtn0).performClick();
        assertEquals(settings.getString(R.string.no_finger_print), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(store.isFingerPrintOn());
        assertFalse((Boolean) ReflectionHelpers.getField(settings.findViewById(R.id.switchbtn0), "checked"));
    }

    @Test
    public void lockedAppAsksForTheFingerOnResume() {
        ShadowFingerprintManager sensor = sensor(1);
        // The ON row is saved before the start, so resuming the main screen opens the lock screen.
        store.saveSetting(fingerPrintRow("ON"));
        EasyNoteActivity main = AppDriver.startApp();

        Intent asked = shadowOf(main).peekNextStartedActivity();
        FingerPrintPasswordActivity lock = AppDriver.next(main, FingerPrintPasswordActivity.class);
        sensor.authenticationFails();
        // A failed finger only updates the result text; a passing one finishes the lock screen
        // within 500 ms.
        assertEquals(main.getString(R.string.check_failed), text(lock, R.id.check_result));
        sensor.authenticationSucceeds();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(lock.isFinishing());
        // The lock's result is fed back before resuming, and that resume must not start the lock
        // screen again.
        shadowOf(main).receiveResult(asked, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertNull("asked again after the finger passed", shadowOf(main).getNextStartedActivity());

        // the user leaves the app and comes back: asked again; cancel leaves the app
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        lock = AppDriver.next(main, FingerPrintPasswordActivity.class);
        lock.findViewById(R.id.cancel).performClick();
        assertTrue(lock.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedBackgroundIsSavedShownInTheEditorsAndReset() throws IOException {
        EasyNoteActivity main = AppDriver.startApp();
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.switch_pic).performClick();
        GetBackgroundActivity background = AppDriver.next(settings, GetBackgroundActivity.class);

        // The pick intent is answered with a 40x60 red PNG written under easyNoteDir and passed as
        // a file Uri.
        background.findViewById(R.id.select_background).performClick();
        Intent pick = shadowOf(background).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(NoteFileUtils.easyNoteDir, "picked.png");
        Bitmap picked = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(background).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView preview = (ImageView) background.findViewById(R.id.image);
        assertNotNull(preview.getDrawable());
        ((SeekBar) background.findViewById(R.id.change_alph)).setProgress(200);
        assertEquals(200, preview.getImageAlpha());

        background.findViewById(R.id.save_background).performClick();
        assertTrue(background.isFinishing());
        AppDriver.settle();
        // Saving writes the picture to a fixed name under IMAGE_PATH and stores that path; a text
        // editor opened afterwards draws it as its root background.
        String saved = NoteFileUtils.IMAGE_PATH + "note_background.png";
        assertTrue(new File(saved).length() > 0);
        assertEquals(saved, store.getBackgroundPath());

        main.findViewById(R.id.add_new_note).performClick();
        AddNoteActivity chooser = AppDriver.next(main, AddNoteActivity.class);
        chooser.findViewById(R.id.add_text_note).performClick();
        NoteTextActivity editor = AppDriver.next(chooser, NoteTextActivity.class);
        shadowOf(getMainLooper()).idle();
        assertTrue(editor.findViewById(R.id.root_edit).getBackground() instanceof BitmapDrawable);

        // Reopening shows the saved picture; the default button clears the stored path and the
        // preview's bitmap.
        settings.findViewById(R.id.switch_pic).performClick();
        background = AppDriver.next(settings, GetBackgroundActivity.class);
        preview = (ImageView) background.findViewById(R.id.image);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        background.findViewById(R.id.default_background).performClick();
        assertEquals("", store.getBackgroundPath());
        assertNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void backupZipsEveryNoteWithItsIndexAndShowsTheProgress() throws IOException {
        SettingActivity settings = openSettings(AppDriver.startApp());
        settings.findViewById(R.id.back_up).performClick();
        // The backup popup is the latest window shown; after settle its progress must read 100%.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AppDriver.settle();

        View content = popup.getContentView();
        assertEquals("100%", text(content, R.id.back_up_progress));
        List<String> names = new ArrayList<>();
        ZipFile zip = new ZipFile(NoteFileUtils.backupFilePath + ".zip");
        for (ZipEntry entry : Collections.list(zip.entries())) {
            names.add(entry.getName());
        }
        zip.close();
        // Two entries: the index file and the welcome note's file under its base name.
        assertEquals(2, names.size());
        assertTrue(names.contains("easy_note_back_up_temp_file.txt"));
        assertTrue(names.contains(new File(store.queryNotesForApp(settings).get(0).getFileName()).getName()));

        content.findViewById(R.id.left_button).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void backupOfNoNotesEndsAtFullProgress() {
        SettingActivity settings = openSettings(AppDriver.startApp());
        // With the welcome note deleted there are no notes to copy, yet progress must still reach
        // 100% and the close button must be enabled.
        store.deleteNoteById(store.queryNotesForApp(settings).get(0).getId());
        settings.findViewById(R.id.back_up).performClick();
        AppDriver.settle();

        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("100%", text(content, R.id.back_up_progress));
        assertTrue(content.findViewById(R.id.left_button).isEnabled());
    }

    @Test
    public void backupThatCannotBeWrittenSaysSoAndCanBeClosed() {
        SettingActivity settings = openSettings(AppDriver.startApp());
        // a folder holds the archive's name
        assertTrue(new File(NoteFileUtils.backupFilePath + ".zip").mkdirs());
        // Writing the archive fails here; the popup's button stays enabled and the toast names the
        // archive.
        settings.findViewById(R.id.back_up).performClick();
        AppDriver.settle();

        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(content.findViewById(R.id.left_button).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("easynote_backup_file.zip"));
    }

    @Test
    public void importedBackupAddsItsNotesAndReloadsTheList() throws IOException {
        EasyNoteActivity main = AppDriver.startApp();
        SettingActivity settings = openSettings(main);
        // Backing up and then importing the same archive adds a second copy of the welcome note,
        // so two notes exist and the main list shows two rows without the screen being restarted.
        settings.findViewById(R.id.back_up).performClick();
        AppDriver.settle();

        importFile(settings, new File(NoteFileUtils.backupFilePath + ".zip"));
        assertEquals(main.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.queryNotesForApp(main).size());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(new File(NoteFileUtils.textNoteDir, "Welcome to EasyNote-1.txt").exists());

        File notABackup = new File(NoteFileUtils.easyNoteDir, "notes.txt");
        NoteFileUtils.writeTextFile(notABackup.getPath(), "just text");
        // A plain text file is refused with import_file_error and adds nothing.
        importFile(settings, notABackup);
        assertEquals(main.getString(R.string.import_file_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.queryNotesForApp(main).size());
    }

    @Test
    public void importOfAnIndexWithAnEntryLackingItsTypeEndsQuietly() throws IOException {
        SettingActivity settings = openSettings(AppDriver.startApp());
        File backup = new File(NoteFileUtils.easyNoteDir, "backup.zip");
        // A hand-built archive: an index entry with one note that has no type field, plus that
        // note's file.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backup));
        zip.putNextEntry(new ZipEntry("easy_note_back_up_temp_file.txt"));
        zip.write("[{\"id\":7,\"title\":\"Plan\",\"fileName\":\"Plan.txt\"}]".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("Plan.txt"));
        zip.write("plan".getBytes("UTF-8"));
        zip.close();

        importFile(settings, backup);
        // The import must log nothing under TaskManager, add no note beyond the welcome one, and
        // leave no tempImportDir behind.
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("TaskManager"));
        assertEquals(1, store.queryNotesForApp(settings).size());
        assertFalse(new File(NoteFileUtils.tempImportDir).exists());
    }

    @Test
    public void importedChecklistShowsItsCountAgain() throws Exception {
        EasyNoteActivity main = AppDriver.startApp();
        JSONArray items = new JSONArray();
        // Three items with only the first achieved, so the row should read 1/3.
        for (int i = 0; i < 3; i++) {
            CheckListItemModel item = new CheckListItemModel(i, "item " + i);
            item.setAchieved(i == 0);
            items.put(item.toJson());
        }
        int id = AppDriver.seedChecklist(items.toString());
        String file = store.getNoteFileName(id);
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.back_up).performClick();
        AppDriver.settle();
        // The note and its file are removed after the backup, so only the import can bring the row
        // back.
        store.deleteNoteById(id);
        new File(file).delete();

        importFile(settings, new File(NoteFileUtils.backupFilePath + ".zip"));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        // measure(0, 0) passes unspecified sizes; the 1080x1920 layout then turns the rows into
        // children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            counts.add(text(list.getChildAt(i), R.id.text_len_time));
        }
        assertTrue(counts.toString(), counts.contains("1/3"));
    }

    @Test
    public void rateOpensTheStorePage() {
        SettingActivity settings = openSettings(AppDriver.startApp());
        settings.findViewById(R.id.rate_easynote).performClick();
        // Rating starts a view intent on the store's market address for the app's package.
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=ej.easyjoy.easynote", market.getDataString());
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() {
        SettingActivity settings = openSettings(AppDriver.startApp());
        settings.findViewById(R.id.share_to_friend).performClick();
        // Share wraps a send intent in a chooser, with the store page address as its text.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ej.easyjoy.easynote",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void supportUsClosesWithTheReasonWhenNoAdLoads() {
        SettingActivity settings = openSettings(AppDriver.startApp());
        settings.findViewById(R.id.support_us).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // With no ad loaded, the popup closes by 2500 ms and shows the error toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(popup.isShowing());
        assertEquals(settings.getString(R.string.support_us_ad_ad_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportUsClosedByBackLeavesNoAdCheckBehind() {
        SettingActivity settings = openSettings(AppDriver.startApp());
        settings.findViewById(R.id.support_us).performClick();
        // Back closes the popup before the delay ends; idling past it must show no new toast and
        // must not finish settings.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        int toasts = ShadowToast.shownToastCount();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(settings.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aboutUsShowsTheAppFeedbackAndPrivacyPolicy() throws IOException {
        SettingActivity settings = openSettings(AppDriver.startApp());
        settings.findViewById(R.id.about_us).performClick();
        // About is started for a result with request code 10006, and privacy is started from it
        // with 10007.
        assertEquals(10006, shadowOf(settings).peekNextStartedActivityForResult().requestCode);
        AboutUsActivity about = AppDriver.next(settings, AboutUsActivity.class);
        assertEquals("Easy Note", text(about, R.id.about_app_name));
        assertEquals("1.0", text(about, R.id.about_version));

        about.findViewById(R.id.about_feedback).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.about_privacy).performClick();
        assertEquals(10007, shadowOf(about).peekNextStartedActivityForResult().requestCode);
        PrivacyActivity privacy = AppDriver.next(about, PrivacyActivity.class);
        InputStream in = privacy.getAssets().open("privacy_policy.txt");
        // available() sizes the buffer from the asset stream, and the screen must show that text
        // decoded as UTF-8.
        byte[] policy = new byte[in.available()];
        in.read(policy);
        in.close();
        assertEquals(new String(policy, "utf8"), text(privacy, R.id.policy_content));

        // Both the title back button and the back key finish about with result code 10006.
        about.findViewById(R.id.title_left_btn).performClick();
        assertTrue(about.isFinishing());
        assertEquals(10006, shadowOf(about).getResultCode());
        settings.findViewById(R.id.about_us).performClick();
        about = AppDriver.next(settings, AboutUsActivity.class);
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
        assertEquals(10006, shadowOf(about).getResultCode());
    }

    private static SettingActivity openSettings(EasyNoteActivity main) {
        main.findViewById(R.id.title_left_btn).performClick();
        return AppDriver.next(main, SettingActivity.class);
    }

    /** Robolectric's sensor with the given number of enrolled fingers. */
    private static ShadowFingerprintManager sensor(int fingers) {
        // The feature flag, detected hardware and enrolled count are set on the one sensor shadow,
        // which the caller keeps so it can trigger authentication results later.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(fingers);
        return sensor;
    }

    /** The fingerprint screen the switch opened: the finger passes and its answer goes back. */
    private static void passFinger(SettingActivity settings, ShadowFingerprintManager sensor) {
        // The intent is peeked before AppDriver.next so it can go to receiveResult with the check
        // screen's result code and data.
        Intent asked = shadowOf(settings).peekNextStartedActivity();
        FingerPrintPasswordActivity check = AppDriver.next(settings, FingerPrintPasswordActivity.class);
        sensor.authenticationSucceeds();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(check.isFinishing());
        shadowOf(settings).receiveResult(asked, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
    }

    private static void importFile(SettingActivity settings, File file) {
        settings.findViewById(R.id.setting_import).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker is answered with a file Uri, and settle is called before the caller asserts.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppDriver.settle();
    }

    private static ContentValues fingerPrintRow(String state) {
        ContentValues values = new ContentValues();
        // One settings row in column form, keyed FINGER_PRINT, as saveSetting takes it.
        values.put("ID", 0);
        values.put("SETTING_KEY", "FINGER_PRINT");
        values.put("SETTING_VALUE", state);
        return values;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
