/*
 * A context menu of up to six rows, placed next to a touch point. Callers fill rows by index with
 * setButton or toggle them with setButtonVisible. Then they call the four-argument showAtPosition,
 * which sizes the menu from dimension resources and the currently visible rows. It then picks the
 * corner and animation that keep the menu inside the window. Outside touch and back both dismiss
 * the popup.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class ItemMenuPopup extends BasePopup{

    /**
     * Indexes 1 to 6 map to top through six. Each text view sits inside a matching area, and that
     * area takes the click listener and the visibility.
     */
    private TextView topButton;
    private TextView twoButton;
    private TextView threeButton;
    private TextView fourButton;
    private TextView fiveButton;
    private TextView sixButton;

    private LinearLayout topArea;
    private LinearLayout twoArea;
    private LinearLayout threeArea;
    private LinearLayout fourArea;
    private LinearLayout fiveArea;
    private LinearLayout sixArea;


    /**
     * Stays -1 until a caller sets an id.
     */
    private int selectedId = -1;
    private String title = null;


    public ItemMenuPopup(Context context) {
        super(context);
        enableOutsideTouchDismiss();
        initKeyListener();
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;

    }

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.popup_item_menu, null);

        topButton = (TextView) view.findViewById(R.id.top_button);
        twoButton = (TextView) view.findViewById(R.id.two_button);
        threeButton = (TextView) view.findViewById(R.id.three_button);
        fourButton = (TextView) view.findViewById(R.id.four_button);
        fiveButton = (TextView) view.findViewById(R.id.five_button);
        sixButton = (TextView) view.findViewById(R.id.six_button);

        topArea = (LinearLayout) view.findViewById(R.id.top_button_area);
        twoArea = (LinearLayout) view.findViewById(R.id.two_button_area);
        threeArea = (LinearLayout) view.findViewById(R.id.three_button_area);
        fourArea = (LinearLayout) view.findViewById(R.id.four_button_area);
        fiveArea = (LinearLayout) view.findViewById(R.id.five_button_area);
        sixArea = (LinearLayout) view.findViewById(R.id.six_button_area);
        // The areas start with whatever visibility the layout gives them, and getContentHeight
        // counts only the visible ones.
        return view;
    }

    @Override
    protected void onDismissed() {

    }

    /**
     * An index outside 1 to 6 is ignored. The listener goes on the whole area, not the text, so a
     * tap anywhere on the row counts.
     */
    public void setButton(int index, String text, View.OnClickListener onClickListener){
        if(index==1){
            topArea.setVisibility(View.VISIBLE);
            topButton.setText(text);
            topArea.setOnClickListener(onClickListener);
        }else if (index == 2) {
            twoArea.setVisibility(View.VISIBLE);
            twoButton.setText(text);
            twoArea.setOnClickListener(onClickListener);
        } else if (index == 3) {
            threeArea.setVisibility(View.VISIBLE);
            threeButton.setText(text);
            threeArea.setOnClickListener(onClickListener);
        } else if (index == 4) {
            fourArea.setVisibility(View.VISIBLE);
            fourButton.setText(text);
            fourArea.setOnClickListener(onClickListener);
        } else if (index == 5) {
            fiveArea.setVisibility(View.VISIBLE);
            fiveButton.setText(text);
            fiveArea.setOnClickListener(onClickListener);
        } else if (index == 6) {
            sixArea.setVisibility(View.VISIBLE);
            sixButton.setText(text);
            sixArea.setOnClickListener(onClickListener);
        }
    }

    /**
     * Takes a View visibility constant; an out-of-range index changes nothing.
     */
    public void setButtonVisible(int index, int visibility){
        if(index==1){
            topArea.setVisibility(visibility);
        }else if(index==2){
            twoArea.setVisibility(visibility);
        }else if(index==3){
            threeArea.setVisibility(visibility);
        }else if(index==4){
            fourArea.setVisibility(visibility);
        }else if(index==5){
            fiveArea.setVisibility(visibility);
        }else if(index==6){
            sixArea.setVisibility(visibility);
        }
    }

    /**
     * Computed from resources rather than measured: the menu width plus padding on both sides.
     */
    @Override
    public int getContentWidth() {
        return (int) context.getResources().getDimension(R.dimen.common_popup_w) + (int) context.getResources().getDimension(R.dimen.popup_padding)*2;
    }

    /**
     * Twice the padding, plus one row height for each visible area, with each dimension cast to
     * int before adding. With 10 px padding, 48 px rows and three visible rows, that is 20 + 3 ×
     * 48 = 164. Set the rows visible before reading this.
     */
    @Override
    public int getContentHeight() {
        int height = (int) context.getResources().getDimension(R.dimen.popup_padding)*2;
        if (topArea.getVisibility() == View.VISIBLE) {
            height += (int) context.getResources().getDimension(R.dimen.common_popup_h);
        }
        if (twoArea.getVisibility() == View.VISIBLE) {
            height += (int) context.getResources().getDimension(R.dimen.common_popup_h);
        }
        if (threeArea.getVisibility() == View.VISIBLE) {
            height += (int) context.getResources().getDimension(R.dimen.common_popup_h);
        }
        if (fourArea.getVisibility() == View.VISIBLE) {
            height += (int) context.getResources().getDimension(R.dimen.common_popup_h);
        }
        if (fiveArea.getVisibility() == View.VISIBLE) {
            height += (int) context.getResources().getDimension(R.dimen.common_popup_h);
        }
        if (sixArea.getVisibility() == View.VISIBLE) {
            height += (int) context.getResources().getDimension(R.dimen.common_popup_h);
        }
        return height;
    }

    /**
     * With room below the point, the menu's top edge sits at y; otherwise its bottom edge does.
     * With x at least the menu width, it extends left of the point; otherwise right. For a 200 ×
     * 400 menu in a window 1000 high, a tap at (500, 300) shows at (300, 300) with the right-top
     * animation. A tap at (100, 800) shows at (100, 400) with the left-bottom animation.
     */
    public void showAtPosition(int x, int y, int winWidth, int winHeight) {
        int contentWidth = getContentWidth();
        int contentHeight = getContentHeight();

        if (x >= contentWidth && y + contentHeight <= winHeight) {//点击点右上角是否能放下菜单 如果不能则找别的地方
            showAtPosition(x - contentWidth, y, R.style.dialog_anim_right_top);
        } else if (x < contentWidth && y + contentHeight <= winHeight) {
            showAtPosition(x, y, R.style.dialog_anim_left_top);
        } else if (x >= contentWidth && winHeight - y < contentHeight) {
            showAtPosition(x - contentWidth, y - contentHeight, R.style.dialog_anim_right_bottom);
        } else if (x < contentWidth && winHeight - y < contentHeight) {
            showAtPosition(x, y - contentHeight, R.style.dialog_anim_left_bottom);
        }
    }
}
