/*
 * Records microphone audio as AMR-NB in segments and joins them into one output file, reporting
 * start, pause, elapsed time, amplitude, stop and error to listeners. Each start or resume opens a
 * fresh MediaRecorder that writes a new timestamped segment, and a pause stops and frees it.
 * Stopping with save concatenates all segments into outputPath and then deletes them. A
 * main-thread Handler advances a one-second elapsed counter while recording runs, and a Timer
 * samples amplitude every 320 ms. The expected order is startRecording, any number of togglePause
 * calls, stopRecording, then saveVoiceNote to insert the result into NoteStore; a static probe
 * reports microphone access as 1, 2 or 3.
 */
package ej.easyfone.easynote.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.model.NoteItemModel;
import ej.easyfone.easynote.util.DateUtil;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.TagSelectView;
import ej.easyjoy.easyrecord.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioRecorder {
    public interface RecorderListener {
        public void onStarted();
        public void onPaused();
        public void onTimeChanged(String timeString);
        public void onStopped();
        public void onError();
        public void onAmplitude(int amplitude);
    }

    private MediaRecorder recorder;
    private Timer amplitudeTimer;
    /**
     * recording stays true for the whole session, including pauses; paused is true only between
     * segments, while no recorder exists.
     */
    private boolean recording = false;
    private final Object lock = new Object();

    private String outputPath = null;
    /**
     * Every segment file of the current session, in recording order. It is null before the first
     * start and after a stop, which merges or deletes the files.
     */
    private List<String> segmentPaths;
    private boolean paused = false;

    private CopyOnWriteArrayList<RecorderListener> listeners = new CopyOnWriteArrayList<RecorderListener>();

    /**
     * Elapsed time in milliseconds, counted in whole seconds by timerHandler; startRecording sets
     * it to 0, so the first tick yields 1000.
     */
    private int elapsedMillis = 1000;
    /**
     * Each message adds 1000 ms, publishes the formatted text and posts the next message a second
     * later, so ticking continues until removeCallbacksAndMessages cancels it. Example: three
     * ticks after a start give 3000. A pause removes the pending message and a resume posts a new
     * one without resetting the counter, so paused time is not counted.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            elapsedMillis+=1000;
            final String text = NoteUtils.formatDuration(elapsedMillis);
            Log.i("","--------------->"+elapsedMillis);
            notifyTimeChanged(text);
            timerHandler.sendEmptyMessageDelayed(0,1000);
        }
    };
    /**
     * On API 23 and newer this probes by actually opening a 44.1 kHz stereo 16-bit AudioRecord on
     * the microphone. A start that throws IllegalStateException gives 1; a start that does not
     * reach the recording state, or any other exception, gives 2; a full start and stop gives 3.
     * Older versions only check the RECORD_AUDIO grant.
     */
    public static int getRecordPermissionState(Context context) {
        int permission = 1;//权限获取失败
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            try {
                int minBuffer = AudioRecord.getMinBufferSize(
                        44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBuffer);

                try{
                    record.startRecording();
                }catch (IllegalStateException e) {
                    e.printStackTrace();
                    record.release();
                    return permission;
                }

                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    permission = 2;//表示不确定
                    record.release();
                    return permission;
                }
                record.stop();
                record.release();
                permission = 3;//表示有权限
            } catch (Exception e) {
                e.printStackTrace();
                permission = 2;//表示不确定
            }

        } else {
            int permissionCheck = PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permission = 1;//表示无权限
            } else {
                permission = 3;//表示有权限
            }
        }
        return permission;
    }
    private static AudioRecorder instance;

    private AudioRecorder() {
        Log.i("RecordService","RecordService create");
    }

    /**
     * Lazily creates the single instance; synchronized so two simultaneous first callers cannot
     * build two.
     */
    public synchronized static AudioRecorder getInstance(){
        if (instance==null){
            instance = new AudioRecorder();
        }
        return instance;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * A cancelled Timer rejects new tasks, so a fresh one is made for each session; this must run
     * before startAmplitudeTimer.
     */
    private void resetTimer() {
        if (amplitudeTimer!=null){
            amplitudeTimer.cancel();
            amplitudeTimer = null;
        }
        amplitudeTimer = new Timer();
    }

    private void startAmplitudeTimer() {

        TimerTask amplitudeTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 定时器内部执行的内容
                // A local copy: pause and stop null the field from the main thread.
                MediaRecorder current = recorder;
                // Skips sampling while paused or stopped, so no amplitudes are reported between
                // segments.
                if (current!=null&&recording&&!paused){
                    try {
                        int amplitude = current.getMaxAmplitude();
                        notifyAmplitude(amplitude);
                    } catch (RuntimeException e) {
                        // stopped or released by a pause or stop since the check
                    }
                }
            }
        };
        if(amplitudeTimer!=null){
            // The first sample is taken at once, then every 320 ms on the Timer thread, so
            // listeners receive onAmplitude off the main thread.
            amplitudeTimer.schedule(amplitudeTimerTask,0,320); //开始录音马上开启定时器
        }
    }

    /**
     * Cancels the timer but keeps the reference; resetTimer replaces it on the next start.
     */
    private void stopAmplitudeTimer() {
        //停止录音时停止定时器
        if (amplitudeTimer!=null){
            amplitudeTimer.cancel();
        }
    }

    public int getElapsedMillis() {
        return elapsedMillis;
    }
    // 开始录音，并设置输出路径
    public boolean startRecording(String path) {
        // Returns true once the first segment is recording, and any previous recorder is stopped
        // first. outputPath only names where the merged file will go; audio goes to a timestamped
        // .amr segment in voiceNoteDir. On any exception it stops sampling, frees the recorder,
        // clears recording, shows the record_error toast and returns false; segmentPaths may then
        // already list the segment that failed.
        try {
            if(recorder!=null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
            resetTimer();
            startAmplitudeTimer();

            File file = new File(NoteFileUtils.voiceNoteDir );
            if(!file.exists()){
                file.mkdirs();
            }
            recording = true;
            paused = false;
            outputPath = path;

            String segmentPath = NoteFileUtils.voiceNoteDir  + DateUtil.getTimestamp() + ".amr";
            File segment = new File(segmentPath);
            segmentPaths = new ArrayList<String>();
            segmentPaths.add(segmentPath);
            prepareRecorder(segment.getAbsolutePath());

            notifyStarted();
            // Reset after notifyStarted and before the first tick is posted, so the first
            // onTimeChanged reports one second.
            elapsedMillis = 0;
            timerHandler.sendEmptyMessageDelayed(0,1000);
            Log.i("RecordService","start record："+path);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            stopAmplitudeTimer();
            recording = false;
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            Toast.makeText(NoteApplication.getInstance(),NoteApplication.getInstance().getString(R.string.record_error),Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Builds, configures and starts a MediaRecorder for one segment file, calling the setters in
     * the order MediaRecorder requires (source, format, encoder, file) before prepare and start.
     * If any step throws, the half-built recorder is left in the field for the caller to release.
     */
    private void prepareRecorder(String file) throws IOException {
        recorder = new MediaRecorder();
        recorder.setOnErrorListener(errorListener);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file);
        recorder.getMaxAmplitude(); // 预先读取一次振幅，返回值不使用
        recorder.prepare();
        recorder.start();
    }
    // 暂停/恢复录音
    public void togglePause() {
        // Acts only while a session is recording. Pausing stops and frees the current recorder and
        // halts the elapsed ticks, while resuming opens a new segment appended to segmentPaths.
        // Listeners receive onPaused in both directions, so they read isPaused to tell which
        // happened.
        if (isRecording()) {
            if (isPaused()) {
                paused = false;
                // 开始
                try {
                    String segmentPath = NoteFileUtils.voiceNoteDir  + DateUtil.getTimestamp() + ".amr";
                    File segment = new File(segmentPath);
                    // Listed before prepare, so a segment that fails to start stays in the list
                    // and is still merged or deleted at stop.
                    segmentPaths.add(segmentPath);
                    prepareRecorder(segment.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // The new segment did not start: stay paused, with no recorder.
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                    paused = true;
                    return;
                }
                notifyPaused();
                timerHandler.sendEmptyMessageDelayed(0,1000);
            } else {
                // 暂停录音
                paused = true;
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // stop() throws when the segment got no audio yet, e.g. a pause right after a resume.
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
                notifyPaused();
                // Drops the pending tick, so the counter freezes at its last whole second while
                // paused.
                timerHandler.removeCallbacksAndMessages(null);
            }
        }
    }
    // 停止录音
    public void stopRecording(boolean save) {
        // Does nothing unless a session is recording. When stopping while paused the recorder is
        // already null, so only the segment list is handled. save=true merges all segments into
        // outputPath and false deletes them; either way segmentPaths ends up null. elapsedMillis
        // is 0 afterwards, and that is the value saveVoiceNote reads. An exception is logged and
        // skips the steps after it.
        if (isRecording()) {
            recording = false;
            try {
                if (recorder!=null) {
                    try {
                        recorder.stop();
                    } catch (RuntimeException e) {
                        // stop() throws when the segment got no audio yet, e.g. a stop right after a start.
                        e.printStackTrace();
                    }
                    recorder.release();
                }
                stopAmplitudeTimer();
                if(save){
                    mergeSegments(segmentPaths);
                } else {
                    deleteSegments();
                }
                notifyStopped();
                elapsedMillis = 0;
                timerHandler.removeCallbacksAndMessages(null);
                recorder = null;
                Log.i("","stopRecord---");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void addListener(RecorderListener l) {
        synchronized (lock) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }
    public void removeListener(RecorderListener l) {
        synchronized (lock) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }
    private void notifyStarted() {
        synchronized (lock) {
            for (RecorderListener l : listeners) {
                l.onStarted();
            }
        }
    }
    private void notifyPaused() {
        synchronized (lock) {
            for (RecorderListener l : listeners) {
                l.onPaused();
            }
        }
    }
    private void notifyTimeChanged(String timeString) {
        synchronized (lock) {
            for (RecorderListener l : listeners) {
                l.onTimeChanged(timeString);
            }
        }
    }
    private void notifyStopped() {
        synchronized (lock) {
            for (RecorderListener l : listeners) {
                l.onStopped();
            }
        }
    }
    private void notifyError(){
        synchronized (lock) {
            for (RecorderListener l : listeners){
                l.onError();
            }
        }
    }
    private void notifyAmplitude(int a){
        synchronized (lock) {
            for (RecorderListener l : listeners){
                l.onAmplitude(a);
            }
        }
    }
    /**
     * Runs when MediaRecorder reports an error. It ends the session, stops sampling and ticking,
     * sends onError and frees the recorder. Segment files and the paused flag are left as they
     * are, and onStopped is not sent.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            recording = false;
            stopAmplitudeTimer();
            notifyError();
            //正常停止流程，先release
            if (recorder!=null){
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // An errored recorder refuses stop(); release() still frees it.
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
            elapsedMillis = 0;
            timerHandler.removeCallbacksAndMessages(null);
        }
    };
    /**
     * 合并分片的音频文件
     */
    private void mergeSegments(List<String> segmentPaths){
        // Concatenates the segment files in list order into outputPath, replacing its contents,
        // then deletes the segments. Each buffer is sized from available(), so a segment is
        // normally read in one pass; for later segments, 6 bytes are dropped from the start of
        // each read. Example: segments of 1000 and 800 bytes produce 1000 + 794 = 1794 bytes. A
        // segment that fails to open or read is logged, and the loop moves on.
        File outPutFile =  new File(outputPath);
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        if(!outPutFile.exists()){
            try {
                outPutFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            outputStream = new FileOutputStream(outPutFile);

        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < segmentPaths.size(); i++) {
            File file = new File(segmentPaths.get(i));
            try {
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[inputStream.available()];
                int len;

                if(i == 0){
                    while ((len = inputStream.read(buffer)) > 0){
                        outputStream.write(buffer,0,len);
                    }
                }else{
                    // 后续分片跳过前6字节文件头
                    while ((len = inputStream.read(buffer)) > 0){
                        outputStream.write(buffer,6,len-6);
                    }
                }

                outputStream.flush();
                inputStream.close();
            } catch (Exception e){
                e.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }


        }

        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        deleteSegments();
    }

    /**
     * Deletes whichever listed segment files exist, then drops the list so a later merge or delete
     * finds nothing.
     */
    private void deleteSegments(){
        if(segmentPaths!=null){
            try {
                for (int i = 0; i < segmentPaths.size(); i++) {
                    File file = new File(segmentPaths.get(i));
                    if(file.exists()){
                        file.delete();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            segmentPaths.clear();
            segmentPaths = null;
        }
    }

    /**
     * Returns null and stores nothing unless outputPath has been set by a start. Otherwise it
     * builds a type-2 note with the current date and time, the formatted elapsedMillis as its
     * length and outputPath as its file, plus the selected tag if any. It inserts the note into
     * noteStore, keeps the returned row id narrowed to int and shows the already_save toast. A
     * blank title becomes "Record" followed by the title date and time.
     */
    public  synchronized NoteItemModel saveVoiceNote(NoteStore noteStore, TagSelectView tagSelectView,String  title){
        Log.i("NoteVoiceActivity","saveVoiceNote");
        NoteItemModel model = null;
        if (outputPath != null){
            Log.i("NoteVoiceActivity","录音成功并保存文件");
            String date = DateUtil.getDate(0);
            String time = DateUtil.getTime(0);
            if (title.trim().isEmpty()) {
                title = "Record " + DateUtil.getTitleDate(0) + " " + time;
            }
            model = new NoteItemModel();
            model.setId(null);
            model.setTitle(title);
            model.setTime(time);
            model.setDate(date);
            model.setAudioTime(NoteUtils.formatDuration(elapsedMillis));
            model.setType(2);
            model.setModifyTime(DateUtil.getModifyTime(0));
            model.setFileName(outputPath);
            if (tagSelectView.getTagModel() != null) {
                model.setTag(tagSelectView.getTagModel().getTagText());
            }


            long newId = noteStore.insertNote(model.toContentValues());
            model.setId((int) newId);
            Toast.makeText(NoteApplication.getInstance(), NoteApplication.getInstance().getResources().getString(R.string.already_save), Toast.LENGTH_SHORT).show();
            Log.i("NoteVoiceActivity","录音成功并保存文件 end");
        } else {
            Log.e("NoteVoiceActivity","录音并保存文件 error");
        }
        return model;
    }
}
