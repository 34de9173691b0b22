/*
 * Drives the main note list through user gestures under Robolectric. Each test seeds notes
 * straight into the store and the pin preference, starts the app, then clicks, long-presses, types
 * or swipes. It then checks the rows, the counter, started intents, popups, the store and the note
 * files. The helpers share one pattern: list() lays the RecyclerView out tall enough that every
 * row is bound, and ids() and row() read rows by note id through it. Main-looper idling or
 * AppDriver.settle is run before assertions that follow delayed or background work.
 */
package ej.easyfone.easynote;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import ej.easyfone.easynote.activity.AddNoteActivity;
import ej.easyfone.easynote.activity.CheckListActivity;
import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.activity.MoveLeftAdActivity;
import ej.easyfone.easynote.activity.NoteTextActivity;
import ej.easyfone.easynote.activity.NoteVoiceActivity;
import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.NoteItem;
import ej.easyjoy.easyrecord.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, each from the launcher on, as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    /**
     * Every test begins from AppDriver.reset(), which leaves the welcome note as the one row
     * present before seeding, so the counts below include it.
     */
    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @Test
    public void listShowsEveryTypeWithPinnedNoteFirstAndTheCount() {
        // Seeded on days 3, 2 and 1, so the text note is newer than the voice note; pinning the
        // oldest, the checklist, shows that the pin outranks the date.
        int text = seed(1, "Plan", "abcde", null, 3);
        int voice = seed(2, "Talk", null, null, 2);
        int check = seed(3, "Shop", checklist(true, false), null, 1);
        pin(check);

        EasyNoteActivity main = AppDriver.startApp();

        // Four is the three seeded notes plus the welcome note.
        assertEquals("4", counter(main));
        List<Integer> ids = ids(main);
        assertEquals(4, ids.size());
        assertEquals(check, (int) ids.get(0));
        assertTrue(ids.indexOf(text) < ids.indexOf(voice));
        // Each type fills text_len_time differently: achieved/total items for a checklist (one of
        // two checked gives 1/2), character count for text ("abcde" gives 5), and the stored audio
        // time for voice.
        assertEquals("1/2", rowText(main, check, R.id.text_len_time));
        assertEquals("5", rowText(main, text, R.id.text_len_time));
        assertEquals("00:00:03", rowText(main, voice, R.id.text_len_time));
        assertEquals("Talk", rowText(main, voice, android.support.v4.R.id.title));
    }

    @Test
    public void plusOpensTheChooserWhoseChoicesStartTheirEditorsAndLongPressOpensText() {
        EasyNoteActivity main = AppDriver.startApp();
        main.findViewById(R.id.add_new_note).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), chooser.getComponent().getClassName());

        int[] choices = {R.id.add_text_note, R.id.add_voice_note, R.id.add_check_list};
        String[] labels = {"Text", "Voice", "Checklist"};
        Class<?>[] editors = {NoteTextActivity.class, NoteVoiceActivity.class, CheckListActivity.class};
        // The chooser intent is replayed into a fresh AddNoteActivity for each choice, because
        // every choice click finishes the activity it was made on.
        for (int i = 0; i < choices.length; i++) {
            AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, chooser).setup().get();
            View choice = add.findViewById(choices[i]);
            assertEquals(labels[i], ((TextView) choice.findViewById(R.id.icon_text)).getText().toString());
            choice.performClick();
            Intent editor = shadowOf(add).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            // Each editor is started with add_note set to true, which marks it as creating a new
            // note.
            assertTrue(editor.getBooleanExtra("add_note", false));
            assertTrue(add.isFinishing());
        }

        // handled, so the release that ends the long press starts no chooser as well
        assertTrue(main.findViewById(R.id.add_new_note).performLongClick());
        // The long press goes straight to the text editor for a result with request code 10003,
        // the same code a tapped text row uses.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NoteTextActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10003, started.requestCode);
    }

    @Test
    public void aQuickTapOnAChoiceLeavesItsIconAtItsSize() {
        EasyNoteActivity main = AppDriver.startApp();
        main.findViewById(R.id.add_new_note).performClick();
        AddNoteActivity add = AppDriver.next(main, AddNoteActivity.class);
        View choice = add.findViewById(R.id.add_text_note);

        // released while the icon still grows
        choice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down at 0 ms and up at 50 ms is a tap; idling 500 ms lets any running size animation
        // end, after which the width must equal add_note_width_n.
        choice.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals((int) add.getResources().getDimension(R.dimen.add_note_width_n),
                choice.findViewById(android.support.v4.R.id.icon).getLayoutParams().width);
    }

    @Test
    public void tappingARowOpensTheEditorOfItsType() {
        int text = seed(1, "Plan", "abc", null, 3);
        int voice = seed(2, "Talk", null, null, 2);
        int check = seed(3, "Shop", checklist(false), null, 1);
        EasyNoteActivity main = AppDriver.startApp();

        // The three arrays are parallel: index 0 is the text note with edit_note_by_id and 10003,
        // 1 the voice note with play_note_by_id and 10004, 2 the checklist with edit_by_id and
        // 10009.
        int[] notes = {text, voice, check};
        Class<?>[] editors = {NoteTextActivity.class, NoteVoiceActivity.class, CheckListActivity.class};
        String[] keys = {"edit_note_by_id", "play_note_by_id", "edit_by_id"};
        int[] codes = {10003, 10004, 10009};
        for (int i = 0; i < notes.length; i++) {
            row(main, notes[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(editors[i].getName(), started.intent.getComponent().getClassName());
            // The id comes back as a Serializable Integer and compares equal to the boxed int.
            assertEquals(notes[i], started.intent.getSerializableExtra(keys[i]));
            assertEquals(codes[i], started.requestCode);
        }
    }

    @Test
    public void searchShowsTheMatchesAndAKeywordWithNoMatchShowsNoResult() {
        // The keyword is one note's title and the other note's content, so both match and the
        // welcome note does not, giving two rows and a counter of 2.
        seed(1, "Groceries", "bread", null, 2);
        seed(1, "Trip", "pack the Groceries list", null, 1);
        EasyNoteActivity main = AppDriver.startApp();

        search(main, "Groceries");
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("2", counter(main));

        // A keyword matching nothing empties the list and shows the no-result view with the plain
        // "No notes" hint, unlike the tag hint checked elsewhere.
        search(main, "zebra");
        assertEquals(0, list(main).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_no_result).getVisibility());
        assertEquals("No notes", ((TextView) main.findViewById(R.id.no_result_hint)).getText().toString());
    }

    @Test
    public void titleMenuFiltersByType() {
        seed(1, "Plan", "abc", null, 3);
        int voice = seed(2, "Talk", null, null, 2);
        seed(3, "Shop", checklist(false), null, 1);
        EasyNoteActivity main = AppDriver.startApp();

        // Each filter needs the title menu reopened; the record row leaves only the voice note,
        // the documents row leaves two of the four, and the counter follows the filter.
        main.findViewById(R.id.title_right_btn).performClick();
        AppDriver.popup(main, "sortMenu").findViewById(R.id.record).performClick();
        assertEquals(Arrays.asList(voice), ids(main));
        assertEquals("1", counter(main));

        main.findViewById(R.id.title_right_btn).performClick();
        AppDriver.popup(main, "sortMenu").findViewById(R.id.documents).performClick();
        assertEquals(2, ids(main).size());
        assertEquals("2", counter(main));
    }

    @Test
    public void dateRowOfTheTitleMenuTogglesTheOrder() {
        seed(1, "Plan", "abc", null, 3);
        seed(2, "Talk", null, null, 2);
        seed(3, "Shop", checklist(false), null, 1);
        EasyNoteActivity main = AppDriver.startApp();
        // Captured in the default order, newest first; one tap on the date row must reverse it
        // exactly and a second tap must restore it.
        List<Integer> newestFirst = ids(main);

        main.findViewById(R.id.title_right_btn).performClick();
        AppDriver.popup(main, "sortMenu").findViewById(R.id.date).performClick();
        List<Integer> reversed = new ArrayList<>(newestFirst);
        Collections.reverse(reversed);
        assertEquals(reversed, ids(main));

        main.findViewById(R.id.title_right_btn).performClick();
        AppDriver.popup(main, "sortMenu").findViewById(R.id.date).performClick();
        assertEquals(newestFirst, ids(main));
    }

    @Test
    public void tagPopupFiltersByTagAndTheFilterHoldsThroughSearchAndPin() {
        // Report (day 3) and Tasks (day 1) share the Work tag, so the filtered list is Report then
        // Tasks, newest first.
        int report = seed(1, "Report", "abc", "Work", 3);
        seed(1, "Walk", "abc", "Life", 2);
        int tasks = seed(3, "Tasks", checklist(false), "Work", 1);
        EasyNoteActivity main = AppDriver.startApp();

        AppDriver.clickTag(main, "Work");
        assertEquals(Arrays.asList(report, tasks), ids(main));
        assertEquals("2", counter(main));
        // a search cleared again comes back to the tag's notes
        search(main, "Walk");
        search(main, "");
        assertEquals(Arrays.asList(report, tasks), ids(main));
        assertEquals("2", counter(main));
        // so does a pin
        row(main, tasks).performLongClick();
        clickMenu(main, R.id.top_button_area);
        // Pinning Tasks lifts it above Report while the Work filter still hides Walk and the
        // welcome note.
        assertEquals(Arrays.asList(tasks, report), ids(main));

        // A tag with no notes shows the tag-specific hint and a zero counter.
        AppDriver.clickTag(main, "Study");
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_no_result).getVisibility());
        assertEquals("No notes with this tag",
                ((TextView) main.findViewById(R.id.no_result_hint)).getText().toString());
        assertEquals("0", counter(main));
        // Clicking this tag name, as it stands, brings back all four notes: the welcome note and
        // the three seeded ones.
        AppDriver.clickTag(main, "all_files_without_tags_by_our_________");
        assertEquals(4, ids(main).size());
        assertEquals("4", counter(main));
    }

    @Test
    public void tagPopupDrawsItsRows() {
        EasyNoteActivity main = AppDriver.startApp();
        main.findViewById(R.id.tag_button).performClick();
        // out of touch mode, as with a keyboard, the drawn list selects its first row
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView tags = (ListView) AppDriver.popup(main, "tagPopup").findViewById(R.id.tag_list);
        // Equal counts mean every tag row produced a drawn view.
        assertEquals(tags.getAdapter().getCount(), tags.getChildCount());
    }

    @Test
    public void longPressMenuPinsAndUnpinsANote() {
        // Plan (day 2) is newer than Old (day 1), so Old starts below Plan and only the pin lifts
        // it to the top.
        seed(1, "Plan", "abc", null, 2);
        int old = seed(1, "Old", "abc", null, 1);
        EasyNoteActivity main = AppDriver.startApp();
        List<Integer> before = ids(main);

        row(main, old).performLongClick();
        clickMenu(main, R.id.top_button_area);
        // The pin is stored as a JSON array of id objects in the preference that pins() reads.
        assertEquals("[{\"id\":" + old + "}]", pins());
        assertEquals(old, (int) ids(main).get(0));

        row(main, old).performLongClick();
        // The same menu button now reads Unpin; unpinning empties the array and returns the rows
        // to the order captured before the pin.
        assertEquals("Unpin", popupText(main, R.id.top_button));
        clickMenu(main, R.id.top_button_area);
        assertEquals("[]", pins());
        assertEquals(before, ids(main));
    }

    @Test
    public void longPressMenuEditsTextAndChecklistNotesButNotVoice() {
        int text = seed(1, "Plan", "abc", null, 3);
        int voice = seed(2, "Talk", null, null, 2);
        int check = seed(3, "Shop", checklist(false), null, 1);
        EasyNoteActivity main = AppDriver.startApp();

        // two_button_area is the edit entry: a text note opens the text editor with
        // edit_note_by_id and is_edit_text_note true, and a checklist opens its editor with
        // edit_by_id and edit_mode true.
        row(main, text).performLongClick();
        clickMenu(main, R.id.two_button_area);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteTextActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(text, edit.getSerializableExtra("edit_note_by_id"));
        assertTrue(edit.getBooleanExtra("is_edit_text_note", false));

        row(main, check).performLongClick();
        clickMenu(main, R.id.two_button_area);
        edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckListActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(check, edit.getSerializableExtra("edit_by_id"));
        assertTrue(edit.getBooleanExtra("edit_mode", false));

        row(main, voice).performLongClick();
        // For a voice note the edit area is hidden instead, so it cannot be clicked.
        assertEquals(View.GONE, AppDriver.popup(main, "actionMenu").findViewById(R.id.two_button_area).getVisibility());
    }

    @Test
    public void longPressMenuDeletesANoteAndItsFileAfterTheConfirm() {
        int plan = seed(1, "Plan", "abc", null, 1);
        EasyNoteActivity main = AppDriver.startApp();
        // The file name is read before deleting, since afterwards the store no longer has the row
        // to look it up from.
        String file = store().getNoteFileName(plan);

        row(main, plan).performLongClick();
        clickMenu(main, R.id.three_button_area);
        // The confirm dialog's left_button performs the delete, and settle is called before the
        // store, the disk and the list are checked.
        AppDriver.popup(main, "deleteDialog").findViewById(R.id.left_button).performClick();
        AppDriver.settle();

        assertNull(store().queryNoteById(plan));
        assertFalse(new File(file).exists());
        assertFalse(ids(main).contains(plan));
        // Only the welcome note is left.
        assertEquals("1", counter(main));
    }

    @Test
    public void deleteWhileSortedOldestFirstTakesOffTheDeletedRow() {
        seed(1, "Alpha", "abc", null, 1);
        seed(1, "Bravo", "abc", null, 2);
        int charlie = seed(1, "Charlie", "abc", null, 3);
        EasyNoteActivity main = AppDriver.startApp();
        // the start's delayed redraw is long done when a user acts
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        main.findViewById(R.id.title_right_btn).performClick();
        AppDriver.popup(main, "sortMenu").findViewById(R.id.date).performClick();
        // After switching to oldest first, the expected result is this order with Charlie removed;
        // the delete must leave the remaining rows in the same sorted order.
        List<Integer> rest = ids(main);
        rest.remove(Integer.valueOf(charlie));

        row(main, charlie).performLongClick();
        clickMenu(main, R.id.three_button_area);
        AppDriver.popup(main, "deleteDialog").findViewById(R.id.left_button).performClick();
        AppDriver.settle();

        assertEquals(rest, ids(main));
    }

    @Test
    public void longPressMenuRenamesANote() {
        int plan = seed(1, "Plan", "abc", null, 1);
        EasyNoteActivity main = AppDriver.startApp();

        row(main, plan).performLongClick();
        clickMenu(main, R.id.four_button_area);
        // The rename dialog opens filled with the current title.
        View rename = AppDriver.popup(main, "renameDialog");
        assertEquals("Plan", ((EditText) rename.findViewById(R.id.rename_note_edittext)).getText().toString());
        ((EditText) rename.findViewById(R.id.rename_note_edittext)).setText("Budget");
        rename.findViewById(R.id.confirm_rename).performClick();

        assertEquals("Budget", store().queryNoteById(plan).getTitle());
        // The toast and the stored title are checked before settle; the row shows the new title
        // only after settling.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        AppDriver.settle();
        assertEquals("Budget", rowText(main, plan, android.support.v4.R.id.title));
    }

    @Test
    public void longPressMenuChecksAndUnchecksAllItemsOfAChecklist() throws Exception {
        int shop = seed(3, "Shop", checklist(false, false), null, 1);
        EasyNoteActivity main = AppDriver.startApp();

        row(main, shop).performLongClick();
        // With no item checked, the sixth button offers Check all.
        assertEquals("Check all", popupText(main, R.id.six_button));
        clickMenu(main, R.id.six_button_area);
        NoteItemModel done = store().queryNoteById(shop);
        // Achieve state 1 goes with every item achieved: no "achieved":false remains in the stored
        // JSON, and the note's file holds the same JSON, trimmed.
        assertEquals(1, done.getCheckListAchieveState());
        assertFalse(done.getTextContent().contains("\"achieved\":false"));
        assertEquals(done.getTextContent(), NoteUtils.readFileToString(new File(done.getFileName())).trim());
        AppDriver.settle();
        // A fully checked list shows Done instead of a count; after Uncheck all it shows 0/2.
        assertEquals("Done", rowText(main, shop, R.id.text_len_time));

        row(main, shop).performLongClick();
        assertEquals("Uncheck all", popupText(main, R.id.six_button));
        clickMenu(main, R.id.six_button_area);
        assertEquals(0, store().queryNoteById(shop).getCheckListAchieveState());
        AppDriver.settle();
        assertEquals("0/2", rowText(main, shop, R.id.text_len_time));
    }

    @Test
    public void selectModeDeletesExactlyTheChosenNotesAndTheirPins() {
        int a = seed(1, "A", "abc", null, 3);
        int b = seed(1, "B", "abc", null, 2);
        int c = seed(3, "C", checklist(false), null, 1);
        pin(c);
        EasyNoteActivity main = AppDriver.startApp();
        String fileA = store().getNoteFileName(a);
        String fileC = store().getNoteFileName(c);

        // a choice made and cancelled is not carried into the next selection
        row(main, a).performLongClick();
        // five_button_area enters select mode; tapping b chooses it, and left_area cancels, after
        // which the counter shows the full 4 again.
        clickMenu(main, R.id.five_button_area);
        row(main, b).performClick();
        main.findViewById(R.id.left_area).performClick();
        assertEquals("4", counter(main));
        row(main, a).performLongClick();
        clickMenu(main, R.id.five_button_area);
        // Entering select mode again starts with nothing chosen: a is chosen by its tap, b's two
        // taps cancel out, and c is chosen, so the counter reads 2 for a and c.
        row(main, a).performClick();
        row(main, b).performClick();
        row(main, b).performClick();
        row(main, c).performClick();
        assertEquals("2", counter(main));
        // right_area asks to delete the chosen notes, and the dialog's left_button confirms.
        main.findViewById(R.id.right_area).performClick();
        AppDriver.popup(main, "deleteDialog").findViewById(R.id.left_button).performClick();
        // the screen goes on drawing while the task runs
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.settle();

        // Only a and c go, with their files; b and the welcome note remain, the add area comes
        // back once select mode ends, and c's pin entry is removed along with it.
        assertNull(store().queryNoteById(a));
        assertNull(store().queryNoteById(c));
        assertEquals("B", store().queryNoteById(b).getTitle());
        assertFalse(new File(fileA).exists());
        assertFalse(new File(fileC).exists());
        assertEquals(2, ids(main).size());
        assertTrue(ids(main).contains(b));
        assertEquals("2", counter(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_note_area).getVisibility());
        assertEquals("[]", pins());
    }

    @Test
    public void rowsScrolledInDuringSelectModeShowTheWholeCheckbox() {
        // Twelve notes plus the welcome note make thirteen rows, more than a 400 px tall list
        // shows at once.
        int first = seed(1, "Note 1", "abc", null, 1);
        for (int i = 2; i <= 12; i++) {
            seed(1, "Note " + i, "abc", null, i);
        }
        EasyNoteActivity main = AppDriver.startApp();
        row(main, first).performLongClick();
        clickMenu(main, R.id.five_button_area);
        // every row slides open, then a shorter list scrolled to its end binds rows anew
        list(main);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        // Laid out again at 400 px and scrolled 5000 px, past the end, the list has to bind rows
        // anew while select mode is on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.scrollBy(0, 5000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The content's left margin must equal the checkbox strip, padding on both sides of the
        // box plus its width: with padding_10 at 10 px and check_box_w at 24 px that is 10 + 24 +
        // 10 = 44 px.
        int strip = 2 * (int) main.getResources().getDimension(R.dimen.padding_10)
                + (int) main.getResources().getDimension(R.dimen.check_box_w);
        for (int i = 0; i < list.getChildCount(); i++) {
            View content = list.getChildAt(i).findViewById(R.id.root_anim_layout);
            assertEquals(strip, ((FrameLayout.LayoutParams) content.getLayoutParams()).leftMargin);
        }
    }

    @Test
    public void backTwiceExitsTheAppAfterTheHint() {
        EasyNoteActivity main = AppDriver.startApp();

        // The first back only shows the hint toast; the second, with no time passed, finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void swipeLeftOpensTheAdScreenWhichShowsItsFailureAndReturns() {
        EasyNoteActivity main = AppDriver.startApp();

        // After 100 ms the ad screen shows its failure text; its title back button then finishes
        // it with result code 10012.
        MoveLeftAdActivity ad = swipeLeft(main);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Nothing to show right now",
                ((TextView) ad.findViewById(R.id.move_left_ad_text)).getText().toString());
        ad.findViewById(R.id.title_left_btn).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(10012, shadowOf(ad).getResultCode());

        // A second swipe opens a new ad screen; the back key closes it too and leaves the main
        // screen running.
        ad = swipeLeft(main);
        ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ad.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void nativeAdThatFailsLeavesTheLongListUnchanged() {
        // Nine seeded notes and the welcome note make ten; after idling, the list must still hold
        // exactly those ten note rows and none with id -1.
        for (int i = 1; i <= 9; i++) {
            seed(1, "Note " + i, "abc", null, i);
        }
        EasyNoteActivity main = AppDriver.startApp();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        List<Integer> ids = ids(main);
        assertEquals(10, ids.size());
        assertFalse(ids.contains(-1));
        assertEquals("10", counter(main));
    }

    // --- helpers ---

    private static NoteStore store() {
        return NoteApplication.getInstance().getNoteStore();
    }

    /** A note of the given type, modified on 2020/01/{day}, with its file written. */
    private static int seed(int type, String title, String content, String tag, int day) {
        // dirs and extensions are indexed by type - 1, so only types 1 to 3 work: 1 is text
        // (.txt), 2 voice (.amr), 3 checklist (.json), and any other type throws
        // ArrayIndexOutOfBoundsException. For example, seed(3, "Shop", ..., 1) writes
        // easyCheckerDir + "Shop.json" with date 2020/01/01 and modify time 2020/01/01 10/00/00.
        String[] dirs = {NoteFileUtils.textNoteDir, NoteFileUtils.voiceNoteDir, NoteFileUtils.easyCheckerDir};
        String[] extensions = {".txt", ".amr", ".json"};
        NoteItemModel note = new NoteItemModel();
        note.setType(type);
        note.setTitle(title);
        note.setTextContent(content);
        note.setTag(tag);
        note.setDate(String.format("2020/01/%02d", day));
        note.setTime("10:00:00");
        note.setModifyTime(String.format("2020/01/%02d 10/00/00", day));
        note.setFileName(dirs[type - 1] + title + extensions[type - 1]);
        // Only voice notes get an audio time, which their row shows as its length.
        if (type == 2) {
            note.setAudioTime("00:00:03");
        }
        // Voice notes pass null content, so "audio" is written instead and the file still exists.
        NoteFileUtils.writeTextFile(note.getFileName(), content == null ? "audio" : content);
        // insertNote returns the new row id as a long, narrowed to the int that rows and intents
        // carry.
        return (int) store().insertNote(note.toContentValues());
    }

    /**
     * One JSON item per flag, with ids from 0; checklist(true, false) yields two items, the first
     * achieved, which a row shows as 1/2.
     */
    private static String checklist(boolean... achieved) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < achieved.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(i)
                    .append(",\"checkContent\":\"item\",\"achieved\":").append(achieved[i])
                    .append(",\"createDate\":\"2020/01/01\",\"createTime\":\"10:00:00\",\"modifyTime\":\"2020/01/01 10/00/00\"}");
        }
        return json.append("]").toString();
    }

    private static void pin(int noteId) {
        // Overwrites the whole pin list with just this note; mode 0 is MODE_PRIVATE, and commit
        // writes synchronously, so an app started afterwards reads the pin.
        NoteApplication.getInstance().getSharedPreferences("easy_note_setting", 0).edit()
                .putString("over_head_item_list", "[{\"id\":" + noteId + "}]").commit();
    }

    private static String pins() {
        // Returns "" when nothing was ever stored, which differs from the "[]" left after an
        // unpin.
        return NoteApplication.getInstance().getSharedPreferences("easy_note_setting", 0)
                .getString("over_head_item_list", "");
    }

    /** The list, measured and laid out so that every row is bound. */
    private static RecyclerView list(EasyNoteActivity main) {
        // findViewHolderForAdapterPosition returns null for rows outside the laid-out area, which
        // ids() and row() would then dereference, so the list gets a tall exact size.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The note ids of the rows on screen, top to bottom. */
    private static List<Integer> ids(EasyNoteActivity main) {
        // Lays the list out anew on each call, so the ids reflect the adapter's current data after
        // any filter, sort or delete.
        RecyclerView list = list(main);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(((NoteItem) list.findViewHolderForAdapterPosition(i).itemView).getNoteId());
        }
        return ids;
    }

    private static NoteItem row(EasyNoteActivity main, int noteId) {
        // A note without a row fails here with its id in the message, rather than later with a
        // null view holder.
        int position = ids(main).indexOf(noteId);
        assertTrue("no row for note " + noteId, position >= 0);
        return (NoteItem) list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(EasyNoteActivity main, int noteId, int viewId) {
        return ((TextView) row(main, noteId).findViewById(viewId)).getText().toString();
    }

    private static String counter(EasyNoteActivity main) {
        return ((TextView) main.findViewById(R.id.number_text)).getText().toString();
    }


    private static void clickMenu(EasyNoteActivity main, int id) {
        AppDriver.popup(main, "actionMenu").findViewById(id).performClick();
    }

    private static String popupText(EasyNoteActivity main, int id) {
        return ((TextView) AppDriver.popup(main, "actionMenu").findViewById(id)).getText().toString();
    }

    /** Types the keyword and waits out the debounce and the search task. */
    private static void search(EasyNoteActivity main, String keyword) {
        ((EditText) main.findViewById(R.id.search_edit_text)).setText(keyword);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.settle();
    }

    private static MoveLeftAdActivity swipeLeft(EasyNoteActivity main) {
        // A drag 300 px to the left at one height, one event every 10 ms; then the started ad
        // screen is taken.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 500, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 500, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 500, 0));
        return AppDriver.next(main, MoveLeftAdActivity.class);
    }
}
