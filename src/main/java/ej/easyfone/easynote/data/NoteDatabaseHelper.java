/*
 * Defines and creates the app's SQLite schema: a note_record table of notes and a setting table of
 * key/value rows. A fresh database gets both tables in onCreate. They are seeded with one welcome
 * note, whose text comes from an asset and is also written to a file, and four settings at fixed
 * IDs 0 to 3. A version 1 database is brought to version 2 by onUpgrade instead. The
 * package-private table and column names are imported by NoteStore, which runs all queries.
 */
package ej.easyfone.easynote.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyjoy.easyrecord.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class NoteDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "EasyNote.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. onUpgrade acts
     * on oldVersion 1 alone, so each new version needs its own branch there and a matching change
     * in the CREATE statements.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Package-private so NoteStore can statically import the names its queries need; the private
     * column names are used only in the CREATE and ALTER statements of this class.
     */
    static final String NOTE_TABLE_NAME = "note_record";
    static final String SETTING_TABLE_NAME = "setting";
    // EasyNote 表列名
    static final String ID = "ID";
    static final String EASYNOTE_TYPE = "EASYNOTE_TYPE";
    private static final String EASYNOTE_TITLE = "EASYNOTE_TITLE";
    static final String EASYNOTE_DATE = "EASYNOTE_DATE";
    private static final String EASYNOTE_TIME = "EASYNOTE_TIME";
    /**
     * NoteStore sorts most note lists by this column, newest first.
     */
    static final String EASYNOTE_MODITY_TIME = "EASYNOTE_MODITY_TIME";
    private static final String TEXTNOTE_CONTENT = "TEXTNOTE_CONTENT";
    static final String EASYNOTE_FILE_NAME = "EASYNOTE_FILE_NAME";
    private static final String EASYNOTE_FILE_SIZE = "EASYNOTE_FILE_SIZE";  // 文件大小
    private static final String START_END_COLOR = "START_END_COLOR";
    private static final String AUDIO_DATE = "AUDIO_DATE";
    private static final String AUDIO_TIME = "AUDIO_TIME";
    private static final String AUDIO_SIZE = "AUDIO_SIZE";
    private static final String AUDIO_RUNTIME = "AUDIO_RUNTIME";
    static final String EASYNOTE_TAG = "EASYNOTE_TAG";
    private static final String CHECK_LIST_ACHIEVE_STATE = "CHECK_LIST_ACHIEVE_STATE";

    // Setting 表列名
    static final String SETTING_KEY = "SETTING_KEY";
    static final String SETTING_VALUE = "SETTING_VALUE";

    /**
     * Fixed primary-key IDs of the setting rows. Seeding writes them explicitly so each key sits
     * at a known ID. That is what lets NoteStore.saveSetting overwrite a row through replace,
     * since SETTING_KEY carries no unique constraint.
     */
    public interface SettingIds {
        interface SettingIdValues {
            Integer FINGER_PRINT_ID = 0;
            Integer BACKGROUND_PATH_ID = 1;
            Integer THEME_STYLE_ID = 2;
            Integer TAG_LIST_ID = 3;
        }
    }

    public NoteDatabaseHelper(Context context) {
        // No cursor factory is passed. The file name is resolved through the given context, so a
        // DatabaseContext here places EasyNote.db under NoteFileUtils.databaseDir.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both creators also insert seed rows, so on a fresh install the database already holds
        // one note and the four default settings when onCreate returns.
        createNoteTable(db);
        createSettingTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A fresh install never reaches this: onCreate already adds CHECK_LIST_ACHIEVE_STATE and
        // the TAG_LIST_STR row, so both paths end with the same version 2 contents. Any oldVersion
        // other than 1 leaves the database unchanged.
        if (oldVersion == 1) {
            upgradeToVersion2(db);
        }
    }

    private void upgradeToVersion2(SQLiteDatabase db) {
        Log.i("DatabaseHelper", "升级数据库到版本2");

        // 那record表添加检查表（打勾列表的）的状态字段
        StringBuffer sqlStr = new StringBuffer();
        // DEFAULT 0 gives every existing note a 0 state, matching what new rows get from the
        // CREATE statement.
        sqlStr.append("ALTER TABLE ").append(NOTE_TABLE_NAME).append(" ADD ")
                .append(CHECK_LIST_ACHIEVE_STATE).append(" INTEGER DEFAULT 0 ");
        db.execSQL(sqlStr.toString());

        // Setting表添加Tag列表字符串
        ContentValues initialValuesTag = new ContentValues();
        // Uses ID 3, the same TAG_LIST_ID that insertDefaultSettings writes, so upgraded and fresh
        // databases keep the tag list at one ID.
        initialValuesTag.put(ID, SettingIds.SettingIdValues.TAG_LIST_ID);
        initialValuesTag.put(SETTING_KEY, "TAG_LIST_STR");
        // Reads NoteApplication.getInstance(), so the application instance must exist before the
        // first database open triggers this upgrade; onCreate has the same need.
        initialValuesTag.put(SETTING_VALUE, TagModel.getDefaultTagsJson(NoteApplication.getInstance()));
        db.insert(SETTING_TABLE_NAME, null, initialValuesTag);
    }

    private void createNoteTable(SQLiteDatabase db) {
        StringBuffer sqlStr = new StringBuffer();
        // IF NOT EXISTS makes a repeat run a no-op for the table, though insertWelcomeNote still
        // runs afterwards. EASYNOTE_TYPE defaults to 1, and NoteStore maps the three package names
        // it knows to types 1, 2 and 3.
        sqlStr.append("CREATE TABLE IF NOT EXISTS ").append(NOTE_TABLE_NAME).append("(")
                .append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(EASYNOTE_TITLE).append(" TEXT,")
                .append(EASYNOTE_DATE).append(" TEXT,")
                .append(EASYNOTE_TIME).append(" TEXT,")
                .append(EASYNOTE_TYPE).append(" INTEGER DEFAULT 1,")
                .append(EASYNOTE_MODITY_TIME).append(" TEXT,")
                .append(TEXTNOTE_CONTENT).append(" TEXT,")
                .append(EASYNOTE_FILE_NAME).append(" TEXT,")
                .append(EASYNOTE_FILE_SIZE).append(" INTEGER,")
                .append(START_END_COLOR).append(" TEXT,")
                .append(AUDIO_DATE).append(" TEXT,")
                .append(AUDIO_TIME).append(" TEXT,")
                .append(AUDIO_SIZE).append(" TEXT,")
                .append(AUDIO_RUNTIME).append(" TEXT,")
                .append(EASYNOTE_TAG).append(" TEXT,")
                .append(CHECK_LIST_ACHIEVE_STATE).append(" INTEGER DEFAULT 0")
                .append(")");

        db.execSQL(sqlStr.toString());

        // This runs inside the same onCreate call, so SQLiteOpenHelper's transaction covers the
        // table and the welcome note together.
        insertWelcomeNote(db);
    }

    private void createSettingTable(SQLiteDatabase db) {
        StringBuffer sqlStr = new StringBuffer();
        // SETTING_KEY is plain TEXT without UNIQUE, so only the ID primary key can make an insert
        // or replace conflict.
        sqlStr.append("CREATE TABLE IF NOT EXISTS ").append(SETTING_TABLE_NAME).append("(")
                .append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(SETTING_KEY).append(" TEXT,")
                .append(SETTING_VALUE).append(" TEXT")
                .append(")");

        db.execSQL(sqlStr.toString());
        insertDefaultSettings(db);

    }

    private void insertWelcomeNote(SQLiteDatabase db) {
        // The note's file name set below points into this directory, so the directory is created
        // before the file is written.
        File dir = new File(NoteFileUtils.textNoteDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // If the asset cannot be opened or read, the exception is only printed and the welcome
        // note is still stored with contentStr unchanged.
        String contentStr = "";
        try {

            String assetName = NoteUtils.getBackgroundTextFileName(NoteApplication.getInstance());
            InputStream is = NoteApplication.getInstance().getAssets().open(assetName);
            try {
                // The buffer is sized by available() and filled by a single read, then decoded as
                // UTF-8.
                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);

                contentStr = new String(buffer, "utf8");
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NoteItemModel noteItemModel = new NoteItemModel();
        noteItemModel.setTitle(NoteApplication.getInstance().getResources().getString(R.string.new_note_title));
        noteItemModel.setTextContent(contentStr);
        noteItemModel.setTime(DateUtil.getTime(0));
        noteItemModel.setDate(DateUtil.getDate(0));
        noteItemModel.setType(1); // 默认是记事本
        // The row stores the full path under textNoteDir, not just the bare file name.
        noteItemModel.setFileName(NoteFileUtils.textNoteDir + "Welcome to EasyNote.txt");
        noteItemModel.setModifyTime(DateUtil.getModifyTime(0));
        // The file is written first, then the row that names it is inserted through
        // toContentValues.
        NoteFileUtils.writeNoteFile(noteItemModel, contentStr);
        // 保存到数据库
        db.insert(NOTE_TABLE_NAME, null, noteItemModel.toContentValues());
    }

    /**
     * Inserts four rows with explicit IDs from SettingIdValues. One ContentValues is reused, and
     * clear() before each row keeps keys from the previous row out of the next insert.
     */
    private void insertDefaultSettings(SQLiteDatabase db) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(ID, SettingIds.SettingIdValues.FINGER_PRINT_ID);
        initialValues.put(SETTING_KEY, "FINGER_PRINT");
        // NoteStore.isFingerPrintOn treats only the exact value ON as enabled, so OFF and any
        // other text read as disabled.
        initialValues.put(SETTING_VALUE, "OFF");

        db.insert(SETTING_TABLE_NAME, null, initialValues);

        initialValues.clear();
        initialValues.put(ID, SettingIds.SettingIdValues.BACKGROUND_PATH_ID);
        initialValues.put(SETTING_KEY, "BACKGROUND_PATH");
        initialValues.put(SETTING_VALUE, "");
        db.insert(SETTING_TABLE_NAME, null, initialValues);

        initialValues.clear();
        initialValues.put(ID, SettingIds.SettingIdValues.THEME_STYLE_ID);
        initialValues.put(SETTING_KEY, "THEME_STYLE");
        // NoteStore.getThemeStyle returns this string as stored, without checking it.
        initialValues.put(SETTING_VALUE, "light");
        db.insert(SETTING_TABLE_NAME, null, initialValues);

        initialValues.clear();
        initialValues.put(ID, SettingIds.SettingIdValues.TAG_LIST_ID);
        initialValues.put(SETTING_KEY, "TAG_LIST_STR");
        initialValues.put(SETTING_VALUE, TagModel.getDefaultTagsJson(NoteApplication.getInstance()));
        db.insert(SETTING_TABLE_NAME, null, initialValues);
    }
}
