/*
 * Checks the note store directly, without driving any screen. After AppDriver.reset(), a fresh
 * database must hold its default settings and one welcome text note whose file is on disk in the
 * text note folder. A note inserted from content values must come back through the id, date and
 * tag queries and the tag count.
 */
package ej.easyfone.easynote;

import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteStoreTest {

    private NoteStore store;

    @Before
    public void setUp() {
        AppDriver.reset();
        store = NoteApplication.getInstance().getNoteStore();
    }

    @Test
    public void freshDatabaseHoldsItsSettingsAndTheWelcomeNote() {
        assertFalse(store.isFingerPrintOn());
        assertEquals("", store.getBackgroundPath());
        assertEquals("light", store.getThemeStyle());
        assertTrue(store.getTagListData().contains("tag_string"));

        List<NoteItemModel> notes = store.queryNotesForApp(NoteApplication.getContext());
        assertEquals(1, notes.size());
        NoteItemModel welcome = notes.get(0);
        assertEquals(1, welcome.getType());
        assertTrue(welcome.getTextContent().length() > 0);
        assertTrue(new File(welcome.getFileName()).exists());
        assertTrue(welcome.getFileName().startsWith(NoteFileUtils.textNoteDir));
    }

    @Test
    public void insertedNoteReadsBackByIdDateAndTag() {
        NoteItemModel note = new NoteItemModel();
        note.setTitle("Shopping");
        note.setTextContent("milk");
        note.setType(1);
        note.setDate("2020/01/02");
        note.setTime(DateUtil.getTime(0));
        note.setModifyTime(DateUtil.getModifyTime(0));
        note.setTag("home");
        // The id returned by insertNote is the key queryNoteById takes; the date and tag queries
        // match the stored "2020/01/02" and "home", and a tag with no notes counts 0.
        long id = store.insertNote(note.toContentValues());

        assertEquals("Shopping", store.queryNoteById((int) id).getTitle());
        List<NoteItemModel> byDate = store.queryNotesByDateForApp(NoteApplication.getContext(), "2020/01/02");
        assertEquals(1, byDate.size());
        assertEquals("milk", byDate.get(0).getTextContent());
        assertEquals(1, store.queryNotesByTagForApp(NoteApplication.getContext(), "home").size());
        assertEquals(1, store.countNotesByTagForApp(NoteApplication.getContext(), "home"));
        assertEquals(0, store.countNotesByTagForApp(NoteApplication.getContext(), "work"));
    }
}
