/*
 * Drives the voice-note screens under Robolectric, checking what each action leaves on the screen,
 * in the AudioRecorder and AudioPlayer singletons, in the note store and in the voice-note folder.
 * Most tests start the app through AppDriver and reach NoteVoiceActivity by clicks on the list or
 * on the add chooser, and setUp must run first because it swaps out both singletons by reflection.
 * A recording is faked by writing bytes into the recorder's current segment file, and by
 * registering a duration with ShadowMediaPlayer for a path before that path is stopped or played.
 * Time normally passes through the main looper's idleFor; playback progress comes from a timer
 * thread, so it needs a real sleep.
 */
package ej.easyfone.easynote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ej.easyfone.easynote.activity.AddNoteActivity;
import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.activity.NoteVoiceActivity;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.service.AudioPlayer;
import ej.easyfone.easynote.service.AudioRecorder;
import ej.easyfone.easynote.service.FileCheckService;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyjoy.easyrecord.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice notes: record, play, rename and share from their screen, and the clean-up of stray voice
 * files (jobs.md §4 and §9).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        // the recorder and the player are singletons that outlive a test in one JVM
        Field recorder = AudioRecorder.class.getDeclaredField("instance");
        // The field is static, so null is passed as the target; the recorder slot is cleared,
        // while the player below gets a fresh object instead.
        recorder.setAccessible(true);
        recorder.set(null, null);
        // The player's instance lives in a nested holder class, so it is found by its binary name
        // with '$' and not as a field of AudioPlayer itself.
        Class<?> holder = Class.forName(AudioPlayer.class.getName() + "$InstanceHolder");
        Field player = holder.getDeclaredField("instance");
        player.setAccessible(true);
        // The holder's field is filled through the declared no-argument constructor, opened with
        // setAccessible, rather than being set to null.
        Constructor<AudioPlayer> create = AudioPlayer.class.getDeclaredConstructor();
        create.setAccessible(true);
        player.set(null, create.newInstance());
    }

    /**
     * Traces a recording split into two segments by pause and resume, then checks that stopping
     * merges them into one saved file with its title, tag and duration.
     */
    @Test
    public void recordPauseResumeStopSavesTheMergedFileWithTitleTagAndDuration() throws Exception {
        EasyNoteActivity main = AppDriver.startApp();
        NoteVoiceActivity voice = openRecorder(main);
        AudioRecorder recorder = AudioRecorder.getInstance();
        assertTrue(recorder.isRecording());
        // The first segment gets an AMR-style header plus "first", then 2 s of looper time pass
        // while recording.
        writeLastSegment("#!AMR\nfirst");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        voice.findViewById(R.id.contuine_pause).performClick();
        assertTrue(recorder.isPaused());
        // The 5 s spent paused must not count: the timer reads 00:00:03 later, which is 2 s before
        // the pause plus 1 s after it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        voice.findViewById(R.id.contuine_pause).performClick();
        assertFalse(recorder.isPaused());
        // Resuming opens a new segment, so this write lands in the second segment file and not the
        // first.
        writeLastSegment("#!AMR\nsecond");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:03", text(voice, R.id.play_time_show));

        ((TextView) voice.findViewById(R.id.edit_record_title)).setText("Standup");
        voice.findViewById(R.id.tag_select).performClick();
        // The tag list is read from the latest popup; getView builds row 0 and clicking it picks
        // that tag, whose text is kept for the check below.
        ListView tags = (ListView) latestPopup().findViewById(R.id.tag_list);
        String tag = ((TagModel) tags.getAdapter().getItem(0)).getTagText();
        tags.getAdapter().getView(0, null, tags).performClick();

        String path = recorder.getOutputPath();
        // The 3000 ms registered for the output path is what the saved note reports as 00:00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        voice.findViewById(R.id.stop).performClick();

        assertFalse(recorder.isRecording());
        NoteItemModel note = onlyVoiceNote();
        assertEquals("Standup", note.getTitle());
        assertEquals(tag, note.getTag());
        assertEquals("00:00:03", note.getAudioTime());
        assertEquals(path, note.getFileName());
        assertTrue(path.startsWith(NoteFileUtils.voiceNoteDir + "easynote"));
        assertTrue(path.endsWith(".amr"));
        // the later segment's 6-byte header is dropped; the segments are gone
        assertArrayEquals("#!AMR\nfirstsecond".getBytes("UTF-8"), Files.readAllBytes(new File(path).toPath()));
        // After the merge only one file is left in the voice folder.
        assertEquals(1, new File(NoteFileUtils.voiceNoteDir).list().length);
        assertEquals(voice.getString(R.string.already_save), ShadowToast.getTextOfLatestToast());
        assertEquals("00:00:03", text(voice, R.id.total_time));

        // Back returns to the list, and settle lets it show the new "Standup" row.
        voice.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        AppDriver.settle();
        assertNotNull(rowOf(main, "Standup"));
    }

    @Test
    public void aBlankTitleIsSavedAsRecordWithTheDateAndTime() {
        NoteVoiceActivity voice = openRecorder(AppDriver.startApp());
        String shown = text(voice, R.id.edit_record_title);
        assertTrue(shown.startsWith("Record "));
        ((TextView) voice.findViewById(R.id.edit_record_title)).setText("  ");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        stop(voice);

        NoteItemModel note = onlyVoiceNote();
        assertEquals("Record " + DateUtil.getTitleDate(0) + " " + note.getTime(), note.getTitle());
        assertNull(note.getTag());
        assertEquals("00:00:01", note.getAudioTime());
    }

    @Test
    public void aRecordingWithNothingInItsFileStopsAndIsSaved() throws Exception {
        NoteVoiceActivity voice = openRecorder(AppDriver.startApp());
        // An empty segment still yields a saved note pointing at a zero-length file at the output
        // path.
        writeLastSegment("");
        String path = AudioRecorder.getInstance().getOutputPath();
        stop(voice);

        assertEquals(path, onlyVoiceNote().getFileName());
        assertEquals(0, new File(path).length());
        assertEquals(1, new File(NoteFileUtils.voiceNoteDir).list().length);
    }

    /**
     * A recording screen closed with back while still recording leaves the recorder running, and
     * the list later leads back to it.
     */
    @Test
    public void aRecordingLeftRunningIsStoppedFromTheListAndSaved() {
        seedVoiceNote("Earlier", 4000);
        EasyNoteActivity main = AppDriver.startApp();
        main.findViewById(R.id.add_new_note).performClick();
        AddNoteActivity chooser = AppDriver.next(main, AddNoteActivity.class);
        chooser.findViewById(R.id.add_voice_note).performClick();
        // The activity is built here from the chooser's started intent, so the test holds the
        // controller and can pause, stop and destroy it itself.
        ActivityController<NoteVoiceActivity> first = Robolectric.buildActivity(NoteVoiceActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup();
        record(first.get());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        first.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        // The recorder keeps recording even after its screen is destroyed.
        assertTrue(AudioRecorder.getInstance().isRecording());

        rowOf(main, "Earlier").performClick();
        // Clicking an existing note while a recording runs opens a popup; its right button leads
        // to the recording screen, with its pause and stop controls visible.
        latestPopup().findViewById(R.id.right_button).performClick();
        NoteVoiceActivity back = AppDriver.next(main, NoteVoiceActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.pause_stop_layout).getVisibility());
        stop(back);

        // Two voice notes exist afterwards: the seeded "Earlier" and the one just stopped.
        assertEquals(2, NoteApplication.getInstance().getNoteStore().queryNotesByType(2).size());
        assertFalse(AudioRecorder.getInstance().isRecording());
    }

    @Test
    public void playPauseSeekShowTheRemainingTimeAndAnIncomingCallPauses() {
        // The seeded 10000 ms duration gives the total 00:00:10 and the seek bar maximum of 10000.
        seedVoiceNote("Lecture", 10000);
        EasyNoteActivity main = AppDriver.startApp();
        rowOf(main, "Lecture").performClick();
        NoteVoiceActivity voice = AppDriver.next(main, NoteVoiceActivity.class);
        assertEquals("Lecture", text(voice, R.id.edit_record_title));
        assertEquals("00:00:10", text(voice, R.id.total_time));
        AudioPlayer player = AudioPlayer.getInstance();

        voice.findViewById(R.id.record_play_pause).performClick();
        assertTrue(player.isPlaying());
        voice.findViewById(R.id.record_play_pause).performClick();
        assertFalse(player.isPlaying());

        SeekBar bar = (SeekBar) voice.findViewById(R.id.play_progressBar);
        assertEquals(10000, bar.getMax());
        // Seeking is simulated by calling the bar's listener with fromUser true at 6000 ms, which
        // moves the player to that position.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 6000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(6000, player.getCurrentPosition());

        // the progress ticks come from a timer thread, posted to the screen
        voice.findViewById(R.id.record_play_pause).performClick();
        assertTrue(player.isPlaying());
        // The 400 ms real sleep lets the timer thread post a tick; the display shows the remaining
        // time, 10000 − 6000 = 4000 ms, as 00:00:04.
        sleep(400);
        shadowOf(getMainLooper()).idle();
        assertEquals("00:00:04", text(voice, R.id.play_time_show));
        assertEquals(6000, bar.getProgress());

        TelephonyManager phone = (TelephonyManager) voice.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call, reported through the shadow telephony manager, pauses playback.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());

        // played to its end, the note is prepared again from the start
        voice.findViewById(R.id.record_play_pause).performClick();
        // Restarting from 6000 ms and letting 5 s pass runs past the 10000 ms end, so the bar goes
        // back to 0 and the display shows the full 00:00:10.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(player.isPlaying());
        assertEquals(0, bar.getProgress());
        assertEquals("00:00:10", text(voice, R.id.play_time_show));
        voice.findViewById(R.id.record_play_pause).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void anIdWithNoNoteClosesTheScreen() {
        // No note has id 999, so the screen finishes during setup.
        Intent intent = new Intent(NoteApplication.getContext(), NoteVoiceActivity.class)
                .putExtra("play_note_by_id", Integer.valueOf(999));
        assertTrue(Robolectric.buildActivity(NoteVoiceActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void renameFromTheVoiceScreenSavesTheTitle() {
        NoteItemModel seeded = seedVoiceNote("Draft", 3000);
        EasyNoteActivity main = AppDriver.startApp();
        rowOf(main, "Draft").performClick();
        NoteVoiceActivity voice = AppDriver.next(main, NoteVoiceActivity.class);

        // The left area is clicked once before and once after the title text changes; after the
        // second click the store holds the new title.
        voice.findViewById(R.id.left_area).performClick();
        ((TextView) voice.findViewById(R.id.edit_record_title)).setText("Interview");
        voice.findViewById(R.id.left_area).performClick();

        assertEquals("Interview", NoteApplication.getInstance().getNoteStore()
                .queryNoteById(seeded.getId()).getTitle());
        assertEquals(voice.getString(R.string.already_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheFileToAnAudioAppAndAMissingFileShowsItsToast() {
        ComponentName target = new ComponentName("com.example.player", "com.example.player.Share");
        shadowOf(NoteApplication.getInstance().getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "audio/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(NoteApplication.getInstance().getPackageManager()).addIntentFilterForActivity(target, filter);
        NoteItemModel seeded = seedVoiceNote("Song", 3000);
        EasyNoteActivity main = AppDriver.startApp();
        rowOf(main, "Song").performClick();
        NoteVoiceActivity voice = AppDriver.next(main, NoteVoiceActivity.class);

        voice.findViewById(R.id.right_area).performClick();
        ViewGroup row = (ViewGroup) latestPopup().findViewById(R.id.line_one_container);
        assertEquals(1, row.getChildCount());
        row.getChildAt(0).performClick();
        Intent sent = shadowOf(voice).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        // The shared stream is a file Uri of the note's own file.
        assertEquals(Uri.fromFile(new File(seeded.getFileName())), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the file deleted, the same share choice starts nothing and shows the missing-file
        // toast.
        new File(seeded.getFileName()).delete();
        voice.findViewById(R.id.right_area).performClick();
        row.getChildAt(0).performClick();
        assertNull(shadowOf(voice).getNextStartedActivity());
        assertEquals(voice.getString(R.string.no_files_voice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileCheckServiceStartedByTheAppRemovesStrayVoiceFilesOnly() throws IOException {
        // The application has already started FileCheckService on its own; resolveService shows
        // the service is declared, so the started intent can resolve.
        Intent started = shadowOf(NoteApplication.getInstance()).getNextStartedService();
        assertNotNull(started);
        assertEquals(FileCheckService.class.getName(), started.getComponent().getClassName());
        assertNotNull(NoteApplication.getInstance().getPackageManager().resolveService(started, 0));

        NoteItemModel note = seedVoiceNote("Kept", 3000);
        // A file in the voice folder that no note refers to; the seeded note's file must survive
        // the clean-up.
        File stray = new File(NoteFileUtils.voiceNoteDir + "1700000000000.amr");
        assertTrue(stray.createNewFile());
        ServiceController<FileCheckService> service = Robolectric.buildService(FileCheckService.class, started);
        // Flags 0 and start id 1 are passed as a single ordinary start.
        service.create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The removal is awaited in real time, not only by idling the looper.
        waitFor(stray);

        assertFalse(stray.exists());
        assertTrue(new File(note.getFileName()).exists());
    }

    // ---- helpers

    /** "+" on the main list, then the voice choice of the chooser. */
    private static NoteVoiceActivity openRecorder(EasyNoteActivity main) {
        main.findViewById(R.id.add_new_note).performClick();
        AddNoteActivity chooser = AppDriver.next(main, AddNoteActivity.class);
        chooser.findViewById(R.id.add_voice_note).performClick();
        return record(AppDriver.next(chooser, NoteVoiceActivity.class));
    }

    /**
     * The shadow microphone's probe answers "undetermined" (its buffer size fails the check), so
     * the screen does not start at once: the record button warns and records anyway.
     */
    private static NoteVoiceActivity record(NoteVoiceActivity voice) {
        // The recorder must be idle first, so the check below shows that this click is what
        // started it.
        assertFalse(AudioRecorder.getInstance().isRecording());
        voice.findViewById(R.id.voice_record_title).performClick();
        assertEquals(voice.getString(R.string.record_is_in_use), ShadowToast.getTextOfLatestToast());
        assertTrue(AudioRecorder.getInstance().isRecording());
        return voice;
    }

    private static void stop(NoteVoiceActivity voice) {
        // A fixed 1000 ms is registered for the current output path, so notes saved through this
        // helper report 00:00:01.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioRecorder.getInstance().getOutputPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        voice.findViewById(R.id.stop).performClick();
    }

    /** Writes what the microphone would have recorded into the segment being recorded. */
    @SuppressWarnings("unchecked")
    private static void writeLastSegment(String content) throws Exception {
        // The recorder's private segmentPaths list is read; its last entry is the segment being
        // recorded, and an empty list makes get throw IndexOutOfBoundsException.
        Field field = AudioRecorder.class.getDeclaredField("segmentPaths");
        field.setAccessible(true);
        List<String> segments = (List<String>) field.get(AudioRecorder.getInstance());
        FileOutputStream out = new FileOutputStream(segments.get(segments.size() - 1));
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    /** A type-2 row and its file, as an earlier recording leaves them. */
    private static NoteItemModel seedVoiceNote(String title, int durationMillis) {
        File dir = new File(NoteFileUtils.voiceNoteDir);
        dir.mkdirs();
        // The file name is built from the title, so a repeated title within one test makes
        // createNewFile return false and the assertion fail.
        File file = new File(dir, "easynote" + title + ".amr");
        try {
            assertTrue(file.createNewFile());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The duration registered for the file is what the voice screen later shows as total time
        // and seek bar maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        NoteItemModel note = new NoteItemModel();
        note.setTitle(title);
        // Type 2 is the type that the voice-note queries in these tests filter on.
        note.setType(2);
        note.setDate(DateUtil.getDate(0));
        note.setTime(DateUtil.getTime(0));
        note.setModifyTime(DateUtil.getModifyTime(0));
        note.setAudioTime(NoteUtils.formatDuration(durationMillis));
        note.setFileName(file.getAbsolutePath());
        // insertNote returns a long row id, which is narrowed to int for the model.
        note.setId((int) NoteApplication.getInstance().getNoteStore().insertNote(note.toContentValues()));
        return note;
    }

    private static NoteItemModel onlyVoiceNote() {
        List<NoteItemModel> notes = NoteApplication.getInstance().getNoteStore().queryNotesByType(2);
        // Fails unless exactly one type-2 note exists.
        assertEquals(1, notes.size());
        return notes.get(0);
    }

    /** The list row whose title is {@code title}, bound by a layout pass. */
    private static View rowOf(EasyNoteActivity main, String title) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        // A RecyclerView has no child rows until it is measured and laid out; a fixed 1080×1920
        // pass binds them, so only rows that fit in that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleView = (TextView) row.findViewById(R.id.title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static View latestPopup() {
        // Reads the latest popup shown anywhere in the application, so it must be called right
        // after the click that opens it.
        return shadowOf(NoteApplication.getInstance()).getLatestPopupWindow().getContentView();
    }

    private static String text(NoteVoiceActivity voice, int id) {
        return ((TextView) voice.findViewById(id)).getText().toString();
    }

    private static void waitFor(File gone) {
        // Polls up to 50 times at 100 ms intervals, about 5 s, then returns quietly; the caller's
        // own assertion reports a file that is still there.
        for (int i = 0; i < 50 && gone.exists(); i++) {
            sleep(100);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
