/*
 * Tests checklists end to end under Robolectric. Each test clears app state and reaches
 * CheckListActivity either by creating a note through AddNoteActivity or by opening a seeded note
 * from the main list, then checks the JSON item list saved in the store and in the note's file.
 * Edits are saved after a delay, so helpers advance the main looper by fixed spans after typing,
 * and deletions on the background worker are awaited with AppDriver.settle(). Popups are reached
 * through the screen's field names via AppDriver.popup(), and item rows by their index in the
 * unchecked and checked layouts.
 */
package ej.easyfone.easynote;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ej.easyfone.easynote.activity.AddNoteActivity;
import ej.easyfone.easynote.activity.CheckListActivity;
import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.model.CheckListItemModel;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.NoteItem;
import ej.easyjoy.easyrecord.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checklists (CheckListActivity), driven from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckListTest {

    private NoteStore store;

    @Before
    public void setUp() {
        AppDriver.reset();
        store = NoteApplication.getInstance().getNoteStore();
    }

    @Test
    public void createdChecklistIsSavedWithItsItemsTitleAndFile() {
        CheckListActivity screen = newChecklist(AppDriver.startApp());
        // add_bottom appends and add_top inserts first, so the saved order is bread then milk.
        typeNewItem(screen, R.id.add_bottom, "milk");
        typeNewItem(screen, R.id.add_top, "bread");
        ((EditText) screen.findViewById(R.id.checker_title_text)).setText("Shopping");
        idle(200);
        // Here the left button ends editing: add_top hides and an already-saved toast shows.
        screen.findViewById(R.id.left_area).performClick();

        assertEquals(View.GONE, screen.findViewById(R.id.add_top).getVisibility());
        assertEquals(screen.getString(R.string.already_save), ShadowToast.getTextOfLatestToast());
        NoteItemModel note = onlyChecklist();
        assertEquals("Shopping", note.getTitle());
        assertEquals(0, note.getCheckListAchieveState());
        List<CheckListItemModel> items = items(note);
        assertEquals(2, items.size());
        assertEquals("bread", items.get(0).getCheckContent());
        assertEquals("milk", items.get(1).getCheckContent());
        assertFalse(items.get(1).isAchieved());
        assertTrue(note.getFileName().startsWith(NoteFileUtils.easyCheckerDir));
        // The note's file holds the same JSON as the store's text, apart from surrounding
        // whitespace.
        assertEquals(note.getTextContent(), NoteUtils.readFileToString(new File(note.getFileName())).trim());
    }

    @Test
    public void existingChecklistOpensFromTheListAndFromTheEditMenu() {
        int id = AppDriver.seedChecklist("[{\"id\":0,\"checkContent\":\"milk\",\"achieved\":false,"
                + "\"createTime\":\"\",\"createDate\":\"\",\"modifyTime\":\"\"}]");
        EasyNoteActivity main = AppDriver.startApp();
        // Tapping a checklist row opens it with add_top hidden.
        rowOf(main, id).performClick();
        CheckListActivity screen = AppDriver.next(main, CheckListActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.add_top).getVisibility());
        screen.findViewById(R.id.left_area).performClick();
        // A tapped row becomes editable; after 600 ms its text is changed, and it is saved within
        // 300 ms.
        row(screen, R.id.check_list_layout_unchecked, 0).performClick();
        idle(600);
        editOf(row(screen, R.id.check_list_layout_unchecked, 0)).setText("oat milk");
        idle(300);
        assertEquals("oat milk", items(store.queryNoteById(id)).get(0).getCheckContent());
        // The first back is consumed without closing the screen; only the second finishes it.
        back(screen);
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.add_top).getVisibility());
        back(screen);
        assertTrue(screen.isFinishing());

        // Lets background work started by leaving the checklist finish before the main list is
        // used again.
        AppDriver.settle();
        rowOf(main, id).performLongClick();
        // The main list's action menu second item opens the checklist with add_top shown, and an
        // added item is saved straight to the store.
        AppDriver.popup(main, "actionMenu").findViewById(R.id.two_button_area).performClick();
        screen = AppDriver.next(main, CheckListActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_top).getVisibility());
        typeNewItem(screen, R.id.add_bottom, "eggs");
        assertEquals(2, items(store.queryNoteById(id)).size());
    }

    @Test
    public void clearingEveryItemOfAnExistingChecklistSavesItEmpty() {
        int id = AppDriver.seedChecklist("[{\"id\":0,\"checkContent\":\"milk\",\"achieved\":false,"
                + "\"createTime\":\"\",\"createDate\":\"\",\"modifyTime\":\"\"}]");
        EasyNoteActivity main = AppDriver.startApp();
        rowOf(main, id).performClick();
        CheckListActivity screen = AppDriver.next(main, CheckListActivity.class);
        screen.findViewById(R.id.left_area).performClick();
        row(screen, R.id.check_list_layout_unchecked, 0).performClick();
        idle(600);
        // Emptying the only item's text drops it from the saved JSON instead of keeping a blank
        // item, while the note itself stays in the store.
        editOf(row(screen, R.id.check_list_layout_unchecked, 0)).setText("");
        idle(300);
        assertTrue(items(store.queryNoteById(id)).isEmpty());
    }

    @Test
    public void tickedItemMovesToTheDoneListAndUntickingBringsItBack() {
        int id = AppDriver.seedChecklist("[{\"id\":0,\"checkContent\":\"milk\",\"achieved\":false,"
                + "\"createTime\":\"\",\"createDate\":\"\",\"modifyTime\":\"\"}]");
        EasyNoteActivity main = AppDriver.startApp();
        rowOf(main, id).performClick();
        CheckListActivity screen = AppDriver.next(main, CheckListActivity.class);
        View milk = row(screen, R.id.check_list_layout_unchecked, 0);
        // The click alone leaves the row in the unchecked list, as asserted next.
        milk.performClick();
        assertSame(screen.findViewById(R.id.check_list_layout_unchecked), milk.getParent());
        View tick = milk.findViewById(R.id.tick_view);
        // The tick view gets a fixed 64 px size and is drawn onto a bitmap; the loop draws it and
        // drains the looper frame by frame, at most 40 times, stopping once the row has moved to
        // the checked list.
        tick.measure(View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        tick.layout(0, 0, 64, 64);
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40 && milk.getParent() != screen.findViewById(R.id.check_list_layout_checked); frame++) {
            tick.draw(canvas);
            shadowOf(getMainLooper()).idle();
        }

        assertSame(screen.findViewById(R.id.check_list_layout_checked), milk.getParent());
        NoteItemModel note = store.queryNoteById(id);
        // With its only item ticked, the note's achieve state becomes 1.
        assertTrue(items(note).get(0).isAchieved());
        assertEquals(1, note.getCheckListAchieveState());

        milk.performLongClick();
        // On a ticked row the item menu's top button unticks it, moving it back and resetting the
        // state to 0; on an open row the same slot leads to the delete dialog, as deleteRow uses
        // it.
        AppDriver.popup(screen, "itemMenuPopup").findViewById(R.id.top_button_area).performClick();
        idle(100);
        assertSame(screen.findViewById(R.id.check_list_layout_unchecked), milk.getParent());
        note = store.queryNoteById(id);
        assertFalse(items(note).get(0).isAchieved());
        assertEquals(0, note.getCheckListAchieveState());
    }

    @Test
    public void deletedItemsLeaveTheJsonAndAnEmptiedChecklistIsDeletedOnLeaving() {
        EasyNoteActivity main = AppDriver.startApp();
        CheckListActivity screen = newChecklist(main);
        typeNewItem(screen, R.id.add_bottom, "milk");
        typeNewItem(screen, R.id.add_bottom, "bread");
        NoteItemModel note = onlyChecklist();

        // Deleting the first row, milk, leaves only bread in the stored JSON.
        deleteRow(screen, 0);
        List<CheckListItemModel> left = items(store.queryNoteById(note.getId()));
        assertEquals(1, left.size());
        assertEquals("bread", left.get(0).getCheckContent());

        // Deleting the last item and leaving removes the note and its file; two settles let the
        // background deletion and the work it queues finish.
        deleteRow(screen, 0);
        back(screen);
        AppDriver.settle();
        AppDriver.settle();
        assertNull(store.queryNoteById(note.getId()));
        assertFalse(new File(note.getFileName()).exists());
    }

    @Test
    public void checklistIsSharedAsTextAndAsAnImage() {
        // An activity accepting text and image sends is registered so the share intents resolve to
        // it; both started intents name it as their component.
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(NoteApplication.getContext().getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(NoteApplication.getContext().getPackageManager()).addIntentFilterForActivity(target, filter);

        CheckListActivity screen = newChecklist(AppDriver.startApp());
        typeNewItem(screen, R.id.add_bottom, "milk");
        screen.findViewById(R.id.right_area).performClick();
        shareRow(screen, R.id.line_one_container).performClick();
        Intent text = shadowOf(screen).getNextStartedActivity();
        assertEquals(target, text.getComponent());
        assertEquals("text/plain", text.getType());
        // The first share row sends plain text where an open item is written as "[ ] " followed by
        // its content and a newline.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("[ ] milk\n"));

        screen.findViewById(R.id.right_area).performClick();
        // The third share row sends a JPEG written to the temp share picture path with .jpg added,
        // which must not be empty.
        shareRow(screen, R.id.line_three_container).performClick();
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(target, image.getComponent());
        assertEquals("image/jpeg", image.getType());
        Uri picture = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(NoteFileUtils.shareTempPicPath + ".jpg", picture.getPath());
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    private CheckListActivity newChecklist(EasyNoteActivity main) {
        // Main screen add button, then the chooser's checklist entry.
        main.findViewById(R.id.add_new_note).performClick();
        AddNoteActivity chooser = AppDriver.next(main, AddNoteActivity.class);
        chooser.findViewById(R.id.add_check_list).performClick();
        return AppDriver.next(chooser, CheckListActivity.class);
    }

    /** Adds a row with the given add button and types into it; typing saves 300 ms later. */
    private static void typeNewItem(CheckListActivity screen, int addId, String text) {
        // A new row's editor starts with a single space, checked after the 600 ms idle that
        // follows the add.
        screen.findViewById(addId).performClick();
        idle(600);
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.check_list_layout_unchecked);
        // add_top puts the new row first, add_bottom last.
        View added = list.getChildAt(addId == R.id.add_top ? 0 : list.getChildCount() - 1);
        assertEquals(" ", editOf(added).getText().toString());
        editOf(added).setText(text);
        idle(300);
    }

    private void deleteRow(CheckListActivity screen, int index) {
        row(screen, R.id.check_list_layout_unchecked, index).performLongClick();
        AppDriver.popup(screen, "itemMenuPopup").findViewById(R.id.top_button_area).performClick();
        // Item menu top button on an open row, then the delete dialog's left button confirms.
        AppDriver.popup(screen, "deleteDialog").findViewById(R.id.left_button).performClick();
    }

    private NoteItemModel onlyChecklist() {
        NoteItemModel found = null;
        // Exactly one type-3 note must exist; a second one fails the assertNull.
        for (NoteItemModel note : store.queryNotesForApp(NoteApplication.getContext())) {
            if (note.getType() == 3) {
                assertNull(found);
                found = note;
            }
        }
        assertNotNull(found);
        return found;
    }

    private static List<CheckListItemModel> items(NoteItemModel note) {
        try {
            // JSONException is checked, so it is rethrown as an AssertionError to fail the test.
            return CheckListItemModel.parseList(note.getTextContent());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static NoteItem rowOf(EasyNoteActivity main, int id) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        // A RecyclerView only creates rows when laid out, so it is measured and laid out at 1080
        // by 1920 on each call; rows beyond that height are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            NoteItem row = (NoteItem) list.getChildAt(i);
            if (row.getNoteId() == id) {
                return row;
            }
        }
        throw new AssertionError("no row for note " + id);
    }

    private static View row(CheckListActivity screen, int listId, int index) {
        // Child at the index in the given layout, or null when the index is out of range.
        return ((LinearLayout) screen.findViewById(listId)).getChildAt(index);
    }

    private static EditText editOf(View row) {
        return (EditText) row.findViewById(R.id.check_list_edit_content);
    }

    private static View shareRow(CheckListActivity screen, int lineId) {
        // Takes the first target in the share popup's line, so the registered activity must come
        // first there.
        ViewGroup line = (ViewGroup) AppDriver.popup(screen, "sharePopup").findViewById(lineId);
        assertTrue(line.getChildCount() > 0);
        return line.getChildAt(0);
    }


    private static void back(CheckListActivity screen) {
        // Calls onKeyDown directly with a back key-down event rather than dispatching it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
