/*
 * Edits a checklist note whose items are CheckListItem views split between an unchecked and a
 * checked LinearLayout. onCreate wires the title bar, bottom bar, tag popup and add buttons. When
 * the intent carries an Integer "edit_by_id", it loads that note from the note store and parses
 * its items from the note file, falling back to the stored text content. Item edits, toggles,
 * deletes, tag picks and title typing (debounced by 200 ms) all call saveChecklist, which writes
 * non-blank items as a JSON array to the note file and inserts or updates the database row. The
 * editable flag decides whether a click selects an item for editing or toggles it done, and
 * whether exiting leaves the screen or only drops back to view mode.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.CheckListItemModel;
import ej.easyfone.easynote.model.DrawerItem;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.popup.HintPopup;
import ej.easyfone.easynote.popup.ItemMenuPopup;
import ej.easyfone.easynote.popup.ShareSelectListener;
import ej.easyfone.easynote.popup.SharePopup;
import ej.easyfone.easynote.popup.TagSelectPopup;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.util.ScreenUtil;
import ej.easyfone.easynote.view.CheckListItem;
import ej.easyfone.easynote.view.CommonBottomView;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.TagSelectView;
import ej.easyfone.easynote.view.TextTitleEditText;
import ej.easyjoy.easyrecord.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckListActivity extends BaseCheckFingerPrintActivity {

    private CommonBottomView bottomBar;
    private TextTitleEditText titleEdit;
    private LinearLayout uncheckedLayout;
    private LinearLayout checkedLayout;
    private View addTopView;
    private View addBottomView;
    /**
     * Id handed to the next new item. After loading it is one past the highest loaded id, so
     * loaded ids 0, 3 and 5 leave it at 6.
     */
    private int nextItemId = 0;
    /**
     * True in edit mode. Item clicks, the long-press menu, the title cursor and the exit behaviour
     * all branch on it.
     */
    private boolean editable = true;
    private HintPopup deleteDialog;
    private ItemMenuPopup itemMenuPopup;
    /**
     * Id of the item picked for deletion, held between the long-press menu and the confirm dialog.
     * It is reset to -1 after either dialog button.
     */
    private int pendingDeleteId;
    private int screenWidth;
    /**
     * Screen height minus 40 dp, passed to the item menu popup as its height limit. It is
     * recomputed on every resume.
     */
    private int popupMaxHeight;
    private TagSelectPopup tagPopup;
    private TagSelectView tagSelectView;
    /**
     * Built fresh on each share click and cleared after a share target is used. The popup
     * listeners read this field when they run, not when they are created.
     */
    private String shareText = "";
    private SharePopup sharePopup;
    private String filePath;
    private LinearLayout backgroundLayout;
    private Bitmap backgroundBitmap;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null for a new checklist until saveChecklist first creates it. Every later save updates this
     * model and its database row instead of inserting.
     */
    private NoteItemModel noteModel;
    /**
     * True for a new checklist, and also for a stored one opened with edit_mode. When true,
     * exiting saves and finishes directly instead of only leaving edit mode.
     */
    private boolean newNote = true;
    /**
     * Set by every branch of saveChecklist that writes. saveOnExit shows the saved toast only when
     * it is true.
     */
    private boolean saved = false;//是否保存

    @Override
    protected void onResume() {
        super.onResume();
        screenWidth = ScreenUtil.getScreenWidth(this);
        popupMaxHeight = ScreenUtil.getScreenHeight(this);
        popupMaxHeight = popupMaxHeight - NoteUtils.dpToPx(this,40);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finishWithResultLeft, so for a stored note in edit
                // mode this only switches to view mode.
                finishWithResultLeft(null, 10009);
            }
        });
        // Shows the current date and time until a loaded note replaces them with its stored date
        // and time.
        NoteUtils.showNoteTitle(titleBar, DateUtil.getDate(0), DateUtil.getTime(0));

        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout);
        backgroundBitmap = NoteUtils.loadBitmap(NoteApplication.getInstance().getNoteStore().getBackgroundPath());
        if (backgroundBitmap != null) {
            // The crop runs from a global layout listener, so it happens after the layout has been
            // laid out rather than during onCreate.
            ViewTreeObserver vto = backgroundLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setCroppedBackground(backgroundLayout, backgroundBitmap);
                }
            });
        }

        itemMenuPopup = new ItemMenuPopup(this);

        bottomBar = (CommonBottomView) findViewById(R.id.common_bottombar);
        bottomBar.setLeftRightMode(true);
        bottomBar.setRightBtnIcon(R.mipmap.share_icon);

        bottomBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(titleEdit);
                // Saves first so a new checklist gets a noteModel. If nothing could be saved,
                // noteModel stays null and sharing stops.
                saveChecklist(true);
                if(noteModel == null){
                    return;
                }
                shareText = "";
                // Collects unchecked items and then checked items, so the shared text keeps the
                // on-screen order. Blank items are included here, unlike in saveChecklist.
                List<CheckListItemModel> list = new ArrayList<>();
                for (int i = 0; i < uncheckedLayout.getChildCount(); i++) {
                    list.add(((CheckListItem)uncheckedLayout.getChildAt(i)).getItemData());
                }
                for (int i = 0; i < checkedLayout.getChildCount(); i++) {
                    list.add(((CheckListItem)checkedLayout.getChildAt(i)).getItemData());
                }

                for (CheckListItemModel item : list) {
                    // Each item becomes one line: "[" + the done string + "] text" when achieved,
                    // otherwise "[ ] text". So an unfinished "milk" gives "[ ] milk".
                    if (item.isAchieved()) {
                        shareText += ("[" + getResources().getString(R.string.done) + "] ");
                    } else {
                        shareText += ("[ ] ");
                    }
                    shareText += (item.getCheckContent() + "\n");
                }

                // The popup and its listeners are created only once. Later clicks reuse them with
                // the refreshed shareText.
                if (sharePopup == null) {
                    sharePopup = new SharePopup(CheckListActivity.this);
                    sharePopup.fillLineOne(new ShareSelectListener() {
                        public void onShareSelected(DrawerItem target) {
                            shareNote(CheckListActivity.this, shareText, target);
                            shareText = "";
                        }
                    });

                    sharePopup.fillLineThree(new ShareSelectListener() {
                        public void onShareSelected(DrawerItem target) {
                            // Renders shareText into a bitmap with the title's paint and
                            // background colour, saves it as a JPEG at the temporary share path,
                            // and sends that file.
                            Bitmap bitmap = NoteUtils.createNoteBitmap(CheckListActivity.this, shareText, NoteUtils.getDisplayMetrics(CheckListActivity.this), titleEdit.getPaint(), getResources().getColor(R.color.text_day_model_bg));
                            sharePopup.saveBitmap(NoteFileUtils.shareTempPicPath + ".jpg", bitmap);
                            shareFile(CheckListActivity.this, NoteFileUtils.shareTempPicPath + ".jpg", target);
                            sharePopup.dismiss();
                            shareText = "";
                        }
                    });
                    sharePopup.hideLineTwo();
                }
                sharePopup.showAtBottom(R.style.share_popup_anim);
            }
        });

        titleEdit = (TextTitleEditText) findViewById(R.id.checker_title_text);
        // The cursor stays hidden until the title is tapped in edit mode; the tap then moves the
        // caret to the end of the text.
        titleEdit.setCursorVisible(false);
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    titleEdit.setCursorVisible(true);
                    titleEdit.setSelection(titleEdit.getText().toString().length());
                }
            }
        });

        addTopView = findViewById(R.id.add_top);
        addBottomView = findViewById(R.id.add_bottom);
        uncheckedLayout = (LinearLayout) findViewById(R.id.check_list_layout_unchecked);
        checkedLayout = (LinearLayout) findViewById(R.id.check_list_layout_checked);
        addTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewItem(true);
            }
        });
        addBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewItem(false);
            }
        });

        // Creates the checklist directory up front, because saveChecklist writes note files into
        // it.
        File file = new File(NoteFileUtils.easyCheckerDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        tagSelectView = (TagSelectView) findViewById(R.id.tag_select);
        tagSelectView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int offset = v.getHeight();
                //相对于屏幕靠右修改
                int y = location[1];
                // Right-aligns the popup 30 px from the screen's right edge, 15 px below the tag
                // view. For example, a 1080 px screen and a 400 px popup give x = 650.
                int popupWidth = tagPopup.getPopupWidth();
                int popupX = screenWidth - popupWidth - 30;
                tagPopup.showAtPosition(popupX, y + offset + 15, R.style.dialog_anim_right_top);
            }
        });
        // tagPopup is assigned after the click listener above is set; that is fine because the
        // listener only reads it when tapped.
        tagPopup = new TagSelectPopup(this);
        tagPopup.setTagView(tagSelectView);
        tagPopup.setTags(loadTags());
        tagPopup.setTagClickListener(new TagSelectPopup.TagClickListener() {
            public void onTagClick(TagModel tag) {
                if (tag != null) {
                    Log.i("TagPopup", "tag:" + tag.toString());
                    tagPopup.dismiss();
                    tagSelectView.setTagModel(tag);
                    // A tag change is saved with false, so the note's modify time is left
                    // unchanged.
                    saveChecklist(false);
                }
            }
        });

        // Starts in edit mode. A loaded note switches to the requested mode further down.
        setEditMode(true);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            Serializable s = b.getSerializable("edit_by_id");
            boolean want_edit_mode = b.getBoolean("edit_mode", false);
            // Only an Integer id marks an existing note; any other extras leave this as a new,
            // empty checklist.
            if (s != null && s instanceof Integer) {
                newNote = false;//已经存于数据库中
                int dbId = (Integer) s;
                Log.i("CheckListActivity", "传输ID进行编辑：" + dbId);
                noteModel = NoteApplication.getInstance().getNoteStore().queryNoteById(dbId);
                if (noteModel == null) {
                    Log.e("CheckListActivity", "数据错误");
                    finishWithResultLeft(null, 10009);
                    return;
                }

                titleEdit.setText(noteModel.getTitle());
                selectTag(noteModel, tagSelectView, tagPopup);
                filePath = noteModel.getFileName();
                NoteUtils.showNoteTitle(titleBar, noteModel.getDate(), noteModel.getTime());

                File noteFile = new File(noteModel.getFileName());
                List<CheckListItemModel> itemModels = new ArrayList<>();
                // The file is the first source. If it is missing or its JSON fails to parse, the
                // database text content is parsed instead. If that also fails, the checklist opens
                // empty.
                if (noteFile.exists()) {
                    String fileContent = NoteUtils.readFileToString(noteFile);
                    try {
                        itemModels.addAll(CheckListItemModel.parseList(fileContent));
                    } catch (JSONException jse) {
                        jse.printStackTrace();
                        Log.e("CheckListActivity", "文件内容损坏");
                        String content = noteModel.getTextContent();
                        try {
                            itemModels.addAll(CheckListItemModel.parseList(content));
                        } catch (JSONException je) {
                            je.printStackTrace();
                            Log.e("CheckListActivity", "数据库内容损坏");
                        }
                    }
                } else {
                    String content = noteModel.getTextContent();
                    try {
                        itemModels.addAll(CheckListItemModel.parseList(content));
                    } catch (JSONException je) {
                        je.printStackTrace();
                        Log.e("CheckListActivity", "数据库内容损坏");
                    }
                }

                // Each item goes into the layout matching its achieved flag, keeping the stored
                // order within each layout. nextItemId is raised past the largest id seen so new
                // items never reuse a loaded id.
                for (CheckListItemModel item : itemModels) {
                    CheckListItem view = new CheckListItem(this);
                    view.setData(item);
                    bindItemCallbacks(view);
                    if (!item.isAchieved()) {
                        uncheckedLayout.addView(view);
                    } else {
                        checkedLayout.addView(view);
                    }

                    if (item.getItemId() >= nextItemId) {
                        nextItemId = item.getItemId() + 1;
                    }
                }

                updateItemIndexes();
                setEditMode(want_edit_mode);
                // Opening a stored note straight in edit mode treats it as new, so exit saves and
                // finishes at once instead of first returning to view mode.
                if (want_edit_mode) {
                    newNote = true;
                }
            }
        }

        // The watcher is added after the loaded title is set, so setText above does not trigger a
        // save.
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each change cancels the pending save and reschedules it. The save
                // therefore runs 200 ms after the last keystroke.
                handler.removeCallbacks(saveRunnable);
                handler.postDelayed(saveRunnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            // Typing a title alone never creates a note; the title is only saved once an earlier
            // save has created noteModel.
            if(noteModel!=null){
                saveChecklist(true);
            }
        }
    };

    /**
     * Item currently in edit state. selectItemById and addNewItem turn its edit state off before
     * another item takes over.
     */
    private CheckListItem editingItem = null;

    /**
     * Turns off editing on the previous item, then turns it on for every item with a matching id
     * in either layout; the last match becomes editingItem.
     */
    private void selectItemById(int id) {
        if (editingItem != null) {
            editingItem.setItemEdit(false);
        }
        for (int i = 0; i < uncheckedLayout.getChildCount(); i++) {
            CheckListItem item = (CheckListItem) uncheckedLayout.getChildAt(i);
            if (id == item.getItemDataId()) {
                item.setItemEdit(true);
                editingItem = item;

            }
        }
        for (int i = 0; i < checkedLayout.getChildCount(); i++) {
            CheckListItem item = (CheckListItem) checkedLayout.getChildAt(i);
            if (id == item.getItemDataId()) {
                item.setItemEdit(true);
                editingItem = item;
            }
        }
    }

    private void removeBlankItems() {
        // Items with blank or whitespace-only text are collected first and removed after the loop,
        // so removals do not shift the indexes being walked. Surviving items leave edit state, and
        // numbering is refreshed at the end.
        List<View> toRemoveItem = new ArrayList<>();
        for (int i = 0; i < uncheckedLayout.getChildCount(); i++) {
            CheckListItem item = (CheckListItem) uncheckedLayout.getChildAt(i);
            if (item.getItemData().getCheckContent().trim().isEmpty()) {
                toRemoveItem.add(item);
            } else {
                item.setItemEdit(false);
            }
        }

        for (View view : toRemoveItem) {
            uncheckedLayout.removeView(view);
        }

        toRemoveItem.clear();

        for (int i = 0; i < checkedLayout.getChildCount(); i++) {
            CheckListItem item = (CheckListItem) checkedLayout.getChildAt(i);
            if (item.getItemData().getCheckContent().trim().isEmpty()) {
                toRemoveItem.add(item);
            } else {
                item.setItemEdit(false);
            }
        }

        for (View view : toRemoveItem) {
            checkedLayout.removeView(view);
        }

        updateItemIndexes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backgroundBitmap != null) {
            // Frees the background bitmap's pixels once the activity is gone.
            backgroundBitmap.recycle();
        }
        System.gc();
    }

    private void reinsertItem(final boolean add, final CheckListItem item) {
        // Polls every 50 ms until the item has no parent, then adds it at the top of the unchecked
        // list, renumbers, clears its done colour and saves. With add false it stops once the item
        // is detached without doing anything.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (item.getParent() == null) {
                    if (add) {
                        uncheckedLayout.addView(item, 0);
                        updateItemIndexes();
                        item.setItemAchievedWithColor(false);
                        saveChecklist(true);
                    }
                } else {
                    reinsertItem(add, item);
                }
            }
        }, 50);
    }

    /**
     * on item clicked, change it's state
     */
    private void toggleItemDone(final CheckListItem item) {
        // When the item reports it was checked, the listener finds it among the unchecked items by
        // id and moves it to the top of the checked list. The removal and the insertion are posted
        // separately and run in that order on the main thread. The saveChecklist call runs before
        // either posted step.
        item.setCheckerListener(new CheckListItem.ItemCheckedListener() {
            @Override
            public void onItemChecked(CheckListItem checkedItem) {
                for (int i = 0; i < uncheckedLayout.getChildCount(); i++) {
                    final CheckListItem item = (CheckListItem) uncheckedLayout.getChildAt(i);
                    if (checkedItem.getItemData().getItemId() == item.getItemData().getItemId()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                uncheckedLayout.removeView(item);
                            }
                        });

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkedLayout.addView(item, 0);
                                updateItemIndexes();
                            }
                        });
                        saveChecklist(true);
                        break;
                    }
                }
            }
        });
        boolean achieved = item.getItemDataIsAchieved();
        // Done item: remove it from whichever layout holds it and let reinsertItem put it back at
        // the top of the unchecked list. Undone item: start the done colour; the move into the
        // checked list happens through the listener above.
        if (achieved) {
            checkedLayout.removeView(item);
            uncheckedLayout.removeView(item);
            reinsertItem(true, item);
            achieved = false;
        } else {
            Log.i("", "-------anim start--##" + item.getItemData());
            item.setItemAchievedWithColor(true);
            achieved = true;
        }
        // The model flag flips right away, before any posted move, so a save at any point writes
        // the new state.
        item.getItemData().setAchieved(achieved);
    }

    private void bindItemCallbacks(final CheckListItem listItem) {
        listItem.setCheckerItemListener(new CheckListItem.CheckListItemListener() {
            @Override
            public void onItemClick(final CheckListItem item, int index) {
                // In edit mode a click opens the item for editing; in view mode it toggles the
                // item done.
                if (editable) {
                    selectItemById(item.getItemData().getItemId());
                } else {
                    toggleItemDone(item);
                }
            }

            @Override
            public int onItemTextChanged(CheckListItemModel item, String beforeChanged, String text) {
                // The model text is only replaced when it changed, but every callback still saves
                // with a fresh modify time.
                if (!beforeChanged.equals(text)) {
                    listItem.getItemData().setCheckContent(text);
                }
                saveChecklist(true);
                return 0;
            }

            @Override
            public int onItemLongClick(final CheckListItemModel item, int x, int y) {

                if (editable) {
                    // Buttons 1 and 2 are hidden in both modes before prepareItemMenu sets button
                    // 1 for the current mode.
                    itemMenuPopup.setButtonVisible(1, View.GONE);
                    itemMenuPopup.setButtonVisible(2, View.GONE);
                } else {
                    itemMenuPopup.setButtonVisible(1, View.GONE);
                    itemMenuPopup.setButtonVisible(2, View.GONE);
                }

                prepareItemMenu(listItem);
                itemMenuPopup.setSelectedId(item.getItemId());

                itemMenuPopup.showAtPosition(x, y, screenWidth, popupMaxHeight);
                return 0;
            }
        });
    }

    private void prepareItemMenu(final CheckListItem item) {
        // In edit mode button 1 deletes after confirmation. In view mode it toggles done, labelled
        // by the item's current state.
        if (editable) {
            itemMenuPopup.setButton(1, getResources().getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareDeleteDialog();
                    // The dialog's buttons read pendingDeleteId when pressed, so storing it after
                    // prepareDeleteDialog is enough.
                    pendingDeleteId = item.getItemDataId();
                    itemMenuPopup.dismiss();
                    deleteDialog.show(R.style.dialog_anim_center);
                }
            });

        } else {
            String label = "";
            if (item.getItemDataIsAchieved()) {
                label = getResources().getString(R.string.check_item_not);
            } else {
                label = getResources().getString(R.string.check_item_ok);
            }

            itemMenuPopup.setButton(1, label, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItemDone(item);
                    itemMenuPopup.dismiss();
                }
            });
        }
    }

    private void prepareDeleteDialog() {
        // Built once. OK removes the first item with the pending id from each layout, renumbers
        // and saves; Cancel only clears the id.
        if (deleteDialog == null) {
            deleteDialog = new HintPopup(this);
            deleteDialog.setDeleteText(getResources().getString(R.string.delete_checklist));

            deleteDialog.setLeftButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < uncheckedLayout.getChildCount(); i++) {
                        CheckListItem item = (CheckListItem) uncheckedLayout.getChildAt(i);
                        if (pendingDeleteId == item.getItemDataId()) {
                            uncheckedLayout.removeView(item);
                            break;
                        }
                    }
                    for (int i = 0; i < checkedLayout.getChildCount(); i++) {
                        CheckListItem item = (CheckListItem) checkedLayout.getChildAt(i);
                        if (pendingDeleteId == item.getItemDataId()) {
                            checkedLayout.removeView(item);
                            break;
                        }
                    }

                    updateItemIndexes();
                    pendingDeleteId = -1;
                    deleteDialog.dismiss();
                    saveChecklist(true);
                }
            });
            deleteDialog.setRightButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingDeleteId = -1;
                    deleteDialog.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // intercept back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open delete dialog first. Otherwise it exits like the exit button.
            // The back key is always consumed.
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            } else {
                finishWithResultLeft(null, 10009);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finishWithResultLeft(Intent resultIntent, int resultCode) {
        // Leaves only for new notes or in view mode. A stored note in edit mode first drops to
        // view mode, so leaving it takes a second press. saveOnExit does not write items; it only
        // reports a deletion or shows the toast.
        if (newNote || !editable) {
            saveOnExit();
            super.finishWithResultLeft(resultIntent, resultCode);
        } else {
            setEditMode(false);
        }
    }

    private void setEditMode(boolean editMode) {
        editable = editMode;
        // Edit mode shows both add buttons and the title cursor, and makes the left button save
        // and leave edit mode. View mode hides them, makes the left button return to edit mode,
        // and drops blank items.
        if (editMode) {
            addTopView.setVisibility(View.VISIBLE);
            addBottomView.setVisibility(View.VISIBLE);
            titleEdit.setCursorVisible(true);
            titleEdit.setSelection(titleEdit.getText().toString().length());
            setSoftInputOnFocus(titleEdit, true);

            bottomBar.setLeftBtnIcon(R.mipmap.save_icon);
            bottomBar.setLeftBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editingItem != null) {
                        // Runs saveEditedContent on the open item before saveChecklist reads the
                        // item models.
                        editingItem.saveEditedContent();
                    }

                    saveChecklist(true);
                    setEditMode(false);
                    Toast.makeText(NoteApplication.getContext(), getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            addTopView.setVisibility(View.GONE);
            addBottomView.setVisibility(View.GONE);
            titleEdit.setCursorVisible(false);
            setSoftInputOnFocus(titleEdit, false);

            bottomBar.setLeftBtnIcon(R.mipmap.edit_icon);
            bottomBar.setLeftBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditMode(true);
                }
            });

            removeBlankItems();
        }
    }

    private void addNewItem(boolean addTop) {
        // Ends editing of the previous item, then opens an empty item with a fresh id at the top
        // or bottom of the unchecked list. It is not saved here, and saveChecklist skips blank
        // items anyway.
        if (editingItem != null) {
            editingItem.setItemEdit(false);
        }
        Log.i("CheckListActivity", "add new check list item");

        CheckListItemModel itemData = new CheckListItemModel(nextItemId(), "");
        CheckListItem view = new CheckListItem(this);
        view.setData(itemData);
        view.setItemEdit(true);
        bindItemCallbacks(view);

        if (addTop) {
            uncheckedLayout.addView(view, 0);
        } else {
            uncheckedLayout.addView(view, uncheckedLayout.getChildCount());
        }

        editingItem = view;
        updateItemIndexes();
    }

    private int nextItemId() {
        // Post-increment: returns the current value and then advances it, so 6 is handed out and
        // the field becomes 7.
        return nextItemId++;
    }

    /**
     * update index after item changed.
     */
    public synchronized void updateItemIndexes() {
        // Numbers items from 1 across the unchecked list and then the checked list. Two unchecked
        // and three checked items get 1, 2 and then 3, 4, 5.
        int base = 1;
        for (int i = 0; i < uncheckedLayout.getChildCount(); i++) {
            CheckListItem item = (CheckListItem) uncheckedLayout.getChildAt(i);
            item.setIndex(base++);
        }
        for (int i = 0; i < checkedLayout.getChildCount(); i++) {
            CheckListItem item = (CheckListItem) checkedLayout.getChildAt(i);
            item.setIndex(base++);
        }
    }

    private void saveChecklist(boolean isModfiyTime) {
        // Both layouts are empty. With no stored note nothing happens. Otherwise the title, tag
        // and (if asked) modify time are kept, the content is emptied and the achieve state set to
        // 0. The file is rewritten and the row updated. This branch returns without the
        // NoteNotifier call at the end.
        if (uncheckedLayout.getChildCount() <= 0 && checkedLayout.getChildCount() <= 0) {
            if(uncheckedLayout.getChildCount() == 0 && checkedLayout.getChildCount() == 0){
                if(noteModel == null){
                    Log.e("CheckListActivity","no save data");
                    return;
                }
                String newTitle = titleEdit.getText().toString();
                if (TextUtils.isEmpty(newTitle)) {
                    // A blank title becomes "Checklist" plus the formatted current date and time.
                    newTitle = "Checklist" + DateUtil.formatDateTime(0);
                }
                String oldFileName = noteModel.getFileName();
                boolean UpdateTitle = true;
                if(noteModel.getTitle().equals(newTitle)){
                    UpdateTitle = false;
                }
                if(UpdateTitle){
                    noteModel.setTitle(newTitle);
                }
                noteModel.setTextContent("");
                noteModel.setType(3);
                if(isModfiyTime){
                    noteModel.setModifyTime(DateUtil.getModifyTime(0));
                }
                noteModel.setFileName(oldFileName);
                noteModel.setCheckListAchieveState(0);
                if(tagSelectView.getTagModel() != null){
                    noteModel.setTag(tagSelectView.getTagModel().getTagText());
                }
                // The old file is deleted and then written again at the same path from the model's
                // content.
                NoteFileUtils.deleteFileIfExists(oldFileName);
                NoteFileUtils.writeNoteFile(noteModel,noteModel.getTextContent());
                NoteApplication.getInstance().getNoteStore().updateNoteById(noteModel.toContentValues(),noteModel.getId());
                Log.i("CheckListActivity","edit no data："+noteModel.toString());
                saved = true;
                return;
            }
            Log.e("CheckListActivity","no save data");
            return;
        }


        // Only non-blank items are stored, unchecked ones first. checkState stays 1 only if every
        // stored item is achieved; one unfinished item makes it 0. An empty array also leaves it
        // at 1.
        JSONArray array = new JSONArray();
        int checkState = 1;//是否完成状态

        for (int i = 0; i < uncheckedLayout.getChildCount(); i++) {
            CheckListItem item = (CheckListItem) uncheckedLayout.getChildAt(i);
            if(!item.getItemData().getCheckContent().trim().isEmpty()){
                array.put(item.getItemData().toJson());
                if(!item.getItemData().isAchieved()){
                    checkState = 0;
                }
            }
        }
        for (int i = 0; i < checkedLayout.getChildCount(); i++) {
            CheckListItem item = (CheckListItem) checkedLayout.getChildAt(i);
            if(!item.getItemData().getCheckContent().trim().isEmpty()){
                array.put(item.getItemData().toJson());
                if(!item.getItemData().isAchieved()){
                    checkState = 0;
                }
            }
        }
        // When every item of a new checklist is blank, nothing is saved, not even the title.
        if (array.length() == 0 && noteModel == null) {
            return;
        }

        Log.i("CheckListActivity", "save data:" + array.toString());
        String newTitle = titleEdit.getText().toString();
        if (TextUtils.isEmpty(newTitle)) {
            newTitle = "Checklist" + DateUtil.formatDateTime(0);
        }
        // First save: builds a model stamped with the current date, time and modify time. Its file
        // is named in the checklist directory as "Checklist" + timestamp + ".json". The id is set
        // only when the insert returns a row id other than -1; otherwise it stays null and
        // saveOnExit returns early.
        if (noteModel == null) {//no save
            noteModel = new NoteItemModel();
            noteModel.setId(null);
            noteModel.setTitle(newTitle);
            noteModel.setTime(DateUtil.getTime(0));
            noteModel.setDate(DateUtil.getDate(0));
            noteModel.setType(3);
            noteModel.setModifyTime(DateUtil.getModifyTime(0));
            noteModel.setCheckListAchieveState(checkState);

            filePath = NoteFileUtils.easyCheckerDir + "Checklist" + DateUtil.getTimestamp() + ".json";
            noteModel.setTextContent(array.toString());
            noteModel.setFileName(filePath);
            if(tagSelectView.getTagModel() != null){
                noteModel.setTag(tagSelectView.getTagModel().getTagText());
            }
            NoteFileUtils.deleteFileIfExists(filePath);
            NoteFileUtils.writeNoteFile(noteModel, noteModel.getTextContent());
            long dbId = NoteApplication.getInstance().getNoteStore().insertNote(noteModel.toContentValues());
            if (dbId != -1) {
                noteModel.setId((int) dbId);
            }
            saved = true;
        } else {//已经保存
            String oldFileName = noteModel.getFileName();
            boolean UpdateTitle = true;
            if(noteModel.getTitle().equals(newTitle)){
                UpdateTitle = false;
            }
            if(UpdateTitle){
                noteModel.setTitle(newTitle);
            }
            // No stored items gives empty content rather than the text of an empty JSON array.
            if (array.length() == 0) {
                noteModel.setTextContent("");
            } else {
                noteModel.setTextContent(array.toString());
            }
            noteModel.setType(3);
            if(isModfiyTime){
                noteModel.setModifyTime(DateUtil.getModifyTime(0));
            }
            noteModel.setFileName(oldFileName);
            noteModel.setCheckListAchieveState(checkState);
            if(tagSelectView.getTagModel() != null){
                noteModel.setTag(tagSelectView.getTagModel().getTagText());
            }
            NoteFileUtils.deleteFileIfExists(oldFileName);
            NoteFileUtils.writeNoteFile(noteModel,noteModel.getTextContent());
            NoteApplication.getInstance().getNoteStore().updateNoteById(noteModel.toContentValues(),noteModel.getId());
            Log.i("CheckListActivity","更新："+noteModel.toString());
            saved = true;
        }

        // Reached only after a save that had items, or an existing note's save, so observers get
        // the note's id. The id may be null if the insert failed.
        NoteNotifier.getInstance().notifyNoteChanged(noteModel.getId());
    }

    private void shareFile(Context context, String path, DrawerItem target) {
        File file = new File(path);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The target's label is used as the package name and its detail as the class name, so the
        // JPEG goes straight to that one component via a file Uri.
        intent.setComponent(new ComponentName(target.getLabel(), target.getDetail()));
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        logAction("share to:" + target.getKey());
    }

    private void saveOnExit() {
        // Does nothing for a checklist that never got a database id. A blank title with empty
        // content is reported as deleted through NoteNotifier; otherwise the toast appears only if
        // some save ran.
        if(noteModel == null || noteModel.getId() == null){
            return;
        }
        String title = titleEdit.getText().toString();
        String content = noteModel.getTextContent();
        Log.i("","------" + content);
        if(title.trim().isEmpty() && (content == null || content.trim().isEmpty())){
            NoteNotifier.getInstance().notifyNoteDeleted(noteModel.getId());
        }else if(saved ){
            Toast.makeText(NoteApplication.getContext(), getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
        }
    }

}
