package ej.easyfone.easynote;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ej.easyfone.easynote.activity.EasyNoteActivity;
import ej.easyfone.easynote.activity.LogoActivity;
import ej.easyjoy.easyrecord.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the splash opens the main screen, which lists the seeded welcome note.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensTheNoteListWithTheWelcomeNote() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(EasyNoteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        EasyNoteActivity main = Robolectric.buildActivity(EasyNoteActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.note_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", ((TextView) main.findViewById(R.id.number_text)).getText().toString());
        System.out.println("Main screen up: " + main.getClass().getSimpleName() + " lists "
                + list.getAdapter().getItemCount() + " note");
    }
}
