/*
 * Filters notes by a keyword. run collects notes whose title contains it, then adds notes whose
 * text content contains it and are not already present, and sends the result to the handler as
 * message 2 under the key "search_data".
 */
package ej.easyfone.easynote.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ej.easyfone.easynote.model.NoteItemModel;

import java.util.ArrayList;
import java.util.List;

public class SearchRunnable implements Runnable{

	private String keyword;
	private Handler handler;
	private List<NoteItemModel> notes;
	
	public SearchRunnable(Handler handler,String keyword,List<NoteItemModel> notes){
		this.keyword = keyword;
		this.notes = notes;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// With no list, no message is sent at all.
		if(notes == null) {
            return;
        }
        ArrayList<NoteItemModel> searchList = new ArrayList<NoteItemModel>();
        for (NoteItemModel item : notes) {
            String title = item.getTitle();
            // The match is a case-sensitive substring test; empty or null titles never match.
            if (title != null && title.length() > 0 && title.indexOf(keyword) != -1) {
                searchList.add(item);
            }
        }
        for (NoteItemModel item : notes) {
            String textContent = item.getTextContent();
            if (textContent != null && textContent.length() > 0 && textContent.indexOf(keyword) != -1) {
                // Title matches stay ahead of content matches, and this check, which uses the
                // model's equals, keeps a note from being listed twice.
                if (!searchList.contains(item)) {
                    searchList.add(item);
                }
            }
        }
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("search_data", searchList);
        message.setData(bundle);
        handler.sendMessage(message);
	}

}
