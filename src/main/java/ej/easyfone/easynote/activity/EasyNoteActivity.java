/*
 * Hosts the main note list screen. The notes field holds every note loaded from the note store,
 * while the adapter shows a subset filtered by display mode, tag and search keyword. Changes reach
 * the list in three ways: NoteNotifier events arrive through onNoteEvent, background search and
 * delete tasks post messages to ActivityHandler, and popups and menus are driven by click
 * listeners. The screen also manages interstitial ads for exit and after editing, and a native ad
 * row kept at list index 8. Most popups are created lazily on first use and reused after that.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.adapter.NoteListAdapter;
import ej.easyfone.easynote.common.PackageVariantHelper;
import ej.easyfone.easynote.common.ScrollLinearLayoutManager;
import ej.easyfone.easynote.data.NoteListener;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.CheckListItemModel;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.popup.BasePopup;
import ej.easyfone.easynote.popup.HintPopup;
import ej.easyfone.easynote.popup.ItemMenuPopup;
import ej.easyfone.easynote.popup.ListMenuPopup;
import ej.easyfone.easynote.popup.RenamePopup;
import ej.easyfone.easynote.popup.TagSelectPopup;
import ej.easyfone.easynote.popup.TaskPopup;
import ej.easyfone.easynote.service.AudioRecorder;
import ej.easyfone.easynote.task.DeleteNotesRunnable;
import ej.easyfone.easynote.task.SearchRunnable;
import ej.easyfone.easynote.task.TaskManager;
import ej.easyfone.easynote.util.AppLog;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.util.RecyclerUtils;
import ej.easyfone.easynote.util.ScreenUtil;
import ej.easyfone.easynote.view.CommonBottomView;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.NoteItem;
import ej.easyfone.easynote.view.NothingView;
import ej.easyfone.easynote.view.TitleSearchView;
import ej.easyjoy.easyrecord.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The note list screen. It receives store events as a NoteListener and receives sort and filter
 * choices from ListMenuPopup as a MenuListener.
 */
public class EasyNoteActivity extends BaseCheckFingerPrintActivity implements NoteListener, ListMenuPopup.MenuListener {

    private RecyclerView recyclerView;
    /**
     * Master list of loaded notes, plus the native ad row when one is inserted. Filters build new
     * lists from this one, so the adapter's items can be a subset of it.
     */
    private List<NoteItemModel> notes = new ArrayList<>();
    private NoteListAdapter noteAdapter;
    private CommonTitleBar titleBar;
    private TitleSearchView searchView;
    private CommonBottomView bottomBar;
    private ListMenuPopup sortMenu;
    private ItemMenuPopup actionMenu;
    private HintPopup deleteDialog;
    private HintPopup recordDialog;
    private RenamePopup renameDialog;
    private TagSelectPopup tagPopup;
    private int screenWidth;
    private int screenHeight;
    private ScrollLinearLayoutManager layoutManager;
    /**
     * Popup shown while select mode is active. It is created by the select button in the item
     * menu, and message 1 and batch delete dereference it.
     */
    private TaskPopup selectBar;
    /**
     * Synthetic row that carries the native ad. It is non-null from the time the ad loads until
     * the user closes it, and reinsertNativeAd reads it after each reload.
     */
    private NoteItemModel adItem;
    /**
     * Shared by the search, delete and delayed ad tasks. Background tasks also post their results
     * to this handler, so all list updates run on the main thread.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Set after a note-save event (event 1). onActivityResult reads and clears it, so one event
     * gives at most one chance to show the edit interstitial.
     */
    private boolean pendingAd = false;

    /**
     * Receives results from background tasks. The activity is held through a WeakReference, so a
     * queued message does not keep it reachable, and messages are ignored once it has been
     * collected.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<EasyNoteActivity> activityRef;

        private ActivityHandler(final EasyNoteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The referent is read once at the start. Every branch below uses this local, so the
            // activity cannot be collected partway through handling.
            EasyNoteActivity activity = this.activityRef.get();
            super.handleMessage(msg);
            if(activity != null) {
                // Message 1 rebuilds the list from the database and leaves select mode.
                // reinsertNativeAd must run before replaceItems so that the native ad row is part
                // of the list handed to the adapter.
                if (msg.what == 1) {
                    activity.selectBar.dismiss();
                    activity.notes.clear();
                    activity.noteAdapter.setSelectMode(false);
                    activity.notes.addAll(NoteApplication.getInstance().getNoteStore().queryNotesForApp(activity));
                    activity.reinsertNativeAd();
                    // Pinned entries for the deleted ids are removed before the delete-id set is
                    // cleared. Clearing first would leave those entries behind.
                    for (Integer id : activity.noteAdapter.getDeleteIds()) {
                        activity.noteAdapter.removeTopNote(id);
                    }
                    activity.noteAdapter.clearDeleteIds();
                    // Restores the normal bottom area (add button visible, bottom bar hidden),
                    // which ends the select-mode layout.
                    activity.initBottomBar();

                    activity.noteAdapter.replaceItems(activity.notes, true);
                    RecyclerUtils.refreshList(activity.recyclerView);
                    activity.updateNoteCount(activity.notes.size());
                    activity.titleBar.setTitleButtonsEnabled(true);
                } else if (msg.what == 2) {
                    // Message 2 carries search results under "search_data". An empty keyword means
                    // the search was cleared, so the list is rebuilt from notes for the current
                    // display mode and tag instead of using the bundle.
                    int searchCount = 0;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        List<NoteItemModel> searchList = bundle.getParcelableArrayList("search_data");
                        // searchKeyword is read again here instead of being taken from the
                        // message. If the user typed again before this result arrived, the newer
                        // keyword decides which branch runs.
                        if (activity.searchKeyword.isEmpty()) {
                            if (activity.noteAdapter.getDisplayMode() == 2) {
                                activity.sortMenu.highlightTab(2);
                                activity.noteAdapter.setKeyWord(activity.searchKeyword);
                                List<NoteItemModel> allModels = NoteUtils.filterNotesByKind(activity.notes, activity.noteAdapter.getTagFilter(), 2);
                                activity.noteAdapter.setItems(allModels);
                                RecyclerUtils.refreshList(activity.recyclerView);
                                searchCount = allModels.size();
                            } else if (activity.noteAdapter.getDisplayMode() == 4) {
                                activity.sortMenu.highlightTab(4);
                                activity.noteAdapter.setKeyWord(activity.searchKeyword);
                                List<NoteItemModel> voiceModels = NoteUtils.filterVoiceNotes(activity.notes, activity.noteAdapter.getTagFilter());
                                activity.noteAdapter.setItems(voiceModels);
                                RecyclerUtils.refreshList(activity.recyclerView);
                                searchCount = voiceModels.size();
                            } else if (activity.noteAdapter.getDisplayMode() == 3) {
                                activity.sortMenu.highlightTab(3);
                                activity.noteAdapter.setKeyWord(activity.searchKeyword);
                                List<NoteItemModel> textModels = NoteUtils.filterTextNotes(activity.notes, activity.noteAdapter.getTagFilter());
                                activity.noteAdapter.setItems(textModels);
                                RecyclerUtils.refreshList(activity.recyclerView);
                                searchCount = textModels.size();
                            } else if (activity.noteAdapter.getDisplayMode() == 5) {
                                activity.sortMenu.highlightTab(5);
                                activity.noteAdapter.setKeyWord(activity.searchKeyword);
                                List<NoteItemModel> checkListModels = NoteUtils.filterCheckerNotes(activity.notes, activity.noteAdapter.getTagFilter());
                                activity.noteAdapter.setItems(checkListModels);
                                RecyclerUtils.refreshList(activity.recyclerView);
                                searchCount = checkListModels.size();
                            }
                            // With no keyword the full list is shown again, so the empty-result
                            // view is hidden whatever the filter returned.
                            activity.recyclerView.setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.search_no_result).setVisibility(View.GONE);
                        } else {
                            // The results replace the adapter items directly. updateEmptyState
                            // then shows the no-result hint when the list is empty.
                            activity.noteAdapter.setKeyWord(activity.searchKeyword);
                            activity.noteAdapter.setItems(searchList);
                            RecyclerUtils.refreshList(activity.recyclerView);
                            activity.updateEmptyState(searchList, activity.getResources().getString(R.string.no_result));
                            searchCount = searchList.size();
                        }
                    }
                    // Both branches show searchCount, which stays 0 when the bundle is null. Tool
                    // buttons are enabled only when no keyword is active.
                    if (activity.searchKeyword.isEmpty()) {
                        activity.titleBar.setToolButtonsEnabled(true);
                        activity.setNumberText("" + searchCount);
                    } else {
                        activity.titleBar.setToolButtonsEnabled(false);
                        activity.setNumberText("" + searchCount);
                    }
                } else if(msg.what == 3) {
                    // The file path is looked up before deleteNoteById runs, because the lookup
                    // would no longer find the row after it is removed.
                    String path = NoteApplication.getInstance().getNoteStore().getNoteFileName(msg.arg1);
                    Log.i("DeleteRunnable", "delete path:" + path);
                    File file = new File(path);
                    if(file.exists()) {
                        file.delete();
                    }
                    // The store row is removed after the file. Then the adapter drops position
                    // arg2 and any pinned entry for id arg1, and the count shows the adapter's
                    // remaining size.
                    NoteApplication.getInstance().getNoteStore().deleteNoteById(Integer.valueOf(msg.arg1));
                    activity.noteAdapter.removeItem(msg.arg2);
                    activity.noteAdapter.removeTopNote(msg.arg1);
                    activity.updateNoteCount(activity.noteAdapter.getItemCount());
                }
            }
        }
    }

    /**
     * Switches between the list and the no-result view. The hint text is set only when the list is
     * null or empty; otherwise the list is shown and the placeholder is hidden.
     */
    private void updateEmptyState(List<NoteItemModel> tempNotes, String emptyHint) {
        NothingView nothingView = (NothingView)findViewById(R.id.search_no_result);
        if (tempNotes == null || tempNotes.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            nothingView.setVisibility(View.VISIBLE);
            nothingView.setTitleHint(emptyHint);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nothingView.setVisibility(View.GONE);
        }
    }

    /**
     * Interstitial ads for exit and after editing come from both ad libraries.
     * showEitherInterstitial picks between each pair at random.
     */
    private com.facebook.ads.InterstitialAd exitFbAd;
    private com.facebook.ads.InterstitialAd editFbAd;
    private NativeAd nativeFbAd;
    /**
     * Set on the first native ad load, so later loads in this activity's lifetime never insert a
     * second ad row.
     */
    private boolean nativeAdShown = false;
    private InterstitialAd exitAdmobAd;
    private InterstitialAd editAdmobAd;
    private float downX = 0;
    private float downY = 0;
    /**
     * Blocks repeated swipe launches during one gesture. It is reset on ACTION_UP.
     */
    private boolean canSwipe = true;
    /**
     * Watches every touch before child views get it. cancelAdTimer is called on each press and
     * startAdTimer on each release, the same pair used by onPause and onResume.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            cancelAdTimer();
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: a press at x=900,y=500 that moves to x=650,y=520 gives 250 > 200 and 20 <
            // 40, so the ad screen opens. Movement to the right never triggers, because downX -
            // moveX is negative.
            float moveX = ev.getX();
            float moveY = ev.getY();
            // a horizontal swipe to the left opens the ad screen
            if(canSwipe && downX - moveX > 200 && Math.abs(downY - moveY) < 40) {
                Log.w("EasyNoteActivity", "横滑 准备显示广告界面");
                // Returning true consumes this move event. canSwipe stays false, so later moves in
                // the same gesture do not start the activity again.
                canSwipe = false;
                Intent intent = new Intent(EasyNoteActivity.this, MoveLeftAdActivity.class);
                startActivityForResult(intent, 10012);
                return true;
            }
        }
        else if(ev.getAction() == MotionEvent.ACTION_UP) {
            canSwipe = true;
            startAdTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Posted 1500 ms after onCreate. It creates and starts loading all four interstitials
     * together; the exit pair is later used by exitOnSecondBack and the edit pair by
     * onActivityResult.
     */
    private Runnable loadAdsRunnable = new Runnable() {
        @Override
        public void run() {
            loadAdmobExitAd();
            loadAdmobEditAd();
            loadFbExitAd();
            loadFbEditAd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((NoteApplication) getApplication()).addActivity(this);
        // The ad SDK is initialised with the app id of the current package variant before any ad
        // object is created.
        MobileAds.initialize(this, PackageVariantHelper.getAdmobAppId(this));
        super.onCreate(savedInstanceState);
        setStatusBarTransparent(true);
        setContentView(R.layout.activity_easy_note);
        // The order matters. initNoteList creates recyclerView and noteAdapter, which
        // initBottomBar (padding) and reloadNotes use. initTitleBar creates sortMenu, which later
        // events call.
        initNoteList();
        initSearch();
        initTitleBar();
        initBottomBar();
        // notes starts empty here, and reloadNotes appends the store's notes to it.
        reloadNotes();
        NoteNotifier.getInstance().addListener(this);
        NoteUtils.countAppOpen();
        logAction("open app");
        // Ad loading is delayed by 1500 ms. onDestroy removes this runnable in case the activity
        // ends first.
        handler.postDelayed(loadAdsRunnable, 1500);
        loadResetGoogleAd();
        loadResetFacebookAd();

        // Screen size is captured for popup placement. screenHeight is reduced by 40 dp before the
        // item menu uses it as its bottom limit; on a 1920-pixel screen at density 3 that gives
        // 1920 - 120 = 1800.
        screenWidth = ScreenUtil.getScreenWidth(this);
        screenHeight = ScreenUtil.getScreenHeight(this);
        screenHeight -= NoteUtils.dpToPx(this, 40.0F);
    }

    /**
     * Handles store events. Event 1 needs an Integer payload and reloads everything, event 2
     * follows an import, and event 3 needs an Integer id and schedules a debounced delete.
     */
    @Override
    public void onNoteEvent(Object noteId, int event) {
        // Event 1 resets the keyword, tag filter and display mode to "all" before reloading, so
        // the saved note shows up whatever filter was active.
        if (event == 1) {
            if (noteId instanceof Integer) {
                titleBar.setToolButtonsEnabled(true);

                // notes is cleared before the query so the reload does not append duplicates.
                notes.clear();
                noteAdapter.setKeyWord("");
                noteAdapter.setTagFilter(null);
                noteAdapter.setDisplayMode(2);
                notes.addAll(NoteApplication.getInstance().getNoteStore().queryNotesForApp(this));
                reinsertNativeAd();
                sortMenu.highlightTab(2);
                noteAdapter.setItems(notes);
                noteAdapter.notifyDataSetChanged();

                updateEmptyState(notes, getResources().getString(R.string.no_result));

                updateNoteCount(noteAdapter.getItemCount());

                // Arms the edit interstitial. It can only be shown in onActivityResult for request
                // codes 10003 or 10004.
                pendingAd = true;
            }
        }
        else if(event == 2) {
            Log.i("EasyNoteActivity", "NOTE_IMPORT_OVER");
            // reloadNotes appends, so notes is emptied first. The native ad row is then reinserted
            // if one is kept.
            notes.clear();
            reloadNotes();
            reinsertNativeAd();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_success), Toast.LENGTH_SHORT).show();
        }
        else if (event == 3) {
            Log.i("EasyNoteActivity", "NOTE_DELETE");
            if (noteId instanceof Integer) {
                // Delete events are debounced: each new one cancels the pending delete and
                // restarts the 300 ms delay. Only the last id is kept.
                pendingDeleteId = (Integer) noteId;
                // Removing the pending runnable first means only one delete runs per burst of
                // events, using whichever id arrived last.
                handler.removeCallbacks(deleteRunnable);
                handler.postDelayed(deleteRunnable, 300);
            }
        }
    }

    /**
     * Inserts adItem at index 8 only when an ad is kept and notes has more than 8 entries. For
     * example, with 9 notes the ad becomes the ninth row and the list grows to 10; with exactly 8
     * nothing is inserted.
     */
    public void reinsertNativeAd() {
        // put the native ad back at position 8
        if(adItem != null && notes.size() > 8) {
            notes.add(8, adItem);
        }
    }

    /**
     * Sets up the title bar's icon, settings, menu and tag buttons, and creates the sort menu
     * once.
     */
    private void initTitleBar() {
        titleBar = (CommonTitleBar)findViewById(R.id.titlebar);
        titleBar.setTitleIconClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Two clicks within 800 ms scroll to the top. The second click does not update
                // lastClickTime, so the time window is always measured from the click that was
                // stored.
                if(System.currentTimeMillis() - lastClickTime < 800L) {
                    Log.i("", "-------double click------");
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        titleBar.setTitleIconVisible(true);
        // Settings opens through startActivityWithoutFingerPrint with request code 10002.
        titleBar.setLeftButton(R.mipmap.setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EasyNoteActivity.this, SettingActivity.class);
                startActivityWithoutFingerPrint(intent, 10002);
            }
        });

        titleBar.setRightButton(R.mipmap.menu_src, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sort menu hangs 10 px below the title bar and sits 30 px in from the right
                // edge. Example: with screenWidth 1080 and menu width 400, x = 1080 - 400 - 30 =
                // 650.
                int y = NoteUtils.getStatusBarHeight(EasyNoteActivity.this) + (int)getResources().getDimension(R.dimen.title_height) + 10;
                int menuWidth = sortMenu.getContentWidth();
                sortMenu.showAtPosition(screenWidth - menuWidth - 30, y, R.style.dialog_anim_right_top);
            }
        });

        titleBar.setTagButtonVisible(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initTagPopup runs on every tap but creates the popup only once. The tags,
                // all-files count and selected tag are refreshed before each show.
                initTagPopup();
                int y = NoteUtils.getStatusBarHeight(EasyNoteActivity.this) + (int)getResources().getDimension(R.dimen.title_height) +10;
                int width = tagPopup.getPopupWidth();
                tagPopup.setSortedTags(loadTags());
                tagPopup.addAllFilesItem(notes.size());
                tagPopup.setSelectedTag(noteAdapter.getTagFilter());
                // Centered horizontally using the width returned by tagPopup.getPopupWidth(). For
                // example, (1080 - 600) / 2 = 240.
                tagPopup.showAtPosition((screenWidth - width) / 2, y, R.style.dialog_anim_right_top);
            }
        });

        // Created only once and registered with this activity, so menu choices arrive in
        // onItemSelected.
        if (sortMenu == null) {
            sortMenu = new ListMenuPopup(this);
            sortMenu.setListener(this);
        }
    }

    // menu button ids: 1 top, 2 edit, 3 delete, 4 rename, 5 select, 6 check all
    private void initItemMenu() {
        // Built once. Each button reads actionMenu.getSelectedId() at click time, so it acts on
        // the note set by setSelectedId at the last long press.
        if (actionMenu == null) {
            // The first build binds button 1 to "top". Each long press calls updateTopMenu again
            // to match the pressed note's pin state.
            actionMenu = new ItemMenuPopup(EasyNoteActivity.this);
            updateTopMenu(false);

            // Edit reloads the note from the store by the selected id. Type 1 opens the text
            // editor (10003), and every other type opens the check-list editor (10009). The
            // long-press handler hides this button for voice notes.
            actionMenu.setButton(2,getResources().getString(R.string.edit), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.dismiss();
                    NoteItemModel itemModel = NoteApplication.getInstance().getNoteStore().queryNoteById(Integer.valueOf(actionMenu.getSelectedId()));

                    if(itemModel.getType() == 1) {
                        // 记事本
                        Intent intent = new Intent(EasyNoteActivity.this, NoteTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edit_note_by_id", actionMenu.getSelectedId());
                        bundle.putBoolean("is_edit_text_note", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10003);
                    } else {
                        // 清单
                        Intent intent = new Intent(EasyNoteActivity.this, CheckListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edit_by_id", actionMenu.getSelectedId());
                        bundle.putBoolean("edit_mode", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10009);
                    }

                    logAction("long click action:" + getResources().getString(R.string.edit));
                }
            });
            actionMenu.setButton(3,getResources().getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.dismiss();
                    // prepareDeleteDialog rebinds the shared dialog's text and OK button before it
                    // is shown, because the same dialog is also used for batch delete.
                    prepareDeleteDialog();
                    deleteDialog.show(R.style.dialog_anim_center);
                    logAction("long click action:" + getResources().getString(R.string.delete));
                }
            });
            actionMenu.setButton(4,getResources().getString(R.string.rename),new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.dismiss();
                    // The rename popup is created on first use and then loaded with the id chosen
                    // at the long press.
                    initRenameDialog();
                    renameDialog.loadNote(actionMenu.getSelectedId());
                    renameDialog.show(R.style.dialog_anim_center);
                    logAction("long click action:" + getResources().getString(R.string.rename));
                }
            });
            // Select mode marks each row checkable, disables the title buttons, and shows a count
            // of 0 because no row is checked yet.
            actionMenu.setButton(5,getResources().getString(R.string.select), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.dismiss();
                    noteAdapter.setSelectMode(true);
                    noteAdapter.notifyDataSetChanged();
                    if(selectBar == null) {
                        selectBar = new TaskPopup(EasyNoteActivity.this);
                    }
                    titleBar.setTitleButtonsEnabled(false);
                    updateNoteCount(0);

                    logAction("select mode");
                    enterSelectMode();
                }
            });


            // List scrolling is turned off while the menu is visible and turned back on when it is
            // dismissed.
            actionMenu.setListener(new BasePopup.VisibilityListener() {
                @Override
                public void onShow() {
                    layoutManager.setScrollEnabled(false);
                }

                @Override
                public void onDismiss() {
                    layoutManager.setScrollEnabled(true);
                }
            });
        }
    }

    /**
     * Rebinds button 6 for the selected check list. Achieve state 0 gives "check all", which marks
     * every item achieved; any other value gives "uncheck all". It is rebuilt on each long press
     * because the state can change between presses.
     */
    private void refreshCheckAllMenu() {
        NoteItemModel itemModel = NoteApplication.getInstance().getNoteStore().queryNoteById(Integer.valueOf(actionMenu.getSelectedId()));
        if(itemModel.getCheckListAchieveState() == 0) {
            actionMenu.setButton(6, getResources().getString(R.string.check_all), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.dismiss();
                    CheckListItemModel.applyAchievedToNote(true, actionMenu.getSelectedId());
                }
            });
        } else {
            actionMenu.setButton(6, getResources().getString(R.string.uncheck_all), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.dismiss();
                    CheckListItemModel.applyAchievedToNote(false, actionMenu.getSelectedId());
                }
            });
        }
    }

    /**
     * Creates the adapter over notes and connects the check, click, long-press, ad-close and
     * scroll callbacks.
     */
    private void initNoteList() {
        recyclerView = (RecyclerView)findViewById(R.id.note_list);

        noteAdapter = new NoteListAdapter(this, notes);
        // In select mode each check toggle adds or removes the id in the adapter's delete set, and
        // the counter shows how many ids are selected.
        noteAdapter.setCheckStateListener(new NoteItem.CheckStateListener() {
            @Override
            public void onCheckChanged(boolean isChecked, int id) {
                Log.i("CheckState", "isChecked:" + isChecked + ",id:" + id);
                if (isChecked) {
                    noteAdapter.addDeleteId(id);
                } else {
                    noteAdapter.removeDeleteId(id);
                }
                updateNoteCount(noteAdapter.getDeleteIds().size());
            }
        });

        // note types: 1 text, 2 voice, 3 check list
        noteAdapter.setItemClickListener(new NoteItem.ItemClickListener() {
            // Opens the matching editor for the tapped note's type. Each screen is started for a
            // result so that onActivityResult can follow up.
            @Override
            public void onItemClick(NoteItemModel itemModel, int listPosition) {
                Log.i("onClickItem", "listPosition:" + listPosition);

                if(itemModel.getType() == 2) { // 语音处理
                    // 点击就是播放
                    if (AudioRecorder.getInstance().isRecording()) {
                        // The hint popup is built only once. Its OK button opens the voice screen
                        // without a note id.
                        if (recordDialog == null) {
                            recordDialog = new HintPopup(EasyNoteActivity.this);
                            recordDialog.setDeleteText(getResources().getString(R.string.recording_click));
                            recordDialog.setRightButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(EasyNoteActivity.this, NoteVoiceActivity.class);
                                    startActivityForResult(intent, 10004);
                                    recordDialog.dismiss();
                                }
                            });
                            recordDialog.setLeftButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    recordDialog.dismiss();
                                }
                            });
                        }
                        recordDialog.show(R.style.dialog_anim_center);

                    } else {
                        // When ensureFileExists returns false the tap does nothing further, so no
                        // player opens.
                        if(!ensureFileExists(itemModel.getFileName())) {
                            return;
                        }

                        Intent intent = new Intent(EasyNoteActivity.this, NoteVoiceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("play_note_by_id", itemModel.getId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 10004);
                    }
                }
                else if(itemModel.getType() == 1) { // 文本处理
                    // 编辑模式
                    if(!ensureNoteFileExists(itemModel)) {
                        // As with voice notes, the text editor is not opened when
                        // ensureNoteFileExists returns false.
                        return;
                    }

                    Intent intent = new Intent(EasyNoteActivity.this, NoteTextActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("edit_note_by_id", itemModel.getId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 10003);
                }
                else if(itemModel.getType() == 3) { // 清单处理
                    // 编辑模式
                    Intent intent = new Intent(EasyNoteActivity.this, CheckListActivity.class);
                    // A check-list tap opens its editor directly, with no file check.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("edit_by_id", itemModel.getId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 10009);
                }
            }
        });
        noteAdapter.setLongClickListener(new NoteItem.LongClickListener() {
            @Override
            public void onItemLongClick(NoteItem source, int x, int y, NoteItemModel itemModel, boolean isTop) {
                // The menu must exist before setSelectedId is called. updateTopMenu then
                // rebinds button 1 to pin or unpin for this note.
                initItemMenu();
                actionMenu.setSelectedId(itemModel.getId().intValue());
                updateTopMenu(isTop);
                // The menu is placed at the touch point and limited by screenWidth and the reduced
                // screenHeight computed in onCreate.
                actionMenu.showAtPosition(x, y, screenWidth, screenHeight);

                searchView.hideKeyboard();
                // Voice notes hide the edit button (2). Only check lists show button 6, and it is
                // rebuilt for their current achieve state.
                if(itemModel.getType() == 2) {
                    actionMenu.setButtonVisible(2, View.GONE);
                } else {
                    actionMenu.setButtonVisible(2, View.VISIBLE);
                }

                if(itemModel.getType() == 3) {
                    actionMenu.setButtonVisible(6, View.VISIBLE);
                    refreshCheckAllMenu();
                }
                else {
                    actionMenu.setButtonVisible(6, View.GONE);
                }
                logAction("long click action");
            }
        });

        // Removes the native ad row when the user closes it. Rows are matched by checkListCount
        // against id; the ad row is created with checkListCount 1 in loadFbNativeAd.
        noteAdapter.setAdClickListener(new NoteItem.ADClickListener() {
            @Override
            public void onAdClose(int id) {
                Log.i("closeAD", "type:" + id);
                // An Iterator is used so rows can be removed from notes while scanning it without
                // a ConcurrentModificationException.
                Iterator<NoteItemModel> iterator = notes.iterator();
                while (iterator.hasNext()) {
                    NoteItemModel noteItemModel = iterator.next();
                    if(noteItemModel.getCheckListCount() == id) {
                        iterator.remove();
                    }
                }

                // Clearing adItem stops reinsertNativeAd from putting the ad back on later reloads.
                adItem = null;
                // adPos ends as the index of the last matching adapter item, or stays -1 when none
                // matches.
                int adPos = -1;

                List<NoteItemModel> items = noteAdapter.getItems();
                for (NoteItemModel item : items) {
                    if(item.getCheckListCount() == id) {
                        adPos = noteAdapter.getItems().indexOf(item);
                    }
                }

                // markNativeAdShown is recorded after removal. reloadNotes consults
                // NoteUtils.isNativeAdDue before it loads another native ad.
                noteAdapter.removeItem(adPos);

                NoteUtils.markNativeAdShown();
            }
        });

        // ScrollLinearLayoutManager lets scrolling be switched off while the item menu is open.
        layoutManager = new ScrollLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(noteAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change or movement clears the adapter's delete state. Movement
                // also hides the search keyboard and cursor.
                noteAdapter.clearDeleteState();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                noteAdapter.clearDeleteState();
                searchView.hideKeyboard();
                searchView.hideCursor();
            }
        });
    }

    /**
     * The current search text. It is written by the search listener and read by searchRunnable and
     * by message 2.
     */
    private String searchKeyword = "";
    private void initSearch() {
        searchView = (TitleSearchView)findViewById(R.id.title_search);
        searchView.setSearchCall(new TitleSearchView.OnSearchTextListener() {
            @Override
            public void onSearchTextChanged(String keyword) {
                // Searches are debounced by 100 ms. The task reads searchKeyword when it runs, and
                // its result comes back to handler as message 2.
                searchKeyword = keyword;
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 100);
            }
        });
    }

    private long lastClickTime = 0;
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The task captures the keyword and the notes reference when it runs, and its result
            // comes back to handler as message 2.
            SearchRunnable searchTask = new SearchRunnable(handler, searchKeyword, notes);
            TaskManager.getInstance().execute(searchTask);
        }
    };

    /**
     * Only returns from the text editor (10003) and voice screen (10004) can show the edit
     * interstitial.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10003 || requestCode == 10004) {
            if(pendingAd) {
                // The ad is attempted only when at least one edit interstitial has loaded and
                // NoteUtils.shouldShowRandomAd agrees.
                if((editAdmobAd != null && editAdmobAd.isLoaded()) || (editFbAd != null
                        && editFbAd.isAdLoaded())) {
                    if(NoteUtils.shouldShowRandomAd()) {
                        showEitherInterstitial(editAdmobAd, editFbAd);
                    }
                }
                // Cleared whether or not an ad was shown, so one save event gives at most one
                // attempt.
                pendingAd = false;
            }
        }
    }

    /**
     * Releases the ads, the timer, queued handler work and listeners.
     */
    @Override
    protected void onDestroy() {
        Log.i("EasyNoteActivity", "onDestroy");
        ((NoteApplication) getApplication()).removeActivity(this);
        // The Facebook ad objects are released through destroy. The AdMob interstitials here are
        // not released this way.
        if(exitFbAd != null) {
            exitFbAd.destroy();
        }
        if(editFbAd != null) {
            editFbAd.destroy();
        }
        if(nativeFbAd != null) {
            nativeFbAd.destroy();
        }
        super.onDestroy();

        cancelAdTimer();

        handler.removeCallbacks(loadAdsRunnable);
        // A null token removes every pending callback and message, including searches, deletes and
        // the delayed list refresh.
        handler.removeCallbacksAndMessages(null);
        // This clears every listener on NoteNotifier, not just this activity.
        NoteNotifier.getInstance().clearListeners();
        System.gc();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Appends the store's notes to notes, so callers must clear notes first when it already holds
     * entries.
     */
    private void reloadNotes() {
        notes.addAll(NoteApplication.getInstance().getNoteStore().queryNotesForApp(this));
        noteAdapter.setItems(notes);
        // The visible refresh is delayed by 200 ms while the adapter items are set at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerUtils.refreshList(recyclerView);
            }

        }, 200);
        updateNoteCount(notes.size());
        // A native ad is requested only when NoteUtils reports one is due and the adapter holds
        // more than 8 items, matching the index-8 insertion rule.
        if(NoteUtils.isNativeAdDue() && noteAdapter.getItemCount() > 8) {
            loadFbNativeAd();
        }
    }

    // menu types: 0 calendar, 1 sort by date, 2 all, 3 text, 4 voice, 5 check list
    @Override
    public void onItemSelected(int type) {
        // Every branch ends with the sort menu dismissed. Types 2 to 5 filter notes with the
        // current tag, make that tab the highlighted one and update the count.
        Log.i("clickType:", "type:" + type);
        List<NoteItemModel> list = null;
        // Type 1 changes only the order, setting reverse order from the menu's ascending flag. The
        // item set and count stay as they are.
        if(type == 1) {
            noteAdapter.setReverseOrder(sortMenu.isAscending());
            RecyclerUtils.refreshList(recyclerView);
            logAction("note date down:" + sortMenu.isAscending());
        }
        else if(type == 2) {
            // The mode is set before filtering, so getDisplayMode on the next line passes 2.
            noteAdapter.setDisplayMode(2);
            list = NoteUtils.filterNotesByKind(notes, noteAdapter.getTagFilter(), noteAdapter.getDisplayMode());
            noteAdapter.setItems(list);
            updateEmptyState(list, getResources().getString(R.string.no_result));
            RecyclerUtils.refreshList(recyclerView);
            sortMenu.highlightTab(2);
            updateNoteCount(noteAdapter.getItemCount());
            logAction("all files");
            logAction("all note num:" + noteAdapter.getItemCount());
        }
        else if(type == 4) {
            // The voice, text and check-list branches each filter notes with the current tag, show
            // the no-result view when the result is empty, and then store the mode and items.
            list = NoteUtils.filterVoiceNotes(notes, noteAdapter.getTagFilter());
            updateEmptyState(list, getResources().getString(R.string.no_result));
            noteAdapter.setDisplayMode(4);
            noteAdapter.setItems(list);
            RecyclerUtils.refreshList(recyclerView);
            sortMenu.highlightTab(4);
            updateNoteCount(noteAdapter.getItemCount());
            logAction("record only");
            logAction("record note num:" + noteAdapter.getItemCount());
        }
        else if(type == 3) {
            list = NoteUtils.filterTextNotes(notes, noteAdapter.getTagFilter());
            updateEmptyState(list, getResources().getString(R.string.no_result));
            noteAdapter.setDisplayMode(3);
            noteAdapter.setItems(list);
            RecyclerUtils.refreshList(recyclerView);
            sortMenu.highlightTab(3);
            updateNoteCount(noteAdapter.getItemCount());
            logAction("document only");
            logAction("text note num:" + noteAdapter.getItemCount());
        }
        else if(type == 5) {
            list = NoteUtils.filterCheckerNotes(notes, noteAdapter.getTagFilter());
            updateEmptyState(list, getResources().getString(R.string.no_result));
            noteAdapter.setDisplayMode(5);
            noteAdapter.setItems(list);
            RecyclerUtils.refreshList(recyclerView);
            sortMenu.highlightTab(5);
            updateNoteCount(noteAdapter.getItemCount());
            logAction("check list only");
            logAction("checklist note num:" + noteAdapter.getItemCount());
        }
        else if(type == 0) {
            // The calendar is started inside a try block, and any exception is printed instead of
            // being thrown.
            try {
                startActivityForResult(new Intent(EasyNoteActivity.this, CalendarActivity.class), 10008);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        sortMenu.dismiss();
    }

    /**
     * Runs 300 ms after the last delete event and reads pendingDeleteId at that moment, so only
     * the latest id is deleted.
     */
    private Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            noteAdapter.deleteNote(handler, pendingDeleteId, notes);
        }
    };

    private int pendingDeleteId = -1;

    /**
     * Builds the tag popup once. A null tag opens tag management (10010). The all-files entry is
     * recognised by its fixed marker text and clears the filter; any other tag becomes the filter.
     */
    private void initTagPopup() {
        if(tagPopup == null) {
            tagPopup = new TagSelectPopup(this);
            tagPopup.setShowTagCount(true);
            tagPopup.setTagClickListener(new TagSelectPopup.TagClickListener() {
                @Override
                public void onTagClick(TagModel tag) {
                    tagPopup.dismiss();
                    if (tag == null) {
                        Intent intent = new Intent(EasyNoteActivity.this, TagActivity.class);
                        startActivityForResult(intent, 10010);
                    }
                    else {
                        if (tag.getTagText().equals("all_files_without_tags_by_our_________")) {
                            List<NoteItemModel> list = NoteUtils.filterNotesByKind(notes, null, noteAdapter.getDisplayMode());
                            noteAdapter.setTagFilter(null);
                            noteAdapter.setItems(list);
                        }
                        else {
                            List<NoteItemModel> list = NoteUtils.filterNotesByKind(notes, tag, noteAdapter.getDisplayMode());
                            noteAdapter.setTagFilter(tag);
                            noteAdapter.setItems(list);
                        }
                        RecyclerUtils.refreshList(recyclerView);
                        // The empty check uses the adapter's items after filtering and shows a
                        // hint specific to empty tags.
                        updateEmptyState(noteAdapter.getItems(), getResources().getString(R.string.no_files_in_this_tag));
                        updateNoteCount(noteAdapter.getItemCount());
                    }
                }
            });
        }
    }

    /**
     * Rebinds menu button 1 to unpin when isTop is true and to pin otherwise. Either action clears
     * the keyword, re-enables the tools, and passes the list filtered for the current display mode
     * and tag.
     */
    private void updateTopMenu(boolean isTop) {
        if(isTop) {
            actionMenu.setButton(1,getResources().getString(R.string.cancel_top), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.dismiss();
                    noteAdapter.setKeyWord("");
                    titleBar.setToolButtonsEnabled(true);
                    // The count is taken before pin or unpin changes the adapter, so it shows the
                    // size from before the change.
                    updateNoteCount(noteAdapter.getItemCount());
                    if(noteAdapter.getDisplayMode() == 2) {
                        noteAdapter.unpinNote(actionMenu.getSelectedId(), NoteUtils.filterNotesByKind(notes, noteAdapter.getTagFilter(), 2));
                    } else if(noteAdapter.getDisplayMode() == 3) {
                        noteAdapter.unpinNote(actionMenu.getSelectedId(), NoteUtils.filterTextNotes(notes, noteAdapter.getTagFilter()));
                    } else if(noteAdapter.getDisplayMode() == 4) {
                        noteAdapter.unpinNote(actionMenu.getSelectedId(), NoteUtils.filterVoiceNotes(notes, noteAdapter.getTagFilter()));
                    } else if(noteAdapter.getDisplayMode() == 5) {
                        noteAdapter.unpinNote(actionMenu.getSelectedId(), NoteUtils.filterCheckerNotes(notes, noteAdapter.getTagFilter()));
                    }
                    logAction("long click action:cancel top");
                }
            });
        } else {
            actionMenu.setButton(1,getResources().getString(R.string.top), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.dismiss();
                    noteAdapter.setKeyWord("");
                    titleBar.setToolButtonsEnabled(true);
                    updateNoteCount(noteAdapter.getItemCount());
                    if(noteAdapter.getDisplayMode() == 2) {
                        noteAdapter.pinNote(actionMenu.getSelectedId(), NoteUtils.filterNotesByKind(notes, noteAdapter.getTagFilter(), 2));
                    } else if(noteAdapter.getDisplayMode() == 3) {
                        noteAdapter.pinNote(actionMenu.getSelectedId(), NoteUtils.filterTextNotes(notes, noteAdapter.getTagFilter()));
                    } else if(noteAdapter.getDisplayMode() == 4) {
                        noteAdapter.pinNote(actionMenu.getSelectedId(), NoteUtils.filterVoiceNotes(notes, noteAdapter.getTagFilter()));
                    } else if(noteAdapter.getDisplayMode() == 5) {
                        noteAdapter.pinNote(actionMenu.getSelectedId(), NoteUtils.filterCheckerNotes(notes, noteAdapter.getTagFilter()));
                    }
                    logAction("long click action:" + getResources().getString(R.string.top));
                }
            });
        }
    }

    /**
     * Prepares the shared dialog for a single delete. Text and OK handler are set on every call
     * because batch delete reuses the same dialog.
     */
    private void prepareDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new HintPopup(this);
        }

        deleteDialog.setDeleteText(getResources().getString(R.string.delete_note));
        deleteDialog.setLeftButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the note chosen at the last long press. The adapter is given handler, so
                // the result comes back as message 3.
                noteAdapter.deleteNote(handler, actionMenu.getSelectedId(), notes);
                deleteDialog.dismiss();
            }
        });
    }

    private void initRenameDialog() {
        if (renameDialog == null) {
            renameDialog = new RenamePopup(this);
        }
    }

    /**
     * Prepares the shared dialog for deleting every selected note.
     */
    private void prepareDeleteNotesDialog() {
        if (deleteDialog == null) {
            deleteDialog = new HintPopup(this);
        }

        deleteDialog.setDeleteText(getResources().getString(R.string.delete_notes));
        deleteDialog.setLeftButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();

                // The delete task receives the adapter's delete-id set and runs under selectBar's
                // loading state. The activity resumes in message 1, which rebuilds the list and
                // clears the ids.
                selectBar.setProgressVisibility(View.GONE);
                DeleteNotesRunnable deleteTask = new DeleteNotesRunnable(handler, noteAdapter.getDeleteIds(), noteAdapter);
                selectBar.runWithLoading(deleteTask);

                logAction("select mode delete");
            }
        });
    }

    /**
     * Restores the normal layout: the add button is shown, the select-mode bar is hidden, and list
     * padding matches the counter height. It is also used to leave select mode, and each call
     * replaces the click listeners.
     */
    private void initBottomBar() {
        bottomBar = (CommonBottomView) findViewById(R.id.bottom_bar);
        findViewById(R.id.add_note_area).setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);

        PackageVariantHelper.setNewNoteBackground(this, (ImageView)findViewById(R.id.add_new_note));

        findViewById(R.id.add_new_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps depend on the package name. The first variant opens a chooser with no
                // transition and marks the next resume to skip the fingerprint check; the other
                // variants open their single editor.
                if (getPackageName().equals("ej.easyjoy.easynote")) {
                    Intent intent = new Intent(EasyNoteActivity.this, AddNoteActivity.class);
                    startActivity(intent);
                    overridePendingTransition(-1, -1);
                    skipFingerPrintOnResume = true;
                }
                else if (getPackageName().equals("ej.easyjoy.easynote.text")) {
                    Intent intent = new Intent(EasyNoteActivity.this, NoteTextActivity.class);
                    startActivityForResult(intent, 10003);
                }
                else if (getPackageName().equals("ej.easyjoy.easyrecord")) {
                    Intent intent = new Intent(EasyNoteActivity.this, NoteVoiceActivity.class);
                    startActivityForResult(intent, 10004);
                }
                else if(getPackageName().equals("ej.easyjoy.easychecker")) {
                    Intent intent = new Intent(EasyNoteActivity.this, CheckListActivity.class);
                    startActivityForResult(intent, 10009);
                }
            }
        });

        findViewById(R.id.add_new_note).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press skips the chooser: the first variant goes straight to the text
                // editor, and the others open the same screens as a tap.
                if (getPackageName().equals("ej.easyjoy.easynote")) {
                    Intent intent = new Intent(EasyNoteActivity.this, NoteTextActivity.class);
                    startActivityForResult(intent, 10003);
                }
                else if(getPackageName().equals("ej.easyjoy.easynote.text")) {
                    Intent intent = new Intent(EasyNoteActivity.this, NoteTextActivity.class);
                    startActivityForResult(intent, 10003);
                }
                else if(getPackageName().equals("ej.easyjoy.easyrecord")) {
                    Intent intent = new Intent(EasyNoteActivity.this, NoteVoiceActivity.class);
                    startActivityForResult(intent, 10004);
                }
                else if(getPackageName().equals("ej.easyjoy.easychecker")) {
                    Intent intent = new Intent(EasyNoteActivity.this, CheckListActivity.class);
                    startActivityForResult(intent, 10009);
                }
                logAction("new note long click");
                return true;
            }
        });

        // Bottom padding keeps the last row clear of the counter. enterSelectMode swaps it for the
        // bottom bar's height.
        recyclerView.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.number_height));
    }

    /**
     * Swaps the add button for the bottom bar's cancel and delete buttons. Cancel undoes select
     * mode the same way the back button does.
     */
    private void enterSelectMode() {
        findViewById(R.id.add_note_area).setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setLeftRightMode(true);
        bottomBar.setRightBtnIcon(R.mipmap.delete);
        bottomBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareDeleteNotesDialog();
                deleteDialog.show(R.style.dialog_anim_center);
            }
        });
        bottomBar.setLeftBtnIcon(R.mipmap.cancel_delete);
        bottomBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initBottomBar();
                noteAdapter.setSelectMode(false);
                noteAdapter.notifyDataSetChanged();
                noteAdapter.clearDeleteIds();
                titleBar.setTitleButtonsEnabled(true);
                updateNoteCount(noteAdapter.getItemCount());
                logAction("select mode cancel");
            }
        });
        // Padding grows to the bottom bar's height so the last row is not hidden behind the bar.
        recyclerView.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.bottom_height));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad timer runs only while the screen is resumed. onPause cancels it.
        startAdTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        searchView.hideCursor();
        cancelAdTimer();
    }

    /**
     * Back closes the first open popup in the order checked. If none is open it leaves select
     * mode, and only then does it go to the exit check.
     */
    @Override
    public void onBackPressed() {
        Log.i("--------", "onBackPressed");
        if(actionMenu != null && actionMenu.isShowing()) {
            actionMenu.dismiss();
        }
        else if(sortMenu != null && sortMenu.isShowing()) {
            sortMenu.dismiss();
        }
        else if(deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        else if(recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
        else if(renameDialog != null && renameDialog.isShowing()) {
            renameDialog.dismiss();
        }
        else if(tagPopup != null && tagPopup.isShowing()) {
            tagPopup.dismiss();
        }
        else if(sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        else if(recordPopup != null && recordPopup.isShowing()) {
            recordPopup.dismiss();
        }
        else if(noteAdapter != null && noteAdapter.isSelectMode()) {
            noteAdapter.setSelectMode(false);
            noteAdapter.notifyDataSetChanged();
            noteAdapter.clearDeleteIds();
            titleBar.setTitleButtonsEnabled(true);
            updateNoteCount(noteAdapter.getItemCount());
            initBottomBar();
        }
        else {
            // Exiting needs two presses, handled by exitOnSecondBack.
            exitOnSecondBack();
        }
    }

    /**
     * Time of the last back press that showed the exit tip, in milliseconds.
     */
    long lastBackTime = 0;
    private void updateNoteCount(int count) {
        setNumberText(String.valueOf(count));
    }

    public void exitOnSecondBack() {
        // Example: a press at t=0 shows the tip. Another at t=1000 is within 1500 ms, so the exit
        // path runs. One at t=2000 shows the tip again and restarts the window.
        if(System.currentTimeMillis() - lastBackTime > 1500) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.back_exit_tips), Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
            cancelAdTimer();
        }
        else if((exitAdmobAd != null && exitAdmobAd.isLoaded()) || (exitFbAd != null
                && exitFbAd.isAdLoaded())) {
            // When an exit ad is shown, its close or dismiss listener calls exitApp, so the app
            // exits after the ad.
            if(NoteUtils.shouldShowRandomAd()) {
                showEitherInterstitial(exitAdmobAd, exitFbAd);
            } else {
                exitApp();
            }
        }
        else {
            exitApp();
        }
    }

    /**
     * While recording is in progress the task only moves to the back, so the recorder is not
     * stopped. Otherwise the application's exitApp is called.
     */
    private void exitApp() {
        if(AudioRecorder.getInstance().isRecording()) {
            moveTaskToBack(false);
        } else {
            ((NoteApplication) getApplication()).exitApp();
        }
    }

    /**
     * Picks 0 or 1 at random to choose the ad library. If the chosen ad has not loaded, it calls
     * itself to draw again, and it stops once a loaded ad is shown; the outer check has confirmed
     * that one of the two is loaded.
     */
    private void showEitherInterstitial(InterstitialAd admobAd, com.facebook.ads.InterstitialAd fbAd) {
        if(admobAd.isLoaded() || fbAd.isAdLoaded()) {
            int choseNum = new Random().nextInt(2);
            Log.i("choseAdToShow", "choseAdToShow:" + choseNum);
            if(choseNum == 0) {
                if(admobAd.isLoaded()) {
                    admobAd.show();
                } else {
                    showEitherInterstitial(admobAd, fbAd);
                }
            } else if(choseNum == 1) {
                if(fbAd.isAdLoaded()) {
                    fbAd.show();
                } else {
                    showEitherInterstitial(admobAd, fbAd);
                }
            }
        }
    }

    /**
     * A new exit interstitial is created on each call. Dismissing it finishes the exit that back
     * started.
     */
    private void loadFbExitAd() {
        exitFbAd = new com.facebook.ads.InterstitialAd(this, PackageVariantHelper.getFacebookExitAppId(this));
        exitFbAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {
                exitApp();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("FacebookExitAppAd", "adError:" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("FacebookExitAppAd", "onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        exitFbAd.loadAd();
        Log.i("FacebookExitAppAd", "start load facebook exit app ad");
    }

    /**
     * After an edit interstitial is dismissed, a new one is loaded so another is ready for the
     * next save. Showing it marks the next resume to skip the fingerprint check.
     */
    private void loadFbEditAd() {
        editFbAd = new com.facebook.ads.InterstitialAd(this, PackageVariantHelper.getFacebookAdEditNoteId(this));
        editFbAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                skipFingerPrintOnResume = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFbEditAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("FacebookEditNoteAd", "adError:" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("FacebookEditNoteAd", "onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        editFbAd.loadAd();
        Log.i("FacebookEditNoteAd", "start load facebook edit note ad");
    }

    /**
     * The AdMob exit ad behaves like the Facebook one: closing it calls exitApp, and load failures
     * are only logged.
     */
    private void loadAdmobExitAd() {
        exitAdmobAd = new InterstitialAd(this);
        exitAdmobAd.setAdUnitId(PackageVariantHelper.getAdmobExitAdId(this));
        exitAdmobAd.loadAd(new AdRequest.Builder().build());
        exitAdmobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                exitApp();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.error("Google ad", "onAdFailedToLoad:" + errorCode);
            }
        });
        Log.i("ExitAppGoogleAd", "start load admob exit app ad");
    }

    /**
     * Reloads itself when closed and marks the next resume to skip the fingerprint check when
     * opened.
     */
    private void loadAdmobEditAd() {
        editAdmobAd = new InterstitialAd(this);
        editAdmobAd.setAdUnitId(PackageVariantHelper.getFacebookAdEditNoteId(this));
        editAdmobAd.loadAd(new AdRequest.Builder().build());
        editAdmobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobEditAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.error("Google ad", "onAdFailedToLoad:" + errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                skipFingerPrintOnResume = true;
            }
        });
        Log.i("EditGoogleAd", "start load admob edit note ad");
    }

    /**
     * Loads the list ad. On load, the ad row goes in at index 8 of both notes and the adapter,
     * once per activity.
     */
    private void loadFbNativeAd() {
        Log.i("initFacebookNativeAd", "start load facebook listAd");
        nativeFbAd = new NativeAd(this,
                PackageVariantHelper.getFacebookAdListId(this));
        nativeFbAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.i("initFacebookNativeAd", "onError:" + error.getErrorMessage());
                logAction("facebook native error:" + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(!nativeAdShown) {
                    nativeAdShown = true;
                    // The ad goes in only when more than 8 notes exist, matching the index-8 rule
                    // in reinsertNativeAd.
                    if(notes.size() > 8) {
                        // The ad row uses id -1 and checkListCount 1. The close handler in
                        // initNoteList matches rows by checkListCount.
                        adItem = new NoteItemModel();
                        adItem.setId(Integer.valueOf(-1));
                        adItem.setCheckListCount(1);
                        adItem.setNativeAd(nativeFbAd);
                        notes.add(8, adItem);
                        noteAdapter.insertItem(adItem, 8);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        nativeFbAd.loadAd();
    }

    /**
     * Makes the counter view visible and shows the given text; updateNoteCount passes it a plain
     * number.
     */
    public void setNumberText(String num) {
        findViewById(R.id.number_text).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.number_text)).setText(num);
    }
}
