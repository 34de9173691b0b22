package ej.easyfone.easynote;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.activity.LogoActivity;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.task.TaskManager;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyjoy.easyrecord.R;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: from the launcher, and from screen to screen through the
 * intents the screens start.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * An empty EasyNote folder and no listeners left by an earlier test: the paths and the
     * notifier live once per JVM, the files and screens do not.
     */
    public static void reset() {
        delete(new File(NoteFileUtils.easyNoteDir));
        NoteNotifier.getInstance().clearListeners();
    }

    /** The launcher's splash, then the main screen it opens. */
    public static EasyNoteActivity startApp() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(logo.isFinishing());
        return next(logo, EasyNoteActivity.class);
    }

    /** The screen that {@code from} started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The content of the popup the screen keeps in the named field, which must be showing. */
    public static View popup(Object screen, String field) {
        PopupWindow window = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, field), "popupWindow");
        assertTrue(field + " not showing", window.isShowing());
        return window.getContentView();
    }

    /** The main screen's tag popup, then the row of the named tag. */
    public static void clickTag(EasyNoteActivity main, String tag) {
        main.findViewById(R.id.tag_button).performClick();
        ListView tags = (ListView) popup(main, "tagPopup").findViewById(R.id.tag_list);
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            TagModel model = (TagModel) tags.getAdapter().getItem(i);
            if (model != null && tag.equals(model.getTagText())) {
                tags.getAdapter().getView(i, null, tags).performClick();
                return;
            }
        }
        throw new AssertionError("no tag row " + tag);
    }

    /** A type-3 note with the given items, written as the screen writes it. */
    public static int seedChecklist(String json) {
        NoteItemModel note = new NoteItemModel();
        note.setTitle("Groceries");
        note.setType(3);
        note.setDate(DateUtil.getDate(0));
        note.setTime(DateUtil.getTime(0));
        note.setModifyTime(DateUtil.getModifyTime(0));
        note.setTextContent(json);
        note.setFileName(NoteFileUtils.easyCheckerDir + "Checklist" + DateUtil.getTimestamp() + ".json");
        new File(NoteFileUtils.easyCheckerDir).mkdirs();
        NoteFileUtils.writeNoteFile(note, json);
        return (int) NoteApplication.getInstance().getNoteStore().insertNote(note.toContentValues());
    }

    /**
     * Waits for the background worker and the note events it raises, then runs what they posted
     * to the main thread.
     */
    public static void settle() {
        final CountDownLatch done = new CountDownLatch(1);
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
