/*
 * Builds a backup archive. run queries all notes, streams each existing note file into one
 * ZipOutputStream through addFileToZip and collects a JSON object per note. It then writes the
 * JSON array to a temporary text file and adds it as the last entry, under the name ImportRunnable
 * looks for. The listener must be set before run; it gets progress as (done, total) and every
 * error, and onFinish on both the early failure and the normal end.
 */
package ej.easyfone.easynote.task;

import android.content.Context;
import android.util.Log;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.model.NoteItemModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes every note whose file still exists into one zip at backupFilePath + ".zip", plus a JSON
 * index of their fields. Progress and errors go to the optional listener.
 */
public class BackupRunnable implements Runnable {
	
	/**
	 * Counts notes visited so far, including notes skipped because their file is gone.
	 */
	private int exportedCount;
	
	private Context context;
	
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	private TaskCallback listener;
	
	public BackupRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		List<NoteItemModel> notes = NoteApplication.getInstance().getNoteStore().queryNotesForApp(context);
		JSONArray jsonArray = new JSONArray();
		exportedCount = 0;
		int maxCount = notes.size();
		ZipOutputStream zos = null;
		try {
			String zipPath = NoteFileUtils.backupFilePath + ".zip";
			File zipFile = new File(zipPath);
			if (zipFile.exists()) {
				NoteFileUtils.deleteFileIfExists(zipPath);
			}
			zos = new ZipOutputStream(
					new BufferedOutputStream(new FileOutputStream(zipPath)));
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e);
			}
			if (listener != null) {
				listener.onFinish();
			}
			return;
		}
		if (listener != null) {
			listener.onProgress(exportedCount, maxCount);
		}
		for (Iterator<NoteItemModel> iterator = notes.iterator(); iterator.hasNext();) {
			// Incremented before the file check, so a note with a missing file still advances
			// progress; with 5 queried notes, progress runs 0, 1 … 5 whatever is skipped.
			exportedCount ++;
			if (listener != null) {
				listener.onProgress(exportedCount, maxCount);
			}
            NoteItemModel note = iterator.next();
            String filePath = note.getFileName();
            File file = new File(filePath);
            if (!file.exists()) {
            	// The note is dropped from the queried list and gets neither a JSON object nor a
            	// zip entry.
            	iterator.remove();
            	continue;
            }
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", note.getId());
				jsonObject.put("title", note.getTitle());
				jsonObject.put("date", note.getDate());
				jsonObject.put("time", note.getTime());
				jsonObject.put("noteType", note.getType());
				jsonObject.put("modifyTime", note.getModifyTime());
				jsonObject.put("fileSize", note.getFileSize());
				jsonObject.put("fileName", note.getFileName());
				// The text body is not stored in the index; ImportRunnable reads it back from the
				// copied file for note types 1 and 3.
				jsonObject.put("textContent", "read_form_file");
				jsonObject.put("colorData", note.getStartEndColor());
				jsonObject.put("noteTag", note.getTag());
				jsonObject.put("recordDate", note.getAudioDate());
				jsonObject.put("recordTime", note.getAudioTime());
				jsonObject.put("recordSize", note.getAudioSize());
				jsonObject.put("recordRuntime", note.getAudioRuntime());
				jsonObject.put("checkListAchieveState", note.getCheckListAchieveState());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onError(e);
				}
			}
			Log.i("BackupRunnable", "jsonObject:" + jsonObject.toString());
			addFileToZip(zos, file);
		}
		String tmpUri = NoteFileUtils.storageRoot + "/easy_note_back_up_temp_file.txt";
		// Removes a leftover temp file from an earlier run before the new index is written.
		NoteFileUtils.deleteFileIfExists(tmpUri);
		NoteFileUtils.writeTextFile(tmpUri, jsonArray.toString());
		File file = new File(tmpUri);
		addFileToZip(zos, file);
		if (listener != null) {
			// Reported as complete even when notes were skipped.
			listener.onProgress(maxCount, maxCount);
		}
		try {
			zos.flush();
			if (zos != null) {
				zos.closeEntry();
				zos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e);
			}
		}
		// The temp index is removed after the zip is closed, whether or not closing succeeded.
		NoteFileUtils.deleteFileIfExists(tmpUri);
		if (listener != null) {
			listener.onFinish();
		}
	}

	/**
	 * Adds one entry named by the file's name alone, without its folder, and copies the file in
	 * 2048-byte chunks. putNextEntry closes the previous entry, so no explicit close is needed
	 * between files. A failure goes to onError and the backup goes on with the next file.
	 */
	private void addFileToZip(ZipOutputStream zos, File file) {
		try {
			byte[] buffer = new byte[2048];
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				ZipEntry zei = new ZipEntry(file.getName());
				zos.putNextEntry(zei);
				int read = 0;
				while ((read = in.read(buffer)) != -1) {
					zos.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
}
