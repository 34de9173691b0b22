package ej.easyfone.easynote.task;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs background work one task at a time, in order, on a single worker thread. Serial on
 * purpose: NoteStore closes the shared database after each call, so two tasks at once could
 * close it under each other. Tasks report back to the UI themselves (handlers, callbacks).
 */
public class TaskManager {
    private static final String TAG = "TaskManager";

    private static TaskManager instance;

    private final ExecutorService worker;

    private TaskManager() {
        worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Queues the task behind any earlier ones. A task that throws is logged and the worker goes
     * on with the next one.
     */
    public void execute(final Runnable task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    Log.e(TAG, "task failed: " + task.getClass().getName(), e);
                }
            }
        });
    }
}
