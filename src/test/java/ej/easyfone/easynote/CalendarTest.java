/*
 * Tests the calendar screen end to end under Robolectric. Each test clears app state, seeds notes
 * straight into the store with their files, starts the app through AppDriver and opens the
 * calendar from the main screen's title menu. The grid is read through its private cells array and
 * driven by synthetic touches at computed cell centres, while the day's rows are found by note id
 * in note_layout. grid() forces a 700 by 600 layout when the grid has none, and every coordinate
 * helper relies on it; store checks wait with AppDriver.settle() or by advancing the main looper.
 */
package ej.easyfone.easynote;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ej.easyfone.easynote.activity.CalendarActivity;
import ej.easyfone.easynote.activity.CheckListActivity;
import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.activity.NoteTextActivity;
import ej.easyfone.easynote.calender.DateCell;
import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.view.NoteItem;
import ej.easyjoy.easyrecord.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar (CalendarActivity), opened from the main screen's title menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * A checklist of one unticked item, so the note is not all done and its menu offers check all
     * rather than uncheck all.
     */
    private static final String OPEN_LIST = "[{\"id\":0,\"checkContent\":\"milk\",\"achieved\":false,"
            + "\"createTime\":\"\",\"createDate\":\"\",\"modifyTime\":\"\"}]";

    private NoteStore store;
    /**
     * Read once per test instance; month is 1-based, since weekdayOfFirst and monthTitle subtract
     * 1 for java.util.Calendar.
     */
    private final int year = DateUtil.getCurrentYear();
    private final int month = DateUtil.getCurrentMonth();
    private final int today = DateUtil.getCurrentDay();

    @Before
    public void setUp() {
        // Clears notes and notifier listeners so nothing from an earlier test changes the counts
        // below.
        AppDriver.reset();
        store = NoteApplication.getInstance().getNoteStore();
    }

    @Test
    public void monthGridCountsNotesPerDayAndListsTheTappedDay() {
        // Days of this month distinct from today and from each other: otherDay is 1, or 2 when
        // today is 1; emptyDay is 28, or 27 when today is 28, and every month has at least 28
        // days.
        int otherDay = today == 1 ? 2 : 1;
        int emptyDay = today == 28 ? 27 : 28;
        seed(1, "Plan", "text", today);
        seed(3, "Shop", OPEN_LIST, today);
        seed(1, "Call", "text", otherDay);
        CalendarActivity screen = openCalendar(AppDriver.startApp());

        // the welcome note the new database is seeded with is dated today as well
        assertEquals(3, cell(screen, today).getNoteCount());
        assertEquals(1, cell(screen, otherDay).getNoteCount());
        DateCell[][] cells = ReflectionHelpers.getField(grid(screen), "cells");
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so adding 5 mod 7 puts Monday in column 0 and
        // Sunday in column 6; a month starting on Wednesday (4) puts day 1 in column (4+5)%7 = 2.
        int firstColumn = (weekdayOfFirst() + 5) % 7;
        assertEquals(1, cells[0][firstColumn].getDay());
        assertEquals(month, cells[0][firstColumn].getMonth());
        // The cell after the last day must hold the next month's day 1; a 31-day month starting in
        // column 2 has day 31 at 32, so cell 33, row 4 column 5, is checked.
        int afterLast = place(screen, DateUtil.getDaysOfMonth(year, month)) + 1;
        assertEquals(1, cells[afterLast / 7][afterLast % 7].getDay());
        assertEquals(3, notes(screen).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.nothing).getVisibility());

        tap(screen, otherDay);
        idle(300);
        assertEquals(1, notes(screen).getChildCount());
        // A day with no notes empties the list and shows the nothing view in its place.
        tap(screen, emptyDay);
        assertEquals(0, notes(screen).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nothing).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.note_layout_list).getVisibility());

        // A rightward swipe steps back a month and a leftward one forward, so right then left
        // twice ends one month ahead.
        swipe(screen, 1);
        assertEquals(monthTitle(-1), title(screen));
        swipe(screen, -1);
        swipe(screen, -1);
        assertEquals(monthTitle(1), title(screen));
    }

    @Test
    public void listedNoteOpensByTapAndEditsFromItsMenu() {
        int text = seed(1, "Plan", "buy bread", today);
        int list = seed(3, "Shop", OPEN_LIST, today);
        CalendarActivity screen = openCalendar(AppDriver.startApp());

        // Tapping a text note's row opens it in NoteTextActivity with its content in the editor;
        // trim ignores surrounding whitespace.
        rowOf(screen, text).performClick();
        NoteTextActivity opened = AppDriver.next(screen, NoteTextActivity.class);
        assertEquals("buy bread", ((TextView) opened.findViewById(R.id.note_text_edit_text)).getText().toString().trim());

        // The long-click menu's top item edits: for a text note it starts NoteTextActivity with
        // the note id and the edit flag.
        rowOf(screen, text).performLongClick();
        AppDriver.popup(screen, "longClickMenu").findViewById(R.id.top_button_area).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoteTextActivity.class.getName(), edit.getComponent().getClassName());
        // Compared as an Integer object, so the extra must have been stored as an Integer.
        assertEquals(text, edit.getSerializableExtra("edit_note_by_id"));
        assertTrue(edit.getBooleanExtra("is_edit_text_note", false));

        // For a checklist the same item opens CheckListActivity in edit mode, with add_top shown
        // and the one open item unchecked.
        rowOf(screen, list).performLongClick();
        AppDriver.popup(screen, "longClickMenu").findViewById(R.id.top_button_area).performClick();
        CheckListActivity checklist = AppDriver.next(screen, CheckListActivity.class);
        assertEquals(View.VISIBLE, checklist.findViewById(R.id.add_top).getVisibility());
        assertEquals(1, ((ViewGroup) checklist.findViewById(R.id.check_list_layout_unchecked)).getChildCount());
    }

    @Test
    public void listedNoteIsCheckedRenamedAndDeletedFromItsMenu() {
        int text = seed(1, "Plan", "buy bread", today);
        int list = seed(3, "Shop", OPEN_LIST, today);
        EasyNoteActivity main = AppDriver.startApp();
        CalendarActivity screen = openCalendar(main);

        rowOf(screen, list).performLongClick();
        // The fourth menu item toggles every item of the list; for this open list its label reads
        // check all.
        View checkAll = AppDriver.popup(screen, "longClickMenu").findViewById(R.id.four_button_area);
        assertEquals(screen.getString(R.string.check_all), ((TextView) checkAll.findViewById(R.id.four_button)).getText().toString());
        checkAll.performClick();
        // Waits for the background save before the store and the row's status text are read.
        AppDriver.settle();
        assertEquals(1, store.queryNoteById(list).getCheckListAchieveState());
        assertEquals(screen.getString(R.string.done), ((TextView) rowOf(screen, list).findViewById(R.id.text_len_time)).getText().toString());
        // Reopened, the menu offers uncheck all, whose result is read from the store without a
        // settle.
        rowOf(screen, list).performLongClick();
        View uncheckAll = AppDriver.popup(screen, "longClickMenu").findViewById(R.id.four_button_area);
        assertEquals(screen.getString(R.string.uncheck_all), ((TextView) uncheckAll.findViewById(R.id.four_button)).getText().toString());
        uncheckAll.performClick();
        assertEquals(0, store.queryNoteById(list).getCheckListAchieveState());

        // The third item opens the rename dialog; after confirming and settling, both the stored
        // title and the row's title view carry the new name.
        rowOf(screen, text).performLongClick();
        AppDriver.popup(screen, "longClickMenu").findViewById(R.id.three_button_area).performClick();
        ((EditText) AppDriver.popup(screen, "renameDialog").findViewById(R.id.rename_note_edittext)).setText("Plan B");
        AppDriver.popup(screen, "renameDialog").findViewById(R.id.confirm_rename).performClick();
        AppDriver.settle();
        assertEquals("Plan B", store.queryNoteById(text).getTitle());
        assertEquals("Plan B", ((TextView) rowOf(screen, text).findViewById(android.support.v4.R.id.title)).getText().toString());

        // Read before deleting, since the record naming the file is gone afterwards.
        String file = store.getNoteFileName(text);
        rowOf(screen, text).performLongClick();
        AppDriver.popup(screen, "longClickMenu").findViewById(R.id.two_button_area).performClick();
        AppDriver.popup(screen, "deleteDialog").findViewById(R.id.left_button).performClick();
        // The row leaves at once, leaving Shop and the welcome note; two settles let the store and
        // file changes, and work queued by the first round, finish.
        assertEquals(2, notes(screen).getChildCount());
        AppDriver.settle();
        AppDriver.settle();
        assertNull(store.queryNoteById(text));
        assertFalse(new File(file).exists());
        // Today's cell count drops from 3 to 2 only after the main looper has been advanced 2.5 s.
        idle(2500);
        assertEquals(2, cell(screen, today).getNoteCount());
    }

    private CalendarActivity openCalendar(EasyNoteActivity main) {
        main.findViewById(R.id.titlebar).findViewById(R.id.title_right_btn).performClick();
        AppDriver.popup(main, "sortMenu").findViewById(R.id.enter_calender).performClick();
        CalendarActivity screen = AppDriver.next(main, CalendarActivity.class);
        assertEquals(monthTitle(0), title(screen));
        return screen;
    }

    /** A note of the given type dated on the given day of this month, with its file. */
    private int seed(int type, String title, String content, int day) {
        NoteItemModel note = new NoteItemModel();
        note.setTitle(title);
        note.setType(type);
        // Dated year/month/day with two-digit month and day in ASCII digits under Locale.US, which
        // the calendar's day matching accepts here.
        note.setDate(String.format(Locale.US, "%d/%02d/%02d", year, month, day));
        note.setTime(DateUtil.getTime(0));
        note.setModifyTime(DateUtil.getModifyTime(0));
        note.setTextContent(content);
        // Checklists go under the checker folder as .json, other types under the text folder as
        // .txt, named by title plus timestamp.
        note.setFileName((type == 3 ? NoteFileUtils.easyCheckerDir : NoteFileUtils.textNoteDir)
                + title + DateUtil.getTimestamp() + (type == 3 ? ".json" : ".txt"));
        NoteFileUtils.writeNoteFile(note, content);
        return (int) store.insertNote(note.toContentValues());
    }

    private static View grid(CalendarActivity screen) {
        View grid = screen.findViewById(R.id.calender_view);
        // A grid never laid out has zero width; 700 by 600 gives 100 px cells for the 7 columns
        // and 6 rows tap and swipe compute.
        if (grid.getWidth() == 0) {
            grid.layout(0, 0, 700, 600);
        }
        return grid;
    }

    private DateCell cell(CalendarActivity screen, int day) {
        return ReflectionHelpers.<DateCell[][]>getField(grid(screen), "cells")[place(screen, day) / 7][place(screen, day) % 7];
    }

    /** Row * 7 + column of the given day of the shown month. */
    private int place(CalendarActivity screen, int day) {
        DateCell[][] cells = ReflectionHelpers.getField(grid(screen), "cells");
        // Scans all 42 cells row by row; matching the month too skips neighbouring months' days
        // shown at the grid's ends.
        for (int i = 0; i < 42; i++) {
            if (cells[i / 7][i % 7].getDay() == day && cells[i / 7][i % 7].getMonth() == month) {
                return i;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private void tap(CalendarActivity screen, int day) {
        View grid = grid(screen);
        // Cell centre: place 9 is row 1 column 2, so x = 2.5 * 700 / 7 = 250 and y = 1.5 * 600 / 6
        // = 150.
        float x = (place(screen, day) % 7 + 0.5f) * grid.getWidth() / 7;
        float y = (place(screen, day) / 7 + 0.5f) * grid.getHeight() / 6;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags across the grid by two and a half cells, rightward for 1 and leftward for -1. */
    private static void swipe(CalendarActivity screen, int direction) {
        View grid = grid(screen);
        float cellWidth = grid.getWidth() / 7f;
        float x = grid.getWidth() / 2f;
        float y = grid.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // From the centre the drag passes 1.5 cells and ends 2.5 cells away, 250 px on the forced
        // 700 px grid.
        touch(grid, MotionEvent.ACTION_MOVE, x + direction * 1.5f * cellWidth, y);
        touch(grid, MotionEvent.ACTION_MOVE, x + direction * 2.5f * cellWidth, y);
        touch(grid, MotionEvent.ACTION_UP, x + direction * 2.5f * cellWidth, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with no meta state; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private int weekdayOfFirst() {
        Calendar first = Calendar.getInstance(Locale.US);
        // clear() drops the current time fields so only the date set below counts; Calendar months
        // are 0-based, hence month - 1.
        first.clear();
        first.set(year, month - 1, 1);
        return first.get(Calendar.DAY_OF_WEEK);
    }

    private String monthTitle(int offset) {
        Calendar shown = Calendar.getInstance(Locale.US);
        shown.clear();
        // Calendar rolls an out-of-range month over, so offset -1 in January gives December of the
        // previous year; the title is the English month name, a space and the year.
        shown.set(year, month - 1 + offset, 1);
        return new DateFormatSymbols(Locale.US).getMonths()[shown.get(Calendar.MONTH)] + " " + shown.get(Calendar.YEAR);
    }

    private static String title(CalendarActivity screen) {
        return ((TextView) screen.findViewById(R.id.title_bar).findViewById(R.id.title_text)).getText().toString();
    }

    private static ViewGroup notes(CalendarActivity screen) {
        return (ViewGroup) screen.findViewById(R.id.note_layout);
    }

    private static NoteItem rowOf(CalendarActivity screen, int id) {
        for (int i = 0; i < notes(screen).getChildCount(); i++) {
            NoteItem row = (NoteItem) notes(screen).getChildAt(i);
            if (row.getNoteId() == id) {
                return row;
            }
        }
        throw new AssertionError("no row for note " + id);
    }


    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
