/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports state, progress,
 * preparation and completion to registered listeners. play(path) discards the previous player and
 * prepares a new one for the path, but it does not start playback. togglePlayPause then starts or
 * pauses the player and switches a Timer that pushes position and duration to listeners while
 * playing. The MediaPlayer callbacks registered in play land on this object, which stops the timer
 * and forwards them. currentPath is shared by the notifiers; it is null after release and empty
 * after a completion.
 */
package ej.easyfone.easynote.service;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Replaced on every play() call and set to null by release(), so readers check for null before
     * use.
     */
    private MediaPlayer player; // MediaPlayer实例
    private Timer progressTimer; // 计时器
    private  String currentPath = "";
    private final Object lock = new Object();

    public interface PlayerListener {
        public void onStateChanged(String path, boolean isPlaying);

        public void onProgress(String path, int position, int duration);

        public void onCompletion();

        void onPrepared(MediaPlayer player);
    }

    /**
     * Guarded by lock for adding, removing and notifying. The contains checks keep one entry per
     * listener, so registering the same listener twice still gives one callback per event.
     */
    private CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<PlayerListener>();

    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    public void addListener(PlayerListener l) {
        synchronized (lock) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(PlayerListener l) {
        synchronized (lock) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    private void notifyPrepared() {
        synchronized (lock) {
            for (PlayerListener l : listeners) {
                l.onPrepared(player);
            }
        }
    }

    private void notifyStateChanged(boolean isPlaying) {
        synchronized (lock) {
            for (PlayerListener l : listeners){
                l.onStateChanged(currentPath, isPlaying);
            }
        }
    }

    private void notifyProgress(int position, int duration){
        synchronized (lock) {
            for (PlayerListener l : listeners){
                l.onProgress(currentPath,position,duration);
            }
        }
    }

    private void notifyCompletion(){
        synchronized (lock) {
            for (PlayerListener l : listeners){
                l.onCompletion();
            }
        }
    }

    private AudioPlayer(){
        Log.i("MediaService","MediaService create");
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    private static class InstanceHolder {
        /**
         * Built when getInstance first touches this holder class, so class initialization
         * guarantees exactly one instance.
         */
        private static  AudioPlayer instance = new AudioPlayer();
    }

    public static AudioPlayer getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns false for a null path, or when setting the data source or preparing throws
     * IOException. In that case currentPath already holds the new path and the unprepared player
     * stays in place. Playback is not started here, yet listeners hear isPlaying=true once prepare
     * returns; togglePlayPause does the actual start.
     */
    public synchronized boolean play(String path) {
        if (path!=null) {
            // Stops the progress timer and frees the old player before a new one is built for this
            // path.
            release();
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            currentPath = path;
            try {
                player.setDataSource(currentPath);
                player.setOnErrorListener(this);
                player.setOnPreparedListener(this);
                player.prepare();
                notifyStateChanged(true);
                return true;
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the new playing state. If playing, it pauses and stops progress updates; otherwise
     * it starts playback and resumes them. With no player it creates a bare one without a data
     * source and returns false, so play() has to run first.
     */
    public boolean togglePlayPause() {
        // 切换播放或暂停
        boolean isPlaying ;
        if(player == null){
            Log.e("MediaService","player is null:error"+player);
            player = new MediaPlayer();
            Log.e("MediaService","player is null:error"+player);
            isPlaying = false;
        } else if (player.isPlaying()) {
            player.pause();
            stopProgressTimer();
            notifyStateChanged(false);
            isPlaying = false;
        } else {
            player.start();
            startProgressTimer();
            notifyStateChanged(true);
            isPlaying = true;
        }
        return isPlaying;
    }

    public void seekTo(int progress) {
        // 设置进度条
        if (player != null && currentPath != null) {
            player.seekTo(progress);
        }
    }

    /**
     * Ticks first after 100 ms and then every 150 ms on the Timer's own thread, reading position
     * and duration through the synchronized getters. The old timer is stopped first so at most one
     * progress task runs.
     */
    private void startProgressTimer() {
        // 设置计时器来显示进度
        stopProgressTimer();
        progressTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                notifyProgress(getCurrentPosition(), getDuration());
            }
        };
        progressTimer.schedule(task, 100, 150);
    }

    private void stopProgressTimer() {
        // 停止计时器
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
            Log.i("MediaService","stopTime");
        }
    }

    public synchronized int getDuration(){
        return player == null ? 0 : player.getDuration();
    }

    public synchronized int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * A second call finds player null and only stops the timer. After release, isPlaying,
     * getDuration and getCurrentPosition report false, 0 and 0 until the next play().
     */
    public synchronized void release() {
        Log.i("MediaService","onRelease");
        stopProgressTimer();
        if (player != null) {
            Log.i("MediaService","player onRelease start");
            player.stop();
            player.reset();
            player.release();
            player = null;
            currentPath = null;
            Log.i("MediaService","player onRelease end");
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        notifyPrepared();
    }

    /**
     * Resets the finished player to idle but keeps the instance. It also clears currentPath to an
     * empty string, so the state notification that follows carries an empty path.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("MediaService","onCompletion");
        player.reset();
        stopProgressTimer();
        currentPath = "";
        notifyCompletion();
        notifyStateChanged(false);

    }

    /**
     * Returning false tells MediaPlayer the error was not handled, which under the platform
     * contract makes it call onCompletion next, where the timer stops and completion is reported.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("MediaService","onError");
        notifyStateChanged(false);
        return false;
    }
}
