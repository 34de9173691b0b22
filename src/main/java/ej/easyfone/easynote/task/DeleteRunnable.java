/*
 * Removes a note from an in-memory list and reports its position. run deletes every item with
 * noteId from notes, looks up the index in adapterItems without changing that list, and sends
 * message 3 with the id in arg1 and the index in arg2. Every item in both lists needs a non-null
 * id, since ids are unboxed for the comparison.
 */
package ej.easyfone.easynote.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ej.easyfone.easynote.model.NoteItemModel;

import java.util.Iterator;
import java.util.List;

public class DeleteRunnable implements Runnable{

	private int noteId;
	private List<NoteItemModel> notes;
	private List<NoteItemModel> adapterItems;
	private Handler handler;
	
	public DeleteRunnable(Handler handler,int noteId, List<NoteItemModel> notes, List<NoteItemModel> adapterItems){
		this.noteId = noteId;
		this.notes = notes;
		this.adapterItems = adapterItems;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		for(Iterator<NoteItemModel> iterator = notes.iterator(); iterator.hasNext();){
			NoteItemModel item = iterator.next();
            if (item.getId().intValue() == noteId) {
                iterator.remove();
                Log.i("DeleteRunnable", "delete id:" + noteId);
            }
		}
		// Stays -1 when adapterItems holds no such id; if several items match, the last one's
		// index wins.
		int index = -1;
        for (NoteItemModel item : adapterItems) {
            if (item.getId().intValue() == noteId) {
                index = adapterItems.indexOf(item);
                Log.i("DeleteRunnable", "delete index:" + index);
            }
        }
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = noteId;
        msg.arg2 = index;
        handler.sendMessage(msg);
	}
}
