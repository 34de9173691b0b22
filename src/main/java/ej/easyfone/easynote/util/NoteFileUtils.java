/*
 * Builds fixed storage paths for the note app under the external storage root and provides helpers
 * to strip an extension, delete, copy and write files. writeNoteFile ties the helpers together: it
 * deletes the note's file, writes the new text through writeTextFile, then reports the resulting
 * file size. Failures are printed rather than thrown, so callers learn about them only through
 * return values or by checking the file afterwards.
 */
package ej.easyfone.easynote.util;

import android.os.Environment;
import android.text.TextUtils;

import ej.easyfone.easynote.model.NoteItemModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class NoteFileUtils {
    /**
     * Read once at class load, so every path derived from it stays fixed for the life of the
     * process. Directory constants end in "/" so a file name can be appended directly, while
     * shareTempPicPath and backupFilePath name files.
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String easyNoteDir = storageRoot +"/EasyNote/";
    public static final String textNoteDir = easyNoteDir + "TextNote/";
    public static final String voiceNoteDir = easyNoteDir + "VoiceNote/";
    public static final String easyCheckerDir = easyNoteDir + "EasyChecker/";
    public static final String systemDir = easyNoteDir + "System/";
    public static final String IMAGE_PATH = systemDir;
    public static final String shareTempPicPath = easyNoteDir + "share_temp_pic";
    public static final String backupFilePath = easyNoteDir + "easynote_backup_file";
    public static final String databaseDir = systemDir + "database/";
    public static final String tempImportDir = easyNoteDir + "temp_import/";

    public static String stripFileExtension(String filePath) {
        // Cuts at the last '.', wherever it appears, so "a.b.txt" becomes "a.b". Null, empty or
        // dot-less input comes back unchanged, unlike NoteUtils.stripExtension, which returns
        // null.
        if(filePath != null && filePath.length() > 0) {
            int position = filePath.lastIndexOf('.');
            if(position > -1 && position < filePath.length()) {
                filePath = filePath.substring(0, position);
            }
        }
        return filePath;
    }

    public static boolean deleteFileIfExists(String path) {
        boolean deleted = false;
        File file = new File(path);
        // Gives true only when path named an existing regular file; a directory or a missing path
        // gives false. The result of delete itself is not checked.
        if (file.isFile() && file.exists()) {
            file.delete();
            deleted = true;
        }
        return deleted;
    }

    public static void copyFile(String filePath, String desPath) {
        try {
            int bytesum = 0;
            int byteread;
            // A missing source makes the copy a silent no-op; an existing desPath is overwritten.
            if (new File(filePath).exists()) {
                InputStream inputStream = new FileInputStream(filePath);
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(desPath);
                    byte[] buffer = new byte[1444];

                    while ((byteread = inputStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    inputStream.close();
                    if (fs != null) {
                        fs.close();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    public static long writeNoteFile(NoteItemModel noteItemModel, String content) {
        long fileLength = 0;
        if (noteItemModel != null) {
            noteItemModel.getTitle();
            String desFileName = noteItemModel.getFileName();

            // Deleting first ensures the new content fully replaces the old file. The length read
            // afterwards is the byte size of the UTF-8 text, and it stays 0 for a null model or
            // when nothing was written.
            deleteFileIfExists(noteItemModel.getFileName());

            writeTextFile(desFileName, content);
            File desFile = new File(desFileName);
            if (desFile.exists()) {
                fileLength = desFile.length();
            }
        }
        return fileLength;
    }

    public static void writeTextFile(String fileName, String content)
    {
        // A null or empty file name writes nothing. Missing parent directories are created, and
        // FileOutputStream truncates an existing file. An IOException is swallowed, so callers
        // must inspect the file, as writeNoteFile does through its length.
        if (!TextUtils.isEmpty(fileName))
        {
            try
            {
                File file = new File(fileName);
                File parentDir = file.getParentFile();
                if ((parentDir != null) && (!parentDir.exists()))
                {
                    parentDir.mkdirs();
                }
                if (!file.exists())
                {
                    file.createNewFile();
                }
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                try {
                    bufferedWriter.write(content);
                    bufferedWriter.flush();
                } finally {
                    // Closing the BufferedWriter also closes the OutputStreamWriter beneath it.
                    bufferedWriter.close();
                }
                outputStreamWriter.flush();
                outputStreamWriter.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
