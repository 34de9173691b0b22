/*
 * A menu for the note list. Each row reports a fixed id to the MenuListener: 1 for date, 2 for all
 * files, 3 for documents, 4 for records, 5 for check lists and 0 for calendar. A date tap also
 * flips the ascending flag and its arrow icon. highlightTab marks one of ids 2 to 5 as current.
 * Outside touch and back both dismiss the popup.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ej.easyfone.easynote.NoteApplication;
import ej.easyjoy.easyrecord.R;

public class ListMenuPopup extends BasePopup implements View.OnClickListener{
    public interface MenuListener{
        void onItemSelected(int selectedID);
    }

    /**
     * Assigned in createContentView during the base constructor. Keep these view fields without
     * initializers, or they would be reset to null after super returns. The isAscending
     * initializer does run afterwards, but it sets the same true value.
     */
    private View contentView;
    /**
     * Separate from the base VisibilityListener; this setListener overload sets only this field.
     */
    private MenuListener menuListener;

    /**
     * True means ascending. Only a date-row tap toggles it.
     */
    private boolean isAscending = true;

    private ImageView dateImage;

    public ListMenuPopup(Context context) {
        super(context);
        enableOutsideTouchDismiss();
        initKeyListener();
    }

    @Override
    protected View createContentView(final Context context, LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.popup_list_menu, null);
        contentView.findViewById(R.id.date).setOnClickListener(this);
        // All six rows share this class's onClick, which tells them apart by view id.
        contentView.findViewById(R.id.all_files).setOnClickListener(this);
        contentView.findViewById(R.id.documents).setOnClickListener(this);
        contentView.findViewById(R.id.record).setOnClickListener(this);
        contentView.findViewById(R.id.check_list).setOnClickListener(this);
        contentView.findViewById(R.id.enter_calender).setOnClickListener(this);
        // The arrow is drawn as the image's background, and onClick swaps it the same way.
        dateImage = (ImageView) contentView.findViewById(R.id.date_image);
        // A new popup starts ascending, with the down arrow and all files highlighted.
        isAscending = true;
        dateImage.setBackgroundResource(R.mipmap.down);
        highlightTab(2);
        Log.i("", "---------------------->>" + context.getPackageName());
        // Other packages only keep the date and calendar entries
        if (!context.getPackageName().equals("ej.easyjoy.easynote")) {
            hideMenuItems();
        }
        return contentView;
    }

    @Override
    protected void onDismissed() {

    }

    public void setListener(MenuListener listener) {
        menuListener = listener;
    }

    public boolean isAscending() {
        return isAscending;
    }

    /**
     * Only the date row changes state here. The other rows just report their id, and the caller
     * must call highlightTab to move the highlight. Without a listener, a date tap still flips the
     * order.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
                // Starting ascending, one tap sets descending and the up arrow, then reports 1, so
                // a caller reading isAscending() sees false.
                if (isAscending()) {
                    isAscending = false;
                    dateImage.setBackgroundResource(R.mipmap.up);
                } else {
                    isAscending = true;
                    dateImage.setBackgroundResource(R.mipmap.down);
                }
                if (menuListener != null) {
                    menuListener.onItemSelected(1);
                }
                break;
            case R.id.all_files:
                if (menuListener != null) {
                    menuListener.onItemSelected(2);
                }
                break;
            case R.id.documents:
                if (menuListener != null) {
                    menuListener.onItemSelected(3);
                }
                break;
            case R.id.record:
                if (menuListener != null) {
                    menuListener.onItemSelected(4);
                }
                break;
            case R.id.check_list:
                if (menuListener != null) {
                    menuListener.onItemSelected(5);
                }
                break;
            // Calendar reports 0, which is outside the 2 to 5 range highlightTab handles, so it
            // never moves the highlight.
            case R.id.enter_calender:
                if (menuListener != null) {
                    menuListener.onItemSelected(0);
                }
                break;
        }
    }
    /**
     * Reads the theme name from the app's note store on every call.
     */
    private String getThemeTag(){
        String themeTag = NoteApplication.getInstance().getNoteStore().getThemeStyle();
        Log.i("MenuPopup", "getthemetag:" + themeTag);
        return themeTag;

    }
    /**
     * The index matches the ids that onItemSelected reports, so a reported 2 to 5 can be passed
     * straight back. The chosen row gets the focus background and white text; the other three get
     * the normal background and the color list. Any other index, and the night theme, change
     * nothing.
     */
    public void highlightTab(int index){
        if(!"night".equals(getThemeTag())) {
            if (index == 2) {//所有文件
                // Each branch rewrites all four rows, so an earlier highlight never lingers.
                contentView.findViewById(R.id.all_files).setBackgroundResource(R.drawable.click_background_menu_focus);
                contentView.findViewById(R.id.documents).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.record).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.check_list).setBackgroundResource(R.drawable.click_background_menu);
                ((TextView) contentView.findViewById(R.id.all_notes_text)).setTextColor(Color.WHITE);
                ((TextView) contentView.findViewById(R.id.all_texts_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_voices_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_checker_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
            } else if (index == 3) {//文档
                contentView.findViewById(R.id.all_files).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.documents).setBackgroundResource(R.drawable.click_background_menu_focus);
                contentView.findViewById(R.id.record).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.check_list).setBackgroundResource(R.drawable.click_background_menu);
                ((TextView) contentView.findViewById(R.id.all_notes_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_texts_text)).setTextColor(Color.WHITE);
                ((TextView) contentView.findViewById(R.id.all_voices_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_checker_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
            } else if (index == 4) {//录音
                contentView.findViewById(R.id.all_files).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.documents).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.record).setBackgroundResource(R.drawable.click_background_menu_focus);
                contentView.findViewById(R.id.check_list).setBackgroundResource(R.drawable.click_background_menu);
                ((TextView) contentView.findViewById(R.id.all_notes_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_texts_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_voices_text)).setTextColor(Color.WHITE);
                ((TextView) contentView.findViewById(R.id.all_checker_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
            } else if (index == 5) {//清单
                contentView.findViewById(R.id.all_files).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.documents).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.record).setBackgroundResource(R.drawable.click_background_menu);
                contentView.findViewById(R.id.check_list).setBackgroundResource(R.drawable.click_background_menu_focus);
                ((TextView) contentView.findViewById(R.id.all_notes_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_texts_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_voices_text)).setTextColor(context.getResources().getColorStateList(R.color.click_background_menu_text));
                ((TextView) contentView.findViewById(R.id.all_checker_text)).setTextColor(Color.WHITE);
            }
        }
    }
    /**
     * Hides the four filter rows and four dividers, date_line included. Nothing in this class
     * shows them again, so the call cannot be undone for this popup.
     */
    public void hideMenuItems(){
        contentView.findViewById(R.id.all_files).setVisibility(View.GONE);
        contentView.findViewById(R.id.documents).setVisibility(View.GONE);
        contentView.findViewById(R.id.record).setVisibility(View.GONE);
        contentView.findViewById(R.id.check_list).setVisibility(View.GONE);
        contentView.findViewById(R.id.all_files_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.documents_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.record_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.date_line).setVisibility(View.GONE);
    }
}
