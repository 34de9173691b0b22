/*
 * Robolectric tests drive the tag manager through real clicks. Each test resets the app with
 * AppDriver and seeds notes straight into the NoteStore when it needs them. It then reaches
 * TagActivity either from the settings screen or from the main screen's tag popup, and edits a row
 * by typing into its edit field and clicking OK. Assertions check the store's serialized tag list
 * string, each note's tag, toasts and the rows on screen. Popups held in private TagActivity
 * fields are reached by reflection through BasePopup's popupWindow field.
 */
package ej.easyfone.easynote;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.activity.NoteListByTagActivity;
import ej.easyfone.easynote.activity.NoteTextActivity;
import ej.easyfone.easynote.activity.SettingActivity;
import ej.easyfone.easynote.activity.TagActivity;
import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.popup.BasePopup;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.view.TagListItem;
import ej.easyjoy.easyrecord.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tags (jobs 42-45): add, rename and delete them on the tag screen, and list one tag's notes.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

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

    @Test
    public void addTagRefusesBlankAndExistingNames() {
        TagActivity tags = openFromSettings();
        LinearLayout rows = (LinearLayout) tags.findViewById(R.id.tag_layout);
        tags.findViewById(R.id.add_new_tag).performClick();
        // Clicking add_new_tag appends a row, so the last child of tag_layout is taken as the new,
        // empty row.
        TagListItem row = (TagListItem) rows.getChildAt(rows.getChildCount() - 1);
        // Snapshot of the serialized tag list, compared after both refusals to show that neither
        // one wrote anything.
        String before = store.getTagListData();

        // Whitespace-only input counts as blank and must raise the tag_empty toast.
        typeAndOk(row, "  ");
        assertEquals(tags.getString(R.string.tag_empty), ShadowToast.getTextOfLatestToast());
        // Reusing an existing built-in name must be refused with tag_already_exist.
        typeAndOk(row, tags.getString(R.string.tag_work));
        assertEquals(tags.getString(R.string.tag_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.getTagListData());

        typeAndOk(row, "Home");
        // Names are matched with their surrounding double quotes, so "Home" cannot match as a
        // substring of a longer tag name.
        assertTrue(store.getTagListData().contains("\"Home\""));
        assertEquals("Home", ((TextView) row.findViewById(R.id.tag_name)).getText().toString());
        assertEquals(tags.getString(R.string.already_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedBlankRowIsNotSavedByALaterRename() {
        TagActivity tags = openFromSettings();
        tags.findViewById(R.id.add_new_tag).performClick();
        LinearLayout rows = (LinearLayout) tags.findViewById(R.id.tag_layout);
        typeAndOk((TagListItem) rows.getChildAt(rows.getChildCount() - 1), "");

        TagListItem study = rowOf(tags, tags.getString(R.string.tag_study));
        // Clicking a row puts it into edit mode before its name is typed.
        study.performClick();
        typeAndOk(study, "Exams");
        assertTrue(store.getTagListData().contains("\"Exams\""));
        assertFalse(store.getTagListData().contains("\"\""));
    }

    @Test
    public void renameTagCarriesTheNewNameToItsNotes() {
        String work = NoteApplication.getContext().getString(R.string.tag_work);
        int first = insertTextNote("Plan", work);
        int second = insertTextNote("Budget", work);
        EasyNoteActivity main = AppDriver.startApp();
        main.findViewById(R.id.tag_button).performClick();
        ListView popupList = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tag_list);
        // The first row is built directly from the popup's adapter and clicked, because the
        // popup's list is never laid out here.
        popupList.getAdapter().getView(0, null, popupList).performClick();
        TagActivity tags = AppDriver.next(main, TagActivity.class);

        TagListItem row = rowOf(tags, work);
        row.performClick();
        typeAndOk(row, "Job");

        // Both seeded notes must now carry the new name, not just the tag list.
        assertEquals("Job", store.queryNoteById(first).getTag());
        assertEquals("Job", store.queryNoteById(second).getTag());
        assertTrue(store.getTagListData().contains("\"Job\""));
        assertFalse(store.getTagListData().contains("\"" + work + "\""));

        // back on the main screen the new name filters the renamed notes
        AppDriver.settle();
        // AppDriver.settle above lets pending work run before the main screen filters by the
        // renamed tag.
        AppDriver.clickTag(main, "Job");
        // Exactly the two seeded notes must be listed under "Job".
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.note_list)).getAdapter().getItemCount());
    }

    @Test
    public void renameReachesEveryNoteWhenTheyFillMoreThanOneCursorWindow() {
        String work = NoteApplication.getContext().getString(R.string.tag_work);
        // Twelve notes of 307,200 characters each hold about 3.7 million characters in total. The
        // test name says this fills more than one cursor window, so the rename must reach notes
        // that lie past the first window.
        char[] text = new char[300 * 1024];
        Arrays.fill(text, 'a');
        for (int i = 0; i < 12; i++) {
            NoteItemModel note = store.queryNoteById(insertTextNote("Note " + i, work));
            // insertTextNote stores only the title as content, so the large text is written
            // afterwards with an update by id.
            note.setTextContent(new String(text));
            store.updateNoteById(note.toContentValues(), note.getId());
        }
        TagActivity tags = openFromSettings();
        TagListItem row = rowOf(tags, work);
        row.performClick();
        typeAndOk(row, "Job");
        // Counts notes with tag "Job" and type 1, the type insertTextNote gives every seeded note.
        // A count of 12 means every one was renamed.
        assertEquals(12, store.countNotesByTagAndType("Job", 1));
    }

    @Test
    public void deleteTagAfterTheConfirmDialog() throws Exception {
        TagActivity tags = openFromSettings();
        String study = tags.getString(R.string.tag_study);
        TagListItem row = rowOf(tags, study);
        // A long click opens the row's popupMenu; its two_button_area then opens the
        // confirmDialog.
        row.performLongClick();
        popup(tags, "popupMenu").getContentView().findViewById(R.id.two_button_area).performClick();
        PopupWindow confirm = popup(tags, "confirmDialog");
        assertTrue(confirm.isShowing());

        // left_button confirms the delete: the dialog must close, the study tag must leave the
        // store and the work tag must stay.
        confirm.getContentView().findViewById(R.id.left_button).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(store.getTagListData().contains("\"" + study + "\""));
        assertTrue(store.getTagListData().contains("\"" + tags.getString(R.string.tag_work) + "\""));
        // The count is read from the live layout, so the deleted row must also be removed from the
        // view.
        assertEquals(2, ((LinearLayout) tags.findViewById(R.id.tag_layout)).getChildCount());
    }

    @Test
    public void longPressOnATagOpensItsMenuAndNotItsRename() throws Exception {
        TagActivity tags = openFromSettings();
        TagListItem row = rowOf(tags, tags.getString(R.string.tag_study));
        // DOWN and UP events at the same point, 1000 ms apart. Idling the looper in between lets
        // the long-press timeout fire with real timing.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(popup(tags, "popupMenu").isShowing());
        // The UP event must not also act as a click that opens the rename editor, so tag_name_edit
        // has to stay GONE.
        assertEquals(View.GONE, row.findViewById(R.id.tag_name_edit).getVisibility());
    }

    @Test
    public void noteListByTagListsItsNotesAndOpensOne() {
        int id = insertTextNote("Groceries", "Home");
        insertTextNote("Other", "Life");
        Intent intent = new Intent(NoteApplication.getContext(), NoteListByTagActivity.class);
        // The extra "get_note_list_by_tag" names the tag whose notes the screen lists.
        intent.putExtra("get_note_list_by_tag", "Home");
        NoteListByTagActivity screen = Robolectric.buildActivity(NoteListByTagActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.note_list);
        // Measuring and laying out the list creates the child views that getChildAt(0) needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Only the "Home" note is listed; the "Life" note is filtered out.
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoteTextActivity.class.getName(), opened.getComponent().getClassName());
        // The row opens the editor with the note id as the "edit_note_by_id" extra, read back as a
        // Serializable.
        assertEquals(id, opened.getSerializableExtra("edit_note_by_id"));

        // an edit reloads the list, whose rows go on opening their notes
        NoteTextActivity editor = Robolectric.buildActivity(NoteTextActivity.class, opened).setup().get();
        editor.findViewById(R.id.left_area).performClick();
        ((TextView) editor.findViewById(R.id.note_text_edit_text)).setText("Milk");
        // Idling past the text change lets delayed work run before AppDriver.settle.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        AppDriver.settle();
        // The list is laid out again after the reload, and its new first row must still open the
        // same note id.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        assertEquals(id, shadowOf(screen).getNextStartedActivity().getSerializableExtra("edit_note_by_id"));
    }

    /** The main screen's settings button, then the tag manager row. */
    private TagActivity openFromSettings() {
        EasyNoteActivity main = AppDriver.startApp();
        main.findViewById(R.id.title_left_btn).performClick();
        SettingActivity settings = AppDriver.next(main, SettingActivity.class);
        settings.findViewById(R.id.tag_manager).performClick();
        return AppDriver.next(settings, TagActivity.class);
    }

    /**
     * Sets the row's edit text, clicks OK, then idles the main looper so that posted work such as
     * toasts and saves finishes before the caller asserts.
     */
    private static void typeAndOk(TagListItem row, String name) {
        ((TextView) row.findViewById(R.id.tag_name_edit)).setText(name);
        row.findViewById(R.id.edit_ok).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Linear scan by getTagStr that returns the first match. If no row matches it fails with the
     * missing name, so a bad lookup reads as a test failure rather than a null.
     */
    private static TagListItem rowOf(TagActivity tags, String name) {
        LinearLayout rows = (LinearLayout) tags.findViewById(R.id.tag_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TagListItem row = (TagListItem) rows.getChildAt(i);
            if (name.equals(row.getTagStr())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the private TagActivity field named by the argument, then BasePopup's popupWindow from
     * that object. Reflection throws if either field name no longer exists.
     */
    private static PopupWindow popup(TagActivity tags, String field) throws Exception {
        Field popupField = TagActivity.class.getDeclaredField(field);
        popupField.setAccessible(true);
        Field windowField = BasePopup.class.getDeclaredField("popupWindow");
        windowField.setAccessible(true);
        return (PopupWindow) windowField.get(popupField.get(tags));
    }

    /**
     * The title doubles as the text content and as the file name under textNoteDir; DateUtil is
     * called with 0 for date, time and modify time. Returns the id from insertNote, narrowed to
     * int.
     */
    private int insertTextNote(String title, String tag) {
        NoteItemModel note = new NoteItemModel();
        note.setTitle(title);
        note.setTextContent(title);
        note.setType(1);
        note.setDate(DateUtil.getDate(0));
        note.setTime(DateUtil.getTime(0));
        note.setModifyTime(DateUtil.getModifyTime(0));
        note.setFileName(NoteFileUtils.textNoteDir + title + ".txt");
        note.setTag(tag);
        return (int) store.insertNote(note.toContentValues());
    }
}
