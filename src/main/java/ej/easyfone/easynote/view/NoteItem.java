/*
 * Renders one row of the note list, either as a native ad card or as a note summary with a type
 * icon, a length or progress text, the modified time and a delete-selection checkbox. bindItem
 * chooses the mode from the model and wires the click, long-click and checkbox listeners, which
 * report back through the four callback interfaces. The owner should set those listeners, topState
 * and the search keyword before binding. The checked flag, deleteMode and noteId are shared
 * between binding, the click handlers and setDeleteState. Delete mode slides the row content right
 * by selectWidth, either at once during binding or animated through setDeleteState.
 */
package ej.easyfone.easynote.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.model.CheckListItemModel;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyjoy.easyrecord.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class NoteItem extends LinearLayout {
    private FrameLayout noteItemLayout;
    private LinearLayout adLayout;
    private TextView dayYearView;
    private TextView timeDateView;
    private TextView titleView;
    private TextView textLenTimeView;
    private ImageView typeImage;
    private CheckBox deleteCheckBox;
    private View rootAnimLayout;
    /**
     * Kept for the resource lookups done later in bindItem.
     */
    private Context context;

    private boolean topState = false;
    private boolean deleteMode = false;
    /**
     * Mirrors the checkbox selection. It is toggled by row taps in delete mode and by direct
     * checkbox presses, and setCheckBoxState pushes it to the widget.
     */
    private boolean checked = false;
    /**
     * Width given to the sliding content: the screen width minus two padding_10 margins, set once
     * in initView.
     */
    private int contentWidth = 0;
    /**
     * Distance the content slides right in delete mode, leaving room for the checkbox.
     */
    private int selectWidth = 0;
    /**
     * Search term highlighted in the title; it is only applied at the next bind, so set it before
     * binding.
     */
    private String keyWord;
    private ItemClickListener itemClickListener;
    private CheckStateListener checkStateListener;
    private LongClickListener longClickListener;
    private ADClickListener adClickListener;

    /**
     * Id of the last bound note. It stays -1 until a non-ad item is bound, and binding an ad does
     * not change it.
     */
    private int noteId = -1;

    /**
     * Raw screen coordinates of the latest touch, captured in dispatchTouchEvent so the long-click
     * callback can report where the press happened.
     */
    private int touchRawX;
    private int touchRawY;

    /**
     * Theme name read once at construction; the value "night" makes updateBackground leave
     * backgrounds untouched.
     */
    private String themeMode;

    /**
     * Receives the new selection state and the note id whenever the user changes the selection,
     * either by tapping the row in delete mode or by pressing the checkbox.
     */
    public interface CheckStateListener {
        void onCheckChanged(boolean checked, int noteId);
    }

    public interface ItemClickListener {
        void onItemClick(NoteItemModel item, int position);
    }

    /**
     * Called when the ad's close button is tapped; the argument is the item's check-list count,
     * which is 1 for every ad row.
     */
    public interface ADClickListener {
        void onAdClose(int adId);
    }

    /**
     * Gets the row itself, the raw screen touch point, the bound model and the row's top state.
     */
    public interface LongClickListener {
        void onItemLongClick(NoteItem noteItem, int touchX, int touchY, NoteItemModel item, boolean topState);
    }

    public NoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoteItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_view, this);
        adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        noteItemLayout = (FrameLayout) view.findViewById(R.id.note_item_layout);

        dayYearView = (TextView) view.findViewById(R.id.day_year);
        timeDateView = (TextView) view.findViewById(R.id.time_date);
        titleView = (TextView) view.findViewById(android.support.v4.R.id.title);
        typeImage = (ImageView) view.findViewById(R.id.image);
        deleteCheckBox = (CheckBox) view.findViewById(R.id.delete_selector);
        textLenTimeView = (TextView) view.findViewById(R.id.text_len_time);
        rootAnimLayout = view.findViewById(R.id.root_anim_layout);

        contentWidth = NoteUtils.getScreenWidth(context);
        // selectWidth = 2 × padding_10 + check_box_w; for example, 10 px padding and a 40 px
        // checkbox give 60 px.
        selectWidth = (int) context.getResources().getDimension(R.dimen.padding_10) * 2;
        selectWidth += (int) context.getResources().getDimension(R.dimen.check_box_w);
        contentWidth -= (int) context.getResources().getDimension(R.dimen.padding_10) * 2;
        themeMode = NoteApplication.getInstance().getNoteStore().getThemeStyle();
    }

    /**
     * Updates both the flag and the widget. The checkbox listener ignores this change because it
     * only reacts while the checkbox itself is pressed.
     */
    public void setCheckBoxState(boolean checked) {
        this.checked = checked;
        deleteCheckBox.setChecked(checked);
    }

    /**
     * Binds outside delete mode.
     */
    public void bind(final NoteItemModel item, final int position) {
        bindItem(item, position, false);
    }

    public int getNoteId() {
        return noteId;
    }

    /**
     * Fills the row from the model; position is only handed back to ItemClickListener. Listeners
     * are reattached on every call, so a reused row reports the item it currently shows.
     */
    public void bindItem(final NoteItemModel item, final int position, boolean deleteMode) {
        // An item whose check-list count is exactly 1 is shown as a native ad and skips all note
        // fields, listeners and background updates.
        if (item.getCheckListCount() == 1) {
            noteItemLayout.setVisibility(GONE);
            adLayout.setVisibility(VISIBLE);
            NativeAd.downloadAndDisplayImage(item.getNativeAd().getAdCoverImage(),
                    (ImageView) findViewById(R.id.ad_image));
            ((TextView) findViewById(R.id.ad_title)).setText(item.getNativeAd().getAdTitle());
            ((TextView) findViewById(R.id.ad_content)).setText(item.getNativeAd().getAdBody());

            // The ad title and the whole ad area are registered with the ad SDK as its clickable
            // views.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(findViewById(R.id.ad_title));
            clickableViews.add(adLayout);
            item.getNativeAd().registerViewForInteraction(adLayout, clickableViews);
            findViewById(R.id.close_ad).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adClickListener != null) {
                        adClickListener.onAdClose(item.getCheckListCount());
                    }
                }
            });
        } else {
            noteItemLayout.setVisibility(VISIBLE);
            adLayout.setVisibility(GONE);

            noteId = item.getId();
            this.deleteMode = deleteMode;
            // The long press is consumed by returning true, so no ordinary click follows it; in
            // delete mode it does nothing else.
            this.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!NoteItem.this.deleteMode) {
                        if (longClickListener != null) {
                            longClickListener.onItemLongClick(NoteItem.this,
                                    touchRawX, touchRawY, item, topState);
                        }
                    }
                    return true;
                }
            });

            deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed filters out programmatic setChecked calls from setCheckBoxState
                    // and the row tap, so each user change is reported once.
                    if (buttonView.isPressed() && checkStateListener != null) {
                        checkStateListener.onCheckChanged(isChecked, item.getId());
                        checked = isChecked;
                    }
                }
            });

            // Resets the title color first, since a reused row may still carry the
            // completed-checklist color.
            titleView.setTextColor(Color.BLACK);
            // Type 1 shows the character count of the text, type 2 the stored audio time string,
            // and type 3 the checklist progress.
            if (item.getType() == 1) {
                typeImage.setVisibility(View.VISIBLE);
                typeImage.setImageResource(R.mipmap.note_text_item);
                if (item.getTextContent() != null)
                    textLenTimeView.setText("" + item.getTextContent().length());
            } else if (item.getType() == 2) {
                typeImage.setVisibility(View.VISIBLE);
                typeImage.setImageResource(R.mipmap.record_item);
                if (item.getAudioTime() != null) {
                    textLenTimeView.setText(item.getAudioTime());
                }
            } else if (item.getType() == 3) {
                typeImage.setVisibility(View.VISIBLE);
                typeImage.setImageResource(R.mipmap.checklist_item);
                List<CheckListItemModel> list = null;
                int allItem = 0;
                int doneItem = 0;
                try {
                    // The checklist is stored as JSON in the text content; a parse failure is only
                    // logged.
                    list = CheckListItemModel.parseList(item.getTextContent());
                    if (list.size() == 0) {
                        textLenTimeView.setText("0/0");
                    } else {
                        for (CheckListItemModel checkItem : list) {
                            if (checkItem.isAchieved()) {
                                doneItem++;
                            }
                            allItem++;
                        }
                        // Example: 2 of 3 achieved gives "2/3", while 3 of 3 gives the done string
                        // and the achieved title color. An empty list shows "0/0".
                        if (doneItem == allItem) {
                            titleView.setTextColor(context.getResources().getColor(R.color.checker_achieved));
                            textLenTimeView.setText(context.getResources().getString(R.string.done));
                        } else {
                            titleView.setTextColor(Color.BLACK);
                            textLenTimeView.setText("" + doneItem + "/" + allItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Both date views start visible; only the different-year case below keeps dayYearView
            // shown.
            dayYearView.setVisibility(VISIBLE);
            timeDateView.setVisibility(VISIBLE);
            titleView.setText(item.getTitle());
            titleView.setEllipsize(TextUtils.TruncateAt.END);

            // Highlights every non-overlapping, case-sensitive occurrence of the keyword. For
            // example, "ab" in "abab" colors ranges 0–2 and 2–4. Stepping past each match's length
            // moves the search forward, and the loop ends when indexOf returns -1.
            if (keyWord != null && !keyWord.isEmpty()) {
                String content = titleView.getText().toString();
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                int index = 0;
                while (index < titleView.length()) {
                    index = content.indexOf(keyWord, index);
                    Log.i("NoteItem", "search:" + index);
                    if (index == -1) {
                        break;
                    }
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_color)), index, index + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index += keyWord.length();
                }
                titleView.setText(style);
            }

            // In delete mode a tap toggles the selection and notifies checkStateListener;
            // otherwise it forwards the item and position to itemClickListener.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NoteItem.this.deleteMode) {
                        if (checked) {
                            checked = false;
                        } else {
                            checked = true;
                        }
                        setCheckBoxState(checked);
                        if (checkStateListener != null) {
                            checkStateListener.onCheckChanged(checked, item.getId());
                        }
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item, position);
                        }
                    }
                }
            });

            try {
                // The modify time is read by fixed offsets: year at 0–3, month at 5–6, day at 8–9
                // and hours/minutes at 11–15, with "/" turned into ":". Today shows only the time,
                // the same year shows day/month, and another year shows the year with day/month in
                // dayYearView.
                String timeDate = item.getModifyTime();
                String year = timeDate.substring(0, 4);
                String month = timeDate.substring(5, 7);
                String day = timeDate.substring(8, 10);

                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 0);
                int currYear = c.get(Calendar.YEAR);
                // Calendar months are zero-based, hence the +1 before comparing with the stored
                // month.
                int currMonth = c.get(Calendar.MONTH) + 1;
                int currDay = c.get(Calendar.DAY_OF_MONTH);
                if (currYear == Integer.valueOf(year)) {
                    if (currMonth == Integer.valueOf(month)) {
                        if (currDay == Integer.valueOf(day)) {
                            String time = timeDate.substring(11, 16);
                            time = time.replace("/", ":");
                            timeDateView.setText(time);
                            dayYearView.setVisibility(GONE);
                        } else {
                            timeDateView.setText(day + "/" + month);
                            dayYearView.setVisibility(GONE);
                        }
                    } else {
                        timeDateView.setText(day + "/" + month);
                        dayYearView.setVisibility(GONE);
                    }
                } else {
                    timeDateView.setText(year);
                    dayYearView.setText(day + "/" + month);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a missing or too-short modify time or a non-numeric part,
                // falls back to the note's date and time fields. The same offsets apply, and the
                // time is cut to its first five characters.
                try {
                    String timeDate = item.getDate();
                    String year = timeDate.substring(0, 4);
                    String month = timeDate.substring(5, 7);
                    String day = timeDate.substring(8, 10);

                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, 0);
                    int currYear = c.get(Calendar.YEAR);
                    int currMonth = c.get(Calendar.MONTH) + 1;
                    int currDay = c.get(Calendar.DAY_OF_MONTH);
                    if (currYear == Integer.valueOf(year)) {
                        if (currMonth == Integer.valueOf(month)) {
                            if (currDay == Integer.valueOf(day)) {
                                String time = item.getTime();
                                timeDateView.setText(time.substring(0, 5));
                                dayYearView.setVisibility(GONE);
                            } else {
                                timeDateView.setText(day + "/" + month);
                                dayYearView.setVisibility(GONE);
                            }
                        } else {
                            timeDateView.setText(day + "/" + month);
                            dayYearView.setVisibility(GONE);
                        }
                    } else {
                        timeDateView.setText(year);
                        dayYearView.setText(day + "/" + month);
                    }
                } catch (Exception e2) {
                    // If the fallback fails too, the date views keep the text they already had.
                    e2.printStackTrace();
                }
            }
            // Binding applies the delete layout at once, without animation; setDeleteState is the
            // animated path.
            if (deleteMode) {
                setSelectLayout(selectWidth);
            } else {
                setSelectLayout(0);
            }
            // Runs after deleteMode is set, because the background choice depends on it and on
            // topState.
            updateBackground();
        }
    }

    /**
     * Rebuilds the layout params on each call: a fixed contentWidth width, full height, and a
     * shift right by leftMargin. In delete mode it also adds 2 px top and bottom margins.
     */
    private void setSelectLayout(int leftMargin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = leftMargin;
        if (deleteMode) {
            layoutParams.topMargin = 2;
            layoutParams.bottomMargin = 2;
        }
        rootAnimLayout.setLayoutParams(layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before children get the event, so the values reflect the press that may later
        // become a long click.
        touchRawX = (int) ev.getRawX();
        touchRawY = (int) ev.getRawY();
        Log.i("", "-------------------------------");
        return super.dispatchTouchEvent(ev);
    }

    public void setADClickListener(ADClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setLongClickXYListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckStateListener(CheckStateListener checkStateListener) {
        this.checkStateListener = checkStateListener;
    }

    /**
     * Affects the background only at the next bind, since updateBackground runs from there.
     */
    public void setTopState(boolean topState) {
        this.topState = topState;
    }

    /**
     * Stores the mode and then animates the slide. Unlike bindItem, it does not rebind or update
     * backgrounds.
     */
    public void setDeleteState(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (this.deleteMode) {
            showDeleteAnim();
        } else {
            hideDeleteAnim();
        }
    }

    private void updateBackground() {
        if ("night".equals(themeMode)) return;
        // Delete mode uses the framed normal background on the outer layout; otherwise the outer
        // layout is frameless and the content picks the top or regular background.
        if (deleteMode) {
            rootAnimLayout.setBackgroundResource(R.drawable.click_list_item_background_no_frame);
            noteItemLayout.setBackgroundResource(R.drawable.click_list_item_normal_background);
        } else {
            noteItemLayout.setBackgroundResource(R.drawable.click_list_item_background_no_frame);
            if (topState) {
                rootAnimLayout.setBackgroundResource(R.drawable.click_background_list_item_top);
            } else {
                rootAnimLayout.setBackgroundResource(R.drawable.click_background_list_item);
            }
        }
    }

    /**
     * 显示出删除选择框
     */
    public void showDeleteAnim() {
        // Animates the left margin from 0 to selectWidth over 300 ms, re-laying out the content on
        // every frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, selectWidth);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                setSelectLayout(value);
            }
        });
        valueAnimator.start();
    }

    /**
     * 隐藏删除选择框
     */
    public void hideDeleteAnim() {
        // Reverse of showDeleteAnim: the margin goes from selectWidth back to 0 over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(selectWidth, 0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                setSelectLayout(value);
            }
        });
        valueAnimator.start();
    }

    /**
     * Takes effect at the next bindItem call; null or empty turns highlighting off.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
