/*
 * One row of a checklist. It shows an item's text, index and done state, switches between
 * read-only text and an inline editor, and reports clicks, long presses, debounced edits and the
 * end of the tick animation. setData binds the model. setCheckerItemListener supplies the target
 * for click, edit and long-press reports, and setCheckerListener connects the TickView's finished
 * callback to onItemChecked. Edits are reported after a 300 ms pause on a main-thread handler, and
 * the listener's return value decides whether the shown text follows the editor. Every dispatched
 * touch records its screen position, so a long press can say where it happened.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.common.ThrottledClickListener;
import ej.easyfone.easynote.model.CheckListItemModel;
import ej.easyfone.easynote.tickview.TickView;
import ej.easyjoy.easyrecord.R;

public class CheckListItem extends LinearLayout {
    private View rootView;

    private boolean achieved = false;
    private View achievedLine;
    private TextView contentText;
    private TextNoteEditText editContent;
    private TickView tickView;
    private CheckListItemModel itemData;
    private ItemCheckedListener checkerListener;
    /**
     * Runs on the main thread and is shared by the delayed keyboard show and the edit debounce.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextWatcher editWatcher;
    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };
    private Context context;

    public CheckListItem(Context context) {
        super(context);
        initView(context);
    }

    public CheckListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setIndex(int index) {
        TextView idxTv = (TextView) rootView.findViewById(R.id.index);
        // Concatenating with "" turns the int into text; setText(int) would treat it as a string
        // resource id.
        idxTv.setText("" + index);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.check_list_item, this);
        // The pressed-state background is applied only outside the night theme.
        if (!"night".equals(NoteApplication.getInstance().getNoteStore().getThemeStyle())) {
            rootView.findViewById(R.id.content_layout).setBackgroundResource(R.drawable.click_background_list_item);
        }
        contentText = (TextView) rootView.findViewById(R.id.check_list_content);
        tickView = (TickView) rootView.findViewById(R.id.tick_view);
        achievedLine = rootView.findViewById(R.id.achieved_line);
        editContent = (TextNoteEditText) rootView.findViewById(R.id.check_list_edit_content);
        editContent.setHint("");
        // The click passes the bound item's id, so setData must have run before a click reaches a
        // set listener; 1500 is passed to the throttling wrapper.
        setOnClickListener(new ThrottledClickListener(1500) {
            @Override
            protected void onViewClicked(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(CheckListItem.this, getItemData().getItemId());
                }
            }
        });
    }

    public void setDeleteItemClickListener(View.OnClickListener deleteItemClick) {
    }

    public void setLongClickListener(View.OnClickListener longClickListener) {
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * After the delay, it makes the editor focusable and focused, moves the cursor to the end and
     * asks the input method to show the keyboard.
     */
    private void showKeyboardDelayed(final EditText target, int delayMilliseconds) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.setCursorVisible(true);
                target.setFocusable(true);
                target.setFocusableInTouchMode(true);
                target.requestFocus();
                int textLength = target.getText().toString().length();
                target.setSelection(textLength);
                // An empty editor gets a single space with the cursor before it. Because this runs
                // 500 ms after setItemEdit attached the new watcher, the space counts as an edit
                // and is reported through the debounce.
                if (textLength == 0) {
                    target.setText(" ");
                    target.setSelection(0);
                }
                InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(target, 0);
            }
        }, delayMilliseconds);
    }

    public void setItemEdit(boolean isEdit) {
        if (isEdit) {
            editContent.setVisibility(VISIBLE);
            contentText.setVisibility(GONE);
            // The shown text is copied into the editor before the keyboard is scheduled, so
            // editing starts from the current content.
            editContent.setText(contentText.getText());
            showKeyboardDelayed(editContent, 500);
            // The last session's watcher goes, so each edit session has one.
            editContent.removeTextChangedListener(editWatcher);
            editWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke clears all pending work on the shared handler, including a
                    // keyboard show that has not run yet, and then restarts the 300 ms wait. Keys
                    // typed less than 300 ms apart therefore produce one report, 300 ms after the
                    // last key.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(itemListener != null) {
                                // This passes the model's stored text as the old value and the
                                // editor's text as the new one. The model itself is not changed
                                // here; saveEditedContent does that.
                                int ret = itemListener.onItemTextChanged(itemData, itemData.getCheckContent(), editContent.getText().toString());
                                // A return of 0 accepts the edit, so the read-only text mirrors
                                // the editor; any other value leaves the shown text unchanged.
                                if (0 == ret) {
                                    contentText.setText(editContent.getText().toString());
                                }
                            }
                        }
                    }, 300);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            editContent.addTextChangedListener(editWatcher);
        } else {
            // Leaving edit mode only swaps the views and hides the keyboard; the editor's text is
            // not saved here.
            editContent.setCursorVisible(false);
            editContent.setVisibility(GONE);
            contentText.setVisibility(VISIBLE);
            hideKeyboard();
        }
    }

    public void setData(CheckListItemModel dataItem) {
        itemData = dataItem;
        contentText.setText(dataItem.getCheckContent());
        // The colour style is used when binding, so a done item also gets its tick animation.
        setItemAchievedWithColor(dataItem.isAchieved());
    }

    public void setItemAchievedWithMiddleLine(boolean achieved) {
        this.achieved = achieved;
        if (this.achieved) {
            contentText.setTextColor(context.getResources().getColor(R.color.checker_achieved));
            // setFlags replaces every paint flag, so only anti-aliasing and, for a done item,
            // strike-through remain.
            contentText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            this.achieved = false;
        } else {
            contentText.setTextColor(context.getResources().getColor(R.color.black));
            contentText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            this.achieved = true;
        }
        contentText.invalidate();
    }

    public void setItemAchievedWithColor(boolean achieved) {
        this.achieved = achieved;
        if (this.achieved) {
            contentText.setTextColor(context.getResources().getColor(R.color.checker_achieved));
            editContent.setTextColor(context.getResources().getColor(R.color.checker_achieved));
            achievedLine.setVisibility(VISIBLE);
            achievedLine.setBackgroundResource(R.mipmap.check_list_achieved);
            // setChecked(true) restarts the tick animation from empty each time. When it finishes,
            // the TickView's callback leads to onItemChecked, so binding a done item also reports
            // it once the animation ends.
            tickView.setChecked(true);
            tickView.setVisibility(VISIBLE);
            rootView.findViewById(R.id.tick_view_area).setVisibility(VISIBLE);
            this.achieved = false;
        } else {
            contentText.setTextColor(context.getResources().getColor(R.color.black));
            editContent.setTextColor(context.getResources().getColor(R.color.black));
            achievedLine.setVisibility(GONE);
            achievedLine.setBackgroundResource(R.mipmap.check_list_unachieved);
            tickView.setChecked(false);
            tickView.setVisibility(GONE);
            rootView.findViewById(R.id.tick_view_area).setVisibility(GONE);
            this.achieved = true;
        }
    }

    public void setCheckerListener(ItemCheckedListener checkerListener) {
        this.checkerListener = checkerListener;
        // The callback reads the field when it fires, so a later change to checkerListener takes
        // effect without registering again.
        tickView.setCheckerOver(new TickView.OnCheckFinishedListener() {
            @Override
            public void onFinished() {
                if (CheckListItem.this.checkerListener != null) {
                    CheckListItem.this.checkerListener.onItemChecked(CheckListItem.this);
                }
            }
        });
    }

    /**
     * Like the done-state getter below, this needs setData to have run first.
     */
    public int getItemDataId() {
        return itemData.getItemId();
    }

    public boolean getItemDataIsAchieved() {
        return itemData.isAchieved();
    }

    public CheckListItemModel getItemData(){
        return itemData;
    }

    public void saveEditedContent() {
        String checkContent = editContent.getText().toString();
        // Blank or whitespace-only text is ignored and the old content is kept. Other text is
        // stored untrimmed in both the display and the model.
        if (checkContent.trim().isEmpty()) {
            return;
        }
        contentText.setText(checkContent);
        itemData.setCheckContent(checkContent);
    }

    /**
     * Screen coordinates of the most recent touch event seen by this row.
     */
    private int rawX, rawY;
    public void setCheckerItemListener(final CheckListItemListener l) {
        itemListener = l;
        // The long-press report uses the coordinates recorded by dispatchTouchEvent. Returning
        // false leaves the long press unconsumed, and the int that onItemLongClick returns is
        // ignored.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(itemData,rawX, rawY);
                }
                return false;
            }
        });
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before dispatch for every event, moves included, so the position is current
        // when the long-press timer fires.
        rawX= (int) ev.getRawX();
        rawY= (int) ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    private CheckListItemListener itemListener;
    /**
     * Receives clicks, debounced edits and long presses. onItemTextChanged returns 0 to let the
     * shown text take the edit.
     */
    public interface CheckListItemListener {
        void onItemClick(CheckListItem item, int itemId);

        int onItemTextChanged(CheckListItemModel item, String oldTxt, String newTxt);

        int onItemLongClick(CheckListItemModel item, int rawX, int rawY);
    }

    public interface ItemCheckedListener {
        void onItemChecked(CheckListItem checkListItem);
    }
}
