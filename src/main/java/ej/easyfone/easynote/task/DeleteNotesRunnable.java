package ej.easyfone.easynote.task;

import android.os.Handler;
import android.util.Log;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.adapter.NoteListAdapter;

import java.io.File;
import java.util.List;

/**
 * For each id, deletes the note's file if the database has a path, then the row. Message 1 is
 * sent once after all ids are done; its handler rebuilds the list from the database.
 */
public class DeleteNotesRunnable implements Runnable{
	
	private Handler handler;
	private List<Integer> ids;
	private NoteListAdapter adapter;
	
	public DeleteNotesRunnable(Handler handler,List<Integer> ids,NoteListAdapter adapter){
		this.handler = handler;
		this.ids = ids;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		for(int id : ids){
			String filePath =  NoteApplication.getInstance().getNoteStore().getNoteFileName(id);
			Log.i("startTask", "delete path:" + filePath);
			// A note with no stored path still has its row removed.
			if (filePath != null) {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
			NoteApplication.getInstance().getNoteStore().deleteNoteById(Integer.valueOf(id));
		}
		handler.sendEmptyMessage(1);
	}
}
