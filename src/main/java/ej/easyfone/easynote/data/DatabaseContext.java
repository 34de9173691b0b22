/*
 * Moves SQLite databases into NoteFileUtils.databaseDir instead of the app's default database
 * folder, creating that folder and an empty file the first time a name is resolved.
 * SQLiteOpenHelper asks its context for the path or to open the database, so both
 * openOrCreateDatabase overrides go through getDatabasePath.
 */
package ej.easyfone.easynote.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import ej.easyfone.easynote.util.NoteFileUtils;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // The name is appended with no separator added, so databaseDir must already end in one;
        // otherwise the file lands beside the folder instead of inside it.
        String dbPath =  NoteFileUtils.databaseDir + name;
        File databaseDir = new File(NoteFileUtils.databaseDir);
        if(!databaseDir.exists()){       //判断文件夹是否存在，不存在就新建一个
            databaseDir.mkdirs();
        }

        boolean isCreateFile = false;
        File dbFile = new File(dbPath);
        if(!dbFile.exists()){       //判断文件是否存在，不存在就新建一个
            try {
                isCreateFile = dbFile.createNewFile();      //创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isCreateFile = true;
        }


        // Returns null when the file neither existed nor could be created, including when
        // createNewFile threw.
        return isCreateFile ? dbFile:null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
