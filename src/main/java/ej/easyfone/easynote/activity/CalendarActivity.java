/*
 * Shows a month calendar with the notes of one selected day listed below it, and lets the user
 * open, edit, rename, delete or check off those notes. onCreate fills the list for the date given
 * by DateUtil.getDate(0). Later day taps clear the list and, when the tapped cell reports notes,
 * query the note store after a 300 ms delay. Each row is a NoteItem: a click opens an editor
 * chosen by note type, and a long click shows one shared ItemMenuPopup whose selected id is read
 * later by every button handler. The activity registers with NoteNotifier in onCreate and
 * unregisters in onDestroy, and it rebinds matching rows when a note event arrives.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.calender.CalenderListener;
import ej.easyfone.easynote.calender.CalenderViewWithWeek;
import ej.easyfone.easynote.calender.DateCell;
import ej.easyfone.easynote.data.NoteListener;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.CheckListItemModel;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.popup.HintPopup;
import ej.easyfone.easynote.popup.ItemMenuPopup;
import ej.easyfone.easynote.popup.RenamePopup;
import ej.easyfone.easynote.service.AudioRecorder;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.util.ScreenUtil;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.NoteItem;
import ej.easyjoy.easyrecord.R;

import java.util.List;

public class CalendarActivity extends BaseCheckFingerPrintActivity implements NoteListener{

    private CommonTitleBar titleBar;
    private CalenderViewWithWeek calenderView;
    private LinearLayout noteLayout;
    private HintPopup recordingDialog;
    private ItemMenuPopup longClickMenu;
    /**
     * Set in onResume. The height has 40 dp taken off, and both values are passed to the
     * long-click menu to place it on screen.
     */
    private int screenWidth;
    private int screenHeight;
    private RenamePopup renameDialog;
    private HintPopup deleteDialog;
    /**
     * Main-thread handler for the delayed day load and for the calendar refresh that runs after a
     * delete.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Most recent day-load runnable, kept so that a later tap can cancel it before it runs.
     */
    private Runnable dayLoad;
    /**
     * Date string of the listed day. The day-load runnable reads this field when it runs, not when
     * it is created, so it always queries the date of the latest tap.
     */
    private String selectedDate = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the same way as the back key in onKeyDown: finishWithResultLeft with no
                // intent and code 10008.
                finishWithResultLeft(null, 10008);
            }
        });

        calenderView = findViewById(R.id.calender_view_week);
        calenderView.setCalenderListener(new CalenderListener() {
            @Override
            public void onDayClicked(DateCell dateCell) {
                super.onDayClicked(dateCell);
                Log.e("CalendarActivity", "selectDate---------------->" + dateCell);
                // The list is cleared at once on every tap, before any reload, so rows from the
                // previous day never sit under the new date.
                noteLayout.removeAllViews();
                selectedDate = dateCell.getDateString();
                // The count comes from the cell itself. When it is 0, no query runs and only the
                // empty-day view is shown.
                if (dateCell.getNoteCount() > 0) {
                    // Drops any load still pending from an earlier tap, so quick taps do not stack
                    // rows from several days. A calendar refresh queued by a delete stays.
                    mainHandler.removeCallbacks(dayLoad);
                    dayLoad = new Runnable() {
                        @Override
                        public void run() {
                            List<NoteItemModel> itemModelList = NoteApplication.getInstance().getNoteStore().queryNotesByDateForApp(CalendarActivity.this, selectedDate);
                            addNoteItems(itemModelList);
                            setNoteListVisible(true);
                        }
                    };
                    // The store query and the row building run on the main thread 300 ms after the
                    // tap. For example, a tap on day A and then on day B within that time leaves
                    // only B's load pending.
                    mainHandler.postDelayed(dayLoad, 300);
                } else {
                    // Cancels a load still pending from an earlier tap on a day with notes, so it
                    // cannot refill the list that was just cleared.
                    mainHandler.removeCallbacks(dayLoad);
                    setNoteListVisible(false);
                }
            }

            @Override
            public void onDayPressCancelled(DateCell dateCell) {
                super.onDayPressCancelled(dateCell);
                Log.e("CalendarActivity", "slideCancelSelectDate---------------->" + dateCell);
            }

            @Override
            public void onDayLongPressed(DateCell dateCell) {
                super.onDayLongPressed(dateCell);
                Log.e("CalendarActivity", "longSelectDate---------------->" + dateCell);
            }

            @Override
            public void onMonthSwiped(boolean isNext) {
                super.onMonthSwiped(isNext);
                Log.e("CalendarActivity", "slideChangeMonth---------------->" + isNext);
                // A swipe with isNext true steps back one month and false steps forward one month;
                // the title is rebuilt only after the step so it names the month now shown.
                if (isNext) {
                    calenderView.previousMonth();
                } else {
                    calenderView.nextMonth();
                }

                titleBar.setTitleThin(getMonthTitle());
            }
        });

        titleBar.setTitleThin(getMonthTitle());

        noteLayout = findViewById(R.id.note_layout);
        // The starting day is loaded immediately, without the 300 ms delay used for taps.
        selectedDate = DateUtil.getDate(0);
        List<NoteItemModel> itemModelList = NoteApplication.getInstance().getNoteStore().queryNotesByDateForApp(this, selectedDate);
        addNoteItems(itemModelList);
        // The list container is shown only when the first query returned at least one note;
        // otherwise the empty-day view is shown.
        if (itemModelList.size() == 0) {
            setNoteListVisible(false);
        } else {
            setNoteListVisible(true);
        }

        // onNoteEvent walks noteLayout, so the listener is registered only after noteLayout has
        // been set.
        NoteNotifier.getInstance().addListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the notifier no longer calls into this destroyed activity.
        NoteNotifier.getInstance().removeListener(this);
        System.gc();
    }

    @Override
    public void onNoteEvent(Object id, int eventType) {
        // Only Integer ids are handled and eventType is not read. Any event for a listed note
        // therefore rebinds that row with fresh data from the store, keeping its current position
        // i as the index.
        if (id instanceof Integer) {
            for (int i = 0; i < noteLayout.getChildCount(); i++) {
                // The cast holds because addNoteItems is the only code adding children, and
                // it adds only NoteItem views.
                NoteItem noteItem = (NoteItem) noteLayout.getChildAt(i);
                // Unboxes the id and compares it by value with each row's note id. Every matching
                // row is rebound, not just the first.
                if (noteItem.getNoteId() == (Integer) id) {
                    NoteItemModel itemModel = NoteApplication.getInstance().getNoteStore().queryNoteById(noteItem.getNoteId());
                    noteItem.bind(itemModel, i);
                }
            }
        }
    }

    /**
     * Appends one NoteItem per model in list order and wires its click and long-click handlers. It
     * does not clear noteLayout; the day-tap handler does that before it schedules a load.
     */
    private void addNoteItems(List<NoteItemModel> itemModelList) {
        for (NoteItemModel itemModel : itemModelList) {
            final NoteItem noteItem = new NoteItem(this);
            // indexOf uses equals, so the index is the position of the first equal model. For
            // distinct models A, B and C the indices are 0, 1 and 2.
            noteItem.bind(itemModel, itemModelList.indexOf(itemModel));
            noteLayout.addView(noteItem);
            noteItem.setItemClickListener(new NoteItem.ItemClickListener() {
                @Override
                public void onItemClick(NoteItemModel noteItemModel, int index) {
                    // Type 2 opens NoteVoiceActivity, type 1 opens NoteTextActivity and type 3
                    // opens CheckListActivity. A row of any other type does nothing on click.
                    if (noteItemModel.getType() == 2){
                        // While a recording is running, tapping a voice note does not play it.
                        // Instead a dialog appears whose OK button opens NoteVoiceActivity without
                        // a note id.
                        if (AudioRecorder.getInstance().isRecording()) {
                            // The recording dialog is built on the first such tap and reused
                            // afterwards.
                            if (recordingDialog == null) {
                                recordingDialog = new HintPopup(CalendarActivity.this);
                                recordingDialog.setDeleteText(getResources().getString(R.string.recording_click));
                                recordingDialog.setRightButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(CalendarActivity.this, NoteVoiceActivity.class);
                                        startActivityForResult(intent, 10004);
                                        recordingDialog.dismiss();
                                    }
                                });
                                recordingDialog.setLeftButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        recordingDialog.dismiss();
                                    }
                                });
                            }
                            recordingDialog.show(R.style.dialog_anim_center);
                        }else {
                            // Playback opens only when ensureFileExists accepts the note's file
                            // name; otherwise the tap opens nothing.
                            if (ensureFileExists(noteItemModel.getFileName())) {
                                Intent intent = new Intent(CalendarActivity.this, NoteVoiceActivity.class);
                                Bundle bundle = new Bundle();
                                // Playback uses the key play_note_by_id, while text notes use
                                // edit_note_by_id and checklists use edit_by_id.
                                bundle.putSerializable("play_note_by_id", noteItemModel.getId());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 10004);
                            }
                        }
                    }else if (noteItemModel.getType() == 1) {
                        // The text editor opens only when ensureNoteFileExists accepts the model.
                        // Checklists below have no such check.
                        if (ensureNoteFileExists(noteItemModel)) {
                            Intent intent = new Intent(CalendarActivity.this, NoteTextActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("edit_note_by_id", noteItemModel.getId());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 10003);
                        }
                    }else if (noteItemModel.getType() == 3){
                        Intent intent = new Intent(CalendarActivity.this, CheckListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edit_by_id", noteItemModel.getId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10009);
                    }
                }
            });
            noteItem.setLongClickXYListener(new NoteItem.LongClickListener() {
                @Override
                public void onItemLongClick(NoteItem item, int x, int y, NoteItemModel noteItemModel, boolean onlyShowDelete) {
                    // initLongClickMenu must run first because it creates longClickMenu on the first long
                    // click. Every later line here depends on it.
                    initLongClickMenu();
                    longClickMenu.setSelectedId(noteItemModel.getId());
                    longClickMenu.setSelectedId(noteItemModel.getId());
                    longClickMenu.showAtPosition(x, y, screenWidth, screenHeight);
                    // The edit handler sends every note that is not type 1 to CheckListActivity,
                    // so button 1 is hidden for voice notes (type 2).
                    if (noteItemModel.getType() == 2) {
                        longClickMenu.setButtonVisible(1, View.GONE);
                    } else {
                        longClickMenu.setButtonVisible(1, View.VISIBLE);
                    }
                    // Button 4 is shown only for checklists, and updateCheckAllButton sets its label
                    // and action for this note.
                    if (noteItemModel.getType() == 3){
                        longClickMenu.setButtonVisible(4, View.VISIBLE);
                        updateCheckAllButton();
                    }else {
                        longClickMenu.setButtonVisible(4, View.GONE);
                    }
                    logAction("long click action");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen size is read again on every resume, so the menu placement follows the current
        // size.
        screenWidth = ScreenUtil.getScreenWidth(this);
        screenHeight = ScreenUtil.getScreenHeight(this);
        screenHeight -= NoteUtils.dpToPx(this, 40.0F);
    }

    /**
     * Builds the long-click menu once and reuses it. Buttons 1 to 3 act on the note whose value
     * comes from longClickMenu.getSelectedId() when clicked.
     */
    private void initLongClickMenu() {
        if (longClickMenu == null) {
            longClickMenu = new ItemMenuPopup(this);
            longClickMenu.setButton(1, getResources().getString(R.string.edit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longClickMenu.dismiss();
                    // The note is looked up again by the selected id to choose the editor. Type 1
                    // goes to NoteTextActivity with is_edit_text_note, and any other type goes to
                    // CheckListActivity with edit_mode.
                    NoteItemModel noteItemModel = NoteApplication.getInstance().getNoteStore().queryNoteById(longClickMenu.getSelectedId());
                    if (noteItemModel.getType() == 1) {
                        Intent intent = new Intent(CalendarActivity.this, NoteTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edit_note_by_id", longClickMenu.getSelectedId());
                        bundle.putBoolean("is_edit_text_note", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10003);
                    }else {
                        Intent intent = new Intent(CalendarActivity.this, CheckListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edit_by_id", longClickMenu.getSelectedId());
                        bundle.putBoolean("edit_mode", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10009);
                    }
                    logAction("long click action:" + getResources().getString(R.string.edit));
                }
            });
            longClickMenu.setButton(2, getResources().getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longClickMenu.dismiss();
                    // The dialog object is reused, but prepareDeleteDialog sets its text and its
                    // OK handler again on every call.
                    prepareDeleteDialog();
                    deleteDialog.show(R.style.dialog_anim_center);
                    logAction("long click action:" + getResources().getString(R.string.delete));
                }
            });
            longClickMenu.setButton(3, getResources().getString(R.string.rename), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longClickMenu.dismiss();
                    initRenameDialog();
                    // The rename popup is created once and loaded with the currently selected note
                    // id before each show.
                    renameDialog.loadNote(longClickMenu.getSelectedId());
                    renameDialog.show(R.style.dialog_anim_center);
                    logAction("long click action:" + getResources().getString(R.string.rename));
                }
            });
        }
    }



    /**
     * Sets button 4's label and action from the note's current checklist state. State 0 gives
     * check-all, which marks items achieved; any other value gives uncheck-all. It reads
     * longClickMenu.getSelectedId(), so it must run after setSelectedId.
     */
    private void updateCheckAllButton(){
        NoteItemModel noteItemModel = NoteApplication.getInstance().getNoteStore().queryNoteById(longClickMenu.getSelectedId());
        if (noteItemModel.getCheckListAchieveState() == 0){
            longClickMenu.setButton(4, getResources().getString(R.string.check_all), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longClickMenu.dismiss();
                    // Applies the new achieved state to the note whose id was selected when the
                    // menu opened, and only then reports the change for that same id.
                    CheckListItemModel.applyAchievedToNote(true, longClickMenu.getSelectedId());
                    NoteNotifier.getInstance().notifyNoteChanged(longClickMenu.getSelectedId());
                }
            });
        }else {
            longClickMenu.setButton(4, getResources().getString(R.string.uncheck_all), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longClickMenu.dismiss();
                    CheckListItemModel.applyAchievedToNote(false, longClickMenu.getSelectedId());
                    NoteNotifier.getInstance().notifyNoteChanged(longClickMenu.getSelectedId());
                }
            });
        }
    }

    /**
     * Builds the confirmation dialog on first use. Its OK handler removes the first row whose note
     * id equals the selected id, reports the deletion, and schedules calenderView.refresh() 2500
     * ms later. If no row matches, OK only dismisses the dialog.
     */
    private void prepareDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new HintPopup(this);
        }
        deleteDialog.setDeleteText(getResources().getString(R.string.delete_note));
        deleteDialog.setLeftButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < noteLayout.getChildCount(); i++) {
                    NoteItem noteItem = (NoteItem) noteLayout.getChildAt(i);
                    // The loop stops at the first match, so only one row is removed and only one
                    // refresh is queued per confirmation.
                    if (noteItem.getNoteId() == longClickMenu.getSelectedId()) {
                        noteLayout.removeView(noteItem);
                        NoteNotifier.getInstance().notifyNoteDeleted(longClickMenu.getSelectedId());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                calenderView.refresh();
                            }
                        }, 2500);
                        break;
                    }
                }
                deleteDialog.dismiss();
            }
        });
    }

    private void initRenameDialog() {
        if (renameDialog == null) {
            renameDialog = new RenamePopup(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes like the title bar's exit button and is consumed by returning
        // true; every other key goes to the superclass.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResultLeft(null, 10008);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Maps months 1 to 12 to the localized month name followed by a space and the year; for
     * example, month 3 gives the march string, a space and calenderView.getYear(). Any month
     * outside 1 to 12 gives an empty string.
     */
    private String getMonthTitle() {
        if (calenderView.getMonth() == 1) {
            return getResources().getString(R.string.january) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 2) {
            return getResources().getString(R.string.february) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 3) {
            return getResources().getString(R.string.march) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 4) {
            return getResources().getString(R.string.april) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 5) {
            return getResources().getString(R.string.may) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 6) {
            return getResources().getString(R.string.june) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 7) {
            return getResources().getString(R.string.july) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 8) {
            return getResources().getString(R.string.august) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 9) {
            return getResources().getString(R.string.september) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 10) {
            return getResources().getString(R.string.october) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 11) {
            return getResources().getString(R.string.november) + " " + calenderView.getYear();
        } else if (calenderView.getMonth() == 12) {
            return getResources().getString(R.string.december) + " " + calenderView.getYear();
        }
        return "";
    }

    /**
     * Switches between the list container and the empty-day view; after each call exactly one of
     * the two is visible.
     */
    private void setNoteListVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.note_layout_list).setVisibility(View.VISIBLE);
            findViewById(R.id.nothing).setVisibility(View.GONE);
        } else {
            findViewById(R.id.note_layout_list).setVisibility(View.GONE);
            findViewById(R.id.nothing).setVisibility(View.VISIBLE);
        }
    }

}
