/*
 * Tag entry with an id, a text and the number of notes carrying that text, counted through the
 * note store whenever the text is set by the constructor or setTagText. Tags are stored as a JSON
 * array of objects with tag_id and tag_string, written by tagToJson and tagsToJson and read back
 * by parseTags, which rebuilds each TagModel and so runs one count query per tag. Sorting puts the
 * most-used tags first.
 */
package ej.easyfone.easynote.model;

import android.content.Context;
import android.util.Log;

import ej.easyfone.easynote.NoteApplication;
import ej.easyjoy.easyrecord.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签model
 */
public class TagModel implements Comparable {

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException when compared with anything but a TagModel.
        TagModel o=(TagModel) another;
        return compareByCountThenId(o);
    }

    public TagModel(Context context,int tagId,String tagText) {
        this.tagId=tagId;
        this.tagText=tagText;
        noteCount= NoteApplication.getInstance().getNoteStore().countNotesByTagForApp(context,tagText);
    }

    private int tagId;
    private String tagText;
    private int noteCount=0;

    public int getNoteCount() {
        return noteCount;
    }

    /**
     * Descending by note count, then by id: this count 5 against another count 2 gives 2-5=-3, so
     * this sorts first; equal counts with ids 1 and 4 give 4-1=3, so tag 4 sorts before tag 1.
     */
    public int compareByCountThenId(TagModel another){
        int result=another.getNoteCount()-getNoteCount();
        if (result==0) {
            return another.getTagId()-tagId;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("id:").append(this.tagId).append(",").append("tagText:")
                .append(this.tagText);
        return stringBuilder.toString();
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText,Context context) {
        this.tagText = tagText;
        // The count is recomputed because it is looked up by the text, so renaming a tag moves its
        // count to whatever notes carry the new text.
        noteCount=NoteApplication.getInstance().getNoteStore().countNotesByTagForApp(context,tagText);
    }

    public static String getDefaultTagsJson(Context context){
        JSONArray array=new JSONArray();
        // Default tags get ids 0, 1 and 2 in this order, with texts from the app's string
        // resources for the given context.
        array.put(tagToJson(0,context.getResources().getString(R.string.tag_work)));
        array.put(tagToJson(1,context.getResources().getString(R.string.tag_live)));
        array.put(tagToJson(2,context.getResources().getString(R.string.tag_study)));
        return array.toString();
    }

    /**
     * On JSONException the error is printed and null is returned instead of an object.
     */
    public static JSONObject tagToJson(int id,String tagText){
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject();
            jsonObject.put("tag_id", id);
            jsonObject.put("tag_string", tagText);
            Log.i("TagModel","getTagJsonObj:"+jsonObject.toString());
            return jsonObject;
        }catch(JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从json中解析出 List<TagModel>
     * @param context
     * @param stringTags 标签对应的json
     * @return List<TagModel>
     * @throws JSONException
     */
    public static List<TagModel> parseTags(Context context,String stringTags) throws JSONException {
        List<TagModel> tags=new ArrayList<TagModel>();
        if (null==stringTags||stringTags.trim().isEmpty()) {
            return tags;
        }
        JSONArray array=new JSONArray(stringTags);
        JSONObject object=null;
        for (int i=0;i<array.length();i++){
            // Elements must be JSON objects; the cast fails on any other element.
            object=(JSONObject)array.get(i);
            // opt getters give 0 and "" for missing keys instead of throwing, unlike
            // CheckListItemModel.parseList.
            tags.add(new TagModel(context,object.optInt("tag_id"),object.optString("tag_string")));
        }
        return tags;
    }

    /**
     * 将 List<TagModel> transform to 字符json
     *
     * @param tagModelList
     */
    public static String tagsToJson(List<TagModel> tagModelList) {
        // Writes only id and text; noteCount is dropped and recomputed when parseTags reads the
        // array back.
        JSONArray array = new JSONArray();
        Iterator iterator = tagModelList.iterator();
        TagModel model=null;
        while (iterator.hasNext()) {
            model = (TagModel) iterator.next();
            array.put(tagToJson(model.getTagId(), model.getTagText()));
        }
        return array.toString();
    }
}
