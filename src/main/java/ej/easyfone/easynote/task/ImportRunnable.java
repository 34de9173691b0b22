/*
 * Restores a backup zip in three phases. run unpacks every entry into tempImportDir, parses the
 * JSON index into NoteItemModel objects, then matches each unpacked file to a note, copies it into
 * the folder for its type under a free name from resolveUniquePath, and inserts the note through
 * the note store. Errors reach the listener as NoteTaskException with a type code: 4 missing
 * source, 2 unzip I/O, 1 missing index, 3 bad JSON, 5 insert failure. Types 4, 1 and 3 end the run
 * early, and those returns skip onFinish.
 */
package ej.easyfone.easynote.task;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.util.AppLog;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.NoteItemModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restores notes from a backup zip. It unpacks into tempImportDir, reads the JSON index, copies
 * each note's file into the folder for its type and inserts a row per note.
 */
public class ImportRunnable implements Runnable {

	/**
	 * Number of zip entries read, including entries skipped by the path check; it sets the
	 * progress total.
	 */
	private int importedCount;
	
	private String sourcePath;
	
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	private TaskCallback listener;
	
	public ImportRunnable(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	@Override
	public void run() {
		// The three target folders must exist before note files are copied into them.
		File amrFile = new File(NoteFileUtils.voiceNoteDir);
		if (!amrFile.exists()) {
			amrFile.mkdirs();
		}
		File textFile = new File(NoteFileUtils.textNoteDir);
		if (!textFile.exists()) {
			textFile.mkdirs();
		}
		File checkerFile = new File(NoteFileUtils.easyCheckerDir);
		if (!checkerFile.exists()) {
			checkerFile.mkdirs();
		}
		File zipFile = new File(sourcePath);
		if (!zipFile.exists()) {
			AppLog.error("ImportRunnable", "ImportRunnable error:file not exist");
			if (listener != null) {
				listener.onError(new NoteTaskException("file not exists:" + sourcePath).setType(4));
			}
			return;
		}
		AppLog.debug("ImportRunnable", "ready import");
		ZipInputStream zis = null;
		BufferedOutputStream bos = null;
		importedCount = 0;
		File importFile = new File(NoteFileUtils.tempImportDir);
		// Clears leftovers from an earlier import before unpacking.
		NoteUtils.deleteRecursively(importFile);
		if (!importFile.exists()) {
			importFile.mkdirs();
		}
		try {
			zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(sourcePath)));
			ZipEntry zei;
			int read = 0;
			byte[] buffer = new byte[2048];
			while ((zei = zis.getNextEntry()) != null) {
				importedCount ++;
				String fileName = zei.getName();
				AppLog.debug("ImportRunnable", "unzip:" + fileName);
				String unzipPath = NoteFileUtils.tempImportDir + fileName;
				// skip entries that would be written outside the import folder
				if (!new File(unzipPath).getCanonicalPath().startsWith(importFile.getCanonicalPath() + File.separator)) {
					continue;
				}
				NoteFileUtils.deleteFileIfExists(unzipPath);
				// Entry names are used as plain file names under tempImportDir; if a name has a
				// parent folder that does not exist, FileOutputStream throws and unpacking stops
				// with type 2.
				bos = new BufferedOutputStream(new FileOutputStream(unzipPath));
				while ((read = zis.read(buffer)) != -1) {
					bos.write(buffer, 0, read);
				}
				bos.flush();
				bos.close();
			}
		} catch (IOException e) {
			// An unzip failure is reported but not returned on; the run still looks for the index
			// among whatever was unpacked.
			e.printStackTrace();
			if (listener != null) {
				listener.onError(new NoteTaskException(e.getMessage()).setType(2));
			}
		} finally {
			try {
				if (zis != null) {
					zis.closeEntry();
					zis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				if (listener != null) {
					listener.onError(new NoteTaskException(e1.getMessage()).setType(2));
				}
			}
		}
		// The total allows two steps per entry, one for its JSON object and one for its file; a
		// backup of 3 notes plus the index has 4 entries and a total of 8.
		int maxCount = 2 *importedCount;
		int readyCount = 0;
		AppLog.debug("ImportRunnable", "unzip over,start read data");
		String jsonPath = NoteFileUtils.tempImportDir + "easy_note_back_up_temp_file.txt";
		File jsonFile = new File(jsonPath);
		if (!jsonFile.exists()) {
			AppLog.error("ImportRunnable", "import file breakdown");
			NoteUtils.deleteRecursively(importFile);
			if (listener != null) {
				listener.onError(new NoteTaskException("import file breakdown,need file:easy_note_back_up_temp_file.txt").setType(1));				
			}
			return;
		}
		List<NoteItemModel> notes = new ArrayList<>();
		String jsonStr = NoteUtils.readFileToString(jsonFile);
		AppLog.debug("ImportRunnable", "json data:" + jsonStr);
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				readyCount ++;
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NoteItemModel note = new NoteItemModel();
				// id and noteType are required. A missing one throws and ends the import with type 3;
				// no note is imported.
				note.setId(jsonObject.getInt("id"));
				note.setTitle(jsonObject.optString("title"));
				note.setDate(jsonObject.optString("date"));
				note.setTime(jsonObject.optString("time"));
				note.setType(jsonObject.getInt("noteType"));
				note.setModifyTime(jsonObject.optString("modifyTime"));
				note.setFileSize(jsonObject.optString("fileSize"));
				note.setFileName(jsonObject.optString("fileName"));
				note.setTextContent(jsonObject.optString("textContent"));
				note.setStartEndColor(jsonObject.optString("colorData"));
				note.setTag(jsonObject.optString("noteTag"));
				note.setAudioDate(jsonObject.optString("recordDate"));
				note.setAudioTime(jsonObject.optString("recordTime"));
				note.setAudioSize(jsonObject.optString("recordSize"));
				note.setAudioRuntime(jsonObject.optString("recordRuntime"));
				note.setCheckListAchieveState(jsonObject.optInt("checkListAchieveState"));
				notes.add(note);
				AppLog.debug("ImportRunnable", "json data:" + note.getTitle());
				jsonFile.delete();
				if (listener != null) {
					listener.onProgress(readyCount, maxCount);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppLog.error("ImportRunnable", "anylize error");
			NoteUtils.deleteRecursively(importFile);
			if (listener != null) {
				listener.onError(new NoteTaskException(e.getMessage()).setType(3));
			}
			// The unpacked files went with the temp folder, so there is nothing left to copy.
			return;
		}
		
		File amrFolder = new File("TextNote");
		if (!amrFolder.exists()) {
			amrFolder.mkdirs();
		}
		File textFolder = new File("TextNote");
		if (!textFolder.exists()) {
			textFolder.mkdirs();
		}
		// Each unpacked file is checked against the notes still unmatched; a match needs type 1 to
		// 3 and a stored fileName containing the file's name, since the backup stored full paths
		// but names entries by file name only.
		for(File file: importFile.listFiles()) {
			readyCount ++;
			Iterator<NoteItemModel> iterator = notes.iterator();
			while (iterator.hasNext()) {
				NoteItemModel model = iterator.next();
				String fileName = file.getName();
				String targetFolder = folderForNoteType(model.getType());
				if (targetFolder != null && model.getFileName().contains(fileName)) {
					String destPath = resolveUniquePath(new File(targetFolder + fileName), model.getType());
					// The note now points at its copy, and that path is what gets inserted.
					model.setFileName(destPath);
					AppLog.debug("ImportRunnable", "ready copy:" + destPath);
					File destFile = new File(destPath);
					if (!destFile.exists()) {
						try {
							destFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					NoteFileUtils.copyFile(file.getAbsolutePath(), destPath);
					// Clears the id read from the backup, so the insert does not reuse it.
					model.setId(null);
					// Text notes and checklists take their content from the copied file, since the
					// backup holds only a placeholder.
					if(model.getType() == 1 || model.getType() == 3) {
						model.setTextContent(NoteUtils.readFileToString(new File(model.getFileName())));
					}
					try {
						// An insert failure is reported with type 5 and the import continues with
						// the remaining files.
						NoteApplication.getInstance().getNoteStore().insertNote(model.toContentValues());
					} catch (Exception e) {
						if (listener != null) {
							listener.onError(new NoteTaskException(e.getMessage()).setType(5));
						}
					}
					// A matched note is removed so no later file can attach to it; a note whose
					// file was never unpacked is never inserted.
					iterator.remove();
					AppLog.debug("ImportRunnable", "already import:" + model.getTitle());
				}
				// Progress is reported for every note checked against this file, so the same count
				// can be sent several times.
				if (listener != null) {
					listener.onProgress(readyCount, maxCount);
				}
			}
		}
		// The temp folder is removed and NoteNotifier is told the import is over before onFinish.
		NoteUtils.deleteRecursively(importFile);
		NoteNotifier.getInstance().notifyImportOver();
		if (listener != null) {
			listener.onFinish();
		}
	}
	
	/**
	 * Maps note types 1, 2 and 3 to the text, voice and checklist folders; any other type gives
	 * null, and such notes are never copied or inserted.
	 */
	private String folderForNoteType(int noteType) {
		if (noteType == 1) {
			return NoteFileUtils.textNoteDir;
		} else if (noteType == 2) {
			return NoteFileUtils.voiceNoteDir;
		} else if (noteType == 3) {
			return NoteFileUtils.easyCheckerDir;
		}
		return null;
	}
	
	// appends "-1" to the name until no file with that path exists
	public String resolveUniquePath(File file, int noteType) {
		// For a text note whose textNoteDir plus "a.txt" exists, this tries "a-1.txt", then
		// "a-1-1.txt", and so on, returning the absolute path of the first free one; each try uses
		// the folder and extension fixed for the type.
		if (file.exists()) {
			String  newFileName = NoteFileUtils.stripFileExtension(file.getName()) + "-1";
			String  destPath = newFileName;
			if (noteType == 1) {
				destPath = NoteFileUtils.textNoteDir + newFileName + ".txt";
			} else if (noteType == 2){
				destPath = NoteFileUtils.voiceNoteDir + newFileName + ".amr";
			} else if (noteType == 3){
				destPath = NoteFileUtils.easyCheckerDir +  newFileName + ".json";
			}
			File destFile = new File(destPath);
			return resolveUniquePath(destFile, noteType);
		} else {
			return file.getAbsolutePath();
		}
	}

}
