/*
 * Lists the user's tags as editable rows in a vertical layout, and writes the whole tag list back
 * as one JSON settings value after a tag text changes or a tag is deleted. onCreate loads the
 * tags, builds one TagListItem per tag and wires each row through setItemListener. A long press
 * opens a shared popup menu whose edit and delete buttons act on the tag id it stores. Rename and
 * delete both rebuild the saved list from the rows currently in tagLayout, in layout order,
 * leaving out blank rows. Leaving through the title bar or the back key ends the activity through
 * finishWithResultLeft with a fixed code.
 */
package ej.easyfone.easynote.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.data.NoteDatabaseHelper;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.popup.HintPopup;
import ej.easyfone.easynote.popup.ItemMenuPopup;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.util.ScreenUtil;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.TagListItem;
import ej.easyjoy.easyrecord.R;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends BaseCheckFingerPrintActivity {
    /**
     * Holds the tag rows; every child is cast to TagListItem, so only TagListItem views may be
     * added to it.
     */
    private LinearLayout tagLayout;
    /**
     * The add button is hidden while a row is being edited and shown again once a rename is
     * accepted or left unchanged.
     */
    private View addTagView;
    private List<TagModel> tagList;
    /**
     * Next id handed to a new tag; onCreate raises it past the largest loaded id, so loaded tags
     * with ids 0, 3 and 1 make it 4.
     */
    private int nextTagId = 0;
    private boolean tagChanged = false;
    /**
     * Starts at 0, so the first row gets index 1; successive rows get 1, 2, up to 6, then 0, 1
     * again.
     */
    private int colorIndex = 0;
    /**
     * Created on the first long press and then reused; it carries the id of the tag that was
     * long-pressed last.
     */
    private ItemMenuPopup popupMenu;
    /**
     * Both sizes are measured in onResume and used to place the popup menu; availableHeight is the
     * screen height less 40 dp.
     */
    private int screenWidth;
    private int availableHeight;
    /**
     * Confirmation dialog for deletion, built on first use and reused afterwards.
     */
    private HintPopup confirmDialog;

    // Advances the rotating index handed to each tag item, wrapping back to 0 at 7.
    private int nextColorIndex(){
        if (this.colorIndex == 7) {
            this.colorIndex = 0;
        } else {
            this.colorIndex = this.colorIndex + 1;
            if (this.colorIndex == 7) {
                this.colorIndex = 0;
            }
        }
        return this.colorIndex;
    }


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        CommonTitleBar titlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        titlebar.setTitleTextVisible(View.VISIBLE);
        titlebar.setTitleBoldWithColor(getResources().getString(R.string.tag));

        titlebar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResultLeft(null, 10002);
            }
        });

        this.tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        this.addTagView = findViewById(R.id.add_new_tag);
        this.addTagView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TagListItem tagView = new TagListItem(TagActivity.this);
                // The id is taken and then incremented, so each added row gets a new id; the new
                // row opens in edit mode with empty text.
                tagView.bindTag(new TagModel(TagActivity.this, TagActivity.this.nextTagId++, ""), TagActivity.this.nextColorIndex());
                TagActivity.this.tagLayout.addView(tagView);
                TagActivity.this.setItemListener(tagView);
                tagView.setTagEdit(true);
                // Stays hidden until onTagRename accepts a text or sees it unchanged, so a second
                // blank row cannot be added meanwhile.
                TagActivity.this.addTagView.setVisibility(View.GONE);
            }
        });
        this.tagList = loadTags();
        if (this.tagList != null) {
            // Loaded tags keep their stored ids; rows are added in list order and start out of
            // edit mode.
            for (TagModel tag : this.tagList) {
                if (this.nextTagId <= tag.getTagId()) {
                    this.nextTagId = tag.getTagId() + 1;
                }
                TagListItem tagView = new TagListItem(this);
                tagView.bindTag(tag, nextColorIndex());
                tagView.setTagEdit(false);
                this.tagLayout.addView(tagView);
                setItemListener(tagView);
            }
        } else {
            // A null tag list ends the activity at once, with the same code the back key uses.
            finishWithResultLeft(null, 10010);
        }
    }

    /**
     * Wires a row's long press, click and rename callbacks; loaded rows and newly added rows both
     * go through here.
     */
    private void setItemListener(TagListItem item) {
        item.setClickListener(new TagListItem.TagItemActionListener(){

            @Override
            public void onItemLongClick(int x, int y, final int tagID) {
                Log.i("TagActivity", "long click tag:" + tagID);
                TagActivity.this.initPopupMenu();
                // The menu is keyed by tag id, not row position; the edit and delete buttons read
                // it back through getSelectedId().
                TagActivity.this.popupMenu.setSelectedId(tagID);
                TagActivity.this.popupMenu.showAtPosition(x, y, TagActivity.this.screenWidth, TagActivity.this.availableHeight);
            }

            @Override
            public void onItemClick(int tagID) {
                // Puts only the clicked row in edit mode and keeps the add button hidden while it
                // is edited.
                TagActivity.this.setEditingTag(tagID);
                TagActivity.this.addTagView.setVisibility(View.GONE);
                TagActivity.this.tagChanged = true;
            }

            @Override
            public int onTagRename(TagModel tag, String oldTag, String newTag) {
                Log.i("-----------", "oldTag:" + oldTag);
                Log.i("-----------", "newTag:" + newTag);

                if (newTag.trim().isEmpty()) {
                    return 1;
                }

                if (newTag.equals(oldTag)) {
                    TagActivity.this.addTagView.setVisibility(View.VISIBLE);
                    return 0;
                }

                // The duplicate check compares exact strings, so names that differ only in case or
                // surrounding spaces pass.
                for (int i = 0; i < TagActivity.this.tagLayout.getChildCount(); i++) {
                    TagListItem otherTagView = (TagListItem) TagActivity.this.tagLayout.getChildAt(i);
                    if (newTag.equals(otherTagView.getTagStr())) {
                        return 2;
                    }
                }
                TagActivity.this.addTagView.setVisibility(View.VISIBLE);
                // The saved list is rebuilt from the rows in layout order; the row still showing
                // oldTag gets the new text, and notes carrying oldTag are relabeled to newTag
                // first.
                List<TagModel> tagList = new ArrayList<>();
                for (int i = 0; i < TagActivity.this.tagLayout.getChildCount(); i++) {
                    TagListItem currentTagView = (TagListItem) TagActivity.this.tagLayout.getChildAt(i);
                    if (oldTag.equals(currentTagView.getTagStr())) {
                        Log.i("-----Save------", "Tag is changed:" + tag.getTagId());
                        NoteApplication.getInstance().getNoteStore().replaceTagInNotes(oldTag, newTag);
                        // The note lists reload, so they carry the new tag text.
                        NoteNotifier.getInstance().notifyNoteChanged(-1);
                        tag.setTagText(newTag, TagActivity.this);
                        tagList.add(tag);
                    } else if (currentTagView.getTagStr() == null || currentTagView.getTagStr().trim().isEmpty()) {
                        // A refused blank row is left out, as the delete path does.
                        Log.i("-----Save------", "Tag is empty:" + currentTagView.getTagModel().getTagId());
                    } else {
                        tagList.add(currentTagView.getTagModel());
                    }
                }
                TagActivity.this.saveTagList(TagModel.tagsToJson(tagList));
                Toast.makeText(TagActivity.this.getApplicationContext(), TagActivity.this.getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
                return 0;
            }
        });
    }

    /**
     * Measures the screen again on each resume, so the popup bounds follow the current size.
     */
    protected void onResume() {
        super.onResume();
        this.screenWidth = ScreenUtil.getScreenWidth(this);
        this.availableHeight = ScreenUtil.getScreenHeight(this);
        this.availableHeight -= NoteUtils.dpToPx(this, 40.0f);
    }

    /**
     * Builds the popup once; both buttons call getSelectedId() when clicked, so they act on the
     * latest long press rather than on the one that created the menu.
     */
    private void initPopupMenu() {
        if (this.popupMenu == null) {
            this.popupMenu = new ItemMenuPopup(this);
            this.popupMenu.setButton(1, getResources().getString(R.string.edit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagActivity.this.setEditingTag(TagActivity.this.popupMenu.getSelectedId());
                    TagActivity.this.popupMenu.dismiss();
                }
            });
            this.popupMenu.setButton(2, getResources().getString(R.string.delete), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TagActivity.this.popupMenu.dismiss();
                    // The dialog and its OK handler are built only once; the handler also reads
                    // the selected id at click time, so later deletions target the right tag.
                    if (TagActivity.this.confirmDialog == null) {
                        TagActivity.this.confirmDialog = new HintPopup(TagActivity.this);
                        TagActivity.this.confirmDialog.setLeftButton(TagActivity.this.getResources().getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        List<TagModel> tagList = new ArrayList<>();

                                        // Rows with the chosen id are removed from the layout;
                                        // blank rows stay on screen but are left out of the saved
                                        // list.
                                        int deleteTagId = TagActivity.this.popupMenu.getSelectedId();
                                        for (int i = 0; i < TagActivity.this.tagLayout.getChildCount(); i++) {
                                            TagListItem tagView = (TagListItem) TagActivity.this.tagLayout.getChildAt(i);
                                            if (deleteTagId == tagView.getTagModel().getTagId()) {
                                                TagActivity.this.tagLayout.removeView(tagView);
                                                // The next child has moved into this index.
                                                i--;
                                            } else if (tagView.getTagStr() == null || tagView.getTagStr().trim().isEmpty()) {
                                                Log.i("-----delete------", "Tag is empty:" + tagView.getId());
                                            } else {
                                                tagList.add(tagView.getTagModel());
                                            }
                                        }
                                        // The shared tagList is refilled in place rather than
                                        // replaced by the new list.
                                        TagActivity.this.tagList.clear();
                                        TagActivity.this.tagList.addAll(tagList);
                                        TagActivity.this.saveTagList(TagModel.tagsToJson(TagActivity.this.tagList));
                                        TagActivity.this.confirmDialog.dismiss();
                                    }
                                });
                        TagActivity.this.confirmDialog.setRightButton(TagActivity.this.getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TagActivity.this.confirmDialog.dismiss();
                            }
                        });
                    }
                    TagActivity.this.confirmDialog.setDeleteText(TagActivity.this.getResources().getString(R.string.delete_tag));
                    TagActivity.this.confirmDialog.show(R.style.dialog_anim_center);
                }
            });
        }
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides the soft keyboard of every row so none stays open once the activity is paused.
     */
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < this.tagLayout.getChildCount(); i++) {
            ((TagListItem) this.tagLayout.getChildAt(i)).hideKeyboard();
        }
    }

    /**
     * Puts the row with the given id in edit mode and every other row out of it; an id that no row
     * has leaves all rows out of edit mode.
     */
    private void setEditingTag(int editTagID) {
        Log.i("TagActivity", "edit id:" + editTagID);
        for (int i = 0; i < this.tagLayout.getChildCount(); i++) {
            TagListItem tagView = (TagListItem) this.tagLayout.getChildAt(i);
            if (tagView.getTagModel().getTagId() == editTagID) {
                tagView.setTagEdit(true);
            } else {
                tagView.setTagEdit(false);
            }
        }
    }

    /**
     * The back key is consumed, so the default back handling does not also run; other keys go to
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finishWithResultLeft(null, 10010);
        return true;
    }

    /**
     * Stores the JSON as one settings row under the fixed tag-list id and key, then shows the
     * saved toast.
     */
    public void saveTagList(String jsonStr) {
        ContentValues values = new ContentValues();
        values.put("ID", NoteDatabaseHelper.SettingIds.SettingIdValues.TAG_LIST_ID);
        values.put("SETTING_KEY", "TAG_LIST_STR");
        values.put("SETTING_VALUE", jsonStr);
        NoteApplication.getInstance().getNoteStore().saveSetting(values);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
    }

    /**
     * Delegates unchanged to the superclass.
     */
    @Override
    public void finishWithResultLeft(Intent intent, int requestCode) {
        super.finishWithResultLeft(intent, requestCode);
    }
}
