/*
 * Shows a single voice note screen that either records a new note or plays back a saved one.
 * onCreate looks for a note id in the intent; if one loads, its file is played and the detail view
 * is shown, otherwise a default title is set and the shared recorder is either rejoined or
 * started. The activity listens to the singleton AudioRecorder and AudioPlayer, and their
 * callbacks drive the button icons, the voice line and the progress bar; player progress reaches
 * the views through playHandler on the main looper. When a recording stops, the recorder saves it
 * as a note and the screen switches to the same detail view used for playback, where the title and
 * tag can be edited and saved and the file shared.
 */
package ej.easyfone.easynote.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.data.NoteNotifier;
import ej.easyfone.easynote.model.DrawerItem;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.model.TagModel;
import ej.easyfone.easynote.phone.PhoneStateMonitor;
import ej.easyfone.easynote.popup.HintPopup;
import ej.easyfone.easynote.popup.ShareSelectListener;
import ej.easyfone.easynote.popup.SharePopup;
import ej.easyfone.easynote.popup.TagSelectPopup;
import ej.easyfone.easynote.service.AudioPlayer;
import ej.easyfone.easynote.service.AudioRecorder;
import ej.easyfone.easynote.util.AppLog;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.CommonBottomView;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.TagSelectView;
import ej.easyfone.easynote.view.TextTitleEditText;
import ej.easyfone.easynote.voiceline.VoiceRandomLine;
import ej.easyjoy.easyrecord.R;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Implements RecorderListener, so onStarted, onTimeChanged, onPaused, onStopped, onError and
 * onAmplitude below are called by the shared recorder once initViews registers this activity.
 */
public class NoteVoiceActivity extends BaseCheckFingerPrintActivity  implements SeekBar.OnSeekBarChangeListener, AudioRecorder.RecorderListener{

    private LinearLayout backgroundRoot;
    private VoiceRandomLine voiceLine;
    private Bitmap backgroundBitmap;
    private CommonTitleBar titleBar;
    private ImageView recordTitleIcon;
    private LinearLayout pauseStopLayout;
    private ImageView continuePauseButton;
    private ImageView playPauseButton;
    private TextView playTimeText;
    private TextTitleEditText titleEdit;
    private SeekBar progressBar;
    private TagSelectView tagSelectView;
    private TagSelectPopup tagPopup;

    private int screenWidth;

    /**
     * Path of the file being recorded or played; null until a recording starts or a note is
     * loaded, and the play button does nothing while it is null.
     */
    private String recordPath = null;
    /**
     * Null while a new recording is in progress; set when a note is loaded from the intent or when
     * onStopped saves the recording, and most save paths skip their work while it is null.
     */
    private NoteItemModel note;
    /**
     * Both are process-wide singletons, so a recording started by an earlier instance of this
     * screen can still be running; onCreate checks for that before starting a new one.
     */
    private AudioRecorder recorder = AudioRecorder.getInstance();
    private AudioPlayer audioPlayer = AudioPlayer.getInstance();
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true when the edit button is pressed or a recording is saved; it gates saveRunnable
     * and the change notification sent on exit.
     */
    private boolean editing = false;
    private SharePopup sharePopup;

    private CommonBottomView bottomBar;
    private HintPopup messageDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ((NoteApplication) getApplication()).addActivity(this);
        super.onCreate(savedInstanceState);
        screenWidth = NoteUtils.getScreenWidth(this);
        setContentView(R.layout.activity_note_voice);
        phoneMonitor = new PhoneStateMonitor(this);
        phoneMonitor.startListening(this.phoneListener);
        voiceLine = (VoiceRandomLine) findViewById(R.id.voicLine);
        initViews();
        // Re-enables the soft keyboard on focus, which initPlayerAndTitleEdit turned off during
        // initViews.
        setShowSoftInputOnFocus(true);
        // No note was loaded, so this is a new recording: give it a default title built from the
        // current date and time.
        if (!loadNoteFromIntent()) {
            titleEdit.setCursorVisible(false);
            titleEdit.setText("Record " + DateUtil.getTitleDate(0) + " " + DateUtil.getTime(0));
            titleEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the title shows the cursor at the end of the text; for a
                    // 20-character title the selection is set to 20.
                    titleEdit.requestFocus();
                    titleEdit.setCursorVisible(true);
                    int len = titleEdit.getText().toString().length();
                    titleEdit.setSelection(len);
                }
            });

            // The shared recorder is still running, so reuse its output path and bring the
            // controls up to date: pause/stop shown, an icon matching the paused state, and the
            // elapsed time.
            if (recorder.isRecording()) {
                AppLog.debug("RecordActivity", "onRecordStart:" + recordPath);
                if (recorder.getOutputPath() != null) { // already started.
                    recordPath = recorder.getOutputPath();
                    pauseStopLayout.setVisibility(View.VISIBLE);
                    recordTitleIcon.setVisibility(View.INVISIBLE);
                    if (recorder.isPaused()) {
                        continuePauseButton.setImageResource(R.mipmap.record_play);
                    } else {
                        continuePauseButton.setImageResource(R.mipmap.record_pause);
                    }
                    voiceLine.setVisibility(View.VISIBLE);
                    if(!recorder.isPaused()){
                    }
                    playTimeText.setText(NoteUtils.formatDuration(recorder.getElapsedMillis()));
                }
            } else if (AudioRecorder.getRecordPermissionState(this) == 3){ // not started.
                recordPath = "easynote" + DateUtil.getTimestamp();
                recordPath = NoteFileUtils.voiceNoteDir + recordPath + ".amr";
                recorder.startRecording(recordPath);
                Log.i("NoteVoiceActivity","准备录音到路径："+recordPath);
            }
        }

    }


    /**
     * Checks the permission only when nothing is recording. State 1 shows a dialog linking to
     * settings and returns false; state 2 shows a toast but still returns true; every other state
     * returns true. The dialog is built once and reused.
     */
    private boolean ensureRecordPermission() {
        if (!recorder.isRecording()) {
            int state =  AudioRecorder.getRecordPermissionState(this);
            AppLog.debug("NoteVoiceActivity", "onResume check Record:"+ state);
            if (state == 1) {
                if (messageDialog == null) {
                    messageDialog = new HintPopup(this);
                    messageDialog.setDeleteText(getResources().getString(R.string.no_record_permission));
                    messageDialog.setRightButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NoteUtils.openPermissionSettings(NoteVoiceActivity.this);
                            messageDialog.dismiss();
                        }
                    });
                    messageDialog.setLeftButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                }
                messageDialog.show(R.style.dialog_anim_center);
                return false;
            } else if(state == 2){
                Toast.makeText(this, getResources().getString(R.string.record_is_in_use), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    //加载录音的数据
    private boolean loadNoteFromIntent(){
        if(null != getIntent() && getIntent().getBooleanExtra("is_form_notify", false)){
            // Opened from a notification, so the fingerprint check is skipped on the next resume.
            skipFingerPrintOnResume = true;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only an Integer stored under "play_note_by_id" loads a note; any other value, or no
            // extras at all, leaves the screen in recording mode and returns false.
            Serializable serializable = bundle.getSerializable("play_note_by_id");
            if (serializable != null) {
                Integer id;
                if (serializable instanceof Integer) {
                    id = (Integer) serializable;
                    note = NoteApplication.getInstance().getNoteStore().queryNoteById(id);
                    Log.i("NoteVoiceActivity","该ID包含的信息："+note);
                    // Any exception while reading the note or starting playback finishes the
                    // screen with result code 10003.
                    try {
                        recordPath = note.getFileName();
                        NoteUtils.showNoteTitle(titleBar, note.getDate(), note.getTime());
                        showNoteDetail();
                        audioPlayer.play(recordPath);
                        // The stored audio time is replaced with a value formatted from the
                        // player's duration after play() has been called on the file.
                        note.setAudioTime(NoteUtils.formatDuration(audioPlayer.getDuration()));
                        selectTag(note, tagSelectView, tagPopup);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishWithResultLeft(null, 10003);
                    }
                }
            } else {
                Log.i("NoteVoiceActivity","no data");
            }
        }
        return false;
    }

    private void initViews(){
        // Registered first, so the callbacks from a recording that onCreate starts right
        // afterwards reach this activity.
        recorder.addListener(this);
        backgroundRoot = (LinearLayout) findViewById(R.id.background_root);
        backgroundBitmap = NoteUtils.loadBitmap(NoteApplication.getInstance().getNoteStore().getBackgroundPath());
        if(backgroundBitmap != null){
            // Cropping waits for layout so the root view has a size; this listener runs on every
            // global layout pass, not only once.
            backgroundRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setCroppedBackground(backgroundRoot, backgroundBitmap);
                }
            });
        }
        initTitleBar();
        initPauseStopViews();
        recordTitleIcon = (ImageView) findViewById(R.id.voice_record_title);
        recordTitleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing notification permission only produces a warning toast; recording still
                // starts.
                if(ensureRecordPermission()){
                    if(!NoteUtils.isPostNotificationAllowed(NoteApplication.getContext())){
                        Toast.makeText(NoteApplication.getContext(), NoteApplication.getContext().getResources().getString(R.string.no_notify_permission), Toast.LENGTH_SHORT).show();
                    }
                    recordPath = "easynote" + DateUtil.getTimestamp();
                    recordPath = NoteFileUtils.voiceNoteDir + recordPath + ".amr";
                    recorder.startRecording(recordPath);
                    Log.i("NoteVoiceActivity","准备录音到路径："+recordPath);
                }
            }
        });
        initPlayerAndTitleEdit();
        tagSelectView = (TagSelectView) findViewById(R.id.tag_select);
        tagSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Places the popup below the tag view, 30 px from the right edge and 15 px under
                // it. For screenWidth 1080, popupWidth 400, a view at y 200 with height 60, it
                // opens at x 650, y 275.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int anchorHeight = v.getHeight();
                int anchorY = location[1];
                int anchorBottom = anchorY + anchorHeight;
                int popupWidth = tagPopup.getPopupWidth();
                tagPopup.showAtPosition(screenWidth - popupWidth - 30, anchorBottom + 15, R.style.dialog_anim_right_top);
            }
        });
        // The popup is created after the click listener is attached, which is safe because no
        // click can arrive before initViews returns.
        tagPopup = new TagSelectPopup(this);
        tagPopup.setTagView(tagSelectView);
        tagPopup.setTags(loadTags());
        tagPopup.setTagClickListener(new TagSelectPopup.TagClickListener() {
            @Override
            public void onTagClick(TagModel tagModel) {
                if (tagModel != null) {
                    Log.i("TagPopup","tag:"+tagModel.toString());
                    tagPopup.dismiss();
                    tagSelectView.setTagModel(tagModel);
                    // With an existing note, a picked tag is written to the store right away
                    // rather than waiting for a title save.
                    if (note != null) {
                        if (tagSelectView.getTagModel() != null) {
                            note.setTag(tagSelectView.getTagModel().getTagText());
                        }
                        NoteApplication.getInstance().getNoteStore().updateNoteById(note.toContentValues(), note.getId());
                    }
                }
            }
        });
    }

    /**
     * Called from showNoteDetail each time the detail view is shown, so both button listeners are
     * replaced on every call.
     */
    private void initBottomBar(){
        bottomBar = (CommonBottomView) findViewById(R.id.bottom_bar);
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setLeftRightMode(true);
        bottomBar.setRightBtnIcon(R.mipmap.share_icon);
        bottomBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(titleEdit);
                // The share popup is built lazily on first use with only its first line of
                // targets, and it is reused afterwards.
                if(sharePopup == null){
                    sharePopup = new SharePopup(NoteVoiceActivity.this);
                    sharePopup.hideLineThree();
                    sharePopup.hideLineTwo();
                    sharePopup.fillLineOneAlt(new ShareSelectListener() {
                        @Override
                        public void onShareSelected(DrawerItem drawerItem) {
                            if(note != null) {
                                File file = new File(note.getFileName());
                                shareVoiceFile(NoteVoiceActivity.this, file, drawerItem);
                            }
                        }
                    });
                }
                sharePopup.showAtBottom(R.style.share_popup_anim);
            }
        });
        bottomBar.setLeftBtnIcon(R.mipmap.edit_icon_voice);
        bottomBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode places the cursor at the end, sets editing so typing triggers saves,
                // opens the keyboard after 100 ms, and turns the left button into a save button.
                titleEdit.setCursorVisible(true);
                int len = titleEdit.getText().toString().length();
                titleEdit.setSelection(len);
                titleEdit.requestFocus();
                editing = true;
                showKeyboardDelayed(100);
                setShowSoftInputOnFocus(true);
                setSaveMode();

            }
        });
    }

    /**
     * The left button now saves the title, modify time and current tag; a title that is blank or
     * only whitespace is ignored, as is any click made while note is null.
     */
    private void setSaveMode(){
        bottomBar.setLeftBtnIcon(R.mipmap.save_icon);
        bottomBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = titleEdit.getText().toString();
                if (!title.trim().isEmpty() && note != null) {
                    note.setTitle(title);
                    note.setModifyTime(DateUtil.getModifyTime(0));
                    if (tagSelectView.getTagModel() != null) {
                        note.setTag(tagSelectView.getTagModel().getTagText());
                    }
                    NoteApplication.getInstance().getNoteStore().updateNoteById(note.toContentValues(), note.getId());
                    Toast.makeText(NoteApplication.getContext(), getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showKeyboardDelayed(int delay) {
        // Posted on the main-looper handler with a delay in milliseconds, so focus and the
        // keyboard request run after the current click has been handled.
        playHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) titleEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(titleEdit, 0);
            }
        }, delay);

    }

    private void initTitleBar() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回首页的时候
                if(editing && note != null) {
                    NoteNotifier.getInstance().notifyNoteChanged(note.getId());
                }
                finishWithResultLeft(null, 10004);
            }
        });
        // Shows the current date and time; loadNoteFromIntent replaces this with the note's own
        // date when a note is opened.
        NoteUtils.showNoteTitle(titleBar, DateUtil.getDate(0), DateUtil.getTime(0));
    }

    private void initPauseStopViews() {
        pauseStopLayout = (LinearLayout) findViewById(R.id.pause_stop_layout);
        // Hidden until onStarted reports that the recorder has an output path.
        pauseStopLayout.setVisibility(View.GONE);
        continuePauseButton = (ImageView) findViewById(R.id.contuine_pause);
        continuePauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recorder flips its own paused state and reports back through onPaused, which
                // updates the icon.
                recorder.togglePause();
            }
        });
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping leads to onStopped, which saves the note and switches to the detail
                // view.
                recorder.stopRecording(true);
            }
        });
    }


    private void initPlayerAndTitleEdit(){
        playTimeText = (TextView) findViewById(R.id.play_time_show);
        titleEdit = (TextTitleEditText) findViewById(R.id.edit_record_title);
        // The title field starts without the soft keyboard; onCreate turns it back on afterwards.
        setShowSoftInputOnFocus(false);
        progressBar = (SeekBar) findViewById(R.id.play_progressBar);
        progressBar.setProgress(0);
        // This activity is the seek listener; onProgressChanged reacts only to drags made by the
        // user.
        progressBar.setOnSeekBarChangeListener(this);
        playPauseButton = (ImageView) findViewById(R.id.record_play_pause);
        if(note != null) {
            playTimeText.setText(note.getAudioTime());
        }
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recordPath != null) {
                    audioPlayer.togglePlayPause();
                } else {
                    Log.i("NoteVoiceActivity","play error");
                }

            }
        });
        audioPlayer.addListener(playerListener);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                Log.i("NoteVoiceActivity","count:"+count);
                // Debounces saving: each change cancels the pending save and reschedules it 300 ms
                // later, so five quick keystrokes lead to one save 300 ms after the last.
                playHandler.removeCallbacks(saveRunnable);
                playHandler.postDelayed(saveRunnable, 300);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Auto-saves the same fields as the save button, without a toast, and only after edit mode has
     * been entered.
     */
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            if(editing){
                String title = titleEdit.getText().toString();
                if (!title.trim().isEmpty() && note != null) {
                    note.setTitle(title);
                    note.setModifyTime(DateUtil.getModifyTime(0));
                    if (tagSelectView.getTagModel() != null) {
                        note.setTag(tagSelectView.getTagModel().getTagText());
                    }
                    NoteApplication.getInstance().getNoteStore().updateNoteById(note.toContentValues(), note.getId());
                    Log.i("NoteVoiceActivity","noteId:"+note.getId());
                }
            }
        }
    };

    private  PhoneStateMonitor phoneMonitor;
    /**
     * An incoming call pauses playback if audio is playing; recording is not touched, and nothing
     * resumes when the line goes idle.
     */
    private PhoneStateMonitor.PhoneStateCallback phoneListener = new PhoneStateMonitor.PhoneStateCallback() {
        @Override
        public void onRinging() {
            Log.e("PhoneListener","--------onCallRinging--------------");

            if(AudioPlayer.getInstance().isPlaying()){
                AudioPlayer.getInstance().togglePlayPause();
            }

        }

        @Override
        public void onIdle() {
        }

    };

    /**
     * Forces the window's soft input to stay hidden, then calls setShowSoftInputOnFocus on the
     * title field through reflection; a failure is only printed.
     */
    private void setShowSoftInputOnFocus(boolean isEnable) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(titleEdit, isEnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler playHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 shows remaining time as duration minus position, e.g. 60000 − 15000 =
            // 45000 ms; the bar moves only while position is below duration.
            if(msg.what == 1){
                playTimeText.setText(NoteUtils.formatDuration(msg.arg2 - msg.arg1));
                if(msg.arg1 < msg.arg2) progressBar.setProgress(msg.arg1);
            } else if(msg.what == 2){
                //播放结束
                audioPlayer.play(recordPath);
                progressBar.setProgress(0);
                if(note != null) {
                    playTimeText.setText(NoteUtils.formatDuration(audioPlayer.getDuration()));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        ((NoteApplication) getApplication()).removeActivity(this);
        super.onDestroy();
        //监听电话状态完毕
        phoneMonitor.stopListening();
        phoneListener = null;
        phoneMonitor = null;
        audioPlayer.release();
        audioPlayer.removeListener(playerListener);
        recorder.removeListener(this);
        if(backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the title bar exit button: notify if editing, then finish with result
        // code 10004.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(editing && note != null) {
                NoteNotifier.getInstance().notifyNoteChanged(note.getId());
            }
            finishWithResultLeft(null, 10004);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStarted() {
        AppLog.debug("RecordActivity", "onRecordStart:" + recordPath);
        // The controls switch only once the recorder reports an output path.
        if (recorder.getOutputPath() != null) { // already started.
            pauseStopLayout.setVisibility(View.VISIBLE);
            recordTitleIcon.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onTimeChanged(String time) {
        playTimeText.setText(time);
    }

    @Override
    public void onPaused() {
        AppLog.debug("RecordActivity", "onRecordPause:" + recordPath);
        // Called for both pause and resume; the recorder's current state selects the icon and
        // whether the voice line freezes or resumes.
        if (recorder.isPaused()) {
            continuePauseButton.setImageResource(R.mipmap.record_play);
            voiceLine.freeze();
        } else {
            continuePauseButton.setImageResource(R.mipmap.record_pause);
            voiceLine.resume();
        }
    }

    @Override
    public void onStopped() {
        AppLog.debug("RecordActivity", "onRecordStop:" + recordPath);
        // Only a recording this activity started, or rejoined in onCreate, is saved; the recorder
        // builds the note from the current title and selected tag, and editing is set so leaving
        // the screen broadcasts the change.
        if (recordPath.equals(recorder.getOutputPath())) {
            note = recorder.saveVoiceNote(NoteApplication.getInstance().getNoteStore(), tagSelectView, titleEdit.getText().toString());
            editing = true;
            showNoteDetail();
        }
    }

    @Override
    public void onError() {
        AppLog.debug("RecordActivity", "onRecordError:" + recordPath);
    }

    @Override
    public void onAmplitude(final int amplitude) {
        // Posted through uiHandler so the voice line is always updated on the main looper.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                voiceLine.setVolume(amplitude);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from playHandler pass fromUser false and are ignored
        // here, so updating the bar never seeks the player.
        if(fromUser){
            audioPlayer.seekTo(progress);
            playTimeText.setText(NoteUtils.formatDuration(audioPlayer.getDuration()-audioPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private AudioPlayer.PlayerListener playerListener = new AudioPlayer.PlayerListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            if(player != null){
                try{
                    int duration = player.getDuration();
                    // The bar's maximum is the duration in milliseconds, so onProgress positions
                    // can be used directly as progress values.
                    progressBar.setMax(duration);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            playPauseButton.setImageResource(R.mipmap.paly_record_play);

        }

        @Override
        public void onProgress(String path, int position, int duration) {
            // Position and duration travel in arg1 and arg2 so playHandler can update the views on
            // the main looper.
            Message message = new Message();
            message.what = 1;
            message.arg1 = position;
            message.arg2 = duration;
            playHandler.sendMessage(message);
        }

        @Override
        public void onStateChanged(String path, boolean isPlaying) {
            if(isPlaying){
                playPauseButton.setImageResource(R.mipmap.paly_record_pause);
            } else {
                playPauseButton.setImageResource(R.mipmap.paly_record_play);
            }

        }

        @Override
        public void onCompletion() {
            Message message = new Message();
            message.what = 2;
            playHandler.sendMessage(message);
        }
    };

    /**
     * Switches the layout from recording to playback and starts playing recordPath; note must be
     * non-null because its audio time and title are read directly.
     */
    private void showNoteDetail(){
        pauseStopLayout.setVisibility(View.GONE);
        recordTitleIcon.setVisibility(View.INVISIBLE);
        voiceLine.setVisibility(View.INVISIBLE);
        TextView totalTime = (TextView) findViewById(R.id.total_time);
        totalTime.setText(note.getAudioTime());
        totalTime.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        titleEdit.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        titleEdit.setText(note.getTitle());
        titleEdit.setCursorVisible(false);
        setShowSoftInputOnFocus(false);
        initBottomBar();
        if(note != null){
            playTimeText.setText(note.getAudioTime());
        }
        audioPlayer.play(recordPath);
    }

    private void shareVoiceFile(Context context, File file, DrawerItem item){
        if (!file.exists()) {
            Toast.makeText(context, context.getResources().getString(R.string.no_files_voice), Toast.LENGTH_SHORT).show();
        } else {
            // Sends the file to the exact app picked in the share popup: the drawer item's label
            // is the package and its detail the class. The type is audio/amr, the file is passed
            // as a file URI, and the choice is logged by the item's key.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setComponent(new ComponentName(item.getLabel(), item.getDetail()));
            shareIntent.setType("audio/amr");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
            logAction("share to:"+item.getKey());
        }
        
    }
}
