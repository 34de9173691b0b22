/*
 * Note entity that moves between three forms: a database row, through loadFromCursor and
 * toContentValues keyed by the column names in NoteDataTabelNames; a Parcel, through writeToParcel
 * and CREATOR; and an in-memory copy through clone. The Parcel form drops the visible flag and
 * nativeAd. Equality and hashing use the id alone, so two models with the same id count as one
 * note in sets and lists whatever their other fields hold.
 */
package ej.easyfone.easynote.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.ads.NativeAd;

/**
 * 笔记列表项实体
 */
public class NoteItemModel implements Parcelable,Cloneable {

    /**
     * Leaves every field at its declared default; callers fill it with setters or loadFromCursor.
     */
    public NoteItemModel() {

    }

    /**
     * Held only in memory: not written to a Parcel or to the database, so models rebuilt by
     * CREATOR or loaded from a cursor start with it null.
     */
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public Object clone() {
        // super.clone copies each field as is; the strings and the Integer id are immutable, but
        // the NativeAd reference ends up shared between original and copy. The catch is not
        // reached because the class implements Cloneable.
        NoteItemModel noteItemModel = null;
        try{
            noteItemModel = (NoteItemModel)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return noteItemModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes is the contract with readFromParcel below: seventeen values, ints
        // and strings interleaved, must be read back in exactly this order, so adding a field
        // means adding it at the same position in both methods.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(type);
        dest.writeString(modifyTime);
        dest.writeString(fileSize);
        dest.writeString(fileName);
        dest.writeString(textContent);
        dest.writeString(startEndColor);
        dest.writeString(tag);
        dest.writeString(audioDate);
        dest.writeString(audioTime);
        dest.writeString(audioSize);
        dest.writeString(audioRuntime);
        dest.writeInt(checkListAchieveState);
        dest.writeInt(checkListCount);
    }

    /**
     * Android rebuilds models from a Parcel through this static CREATOR field; createFromParcel
     * hands off to readFromParcel.
     */
    public static final Parcelable.Creator<NoteItemModel> CREATOR = new Parcelable.Creator() {
        @Override
        public NoteItemModel createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public NoteItemModel[] newArray(int size) {
            return createArray(size);
        }

        // Each read must use the same type as the matching write: readInt for id, type and the two
        // check-list ints, readString for the rest.
        public NoteItemModel readFromParcel(Parcel source) {
            // Starts from the default constructor, so visible stays true and nativeAd null for
            // every rebuilt model.
            NoteItemModel noteItemModel = new NoteItemModel();
            noteItemModel.setId(source.readInt());
            noteItemModel.setTitle(source.readString());
            noteItemModel.setDate(source.readString());
            noteItemModel.setTime(source.readString());
            noteItemModel.setType(source.readInt());
            noteItemModel.setModifyTime(source.readString());
            noteItemModel.setFileSize(source.readString());
            noteItemModel.setFileName(source.readString());
            noteItemModel.setTextContent(source.readString());
            noteItemModel.setStartEndColor(source.readString());
            noteItemModel.setTag(source.readString());
            noteItemModel.setAudioDate(source.readString());
            noteItemModel.setAudioTime(source.readString());
            noteItemModel.setAudioSize(source.readString());
            noteItemModel.setAudioRuntime(source.readString());
            noteItemModel.setCheckListAchieveState(source.readInt());
            noteItemModel.setCheckListCount(source.readInt());
            return noteItemModel;
        }

        public NoteItemModel[] createArray(int size) {
            return new NoteItemModel[size];
        }
    };

    /**
     * Column names shared by toContentValues and loadFromCursor, so renaming one changes both the
     * row written and the row read.
     */
    public static interface NoteDataTabelNames{
        public static final String ID = "ID";   /* 笔记条目id */
        public static final String TITLE = "EASYNOTE_TITLE";    /* 笔记标题 */
        public static final String DATE = "EASYNOTE_DATE"; /* 笔记创建时间 */
        public static final String TIME = "EASYNOTE_TIME"; /* 笔记创建时间，具体到时间 */
        public static final String TYPE = "EASYNOTE_TYPE"; /* 笔记类型 */
        public static final String TAG = "EASYNOTE_TAG"; /* 笔记标签 */
        public static final String MODITY_TIME = "EASYNOTE_MODITY_TIME"; /* 笔记最后修改时间 */
        public static final String FILE_SIZE = "EASYNOTE_FILE_SIZE"; /* 笔记文件大小 */
        public static final String FILE_NAME = "EASYNOTE_FILE_NAME"; /* 笔记文件名 */
        public static final String START_END_COLOR="START_END_COLOR";
        public static final String TEXT_CONTENT="TEXTNOTE_CONTENT";

        //语音笔记信息
        public static final String AUDIO_DATE="AUDIO_DATE";
        public static final String AUDIO_TIME="AUDIO_TIME";
        public static final String AUDIO_SIZE="AUDIO_SIZE";
        public static final String AUDIO_RUNTIME="AUDIO_RUNTIME";

        public static final String CHECK_LIST_ACHIEVED_STATE="CHECK_LIST_ACHIEVE_STATE";
    }

    public int getCheckListAchieveState() {
        return checkListAchieveState;
    }

    public void setCheckListAchieveState(int checkListAchieveState) {
        this.checkListAchieveState = checkListAchieveState;
    }

    /**
     * Set to 1 or 0 by CheckListItemModel.applyAchievedToNote; stored in the
     * CHECK_LIST_ACHIEVE_STATE column and carried in the Parcel.
     */
    private int checkListAchieveState=0;

    public int getCheckListCount() {
        return checkListCount;
    }

    public void setCheckListCount(int checkListCount) {
        this.checkListCount = checkListCount;
    }

    /**
     * Travels only through the Parcel and clone; loadFromCursor never sets it, so a model read
     * from the database keeps 0 until a caller sets it.
     */
    private int checkListCount=0;

    private boolean visible = true;

    /**
     * Null until set by setId or until loadFromCursor finds an ID column; equals and hashCode
     * treat all null-id models as equal to each other.
     */
    private Integer id = null;

    private String title = null;

    private String date;

    private String time = null;

    /**
     * 0 is outside the 1 to 3 range that describeType names, so a model whose type was never set
     * prints as "0-unknown".
     */
    private int type = 0;

    private String modifyTime = null;

    /**
     * A string, not a number; defaults to "0" rather than null, unlike most other string fields.
     */
    private String fileSize = "0";

    private String textContent = null;

    private String startEndColor = null;

    private String fileName = null;

    public String getAudioDate() {
        return audioDate;
    }

    public void setAudioDate(String audioDate) {
        this.audioDate = audioDate;
    }

    private String audioDate=null;

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    /**
     * Defaults to an empty string while the other audio fields default to null.
     */
    private String audioTime="";

    public String getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }

    private String audioSize=null;

    public String getAudioRuntime() {
        return audioRuntime;
    }

    public void setAudioRuntime(String audioRuntime) {
        this.audioRuntime = audioRuntime;
    }

    private String audioRuntime=null;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String tag;

    /**
     * 获取笔记id，这个作为笔记的唯一标识
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 获取笔记标题
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取笔记创建时间
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 获取笔记创建的时间和具体时间
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 获取笔记的类型
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModifyTime() {
        return this.modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getStartEndColor() {
        return this.startEndColor;
    }

    public void setStartEndColor(String color) {
        this.startEndColor = color;
    }

    /**
     * ID is not included, so callers pass it separately, as applyAchievedToNote does in CheckListItemModel.
     * checkListCount, visible and nativeAd are not stored either.
     */
    public ContentValues toContentValues() {
        // Unset string fields are put as null entries, so an update with these values clears those
        // columns rather than leaving them alone.
        ContentValues values = new ContentValues();
        values.put(NoteDataTabelNames.TITLE, title);
        values.put(NoteDataTabelNames.DATE, date);
        values.put(NoteDataTabelNames.TIME, time);
        values.put(NoteDataTabelNames.TYPE, type);
        values.put(NoteDataTabelNames.MODITY_TIME, modifyTime);
        values.put(NoteDataTabelNames.FILE_SIZE, fileSize);
        values.put(NoteDataTabelNames.TEXT_CONTENT,textContent);
        values.put(NoteDataTabelNames.FILE_NAME, fileName);
        values.put(NoteDataTabelNames.START_END_COLOR, startEndColor);
        values.put(NoteDataTabelNames.AUDIO_DATE,audioDate);
        values.put(NoteDataTabelNames.AUDIO_SIZE,audioSize);
        values.put(NoteDataTabelNames.AUDIO_TIME,audioTime);
        values.put(NoteDataTabelNames.AUDIO_RUNTIME,audioRuntime);
        values.put(NoteDataTabelNames.TAG,tag);
        values.put(NoteDataTabelNames.CHECK_LIST_ACHIEVED_STATE,checkListAchieveState);
        return values;
    }

    /**
     * 根据 cursor 中存在的列初始化此实体
     *
     * @param cursor
     * @return 此实体，cursor 为 null 时返回 null
     */
    public NoteItemModel loadFromCursor(Cursor cursor) {
        // Reads only the cursor's current row; the caller must have moved it onto a row first.
        if (cursor == null)
            return null;
        int columnIndex;
        // getColumnIndex returns -1 for a column missing from the projection; such fields keep
        // their current value, so a query selecting only ID and TITLE updates just those two and
        // leaves the rest as they were.
        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.ID);
        if (-1 != columnIndex) {
            id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.TITLE);
        if (-1 != columnIndex) {
            title = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.DATE);
        if (-1 != columnIndex) {
            date = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.TIME);
        if (-1 != columnIndex) {
            time = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.TYPE);
        if (-1 != columnIndex) {
            type = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.MODITY_TIME);
        if (-1 != columnIndex) {
            modifyTime = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.FILE_SIZE);
        if (-1 != columnIndex) {
            fileSize = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.TEXT_CONTENT);
        if (-1 != columnIndex) {
            textContent = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.FILE_NAME);
        if (-1 != columnIndex) {
            fileName = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.START_END_COLOR);
        if (-1 != columnIndex) {
            startEndColor = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.AUDIO_DATE);
        if (-1 != columnIndex) {
            audioDate = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.AUDIO_TIME);
        if (-1 != columnIndex) {
            audioTime = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.AUDIO_SIZE);
        if (-1 != columnIndex) {
            audioSize = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.AUDIO_RUNTIME);
        if (-1 != columnIndex) {
            audioRuntime = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.TAG);
        if (-1 != columnIndex) {
            tag = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(NoteDataTabelNames.CHECK_LIST_ACHIEVED_STATE);
        if (-1 != columnIndex) {
            checkListAchieveState = cursor.getInt(columnIndex);
        }

        // Returns this same instance, filled in place, so a reused model keeps values from an
        // earlier row for columns the new cursor lacks.
        return this;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("id:"+this.id+"\n");
        // Type is printed through describeType, for example 2 as "voice note" and 7 as
        // "7-unknown".
        stringBuffer.append("type:"+describeType(this.type)+"\n");
        stringBuffer.append("title:"+this.title+"\n");
        stringBuffer.append("modifyTime:"+this.modifyTime+"\n");
        stringBuffer.append("date:"+this.date+"\n");
        stringBuffer.append("achieved state:"+this.checkListAchieveState);
        return stringBuffer.toString();
    }

    /**
     * Maps only 1, 2 and 3 to names; any other value, including the default 0, falls through to
     * the number plus "-unknown".
     */
    public String describeType(int type) {
        if (type == 1) {
            return "text note";
        } else if (type == 2) {
            return "voice note";
        } else if (type == 3) {
            return "check list";
        } else {
            return type + "-unknown";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Same class is required, so a subclass instance never equals a NoteItemModel even with
        // the same id.
        if (getClass() != obj.getClass())
            return false;
        NoteItemModel other = (NoteItemModel) obj;
        // Two null ids compare equal; with ids 5 and 5 the notes are equal whatever their titles,
        // contents or times.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    // Follows equals: the id alone.
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
