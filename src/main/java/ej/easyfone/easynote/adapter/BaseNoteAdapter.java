/*
 * Base RecyclerView adapter for note lists. It keeps its own list of the items and routes creation
 * and binding to the subclass's createHolder and bindItem, with ItemHolder keeping the row view
 * under its own type.
 */
package ej.easyfone.easynote.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ej.easyfone.easynote.model.NoteItemModel;

import java.util.ArrayList;
import java.util.List;

abstract class BaseNoteAdapter<T extends View> extends RecyclerView.Adapter{
    List<NoteItemModel> items=new ArrayList<>();
    Context context;
    /**
     * The elements are added to the adapter's own list, so later changes to the caller's list do
     * not show here; items must not be null.
     */
    BaseNoteAdapter(Context context, List<NoteItemModel> items) {
        this.context=context;
        this.items.addAll(items);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast holds because every holder comes from createHolder.
        bindHolder((ItemHolder<T>) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newHolder(viewGroup,i);
    }

    /**
     * parent and viewType are ignored, so every row comes from the same createHolder call.
     */
    public final ItemHolder<T> newHolder(ViewGroup parent,int viewType){
        return createHolder();
    }

    public final void bindHolder(ItemHolder<T> holder,int position){
        bindItem(holder,position);
    }

    protected abstract ItemHolder<T> createHolder();
    protected abstract void bindItem(ItemHolder<T> holder, int position);

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }
    /**
     * Returns the internal list itself; changes made through it are not announced to the view.
     */
    public List<NoteItemModel> getItems(){
        return items;
    }
    static class ItemHolder<T extends View> extends RecyclerView.ViewHolder{
        private T itemView;
        ItemHolder(T itemView) {
            super(itemView);
            this.itemView=itemView;
        }

        T getItemView() {
            return itemView;
        }
    }
}
