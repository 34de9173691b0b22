/*
 * One entry of a check-list note, kept as an id, a text, a done flag and three time strings, with
 * conversion to and from the JSON array stored as a note's text content. applyAchievedToNote works
 * on a whole note: it loads the note from the note store, sets every entry's done flag through
 * parseList and toJson, and writes the result through NoteFileUtils and the note store before
 * notifying listeners.
 */
package ej.easyfone.easynote.model;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.data.NoteNotifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListItemModel {

    private int itemId=-1;
    private String checkContent;
    private boolean achieved=false;
    private String createTime="";   /* 创建该条时具体时间 */
    private String createDate="";   /* 创建该条的日期 */
    private String modifyTime="";   /* 编辑该条的时具体时间 */

    /**
     * Time fields are filled from DateUtil at construction; parseList replaces them with the
     * stored strings right after.
     */
    public CheckListItemModel(int itemId, String checkContent) {
        this.itemId = itemId;
        this.checkContent = checkContent;
        createDate= DateUtil.getDate(0);
        createTime=DateUtil.getTime(0);
        modifyTime=DateUtil.getModifyTime(0);
    }

    public int getItemId() {
        return itemId;
    }


    public String getCheckContent() {
        return checkContent;
    }

    public void setCheckContent(String checkContent) {
        this.checkContent = checkContent;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Only id, text and done flag are printed; the time fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("id:").append(itemId).append(",");
        stringBuilder.append("checkContent:").append(checkContent).append(",");
        stringBuilder.append("achieved:").append(achieved);
        return stringBuilder.toString();
    }

    /**
     * json格式:
     * [ {
     * "id":1,
     * "checkContent":"hello world",
     * "achieved":true,
     * "createTime":"...",
     * "createDate":"...",
     * "modifyTime":"..."
     * },
     * ...
     * ]
     */
    public JSONObject toJson() {
        // If a put fails, the exception is printed and the partly filled object is returned, not
        // null.
        JSONObject jb = null;
        try {
            jb = new JSONObject();
            jb.put("id", itemId);
            jb.put("checkContent", checkContent);
            jb.put("achieved", achieved);
            jb.put("createTime",createTime);
            jb.put("createDate",createDate);
            jb.put("modifyTime",modifyTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb;
    }

    /**
     * Blank or whitespace-only input gives an empty list; json itself must not be null. Every
     * element must be an object holding all six keys, or the typed getters throw JSONException, so
     * one bad entry fails the whole list.
     */
    public static List<CheckListItemModel> parseList(String json)throws JSONException{
        List<CheckListItemModel> list=new ArrayList<CheckListItemModel>();
        if (json.trim().isEmpty()) {
            return list;
        }
        JSONArray ja=new JSONArray(json);
        CheckListItemModel item=null;
        JSONObject jo=null;
        for (int i=0;i<ja.length();i++) {
            jo= (JSONObject) ja.get(i);
            item=new CheckListItemModel(jo.getInt("id"),jo.getString("checkContent"));
            item.setAchieved(jo.getBoolean("achieved"));
            item.setCreateDate(jo.getString("createDate"));
            item.setCreateTime(jo.getString("createTime"));
            item.setModifyTime(jo.getString("modifyTime"));
            list.add(item);
        }
        return list;
    }

    public static void applyAchievedToNote(boolean achievedState,int noteId){
        NoteItemModel noteItemModel= NoteApplication.getInstance().getNoteStore().queryNoteById(Integer.valueOf(noteId));
        try{
            // The note's text content must be the check-list JSON array described at toJson; a
            // parse failure lands in the catch below before anything is changed or written.
            List<CheckListItemModel> items=CheckListItemModel.parseList(noteItemModel.getTextContent());
            Iterator iterator=items.iterator();
            while(iterator.hasNext()){
                ((CheckListItemModel)iterator.next()).setAchieved(achievedState);
            }
            // The note-level flag mirrors the value just applied to every entry: 1 after marking
            // all done, 0 after marking all undone.
            if (achievedState) {
                noteItemModel.setCheckListAchieveState(1);
            } else {
                noteItemModel.setCheckListAchieveState(0);
            }
            // Re-serializing with toJson keeps each entry's id, text and time strings; only
            // achieved differs from the stored JSON.
            JSONArray jsonArray=new JSONArray();
            for (CheckListItemModel item:items) {
                jsonArray.put(item.toJson());
            }
            noteItemModel.setTextContent(jsonArray.toString());
            noteItemModel.setModifyTime(DateUtil.getModifyTime(0));
            // The file is deleted, then written again from the new content, then the store row is
            // updated by id, and only then are listeners notified, so by the time
            // notifyNoteChanged runs both copies hold the new JSON.
            NoteFileUtils.deleteFileIfExists(noteItemModel.getFileName());
            NoteFileUtils.writeNoteFile(noteItemModel,noteItemModel.getTextContent());
            NoteApplication.getInstance().getNoteStore().updateNoteById(noteItemModel.toContentValues(),noteItemModel.getId());
            NoteNotifier.getInstance().notifyNoteChanged(noteItemModel.getId());
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
