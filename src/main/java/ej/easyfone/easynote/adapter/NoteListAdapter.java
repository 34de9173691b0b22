/*
 * Shows notes in a RecyclerView with up to two pinned notes ahead of the rest. rebuildList pulls
 * the pinned ids out of the list and puts freshly queried copies back at the front when they pass
 * the tag filter and display mode, counting them in topCount. bindItem then maps each row back to
 * an item, reading unpinned items from the end when reverseOrder is false. Pinned ids persist
 * through NoteUtils, and in select mode deleteIds records the checked rows. setReverseOrder,
 * setKeyWord and setTagFilter take effect only at the next bind or rebuild.
 */
package ej.easyfone.easynote.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.task.DeleteRunnable;
import ej.easyfone.easynote.task.TaskManager;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.NoteItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoteListAdapter extends BaseNoteAdapter<NoteItem> {
    private NoteItem.LongClickListener longClickListener;
    private NoteItem.ItemClickListener itemClickListener;
    private NoteItem.CheckStateListener checkStateListener;
    private NoteItem.ADClickListener adClickListener;
    /**
     * Pinned note ids, newest first; pinNote keeps at most two, and bindItem only recognises lists
     * of one or two.
     */
    private List<Integer> topIds = new ArrayList<>();
    /**
     * Ids checked in select mode, kept free of duplicates by addDeleteId.
     */
    private List<Integer> deleteIds = new ArrayList<>();
    /**
     * True shows items in list order; false reverses the unpinned part, as bindItem shows.
     */
    private boolean reverseOrder = true;
    /**
     * Selects which pinned notes rebuildList puts back: 2 takes any type, while 3, 4 and 5 take
     * note types 1, 2 and 3.
     */
    private int displayMode = 2;
    private boolean selectMode = false;
    /**
     * When true, each bind pushes selectMode into the row's delete state; setSelectMode sets it
     * and most list changes clear it.
     */
    private boolean showDeleteState = false;
    /**
     * Number of pinned notes that rebuildList placed at the start of items.
     */
    private int topCount = 0;
    private String keyWord;
    private TagModel tagFilter;

    public NoteListAdapter(Context context, List<NoteItemModel> notes) {
        super(context, notes);
        // Pinned ids are read once here; pinNote and the unpin methods write them back after each
        // change.
        this.topIds.addAll(NoteUtils.readOverHeadItemList(context));
        this.showDeleteState = false;
    }

    public void setLongClickListener(NoteItem.LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setItemClickListener(NoteItem.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckStateListener(NoteItem.CheckStateListener checkStateListener) {
        this.checkStateListener = checkStateListener;
    }

    public void setAdClickListener(NoteItem.ADClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    @Override
    protected void bindItem(ItemHolder<NoteItem> holder, int position) {
        NoteItem noteItem = holder.getItemView();
        noteItem.setLongClickXYListener(this.longClickListener);
        noteItem.setItemClickListener(this.itemClickListener);
        noteItem.setCheckStateListener(this.checkStateListener);
        noteItem.setADClickListener(this.adClickListener);
        noteItem.setKeyWord(this.keyWord);
        // Positions 0 and 1 are drawn as pinned only when the item there has a pinned id; with one
        // pinned id only position 0 is checked.
        if (position == 0 && this.topIds.size() == 1 && this.topIds.get(0).intValue() == this.items.get(0).getId().intValue()) {
            noteItem.setTopState(true);
            noteItem.bindItem(this.items.get(0), 0, this.selectMode);
            if (this.showDeleteState) {
                noteItem.setDeleteState(this.selectMode);
            }
            updateCheckBox(noteItem, this.items.get(0).getId().intValue());
        } else if (position == 0 && this.topIds.size() == 2 && (this.topIds.get(0).intValue() == this.items.get(0).getId().intValue() || this.topIds.get(1).intValue() == this.items.get(0).getId().intValue())) {
            noteItem.setTopState(true);
            noteItem.bindItem(this.items.get(0), 0, this.selectMode);
            if (this.showDeleteState) {
                noteItem.setDeleteState(this.selectMode);
            }
            updateCheckBox(noteItem, this.items.get(0).getId().intValue());
        } else if (position == 1 && this.topIds.size() == 2 && (this.topIds.get(0).intValue() == this.items.get(1).getId().intValue() || this.topIds.get(1).intValue() == this.items.get(1).getId().intValue())) {
            noteItem.setTopState(true);
            noteItem.bindItem(this.items.get(1), 1, this.selectMode);
            if (this.showDeleteState) {
                noteItem.setDeleteState(this.selectMode);
            }
            updateCheckBox(noteItem, this.items.get(1).getId().intValue());
        } else {
            // With 5 items and topCount 1, row 1 maps to (5 + 1) - 1 - 1 = 4 and row 4 to item 1.
            if (!this.reverseOrder) {
                position = (this.items.size() + this.topCount) - position;
                position--;
            }
            noteItem.setTopState(false);
            updateCheckBox(noteItem, this.items.get(position).getId().intValue());
            noteItem.bindItem(this.items.get(position), position, this.selectMode);
            if (this.showDeleteState) {
                noteItem.setDeleteState(this.selectMode);
            }
        }
    }

    public void setTagFilter(TagModel tag) {
        this.tagFilter = tag;
    }

    public TagModel getTagFilter() {
        return this.tagFilter;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Sets the check box both ways because rows are recycled and would otherwise keep another
     * note's state; outside select mode it is left as it is.
     */
    private void updateCheckBox(NoteItem noteItem, int id) {
        if (!this.selectMode) {
            return;
        }
        if (this.deleteIds.indexOf(Integer.valueOf(id)) == -1) {
            noteItem.setCheckBoxState(false);
        } else {
            noteItem.setCheckBoxState(true);
        }
    }

    @Override
    protected ItemHolder<NoteItem> createHolder() {
        NoteItem view = new NoteItem(this.context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder<>(view);
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Also turns on showDeleteState, so each row shows the new mode at its next bind.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        this.showDeleteState = true;
    }

    public void clearDeleteState() {
        this.showDeleteState = false;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void removeItem(int position) {
        this.showDeleteState = false;
        // Out-of-range positions are ignored. With reverseOrder false, 5 items and topCount 1,
        // position 2 is shown at row 5 + 1 - 1 - 2 = 3, and bindItem maps row 3 back to item 2.
        if (position >= 0 && position < this.items.size()) {
            // The row on screen is the one bindItem draws this item at.
            int shown = (!this.reverseOrder && position >= this.topCount) ? this.items.size() + this.topCount - 1 - position : position;
            // The row is worked out before the removal because the formula needs the size from
            // before this item leaves.
            this.items.remove(position);
            notifyItemRemoved(shown);
        }
    }

    /**
     * Hands the deletion to TaskManager with the live items list and the caller's handler; this
     * method neither changes items nor notifies the view.
     */
    public void deleteNote(Handler handler, int noteId, List<NoteItemModel> notes) {
        DeleteRunnable deleteRunnable = new DeleteRunnable(handler, noteId, notes, this.items);
        TaskManager.getInstance().execute(deleteRunnable);
    }

    public void insertItem(NoteItemModel item, int position) {
        this.showDeleteState = false;
        // Accepts 0 through size inclusive, so inserting at size appends; other positions are
        // dropped without notice.
        if (position > -1 && position <= this.items.size()) {
            this.items.add(position, item);
            notifyItemInserted(position);
        }
    }

    /**
     * Only stores the flag; the view changes at its next bind.
     */
    public void setReverseOrder(boolean reverseOrder) {
        this.showDeleteState = false;
        this.reverseOrder = reverseOrder;
    }

    public void setItems(List<NoteItemModel> items) {
        replaceItems(items, false);
    }

    /**
     * Replaces the contents of the internal list, then re-pins; no notify is sent, so callers must
     * refresh the view.
     */
    public void replaceItems(List<NoteItemModel> items, boolean showDeleteState) {
        this.showDeleteState = showDeleteState;
        this.items.clear();
        this.items.addAll(items);
        rebuildList();
    }

    private void rebuildList() {
        this.topCount = 0;
        int insetPos = 0;
        // The first pass removes every item with a pinned id, following topIds order, so ids lists
        // the newest pin first; a pinned id whose note is not in the given list is not put back.
        List<Integer> ids = new ArrayList<>();
        if (this.topIds != null && this.topIds.size() > 0) {
            for (Integer id : this.topIds) {
                Iterator<NoteItemModel> it = this.items.iterator();
                while (it.hasNext()) {
                    NoteItemModel item = it.next();
                    if (item.getId().intValue() == id.intValue()) {
                        it.remove();
                        ids.add(item.getId());
                    }
                }
            }
        }
        // Each pinned note is queried again from the store and put back only if it carries the
        // filter's tag text, when a filter is set, and fits the display mode. Mode 2 inserts at i,
        // the other modes at insetPos, which counts only notes already put back so that they stay
        // together at the start.
        for (int i = 0; i < ids.size(); i++) {
            NoteItemModel note = NoteApplication.getInstance().getNoteStore().queryNoteById(ids.get(i));
            Log.i("NoteListAdapter", "updateListByOverHead：" + note);
            if (this.tagFilter != null) {
                if (note.getTag() != null && this.tagFilter.getTagText().equals(note.getTag())) {
                    if (getDisplayMode() == 2) {
                        this.items.add(i, note);
                        this.topCount++;
                    } else if (getDisplayMode() == 3) {
                        if (note.getType() == 1) {
                            this.items.add(insetPos, note);
                            insetPos++;
                            this.topCount++;
                        }
                    } else if (getDisplayMode() == 4) {
                        if (note.getType() == 2) {
                            this.items.add(insetPos, note);
                            insetPos++;
                            this.topCount++;
                        }
                    } else if (getDisplayMode() == 5 && note.getType() == 3) {
                        this.items.add(insetPos, note);
                        insetPos++;
                        this.topCount++;
                    }
                }
            } else if (getDisplayMode() == 2) {
                this.items.add(i, note);
                this.topCount++;
            } else if (getDisplayMode() == 3) {
                if (note.getType() == 1) {
                    this.items.add(insetPos, note);
                    insetPos++;
                    this.topCount++;
                }
            } else if (getDisplayMode() == 4) {
                if (note.getType() == 2) {
                    this.items.add(insetPos, note);
                    insetPos++;
                    this.topCount++;
                }
            } else if (getDisplayMode() == 5 && note.getType() == 3) {
                this.items.add(insetPos, note);
                insetPos++;
                this.topCount++;
            }
        }
    }

    /**
     * Keeps at most two pins: with [7, 3] pinned, pinning 9 drops 3 and gives [9, 7]. An id of -1
     * is ignored; otherwise the ids are saved and the list is rebuilt and redrawn.
     */
    public void pinNote(int noteId, List<NoteItemModel> items) {
        if (this.topIds.size() >= 2) {
            if (noteId != -1) {
                this.topIds.remove(1);
                this.topIds.add(0, Integer.valueOf(noteId));
                NoteUtils.saveOverHeadItemList(this.context, this.topIds);
                setItems(items);
                notifyDataSetChanged();
            }
        } else if (noteId != -1) {
            this.topIds.add(0, Integer.valueOf(noteId));
            NoteUtils.saveOverHeadItemList(this.context, this.topIds);
            setItems(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Saves and refreshes whenever any note is pinned, even if noteId was not among the pinned
     * ids.
     */
    public void unpinNote(int noteId, List<NoteItemModel> items) {
        if (this.topIds.size() > 0) {
            int index = -1;
            for (int i = 0; i < this.topIds.size(); i++) {
                if (noteId == this.topIds.get(i).intValue()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                this.topIds.remove(index);
            }
            NoteUtils.saveOverHeadItemList(this.context, this.topIds);
            setItems(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike unpinNote, only updates and saves the pinned ids; the current list is not rebuilt or
     * redrawn.
     */
    public void removeTopNote(int noteId) {
        if (this.topIds.size() > 0) {
            int index = -1;
            for (int i = 0; i < this.topIds.size(); i++) {
                if (noteId == this.topIds.get(i).intValue()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                this.topIds.remove(index);
                NoteUtils.saveOverHeadItemList(this.context, this.topIds);
            }
        }
    }

    public void addDeleteId(int deleteId) {
        if (this.deleteIds.indexOf(Integer.valueOf(deleteId)) == -1) {
            this.deleteIds.add(Integer.valueOf(deleteId));
            Log.i("addDeleteId", "add id:" + deleteId);
            return;
        }
        Log.i("addDeleteId", "already add id:" + deleteId);
    }

    public void removeDeleteId(int deleteId) {
        // indexOf finds the value and remove(int) then removes by position; passing the int id
        // straight to remove would also remove by position, not by value.
        int index = this.deleteIds.indexOf(Integer.valueOf(deleteId));
        if (index != -1) {
            this.deleteIds.remove(index);
            Log.i("removeDeleteId", "remove id form list:" + deleteId);
            return;
        }
        Log.i("removeDeleteId", "do not have id:" + deleteId);
    }

    public void clearDeleteIds() {
        this.deleteIds.clear();
    }

    /**
     * Returns the live list, so changes a caller makes reach the adapter.
     */
    public List<Integer> getDeleteIds() {
        return this.deleteIds;
    }
}
