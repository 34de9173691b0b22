/*
 * Shows, creates and edits one text note, and shares it as text, as a file or as a picture.
 * onCreate builds the views, then tries to load a stored note by id. If that fails, it takes text
 * from an incoming view or send intent. If neither yields text, it opens an empty editor with the
 * keyboard. Typing in the title or body restarts a 200 ms timer that calls saveNote. saveNote
 * writes a .txt file, inserts or updates the store row and notifies NoteNotifier. currentNote is
 * the shared state that decides between insert and update, and the bottom bar's left button
 * switches between edit mode and save mode.
 */
package ej.easyfone.easynote.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.DrawerItem;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.popup.ShareSelectListener;
import ej.easyfone.easynote.popup.SharePopup;
import ej.easyfone.easynote.popup.TagSelectPopup;
import ej.easyfone.easynote.util.AppLog;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.BackgroundLinearLayout;
import ej.easyfone.easynote.view.CommonBottomView;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.TagSelectView;
import ej.easyfone.easynote.view.TextNoteEditText;
import ej.easyfone.easynote.view.TextTitleEditText;
import ej.easyjoy.easyrecord.R;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文本笔记
 */

public class NoteTextActivity extends BaseCheckFingerPrintActivity {
    private CommonTitleBar titleBar;
    private BackgroundLinearLayout rootLayout;
    private TextNoteEditText noteEditText;
    private TextTitleEditText titleEditText;
    private CommonBottomView bottomBar;
    private SharePopup sharePopup;
    /**
     * Set to the current time and date in initViews. loadNoteById replaces them with the loaded
     * note's values, and the new-note branch of saveNote stores them.
     */
    private String noteTime;
    private String noteDate;
    /**
     * Built from a timestamp once per activity instance, so every save through the new-note branch
     * of saveNote writes the same file name.
     */
    private String noteFileBase;
    private TagSelectView tagSelectView;
    private int screenWidth;
    /**
     * Null until a note is loaded or first saved. saveNote updates when this and its id are
     * non-null, and inserts otherwise.
     */
    private NoteItemModel currentNote;
    private TagSelectPopup tagPopup;
    private Bitmap backgroundBitmap;
    private final String TAG = "NoteTextActivity";
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Object> pendingObjects = new CopyOnWriteArrayList<>();
    /**
     * Runs both the debounced save and the delayed setup of an empty note.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true after any save. discardEmptyNote shows the "already saved" toast only when this
     * is set.
     */
    private boolean saved = false;

    /**
     * Posted by both text watchers. It saves with a modify-time update, so an idle pause after
     * typing refreshes the modify time.
     */
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            saveNote(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ((NoteApplication) getApplication()).addActivity(this);
        super.onCreate(savedInstanceState);
        screenWidth = NoteUtils.getScreenWidth(this);
        setContentView(R.layout.activity_note_text);
        initViews();
        // Loading by id comes first, and intent handling runs only when no stored note was loaded.
        boolean noteLoaded = loadNoteById();
        boolean intentState = false;
        if (!noteLoaded) {
            intentState = handleIncomingIntent();
        }
        // The watchers are attached only after loadNoteById or handleIncomingIntent has filled the
        // fields, so that initial setText does not start a save.
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Removing the pending runnable before posting it again restarts the 200 ms wait
                // on each keystroke. A burst of typing therefore ends in a single save.
                delayHandler.removeCallbacks(saveRunnable);
                delayHandler.postDelayed(saveRunnable, 200);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                delayHandler.removeCallbacks(saveRunnable);
                delayHandler.postDelayed(saveRunnable, 200);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        noteEditText.setLinksClickable(false);
        // Runs only when neither path supplied content, including when handleIncomingIntent
        // finished or rejected an oversized file. After 500 ms it shows the cursor, opens the
        // keyboard on the body and switches to save mode.
        if (!(intentState ||noteLoaded)) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("TextNote", "empty note");
                    titleEditText.setCursorVisible(true);
                    showKeyboardDelayed(noteEditText, 100);
                    setSaveMode();
                }
            },500);
        }
    }

    /**
     * Reads an Integer under "edit_note_by_id" and accepts only a stored note of type 1. It shows
     * that note read-only: cursors hidden, soft input off, selection off and blank area not
     * clickable. If "is_edit_text_note" is true, tapping either field or the blank area starts
     * editing. It returns true only on success. A missing or non-Integer id, an unknown id or
     * another type returns false.
     */
    private boolean loadNoteById() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            Serializable contentId = data.getSerializable("edit_note_by_id");
            if (contentId != null) {
                if (contentId instanceof Integer) {
                    Integer _id = (Integer) contentId;
                    Log.i(TAG, "传输ID进行编辑：" + _id);
                    currentNote = NoteApplication.getInstance().getNoteStore().queryNoteById(_id);
                    Log.i(TAG, "该ID包含的信息：" + currentNote);
                    if (currentNote != null && currentNote.getType() == 1) {
                        try {
                            String text = currentNote.getTextContent();
                            File noteFile = new File(currentNote.getFileName());
                            // The body comes from the note's file when that file exists. Otherwise
                            // the stored textContent is used.
                            String noteTxt = noteFile.exists() ? NoteUtils.readFileToString(noteFile) : text;
                            // Makes links in the body tappable while viewing. The edit paths call
                            // setLinksClickable(false) when editing starts.
                            noteEditText.setMovementMethod(LinkMovementMethod.getInstance());
                            noteTime = currentNote.getTime();
                            noteDate = currentNote.getDate();
                            noteEditText.setText(noteTxt);
                            titleEditText.setText(currentNote.getTitle());
                            noteEditText.setCursorVisible(false);
                            titleEditText.setCursorVisible(false);
                            setSoftInputOnFocus(noteEditText, false);
                            setSoftInputOnFocus(titleEditText, false);
                            noteEditText.setTextIsSelectable(false);
                            titleEditText.setTextIsSelectable(false);
                            selectTag(currentNote, tagSelectView, tagPopup);
                            findViewById(R.id.blank_area).setClickable(false);
                            boolean isEdit = data.getBoolean("is_edit_text_note", false);
                            if (isEdit) {
                                setSoftInputOnFocus(noteEditText, true);
                                setSoftInputOnFocus(titleEditText, true);
                                bindEditTextClick(noteEditText);
                                bindEditTextClick(titleEditText);
                                findViewById(R.id.blank_area).setClickable(true);
                                Log.i(TAG, "isEdit");
                            }
                            NoteUtils.showNoteTitle(titleBar, noteDate, noteTime);
                            setEditMode();
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // After an exception the activity finishes with result code 10003, and
                            // the method falls through to return false.
                            finishWithResultLeft(null, 10003);
                        }
                    }
                }
            } else {
                Log.e(TAG, "no data");
            }
        }
        return false;
    }

    private void bindBlankAreaClick() {
        // Tapping the blank area moves the cursor to the end of the body, opens the keyboard and
        // switches to save mode. Whether it responds depends on the clickable state set in
        // loadNoteById and setEditMode.
        findViewById(R.id.blank_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "click blank");
                noteEditText.setCursorVisible(true);
                titleEditText.setCursorVisible(true);
                int length = noteEditText.getText().toString().length();
                noteEditText.setSelection(length);
                noteEditText.requestFocus();
                showKeyboardDelayed(noteEditText, 100);
                setSaveMode();
                noteEditText.setLinksClickable(false);
            }
        });
    }

    /**
     * Returns true only when an intent delivered non-empty text. The text is then shown read-only,
     * and the left button is set to start editing.
     */
    private boolean handleIncomingIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String text = null;
        String title = "";
        if (action != null && action.equals(Intent.ACTION_VIEW) && type != null && type.equals("text/plain")) {
            String filePath = intent.getData().getPath();
            File file = new File(filePath);
            // A viewed file must exist and end in .txt or .TXT. Otherwise the activity finishes.
            if (!file.exists() || (!filePath.endsWith(".txt") && !filePath.endsWith(".TXT"))) {
                finish();
                return false;
            }
            // Files over 512000 bytes are rejected with a toast, and the editor stays empty.
            if (file.length() > 512000L) {
                Toast.makeText(this, getString(R.string.text_read_file_size_str), Toast.LENGTH_SHORT).show();
                return false;
            }
            text = NoteUtils.readFileToString(file);
            title = NoteUtils.getFileBaseName(file);
        }
        // This else branch runs for every action other than ACTION_SEND, including the ACTION_VIEW
        // path above. It schedules the keyboard after 300 ms and sets save mode before the left
        // button is replaced further down.
        if (action != null && action.equals(Intent.ACTION_SEND) && type != null && type.equals("text/plain")) {
            text = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else {
            showKeyboardDelayed(noteEditText, 300);
            setSaveMode();
        }
        // Null or empty text returns false, so onCreate sets up an empty note instead.
        if (text == null || TextUtils.isEmpty(text)) {
            return false;
        }
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleThin(title);
        } else {
            // With no file name, the title bar shows the text up to the index from
            // indexOfPunctuation, or the whole text when it returns -1. For example, a return of 5
            // gives the first five characters.
            int titleEnd = NoteUtils.indexOfPunctuation(text);
            // 有标点
            String noteTitle = text;
            if (titleEnd > -1) {
                noteTitle = text.substring(0, titleEnd);
            }
            titleBar.setTitleThin(noteTitle);
        }
        noteEditText.setText(text);
        noteEditText.setCursorVisible(false);
        fillEmptyTitle();
        titleEditText.setCursorVisible(false);
        setSoftInputOnFocus(noteEditText, false);
        setSoftInputOnFocus(titleEditText, false);
        bottomBar.setLeftBtnIcon(R.mipmap.edit_icon);
        // This listener replaces the save listener set earlier, so the left button starts editing:
        // it moves the caret to the end, turns soft input back on and opens the keyboard.
        bottomBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteEditText.setCursorVisible(true);
                titleEditText.setCursorVisible(true);
                int length = noteEditText.getText().toString().length();
                noteEditText.setSelection(length);
                noteEditText.requestFocus();
                showKeyboardDelayed(noteEditText, 100);
                setSoftInputOnFocus(noteEditText, true);
                setSoftInputOnFocus(titleEditText, true);
                setSaveMode();
            }
        });
        skipFingerPrintOnResume = true;
        return true;
    }

    /**
     * Tapping the field turns on its cursor, switches the left button to save and opens the
     * keyboard after 100 ms.
     */
    private void bindEditTextClick(final EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                editText.setCursorVisible(true);
                setSaveMode();
                showKeyboardDelayed(editText, 100);
            }
        });
    }

    /**
     * Posting to the main handler runs the request after the current click or layout work.
     * Focusability is turned back on before requestFocus so showSoftInput has a focused target.
     */
    private void showKeyboardDelayed(final EditText editText, int delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setCursorVisible(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
            }
        }, delayMillis);
    }

    private void initViews() {
        noteTime = DateUtil.getTime(0);
        noteDate = DateUtil.getDate(0);
        noteFileBase = "easynote" + DateUtil.getTimestamp();
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        // The exit button behaves like the back key: it checks for an empty note, then finishes
        // with code 10003.
        titleBar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardEmptyNote();
                finishWithResultLeft(null, 10003);
            }
        });
        NoteUtils.showNoteTitle(titleBar, noteDate, noteTime);
        rootLayout = (BackgroundLinearLayout) findViewById(R.id.root_edit);
        backgroundBitmap = NoteUtils.loadBitmap(NoteApplication.getInstance().getNoteStore().getBackgroundPath());
        if (backgroundBitmap != null) {
            // The listener is never removed, so the background is cropped again on every layout
            // pass, for example when the keyboard resizes the root.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setCroppedBackground(rootLayout, backgroundBitmap);
                }
            });
        }
        tagSelectView = (TagSelectView) findViewById(R.id.tag_select);
        tagSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int anchorSrc[] = new int[2];
                view.getLocationOnScreen(anchorSrc);
                // The popup sits 30 px from the right screen edge and 15 px below the anchor. For
                // example, with a 1080 px screen and a 400 px popup, x is 650.
                int anchorHeight = view.getHeight();
                int anchorY = anchorSrc[1];
                int popupWidth = tagPopup.getPopupWidth();
                tagPopup.showAtPosition(screenWidth - popupWidth - 30, anchorY + anchorHeight + 15, R.style.dialog_anim_right_top);
            }
        });
        tagPopup = new TagSelectPopup(NoteTextActivity.this);
        tagPopup.setTagView(tagSelectView);
        tagPopup.setTags(loadTags());
        // Choosing a tag saves at once with isUpdateTime false, so a tag change alone keeps the
        // modify time.
        tagPopup.setTagClickListener(new TagSelectPopup.TagClickListener() {
            @Override
            public void onTagClick(TagModel tagModel) {
                if (tagModel != null) {
                    Log.i("TagPopup", "tag:" + tagModel.toString());
                    tagPopup.dismiss();
                    tagSelectView.setTagModel(tagModel);
                    saveNote(false);
                }
            }
        });
        titleEditText = (TextTitleEditText) findViewById(R.id.note_title_text);
        noteEditText = (TextNoteEditText) findViewById(R.id.note_text_edit_text);
        bottomBar = (CommonBottomView) findViewById(R.id.bottom_bar);
        bottomBar.setLeftRightMode(true);
        bottomBar.setRightBtnIcon(R.mipmap.share_icon);
        bottomBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden and the note saved before sharing, so currentNote exists
                // and its file and textContent match the screen.
                hideKeyboard(noteEditText);
                hideKeyboard(titleEditText);
                saveNote(true);
                // The popup is built once and then reused. Its listeners read currentNote when a
                // share target is tapped, not when the popup is built.
                if (sharePopup == null) {
                    sharePopup = new SharePopup(NoteTextActivity.this);
                    sharePopup.fillLineOne(new ShareSelectListener() { // 发送文字
                        @Override
                        public void onShareSelected(DrawerItem drawerItem) {
                            if (currentNote != null) {
                                shareNote(NoteTextActivity.this, currentNote.getTextContent(), drawerItem);
                            }
                        }
                    });
                    sharePopup.fillLineTwo(new ShareSelectListener() { // 发送文件
                        @Override
                        public void onShareSelected(DrawerItem drawerItem) {
                            if (currentNote != null) {
                                File file = new File(currentNote.getFileName());
                                shareTextFile(NoteTextActivity.this, file, drawerItem);
                            }
                        }
                    });
                    sharePopup.fillLineThree(new ShareSelectListener() { // 发送图片
                        @Override
                        public void onShareSelected(DrawerItem drawerItem) {
                            saveNote(true);
                            // The picture is drawn from the live fields as title, a newline, then
                            // body. It uses the body's paint and the day-mode background color,
                            // then is written as JPEG to a fixed temp path and shared.
                            String noteContent = titleEditText.getText().toString() + "\n" + noteEditText.getText().toString();
                            Bitmap bitmap = NoteUtils.createNoteBitmap(NoteTextActivity.this, noteContent, NoteUtils.getDisplayMetrics(NoteTextActivity.this),
                                    noteEditText.getPaint(), getResources().getColor(R.color.text_day_model_bg));
                            sharePopup.saveBitmap(NoteFileUtils.shareTempPicPath + ".jpg", bitmap);
                            shareImageFile(NoteTextActivity.this, NoteFileUtils.shareTempPicPath + ".jpg", drawerItem);
                            sharePopup.dismiss();
                        }
                    });
                }
                sharePopup.showAtBottom(R.style.share_popup_anim);
            }
        });
        bindBlankAreaClick();
    }

    /**
     * Puts the left button in edit mode. A tap turns on selection, the blank area, cursors and
     * soft input, opens the keyboard, binds field taps, moves the caret to the end and switches to
     * save mode.
     */
    private void setEditMode() {
        bottomBar.setLeftBtnIcon(R.mipmap.edit_icon);
        bottomBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteEditText.setTextIsSelectable(true);
                titleEditText.setTextIsSelectable(true);
                findViewById(R.id.blank_area).setClickable(true);
                noteEditText.setCursorVisible(true);
                titleEditText.setCursorVisible(true);
                noteEditText.requestFocus();
                // The length is read before the later steps, and the caret is placed at that end
                // after the field taps are bound.
                int length = noteEditText.getText().toString().length();
                setSoftInputOnFocus(noteEditText, true);
                setSoftInputOnFocus(titleEditText, true);
                showKeyboardDelayed(noteEditText, 100);
                setSaveMode();
                bindEditTextClick(noteEditText);
                bindEditTextClick(titleEditText);
                noteEditText.setSelection(length);
                noteEditText.setLinksClickable(false);
            }
        });
    }

    /**
     * In save mode the left button fills an empty title first, then saves with a modify-time
     * update and shows a toast.
     */
    private void setSaveMode() {
        bottomBar.setLeftBtnIcon(R.mipmap.save_icon);
        bottomBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillEmptyTitle();
                saveNote(true);
                Toast.makeText(NoteApplication.getContext(),
                        getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only a title that is empty after trimming is replaced. The body up to the index from
     * indexOfPunctuation, or the whole body, is used, with no 15-character cap unlike buildTitle.
     */
    private void fillEmptyTitle() {
        String titleText = titleEditText.getText().toString();
        String noteText = noteEditText.getText().toString();
        if (titleText.trim().isEmpty()) {
            int titleEnd = NoteUtils.indexOfPunctuation(noteText);
            String noteTitle = noteText;
            if (titleEnd > -1) {
                noteTitle = noteText.substring(0, titleEnd);
            }
            titleEditText.setText(noteTitle);
        }
    }

    /**
     * Returns the row id. For a new note with blank title and blank body it returns null and
     * writes nothing, so opening and leaving an empty editor stores nothing.
     */
    private Integer saveNote(boolean isUpdateTime) {
        String title = titleEditText.getText().toString();
        String note = noteEditText.getText().toString();
        if (currentNote == null && note.trim().isEmpty() && title.trim().isEmpty()) {
            return null;
        }
        Integer rtnInt = null;
        // 创建文件夹
        File directory = new File(NoteFileUtils.textNoteDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // buildTitle can shorten the title to 15 characters, so the stored title may differ from
        // what the title field shows.
        String noteTitle = buildTitle(title, note);
        if (currentNote != null && currentNote.getId() != null) {
            String fileName = currentNote.getFileName();
            // When the title has changed, the file at the stored name is deleted before
            // writeNoteFile writes again. The stored file name itself is kept.
            if (!currentNote.getTitle().equals(noteTitle)) {
                NoteFileUtils.deleteFileIfExists(fileName);
            }
            currentNote.setTitle(noteTitle);
            currentNote.setTextContent(noteEditText.getText().toString());
            currentNote.setType(1);
            if (isUpdateTime) {
                currentNote.setModifyTime(DateUtil.getModifyTime(0));
            }
            currentNote.setFileName(fileName);
            // The tag is overwritten only when one is selected. Otherwise the note keeps its
            // previous tag.
            if (tagSelectView.getTagModel() != null) {
                currentNote.setTag(tagSelectView.getTagModel().getTagText());
            }
            NoteFileUtils.writeNoteFile(currentNote, noteEditText.getText().toString());
            NoteApplication.getInstance().getNoteStore().updateNoteById(currentNote.toContentValues(), currentNote.getId());
            rtnInt = currentNote.getId();
            saved = true;
        } else {
            String fileName = NoteFileUtils.textNoteDir + noteFileBase + ".txt";
            AppLog.log(TAG, "title:" + fileName);
            // Any file already at this name is deleted before the note file is written.
            NoteFileUtils.deleteFileIfExists(fileName);
            NoteItemModel model = new NoteItemModel();
            model.setTitle(noteTitle);
            model.setTextContent(note);
            // The time and date strings were captured when the editor opened. loadNoteById replaces
            // them when an existing note is loaded.
            model.setTime(noteTime);
            model.setDate(noteDate);
            model.setType(1);
            model.setModifyTime(DateUtil.getModifyTime(0));
            model.setFileName(fileName);
            if (tagSelectView.getTagModel() != null) {
                model.setTag(tagSelectView.getTagModel().getTagText());
            }
            NoteFileUtils.writeNoteFile(model, noteEditText.getText().toString());
            long insertId = NoteApplication.getInstance().getNoteStore().insertNote(model.toContentValues());
            // An insert result of -1 leaves the model without an id. The method then returns -1,
            // and the next save goes through the new-note branch again with the same file name.
            if (insertId != -1) {
                model.setId((int) insertId);
            }
            currentNote = model;
            rtnInt = (int)insertId;
            saved = true;
        }
        // Listeners are notified after every write, with the id from either branch.
        NoteNotifier.getInstance().notifyNoteChanged(rtnInt);
        return rtnInt;
    }

    @Override
    protected void onDestroy() {
        ((NoteApplication) getApplication()).removeActivity(this);
        super.onDestroy();
        // The bitmap is recycled only after super.onDestroy. The layout listener in initViews
        // draws from it while the root is still laid out.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the default back handling never runs. It follows the same path as
        // the exit button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            discardEmptyNote();
            finishWithResultLeft(null, 10003);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void shareTextFile(Context context, File file, DrawerItem drawerItem) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // ComponentName takes a package then a class, so the drawer item's label and detail are
        // used as the target's package and class. The share goes straight to that app with no
        // chooser.
        ComponentName component = new ComponentName(drawerItem.getLabel(), drawerItem.getDetail());
        intent.setComponent(component);
        intent.setType("text/plain");
        // The file is passed as a file URI in EXTRA_STREAM, with type text/plain.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        logAction("share to:" + drawerItem.getKey());
    }

    private void shareImageFile(Context context, String fileName, DrawerItem drawerItem) {
        File file = new File(fileName);
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName component = new ComponentName(drawerItem.getLabel(), drawerItem.getDetail());
        intent.setComponent(component);
        intent.setType("image/jpeg");
        // Same as shareTextFile, but it sends the saved JPEG with type image/jpeg.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        logAction("share to:" + drawerItem.getKey());
    }

    /**
     * Acts only on a note that already has a row. It checks the title and content stored at the
     * last save, not the live fields. If both are blank, it notifies deletion of that id.
     * Otherwise it shows the saved toast when a save happened during this session.
     */
    private void discardEmptyNote() {
        if (currentNote == null || currentNote.getId() == null) {
            return;
        }
        String title = currentNote.getTitle();
        String note = currentNote.getTextContent();
        if ((title == null || title.trim().isEmpty())
                && (note == null || note.trim().isEmpty())) {
            NoteNotifier.getInstance().notifyNoteDeleted(currentNote.getId());
        } else {
            if (saved) {
                Toast.makeText(NoteApplication.getContext(), getResources().getString(R.string.already_save),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A non-empty title is kept as is, even if it is only spaces. An empty title is taken from the
     * content using indexOfPunctuation. For example, index 8 gives the first 8 characters; index
     * 20, or no match in a 40-character text, gives the first 15; no match in a 10-character text
     * gives all 10; index 0 gives an empty title.
     */
    private String buildTitle(String title, String content) {
        String noteTitle;
        if (!TextUtils.isEmpty(title)) {
            noteTitle = title;
        } else {
            int titleEnd = NoteUtils.indexOfPunctuation(content);
            if (titleEnd > -1 && titleEnd < 15) {
                noteTitle = content.substring(0, titleEnd);
            } else if (titleEnd >= 15 || (titleEnd == -1 && content.length() > 15)) {
                noteTitle = content.substring(0, 15);
            } else {
                noteTitle = content;
            }
        }
        return noteTitle;
    }
}
