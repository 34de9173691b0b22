/*
 * Offers three note kinds. addChoice links each one to its editor screen. Picking a kind starts
 * that editor with the add_note extra set and then finishes this chooser, and a tap on the root
 * area finishes it without a choice.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ej.easyfone.easynote.view.AddNoteIconWithText;
import ej.easyjoy.easyrecord.R;

/**
 * Chooser of the note kinds: opens the editor of the chosen kind and closes.
 */
public class AddNoteActivity extends BaseThemeActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        addChoice(R.id.add_text_note, R.mipmap.note_text_item, R.string.text_note, NoteTextActivity.class);
        addChoice(R.id.add_voice_note, R.mipmap.record_item, R.string.voice_note, NoteVoiceActivity.class);
        addChoice(R.id.add_check_list, R.mipmap.checklist_item, R.string.check_list_note, CheckListActivity.class);
        // A tap that no choice consumes reaches the root and closes the chooser.
        findViewById(R.id.add_note_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * viewId must name an AddNoteIconWithText in this layout, or the cast throws. editor is final
     * so that the click listener can capture it.
     */
    private void addChoice(int viewId, int iconId, int textId, final Class<?> editor) {
        AddNoteIconWithText choice = (AddNoteIconWithText) findViewById(viewId);
        choice.setIconAndText(iconId, getResources().getString(textId));
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddNoteActivity.this, editor);
                // the editor skips the fingerprint check the main screen has just passed
                intent.putExtra("add_note", true);
                startActivity(intent);
                // Finishing right after startActivity takes the chooser off the stack, so backing
                // out of the editor does not return here.
                finish();
            }
        });
    }
}
