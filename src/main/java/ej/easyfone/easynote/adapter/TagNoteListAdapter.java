/*
 * Note adapter that binds every item in list order as a plain row, with no pinning, reordering or
 * select mode. Only the item click listener has a setter, so the long click, check state and ad
 * listeners reach each row as null.
 */
package ej.easyfone.easynote.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.view.NoteItem;

import java.util.List;

public class TagNoteListAdapter extends BaseNoteAdapter<NoteItem> {
    private NoteItem.LongClickListener longClickListener;
    private NoteItem.ItemClickListener itemClickListener;
    private NoteItem.CheckStateListener checkStateListener;
    private NoteItem.ADClickListener adClickListener;

    public void setItemClickListener(NoteItem.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public TagNoteListAdapter(Context context, List<NoteItemModel> items) {
        super(context, items);
    }

    /**
     * Row positions map straight to items; each bind sets the row unpinned and passes select mode
     * as false.
     */
    @Override
    protected void bindItem(ItemHolder<NoteItem> holder, int position) {
        NoteItem noteItem = holder.getItemView();
        noteItem.setLongClickXYListener(this.longClickListener);
        noteItem.setItemClickListener(this.itemClickListener);
        noteItem.setCheckStateListener(this.checkStateListener);
        noteItem.setADClickListener(this.adClickListener);
        noteItem.setTopState(false);
        Log.i("", "" + this.items.get(position).toString());
        noteItem.bindItem(this.items.get(position), position, false);
    }

    @Override
    protected ItemHolder<NoteItem> createHolder() {
        NoteItem view = new NoteItem(this.context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder<>(view);
    }
}
