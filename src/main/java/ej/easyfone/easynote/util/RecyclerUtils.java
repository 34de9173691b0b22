package ej.easyfone.easynote.util;

import android.support.v7.widget.RecyclerView;

/**
 * NoteListAdapter's setters do not notify the view; callers refresh through here.
 */
public class RecyclerUtils {

    /**
     * Redraws every row. Posted when the list is in a layout pass, where a notify would throw.
     */
    public static void refreshList(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
