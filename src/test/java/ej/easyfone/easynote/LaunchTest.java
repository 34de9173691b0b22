/*
 * Starts the app from a reset state and checks that the main screen comes up showing the welcome
 * note as its only row, with the count view agreeing.
 */
package ej.easyfone.easynote;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyjoy.easyrecord.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The program's start: the splash opens the main screen, which lists the seeded welcome note.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensTheNoteListWithTheWelcomeNote() {
        AppDriver.reset();
        EasyNoteActivity main = AppDriver.startApp();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        // One row and a counter of "1" both come from the single note a fresh database holds, so
        // any extra seeded note would break both checks.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", ((TextView) main.findViewById(R.id.number_text)).getText().toString());
        System.out.println("Main screen up: " + main.getClass().getSimpleName() + " lists "
                + list.getAdapter().getItemCount() + " note");
    }
}
