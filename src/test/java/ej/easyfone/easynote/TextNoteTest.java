/*
 * Robolectric tests drive the text note editor, NoteTextActivity, end to end. After a reset, each
 * test enters the editor in one of four ways: from the main list, from the add chooser, by
 * long-pressing the add button, or with an intent from another app. It then types into fields and
 * checks the NoteStore and the note's file on disk. type() idles the main looper 200 ms after each
 * setText so delayed work runs before any assertion. Sharing registers a fake Chat activity with
 * the package manager and inspects the intent the editor starts. File cases write into
 * NoteFileUtils.easyNoteDir and open the file with ACTION_VIEW.
 */
package ej.easyfone.easynote;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ej.easyfone.easynote.activity.AddNoteActivity;
import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.activity.NoteTextActivity;
import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyjoy.easyrecord.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text notes (jobs.md §3, jobs 18-22): write, view and edit, tag, share, and notes made from
 * another app's text or file.
 */
@RunWith(RobolectricTestRunner.class)
public class TextNoteTest {

    /**
     * Store reached through the application instance; it is re-read after every reset.
     */
    private NoteStore store;

    @Before
    public void setUp() {
        // The reset runs before the store is fetched, so the reference taken below is taken after
        // the reset.
        AppDriver.reset();
        store = NoteApplication.getInstance().getNoteStore();
    }

    // Job 18
    @Test
    public void typingSavesANewNoteAndItsFileAndTheSaveButtonToasts() {
        EasyNoteActivity main = AppDriver.startApp();
        // A long press on add_new_note goes straight to the editor, skipping the AddNoteActivity
        // chooser used in the next test.
        main.findViewById(R.id.add_new_note).performLongClick();
        NoteTextActivity editor = AppDriver.next(main, NoteTextActivity.class);
        // Idles 600 ms before typing so the editor's delayed startup work has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        type(editor, R.id.note_text_edit_text, "Hello, world");
        // The title is taken from the body up to the comma: "Hello, world" gives "Hello".
        NoteItemModel note = noteTitled("Hello");
        assertEquals("Hello, world", note.getTextContent());
        assertTrue(note.getFileName().startsWith(NoteFileUtils.textNoteDir));
        // The note's file holds the body followed by a trailing newline.
        assertEquals("Hello, world\n", NoteUtils.readFileToString(new File(note.getFileName())));

        type(editor, R.id.note_title_text, "Errands");
        assertEquals("Errands", store.queryNoteById(note.getId()).getTitle());
        // After a reset the store holds one note (the blank-note test asserts exactly 1). A count
        // of 2 therefore means the title edit updated the new note instead of inserting another
        // one.
        assertEquals(2, notes().size());

        editor.findViewById(R.id.left_area).performClick();
        assertEquals(main.getString(R.string.already_save), ShadowToast.getTextOfLatestToast());
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
    }

    // Job 18: the chooser's text choice, left blank
    @Test
    public void aBlankNewNoteIsNeverInserted() {
        EasyNoteActivity main = AppDriver.startApp();
        main.findViewById(R.id.add_new_note).performClick();
        AddNoteActivity chooser = AppDriver.next(main, AddNoteActivity.class);
        chooser.findViewById(R.id.add_text_note).performClick();
        NoteTextActivity editor = AppDriver.next(chooser, NoteTextActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        // A whitespace-only body followed by save and back must leave the store at its starting
        // single note.
        type(editor, R.id.note_text_edit_text, "  ");
        editor.findViewById(R.id.left_area).performClick();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.settle();
        assertEquals(1, notes().size());
    }

    // Job 19
    @Test
    public void anOpenedNoteShowsItsTextIsEditedAndIsDeletedWhenEmptied() {
        EasyNoteActivity main = AppDriver.startApp();
        NoteItemModel welcome = notes().get(0);
        NoteTextActivity editor = openFirstRow(main);
        assertEquals(welcome.getTitle(), text(editor, R.id.note_title_text));
        // An opened note's body shows its file's contents, not its stored text column.
        assertEquals(NoteUtils.readFileToString(new File(welcome.getFileName())), text(editor, R.id.note_text_edit_text));

        EditText body = (EditText) editor.findViewById(R.id.note_text_edit_text);
        // The cursor stays hidden until left_area is clicked, which switches the editor into
        // editing.
        assertFalse(body.isCursorVisible());
        editor.findViewById(R.id.left_area).performClick();
        assertTrue(body.isCursorVisible());
        type(editor, R.id.note_text_edit_text, "Changed, text");
        assertEquals("Changed, text", store.queryNoteById(welcome.getId()).getTextContent());
        // The edit must reach both the store and the file, which again gets a trailing newline.
        assertEquals("Changed, text\n", NoteUtils.readFileToString(new File(welcome.getFileName())));

        // Emptying both title and body and then leaving through title_left_btn must remove the
        // note's row and its file.
        type(editor, R.id.note_title_text, "");
        type(editor, R.id.note_text_edit_text, "");
        editor.findViewById(R.id.title_left_btn).performClick();
        assertTrue(editor.isFinishing());
        AppDriver.settle();
        AppDriver.settle();
        assertNull(store.queryNoteById(welcome.getId()));
        assertFalse(new File(welcome.getFileName()).exists());
    }

    // Job 19: an id that no note has any more opens a blank new note instead of crashing
    @Test
    public void anIdWithNoNoteOpensABlankNewNote() {
        // Id 999 belongs to no note. It is passed as a boxed Integer, the same form the list
        // screens use for edit_note_by_id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteTextActivity.class)
                .putExtra("edit_note_by_id", Integer.valueOf(999));
        NoteTextActivity editor = Robolectric.buildActivity(NoteTextActivity.class, intent).setup().get();
        assertFalse(editor.isFinishing());
        type(editor, R.id.note_text_edit_text, "Milk");
        assertEquals("Milk", noteTitled("Milk").getTextContent());
        // Typing into the blank editor inserts one note alongside the starting one.
        assertEquals(2, notes().size());
    }

    // Job 20
    @Test
    public void aTagPickedWhileEditingIsSavedAndShownAgain() {
        EasyNoteActivity main = AppDriver.startApp();
        NoteTextActivity editor = openFirstRow(main);
        editor.findViewById(R.id.left_area).performClick();
        editor.findViewById(R.id.tag_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView tags = (ListView) popup.getContentView().findViewById(R.id.tag_list);
        // Exact measure specs and a layout create the popup list's child views so getChildAt(0)
        // can be clicked.
        tags.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 600, 1200);
        tags.getChildAt(0).performClick();
        String work = main.getString(R.string.tag_work);
        int id = notes().get(0).getId();
        // The first tag in the popup is the work tag, and it is saved as soon as it is picked.
        assertEquals(work, store.queryNoteById(id).getTag());

        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        NoteTextActivity again = openFirstRow(main);
        // Reopening the note after going back shows the saved tag in select_tag.
        assertEquals(work, text(again, R.id.select_tag));
    }

    // Job 21
    @Test
    public void aNoteIsSharedAsTextAsItsFileAndAsAnImage() throws Exception {
        // A fake third-party activity; its label "Chat" is what share() looks for in the popup
        // rows.
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(chat).nonLocalizedLabel = "Chat";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(chat, filter);

        EasyNoteActivity main = AppDriver.startApp();
        NoteItemModel welcome = notes().get(0);
        NoteTextActivity editor = openFirstRow(main);

        // Row one shares text: the note's text, a newline, then the share_end_note string.
        Intent sent = share(editor, R.id.line_one_container);
        assertEquals(chat, sent.getComponent());
        assertEquals("text/plain", sent.getType());
        assertEquals(welcome.getTextContent() + "\n" + main.getString(R.string.share_end_note),
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // Row two shares the note's own file as a file Uri in EXTRA_STREAM.
        sent = share(editor, R.id.line_two_container);
        assertEquals(chat, sent.getComponent());
        assertEquals(Uri.fromFile(new File(welcome.getFileName())), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Row three shares a JPEG written to shareTempPicPath plus ".jpg", which must be
        // non-empty.
        sent = share(editor, R.id.line_three_container);
        assertEquals(chat, sent.getComponent());
        assertEquals("image/jpeg", sent.getType());
        File picture = new File(NoteFileUtils.shareTempPicPath + ".jpg");
        assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(picture.length() > 0);
    }

    // Job 22
    @Test
    public void textSharedByAnotherAppOpensAsANewNote() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Buy milk. Eggs");
        NoteTextActivity editor = openFromAnotherApp(send);
        assertEquals("Buy milk. Eggs", text(editor, R.id.note_text_edit_text));
        // The title is cut at the period: "Buy milk. Eggs" gives "Buy milk" in title_text.
        assertEquals("Buy milk", text(editor, R.id.title_text));

        editor.findViewById(R.id.left_area).performClick();
        editor.findViewById(R.id.left_area).performClick();
        // The shared text is looked up in the store by that derived title after the two left_area
        // clicks.
        assertEquals("Buy milk. Eggs", noteTitled("Buy milk").getTextContent());
    }

    // Job 22
    @Test
    public void aTextFileOpensWithItsNameAndOneTooLargeToasts() throws IOException {
        // The title is the file name without ".txt", and the body gains a trailing newline.
        File file = write("shopping list.txt", "Bread\nCheese".getBytes("UTF-8"));
        NoteTextActivity editor = view(file);
        assertEquals("Bread\nCheese\n", text(editor, R.id.note_text_edit_text));
        assertEquals("shopping list", text(editor, R.id.title_text));
        // Bytes encoded in GBK rather than UTF-8 must still read back as the same characters.
        File gbk = write("memo.txt", "\u4fbf\u7b7e".getBytes("GBK"));
        assertEquals("\u4fbf\u7b7e\n", text(view(gbk), R.id.note_text_edit_text));

        // 512,001 zero bytes, a size the editor refuses: it shows text_read_file_size_str and
        // leaves the body empty.
        File big = write("big.txt", new byte[512001]);
        editor = view(big);
        assertEquals(editor.getString(R.string.text_read_file_size_str), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(editor, R.id.note_text_edit_text));
    }

    private NoteTextActivity view(File file) {
        // Opens the file as an ACTION_VIEW intent carrying its file Uri and the text/plain type.
        return openFromAnotherApp(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"));
    }

    /** The screen the manifest's filters pick for another app's intent, opened with it. */
    private static NoteTextActivity openFromAnotherApp(Intent intent) {
        // Resolves the intent through the manifest's filters first, so the test fails if any
        // screen other than NoteTextActivity would receive it.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(NoteTextActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(NoteTextActivity.class, intent).setup().get();
    }

    private static File write(String name, byte[] bytes) throws IOException {
        // The file goes under easyNoteDir, with parent folders created first. An existing file of
        // the same name is overwritten.
        File file = new File(NoteFileUtils.easyNoteDir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** Opens the share popup and taps "Chat" in the given row. */
    private Intent share(NoteTextActivity editor, int row) {
        // right_area opens the share popup. The row id picks which share container is searched for
        // the Chat entry, and the activity started by tapping it is returned.
        editor.findViewById(R.id.right_area).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup targets = (ViewGroup) popup.getContentView().findViewById(row);
        for (int i = 0; i < targets.getChildCount(); i++) {
            View target = targets.getChildAt(i);
            if ("Chat".equals(((TextView) target.findViewById(R.id.share_title)).getText().toString())) {
                target.performClick();
                return shadowOf(editor).getNextStartedActivity();
            }
        }
        throw new AssertionError("no Chat to share to");
    }

    private static NoteTextActivity openFirstRow(EasyNoteActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        // Exact measure specs and a layout are needed because findViewHolderForAdapterPosition
        // returns null for positions that have no laid-out view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return AppDriver.next(main, NoteTextActivity.class);
    }

    private static void type(NoteTextActivity editor, int field, String text) {
        ((EditText) editor.findViewById(field)).setText(text);
        // Waits 200 ms of looper time so delayed saves triggered by the text change have run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String text(NoteTextActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first note in queryNotesForApp order with an exactly equal title, or fails
     * naming the missing title.
     */
    private NoteItemModel noteTitled(String title) {
        for (NoteItemModel note : notes()) {
            if (title.equals(note.getTitle())) {
                return note;
            }
        }
        throw new AssertionError("no note titled " + title);
    }

    private List<NoteItemModel> notes() {
        return store.queryNotesForApp(NoteApplication.getContext());
    }
}
