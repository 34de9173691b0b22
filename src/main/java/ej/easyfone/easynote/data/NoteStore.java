/*
 * Reads and writes notes and settings in the SQLite database through one NoteDatabaseHelper, whose
 * context wrapper places the file under NoteFileUtils.databaseDir. Note queries build SQL in a
 * StringBuffer, bind tag, date and type as parameters, and turn each row into a NoteItemModel with
 * loadFromCursor; counts take the row count of the same kind of query. The ForApp methods pick a
 * note type from the running package name and otherwise cover every type. All methods get their
 * handle from helper.getReadableDatabase, which returns the helper's cached database. The handle
 * is therefore shared: a method that calls db.close() closes it for the others, and the helper
 * opens it again on the next call.
 */
package ej.easyfone.easynote.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ej.easyfone.easynote.model.NoteItemModel;

import java.util.ArrayList;
import java.util.List;

import static ej.easyfone.easynote.data.NoteDatabaseHelper.EASYNOTE_DATE;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.EASYNOTE_FILE_NAME;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.EASYNOTE_MODITY_TIME;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.EASYNOTE_TAG;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.EASYNOTE_TYPE;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.ID;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.NOTE_TABLE_NAME;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.SETTING_KEY;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.SETTING_TABLE_NAME;
import static ej.easyfone.easynote.data.NoteDatabaseHelper.SETTING_VALUE;

public class NoteStore {

    /**
     * Created once per NoteStore; every method obtains its database from it.
     */
    private NoteDatabaseHelper helper;

    public NoteStore(Context context) {
        // This wrapper is what moves the database file away from the default location; see
        // DatabaseContext.getDatabasePath.
        DatabaseContext dbContext = new DatabaseContext(context);
        helper = new NoteDatabaseHelper(dbContext);
    }

    // 同步方法防止 数据库多线程访问错误
    private synchronized SQLiteDatabase readableDatabaseSync() {
        return helper.getReadableDatabase();
    }

    /**
     * Identical to readableDatabaseSync. Both lock this NoteStore only while the handle is
     * fetched; the queries that follow run outside the lock on the shared handle. The write
     * methods use this getter too, since getReadableDatabase normally hands back a writable
     * database.
     */
    private synchronized SQLiteDatabase readableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * Returns notes of one type, newest modification first, or null when no database is available.
     * Each note is marked visible only when its date differs from the note just before it, so a
     * date label shows once per run. For example, dates D1, D1, D2, D1 give true, false, true,
     * true.
     */
    public List<NoteItemModel> queryNotesByType(int type) {
        SQLiteDatabase db = readableDatabase();
        if (db == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(" SELECT * FROM ")
                .append(NOTE_TABLE_NAME)
                .append(" WHERE ")
                .append(EASYNOTE_TYPE)
                .append(" = ? ")
                .append(" ORDER BY ")
                .append(EASYNOTE_MODITY_TIME)
                .append(" DESC ");
        // type is bound as text; SQLite applies the INTEGER affinity of EASYNOTE_TYPE to the
        // comparison, so the bound text 2 matches a stored integer 2.
        Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(type)});

        List<NoteItemModel> note = new ArrayList<>();
        String lastDate = "";
        while (cursor != null && cursor.moveToNext()) {
            NoteItemModel noteItemModel = new NoteItemModel().loadFromCursor(cursor);
            // Only non-null models are kept and given a visibility flag.
            if (noteItemModel != null) {
                // 处理一下时间显示: 默认显示， 同一天不显示重复日期
                if (!lastDate.equals(noteItemModel.getDate())) {
                    noteItemModel.setVisible(true);
                    lastDate = noteItemModel.getDate();
                } else {
                    noteItemModel.setVisible(false);
                }

                note.add(noteItemModel);
                Log.i("findAllNoteByType", noteItemModel.toString());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Closes the shared handle once the cursor is done.
        db.close();
        return note;
    }

    /**
     * The three known package names delegate to queryNotesByType with types 1, 2 and 3, in the
     * order tested, and that method also sets date visibility and closes the handle. Any other
     * package lists every note without visibility flags. Returns null when no database is
     * available.
     */
    public List<NoteItemModel> queryNotesForApp(Context ctx) {
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return null;
        }

        List<NoteItemModel> note = null;
        if (ctx.getPackageName().equals("ej.easyjoy.easynote.text")) {
            note = queryNotesByType(1);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easyrecord")) {
            note = queryNotesByType(2);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easychecker")) {
            note = queryNotesByType(3);
        } else {
            StringBuffer buffer = new StringBuffer();
            note = new ArrayList<>();
            // Ties on modification time are broken by the higher ID first.
            buffer.append("SELECT * FROM ")
                    .append(NOTE_TABLE_NAME)
                    .append(" ORDER BY ")
                    .append(EASYNOTE_MODITY_TIME)
                    .append(" DESC ")
                    .append(",")
                    .append(ID)
                    .append(" DESC ");
            Cursor cursor = db.rawQuery(buffer.toString(), null);
            while (cursor != null && cursor.moveToNext()) {
                note.add(new NoteItemModel().loadFromCursor(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }

    /**
     * Returns the new row ID from SQLiteDatabase.insert, which is -1 when the insert fails, or 0
     * when no database is available. The handle is closed afterwards.
     */
    public long insertNote(ContentValues initialValues) {
        // 获得数据库
        SQLiteDatabase db = readableDatabase();
        if (db == null) {
            return 0;
        }

        long rowId = db.insert(NOTE_TABLE_NAME, null, initialValues);
        db.close();
        return rowId;
    }

    /**
     * Returns the number of rows updated. The result is 0 when values or id is null, no row has
     * that ID, no database is available or update throws; an exception is only printed. The handle
     * is closed afterwards, also after a failure.
     */
    public long updateNoteById(ContentValues values, Integer id) {
        if ((null == values) || (null == id)) {
            return 0;
        }
        long ret = 0;
        SQLiteDatabase db = readableDatabase();
        Log.i("DbService", "updateById：" + id);
        if (db != null) {
            try {
                // The id is bound as a parameter and matched against the ID primary key, so at
                // most one row changes.
                ret = db.update(NOTE_TABLE_NAME, values, ID + "=?", new String[]{String.valueOf(id)});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            db.close();
        }
        return ret;
    }

    /**
     * Renames a tag across all note types: every note whose tag equals oldTag exactly is loaded,
     * given newTag, and written back whole by ID through updateNoteById. Nothing changes when no
     * database is available.
     */
    public void replaceTagInNotes(String oldTag, String newTag) {
        Log.i("getNoteByTag", "-------old tag:" + oldTag + "------new tag:" + newTag + " -------");
        SQLiteDatabase db = readableDatabaseSync();
        if (db != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT * FROM ")
                    .append(NOTE_TABLE_NAME)
                    .append(" WHERE ")
                    .append(EASYNOTE_TAG)
                    .append(" = ? ")
                    .append(" ORDER BY ")
                    .append(EASYNOTE_MODITY_TIME)
                    .append(" DESC ")
                    .append(",")
                    .append(ID)
                    .append(" DESC ");

            // String.valueOf turns a null oldTag into the text null, so a null tag matches only
            // notes whose tag is literally that text. The same holds for the tag and date
            // arguments of the other queries.
            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(oldTag)});

            // The rows are written once the cursor is closed: updateNoteById closes the shared
            // handle, and a renamed row drops out of the query when the cursor fills its next window.
            List<NoteItemModel> notes = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                NoteItemModel noteItemModel = new NoteItemModel().loadFromCursor(cursor);
                // 替换tag
                noteItemModel.setTag(newTag);
                notes.add(noteItemModel);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Each call fetches the handle, updates one row and closes it, so n matching notes
            // mean n separate updates with no shared transaction.
            for (NoteItemModel noteItemModel : notes) {
                // 将修改后的note 写入到数据库中
                this.updateNoteById(noteItemModel.toContentValues(), noteItemModel.getId());
            }
        }
    }

    /**
     * Unlike the modification-time lists, this orders by EASYNOTE_DATE and then ID, both
     * descending. Returns an empty list when nothing matches and null when no database is
     * available.
     */
    public List<NoteItemModel> queryNotesByTagAndType(String tag, int type) {
        Log.i("getNoteByTag", "--------------tag:" + tag + "------------------");
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return null;
        }
        List<NoteItemModel> noteList = new ArrayList<>();

        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT * FROM ")
                .append(NOTE_TABLE_NAME)
                .append(" WHERE ")
                .append(EASYNOTE_TAG)
                .append(" = ? ")
                .append(" AND ")
                .append(EASYNOTE_TYPE)
                .append(" = ? ")
                .append(" ORDER BY ")
                .append(EASYNOTE_DATE)
                .append(" DESC ")
                .append(",")
                .append(ID)
                .append(" DESC ");

        Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(tag), String.valueOf(type)});

        while (cursor != null && cursor.moveToNext()) {
            NoteItemModel noteItemModel = new NoteItemModel().loadFromCursor(cursor);
            Log.i("getNoteByTag", "tag type:" + noteItemModel);
            noteList.add(noteItemModel);
        }
        if (cursor != null) {
            cursor.close();
        }
        return noteList;
    }

    /**
     * Uses the same package mapping as queryNotesForApp, delegating to queryNotesByTagAndType.
     * Other packages get notes of every type with this tag, in the same date-then-ID order.
     */
    public List<NoteItemModel> queryNotesByTagForApp(Context ctx, String tag) {
        Log.i("getNoteByTag", "--------------tag:" + tag + "------------------");
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return null;
        }

        List<NoteItemModel> noteList = null;

        if (ctx.getPackageName().equals("ej.easyjoy.easynote.text")) {
            noteList = queryNotesByTagAndType(tag, 1);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easyrecord")) {
            noteList = queryNotesByTagAndType(tag, 2);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easychecker")) {
            noteList = queryNotesByTagAndType(tag, 3);
        } else {
            noteList = new ArrayList<>();
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT * FROM ")
                    .append(NOTE_TABLE_NAME)
                    .append(" WHERE ")
                    .append(EASYNOTE_TAG)
                    .append(" = ? ")
                    .append(" ORDER BY ")
                    .append(EASYNOTE_DATE)
                    .append(" DESC ")
                    .append(",")
                    .append(ID)
                    .append(" DESC ");

            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(tag)});

            while (cursor != null && cursor.moveToNext()) {
                NoteItemModel noteItemModel = new NoteItemModel().loadFromCursor(cursor);
                Log.i("getNoteByTag", "tag:" + noteItemModel.getTag());
                noteList.add(noteItemModel);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return noteList;
    }

    // 根据TAG和TYPE从Note_Record表中找到数量
    public int countNotesByTagAndType(String tag, int type) {
        int number = 0;
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return number;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT * FROM ")
                .append(NOTE_TABLE_NAME)
                .append(" WHERE ")
                .append(EASYNOTE_TAG)
                .append(" = ? ")
                .append(" AND ")
                .append(EASYNOTE_TYPE)
                .append(" = ? ");
        Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(tag), String.valueOf(type)});

        if (cursor != null) {
            number = cursor.getCount();
            Log.i("getNoteNumberByTag", "getNoteNumberByTagWithType :" + number);
            cursor.close();
        }
        return number;
    }

    // APP根据标签TAG找到对应note_record数量
    public int countNotesByTagForApp(Context ctx, String tag) {
        int number = 0;
        Log.i("getNoteNumberByTag", "--------------tag:" + tag + "------------------");
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return number;
        }

        if (ctx.getPackageName().equals("ej.easyjoy.easynote.text")) {
            number = countNotesByTagAndType(tag, 1);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easyrecord")) {
            number = countNotesByTagAndType(tag, 2);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easychecker")) {
            number = countNotesByTagAndType(tag, 3);
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT * FROM ")
                    .append(NOTE_TABLE_NAME)
                    .append(" WHERE ")
                    .append(EASYNOTE_TAG)
                    .append(" = ? ");

            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(tag)});

            if (cursor != null) {
                number = cursor.getCount();
                Log.i("getNoteNumberByTag", "number:" + number);
                cursor.close();
            }
        }


        return number;
    }

    /**
     * date must equal the stored EASYNOTE_DATE text exactly, so it has to use the same format the
     * notes were saved with. Rows come newest modification first, then by ID.
     */
    public List<NoteItemModel> queryNotesByDateAndType(String date, int type) {
        Log.i("getNoteByDateWithType", "--------------date:" + date + "------------------");
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return null;
        }
        List<NoteItemModel> noteList = new ArrayList<>();

        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT * FROM ")
                .append(NOTE_TABLE_NAME)
                .append(" WHERE ")
                .append(EASYNOTE_DATE)
                .append(" = ? ")
                .append(" AND ")
                .append(EASYNOTE_TYPE)
                .append(" = ? ")
                .append(" ORDER BY ")
                .append(EASYNOTE_MODITY_TIME)
                .append(" DESC ")
                .append(",")
                .append(ID)
                .append(" DESC ");

        Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(date), String.valueOf(type)});

        while (cursor != null && cursor.moveToNext()) {
            NoteItemModel noteItemModel = new NoteItemModel().loadFromCursor(cursor);
            Log.i("getNoteByDate", "date:" + noteItemModel);
            noteList.add(noteItemModel);
        }
        if (cursor != null) {
            cursor.close();
        }
        return noteList;
    }

    /**
     * Mirrors queryNotesByTagForApp with date in place of tag, but orders by modification time and
     * then ID, newest first.
     */
    public List<NoteItemModel> queryNotesByDateForApp(Context ctx, String date) {
        Log.i("getNoteByDate", "--------------date:" + date + "------------------");
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return null;
        }

        List<NoteItemModel> noteList = null;

        if (ctx.getPackageName().equals("ej.easyjoy.easynote.text")) {
            noteList = queryNotesByDateAndType(date, 1);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easyrecord")) {
            noteList = queryNotesByDateAndType(date, 2);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easychecker")) {
            noteList = queryNotesByDateAndType(date, 3);
        } else {
            noteList = new ArrayList<>();
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT * FROM ")
                    .append(NOTE_TABLE_NAME)
                    .append(" WHERE ")
                    .append(EASYNOTE_DATE)
                    .append(" = ? ")
                    .append(" ORDER BY ")
                    .append(EASYNOTE_MODITY_TIME)
                    .append(" DESC ")
                    .append(",")
                    .append(ID)
                    .append(" DESC ");

            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(date)});

            while (cursor != null && cursor.moveToNext()) {
                NoteItemModel noteItemModel = new NoteItemModel().loadFromCursor(cursor);
                Log.i("getNoteByDate", "date:" + noteItemModel.toString());
                noteList.add(noteItemModel);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return noteList;
    }

    /**
     * Uses the same count-by-cursor approach as countNotesByTagAndType, filtered on exact date
     * text and type.
     */
    public int countNotesByDateAndType(String date, int type) {
        int number = 0;
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return number;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT * FROM ")
                .append(NOTE_TABLE_NAME)
                .append(" WHERE ")
                .append(EASYNOTE_DATE)
                .append(" = ? ")
                .append(" AND ")
                .append(EASYNOTE_TYPE)
                .append(" = ? ");
        Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(date), String.valueOf(type)});

        if (cursor != null) {
            number = cursor.getCount();
            Log.i("getNoteNumberByDate", "number:" + number);
            cursor.close();
        }
        return number;
    }

    /**
     * Uses per-package delegation as in countNotesByTagForApp; other packages count notes of every
     * type on that date.
     */
    public int countNotesByDateForApp(Context ctx, String date) {
        int number = 0;
        SQLiteDatabase db = readableDatabaseSync();
        if (db == null) {
            return number;
        }

        if (ctx.getPackageName().equals("ej.easyjoy.easynote.text")) {
            number = countNotesByDateAndType(date, 1);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easyrecord")) {
            number = countNotesByDateAndType(date, 2);
        } else if (ctx.getPackageName().equals("ej.easyjoy.easychecker")) {
            number = countNotesByDateAndType(date, 3);
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT * FROM ")
                    .append(NOTE_TABLE_NAME)
                    .append(" WHERE ")
                    .append(EASYNOTE_DATE)
                    .append(" = ? ");

            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{String.valueOf(date)});

            if (cursor != null) {
                number = cursor.getCount();
                Log.i("getNoteNumberByDate", "number:" + number);
                cursor.close();
            }
        }

        return number;
    }

    /**
     * Returns the number of rows deleted, or 0 when no database is available. The id is
     * concatenated into the WHERE clause, so a null id yields ID = null, which SQL never treats as
     * true, and nothing is deleted.
     */
    public long deleteNoteById(Integer id) {
        SQLiteDatabase db = readableDatabase();
        if (db == null) {
            return 0;
        }

        long rowId = db.delete(NOTE_TABLE_NAME, ID + " = " + id, null);
        db.close();
        return rowId;
    }

    /**
     * Returns the first row with this ID as a model, or null when none exists. It is also null
     * when id is null, since the clause becomes ID = null, or when no database is available.
     */
    public NoteItemModel queryNoteById(Integer id) {
        NoteItemModel note = null;
        SQLiteDatabase db = readableDatabaseSync();
        if (db != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT *")
                    .append(" FROM ")
                    .append(NOTE_TABLE_NAME)
                    .append(" WHERE ")
                    .append(ID + " = " + id);
            Cursor cursor = db.rawQuery(buffer.toString(), null);
            // moveToFirst is false on an empty result, which leaves note null.
            if (cursor != null && cursor.moveToFirst()) {
                note = new NoteItemModel().loadFromCursor(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return note;
    }

    // 判断指纹是否打开
    public boolean isFingerPrintOn() {
        SQLiteDatabase db = readableDatabaseSync();
        if (db != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(" SELECT * FROM ")
                    .append(SETTING_TABLE_NAME)
                    .append(" WHERE ")
                    .append(SETTING_KEY)
                    .append(" =? ");

            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{"FINGER_PRINT"});

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the column is absent from the result.
                int index = cursor.getColumnIndex(SETTING_VALUE);
                if (index != -1) {
                    String fingerState = cursor.getString(index);
                    Log.i("Finger_print__", "fingerState:" + fingerState);
                    if (fingerState != null && fingerState.equals("ON")) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return false;
    }

    /**
     * Returns the value of the first THEME_STYLE row as stored (seeded as light). Returns null
     * when the row or column is missing or no database is available.
     */
    public String getThemeStyle() {
        String themeMode = null;
        SQLiteDatabase db = readableDatabaseSync();
        if (db != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(" SELECT * FROM ")
                    .append(SETTING_TABLE_NAME)
                    .append(" WHERE ")
                    .append(SETTING_KEY)
                    .append(" =? ");

            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{"THEME_STYLE"});

            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(SETTING_VALUE);
                if (index != -1) {
                    themeMode = cursor.getString(index);
                    Log.i("Finger_print", "themeMode:" + themeMode);
                    cursor.close();
                    return themeMode;
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return themeMode;
    }

    /**
     * Returns the stored tag list string, seeded from TagModel.getDefaultTagsJson, without parsing
     * it. Returns null when the row, column or database is missing.
     */
    public String getTagListData() {
        String tagList = null;
        SQLiteDatabase db = readableDatabaseSync();
        if (db != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(" SELECT * FROM ")
                    .append(SETTING_TABLE_NAME)
                    .append(" WHERE ")
                    .append(SETTING_KEY)
                    .append(" =? ");

            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{"TAG_LIST_STR"});

            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(SETTING_VALUE);
                if (index != -1) {
                    tagList = cursor.getString(index);
                    Log.i("getTagListData", "tag data:" + tagList);
                    cursor.close();
                    return tagList;
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return tagList;
    }

    /**
     * Returns the BACKGROUND_PATH value as stored, or null when the row, column or database is
     * missing.
     */
    public String getBackgroundPath() {
        String backgroundPath = null;
        SQLiteDatabase db = readableDatabaseSync();
        if (db != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(" SELECT * FROM ")
                    .append(SETTING_TABLE_NAME)
                    .append(" WHERE ")
                    .append(SETTING_KEY)
                    .append(" =? ");

            Cursor cursor = db.rawQuery(buffer.toString(), new String[]{"BACKGROUND_PATH"});

            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(SETTING_VALUE);
                if (index != -1) {
                    backgroundPath = cursor.getString(index);
                    Log.i("BackgroundPath", "path:" + backgroundPath);
                    cursor.close();
                    return backgroundPath;
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return backgroundPath;
    }

    /**
     * Writes with replace, which deletes and reinserts on a primary-key conflict. SETTING_KEY is
     * not unique, so the ContentValues must carry the row's ID from SettingIdValues to overwrite
     * it. Without the ID a second row with the same key is added, and the getters read whichever
     * comes first. Exceptions are printed and the handle is closed afterwards.
     */
    public void saveSetting(ContentValues setting) {
        if (setting != null) {
            SQLiteDatabase db = readableDatabase();
            if (db != null) {
                try {
                    db.replace(SETTING_TABLE_NAME, null, setting);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                db.close();
            }
        }
    }

    /**
     * Reads only EASYNOTE_FILE_NAME from the row with this ID. Returns null when there is no such
     * row, the column is missing or no database is available.
     */
    public String getNoteFileName(int id) {
        String fileName = null;
        SQLiteDatabase db = readableDatabaseSync();
        if (db != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT *")
                    .append(" FROM ")
                    .append(NOTE_TABLE_NAME)
                    .append(" WHERE ")
                    .append(ID + " = " + id);
            Cursor cursor = db.rawQuery(buffer.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(EASYNOTE_FILE_NAME);
                if (index != -1) {
                    fileName = cursor.getString(index);
                    cursor.close();
                    return fileName;
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return fileName;


    }

}
