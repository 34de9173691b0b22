/*
 * A tag row that shows a tag's name, a colour icon and its note count, and can switch into an
 * inline rename mode. bindTag fills the views from a TagModel. setTagEdit swaps the title for an
 * editable field with a confirm button. setClickListener wires click, long-press and confirm to a
 * TagItemActionListener. dispatchTouchEvent records each touch's screen position, so a long-press
 * reports where the finger is. On confirm the listener decides whether the rename is accepted, and
 * only then are the title and the model updated.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.model.TagModel;
import ej.easyjoy.easyrecord.R;

public class TagListItem extends LinearLayout {


    public TagListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagListItem(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The context is kept for the system services and string resources used after construction.
     */
    private Context context;
    private TagModel model;
    private EditText editText;
    private TextView titleView;
    private TextView okView;
    private ImageView colorIcon;
    private TextView numView;
    private void initView(Context context)
    {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.tag_list_item, this);
        editText = (EditText) v.findViewById(R.id.tag_name_edit);
        titleView = (TextView) v.findViewById(R.id.tag_name) ;
        okView = (TextView) v.findViewById(R.id.edit_ok);
        colorIcon = (ImageView) v.findViewById(R.id.color_index);
        numView = (TextView) v.findViewById(R.id.tag_number);
    }

    public String getEditTitleText(){
        return editText.getText().toString();
    }

    /**
     * colorIndex 0 to 6 picks one of seven tag colour images. Any other value falls back to the
     * second image, the same one as index 1.
     */
    public void bindTag(TagModel tagModel, int colorIndex){

        this.model = tagModel;
        if (model != null) {
            editText.setText(model.getTagText());
            titleView.setText(model.getTagText());
            if (colorIndex == 0) {
                colorIcon.setImageResource(R.mipmap.tag_color_one);
            } else if (colorIndex == 1) {
                colorIcon.setImageResource(R.mipmap.tag_color_two);
            } else if (colorIndex == 2) {
                colorIcon.setImageResource(R.mipmap.tag_color_thr);
            }else if(colorIndex==3){
                colorIcon.setImageResource(R.mipmap.tag_color_four);
            }else if(colorIndex==4){
                colorIcon.setImageResource(R.mipmap.tag_color_five);
            }else if(colorIndex==5){
                colorIcon.setImageResource(R.mipmap.tag_color_six);
            }else if(colorIndex==6){
                colorIcon.setImageResource(R.mipmap.tag_color_seven);
            }else {
                colorIcon.setImageResource(R.mipmap.tag_color_two);
            }


        }

        numView.setText(""+tagModel.getNoteCount());
    }

    public String getTagStr(){
        return model.getTagText();
    }

    public TagModel getTagModel() {
        return model;
    }

    /**
     * Entering edit mode copies the title on screen into the field, puts the caret at its end and
     * asks for the keyboard. Leaving it only hides the field, the confirm button and the cursor
     * and shows the title and count again; the keyboard is left alone.
     */
    public void setTagEdit(boolean isEdit){
        if(isEdit){
            editText.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
            okView.setVisibility(VISIBLE);
            editText.setText(titleView.getText());
            editText.requestFocus();
            editText.setCursorVisible(true);
            editText.setSelection(editText.getText().toString().length());
            numView.setVisibility(GONE);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null)
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }else{
            editText.setCursorVisible(false);
            editText.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
            okView.setVisibility(GONE);
            numView.setVisibility(VISIBLE);
        }
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field loses focusability as well as the keyboard, so it cannot hold keyboard focus
        // afterwards.
        editText.setFocusable(false);
        if(imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private int rawX, rawY;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, not the view. They are recorded on every
        // event before normal dispatch, so the long-press callback gets the position of the latest
        // touch.
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();
        return super.dispatchTouchEvent(event);
    }

    public void setClickListener(TagItemActionListener clickListener){
        this.clickListener = clickListener;
        // Both row listeners read model when they fire, so they report whichever tag was bound
        // last.
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(clickListener != null)
                    clickListener.onItemLongClick(rawX, rawY, model.getTagId());
                // The long press is consumed, so no click follows it on release.
                return true;
            }
        });
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null)
                    clickListener.onItemClick(model.getTagId());
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text is read when confirm is tapped, not while it is typed.
                editedTitle = editText.getText().toString();
                if(clickListener != null) {
                    // The listener gets the model's old text before anything changes, and its
                    // return code decides the outcome. 0 accepts the rename. 1 shows the tag_empty
                    // message and 2 shows the tag_already_exist message, and both keep edit mode.
                    // Any other value keeps edit mode and shows nothing.
                    int renameResult = clickListener.onTagRename(model, model.getTagText(), editedTitle);
                    if (renameResult == 0) {
                        titleView.setText(editedTitle);
                        // On success the title, the model (through setTagText with the context)
                        // and the mode are updated. The keyboard is then hidden using the confirm
                        // button's window.
                        model.setTagText(editedTitle, context);
                        setTagEdit(false);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else if (renameResult == 2) {
                        Toast.makeText(NoteApplication.getContext(), context.getResources().getString(R.string.tag_already_exist), Toast.LENGTH_SHORT).show();
                    } else if (renameResult == 1) {
                        Toast.makeText(NoteApplication.getContext(), context.getResources().getString(R.string.tag_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private TagItemActionListener clickListener;

    public interface TagItemActionListener{
        void onItemLongClick(int x, int y, int tagId);
        void onItemClick(int tagId);
        int onTagRename(TagModel tagModel, String oldTag, String newTag);
    }

    private String editedTitle = "";
}
