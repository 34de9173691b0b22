/*
 * Full-screen popup that lets the user rename one note. loadNote records the note id and fills the
 * edit box with the current title. Confirming, by button or by the keyboard's done action, goes
 * through saveTitleAndDismiss, which writes the new title and a fresh modify time to the note
 * store and then notifies NoteNotifier. noteId is the shared state: -1 means no note is loaded,
 * and both cancel and onDismissed set it back to -1. show focuses the edit box and opens the
 * keyboard after a delay.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyjoy.easyrecord.R;

public class RenamePopup extends BasePopup {
    /**
     * -1 marks that no note is loaded; in that case saveTitleAndDismiss only hides the keyboard
     * and closes.
     */
    private int noteId = -1;
    private Handler handler;
    private EditText editText;

    public RenamePopup(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Main-looper handler, so the delayed focus and keyboard request in show runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        initKeyListener();
        // The window must be focusable for the edit box to take keyboard input. Adjust-resize
        // makes the window shrink above the soft keyboard instead of being covered by it, and
        // outside touches are set not to count.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.popup_rename_menu, null);

        editText = (EditText) root.findViewById(R.id.rename_note_edittext);
        root.findViewById(R.id.cancel_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                noteId = -1;
            }
        });
        root.findViewById(R.id.confirm_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTitleAndDismiss();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveTitleAndDismiss();
                }
                // Returning false leaves the done action unconsumed, so the platform's default
                // handling still runs after the save.
                return false;
            }
        });
        return root;
    }

    private void saveTitleAndDismiss() {
        if (noteId == -1) {
            hideKeyboard(editText);
        } else {
            String newTitle = editText.getText().toString();
            // A blank or whitespace-only title saves nothing, but the keyboard is still hidden and
            // the popup still closes. A non-blank title is stored untrimmed, so "  Memo " keeps
            // its spaces.
            if (!newTitle.trim().isEmpty()) {
                NoteItemModel noteItemModel = NoteApplication.getInstance().getNoteStore().queryNoteById(Integer.valueOf(noteId));
                // If the id no longer matches a stored note, the rename is dropped without any
                // message.
                if (null != noteItemModel) {
                    // When the title is unchanged, the popup closes without writing, notifying or
                    // showing a toast. This early return also skips the hideKeyboard call below.
                    if (newTitle.equals(noteItemModel.getTitle())) {
                        dismiss();
                        return;
                    }
                    noteItemModel.setTitle(newTitle);
                    noteItemModel.setModifyTime(DateUtil.getModifyTime(0));
                    NoteApplication.getInstance().getNoteStore().updateNoteById(noteItemModel.toContentValues(), noteItemModel.getId());
                    // The notification is sent after the update, so listeners that reload the note
                    // see the new title.
                    NoteNotifier.getInstance().notifyNoteChanged(noteItemModel.getId());

                    Toast.makeText(NoteApplication.getContext(), context.getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
                }
            }
            hideKeyboard(editText);
        }
        dismiss();
    }

    @Override
    protected void onDismissed() {
        noteId = -1;
    }

    public void loadNote(int noteId) {
        this.noteId = noteId;
        // If no note matches the id, the edit box keeps its old text. noteId is still set, so
        // confirming queries the store again and drops the save.
        NoteItemModel noteItemModel = NoteApplication.getInstance().getNoteStore().queryNoteById(Integer.valueOf(noteId));
        if (null != noteItemModel) {
            String title = noteItemModel.getTitle();
            editText.setText(title);
            if (title != null) {
                // Places the cursor after the last character, so typing appends to the old title.
                editText.setSelection(title.length());
            }
        }
    }

    @Override
    public void show(int animStyle) {
        super.show(animStyle);
        // Waits 500 ms after showing before it asks for focus and the keyboard. The edit box is
        // made focusable again each time before requestFocus is called.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setCursorVisible(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 500);
    }
}
