/*
 * Delivers note-changed, note-deleted and import-finished events to registered listeners on the
 * main thread. The notify methods append an event to pendingEvents under queueLock and wake a
 * single background thread. That thread drains the queue in order and posts each event's code and
 * payload as a Message to a main-looper Handler, which calls every listener with them. Listener
 * registration is guarded by a separate listenerLock, so queuing and delivery do not hold the same
 * lock.
 */
package ej.easyfone.easynote.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 笔记修改回调类
 */
public final class NoteNotifier {

    /**
     * Created lazily by getInstance, which is synchronized, so only one instance and one worker
     * thread exist.
     */
    private static NoteNotifier instance;

    private static final int NOTE_CHANGED = 0;
    private static final int NOTE_IMPORT_OVER = 1;
    private static final int NOTE_DELETE = 2;

    /**
     * FIFO queue shared between callers and the worker thread; it is only touched while queueLock
     * is held.
     */
    private List<IndexedValue> pendingEvents = new ArrayList<>();
    private final Object queueLock = new Object();
    private final Object listenerLock = new Object();
    /**
     * Copy-on-write, so the delivery loop iterates over a snapshot that a removal during a
     * callback does not disturb.
     */
    private CopyOnWriteArrayList<NoteListener> listeners = new CopyOnWriteArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // message codes: 1 = changed, 2 = import over, 3 = delete
            switch (msg.arg1) {
                case 1:
                    notifyListeners(msg.obj, msg.arg1);
                    break;
                case 2:
                    notifyListeners(msg.obj,msg.arg1);
                    break;
                case 3:
                    notifyListeners(msg.obj,msg.arg1);
                    break;
            }
        }
    };

    /**
     * 监听器通知线程
     */
    private NoteNotifier() {

        // Started once, from the constructor; it never exits and loops between draining the queue
        // and waiting.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    synchronized (queueLock) {
                        // Drains every queued event before sleeping, so events added while the
                        // thread was busy are still delivered.
                        while (pendingEvents.size() > 0) {

                            // Takes the oldest entry from the head, which keeps delivery in call
                            // order.
                            IndexedValue ev = pendingEvents.get(0);
                            pendingEvents.remove(ev);

                            // All three kinds are forwarded the same way. Listeners see the code
                            // field (1, 2 or 3), not the kind (0, 1 or 2).
                            switch (ev.kind) {
                                case NOTE_CHANGED:
                                    postToHandler(ev.payload, ev.code);
                                    break;
                                case NOTE_IMPORT_OVER:
                                    postToHandler(ev.payload, ev.code);
                                    break;
                                case NOTE_DELETE:
                                    postToHandler(ev.payload, ev.code);
                                    break;
                            }

                        }

                        try {
                            // wait releases queueLock so the notify methods can enqueue; their
                            // notify call wakes this thread, which takes the lock back and drains
                            // again.
                            queueLock.wait(); // wait indefinitely for next notification
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        }.start();
    }

    public static synchronized NoteNotifier getInstance() {
        if (instance == null) {
            instance = new NoteNotifier();
        }
        return instance;
    }

    /**
     * Runs on the main thread through the Handler; holding listenerLock keeps registration changes
     * from interleaving with a delivery.
     */
    private void notifyListeners(Object payload, int code) {
        synchronized (listenerLock) {
            for (NoteListener l : listeners) {
                l.onNoteEvent(payload, code);
            }
        }
    }

    private void postToHandler(Object payload, int code) {
        // Message.obtain reuses a pooled message instead of allocating a new one.
        Message m = Message.obtain();
        m.obj = payload;
        m.arg1 = code;
        handler.sendMessage(m);
    }

    /**
     * Queues a change with code 1; the notify call wakes the worker if it is waiting.
     */
    public void notifyNoteChanged(Integer noteId) {
        synchronized (queueLock) {
            pendingEvents.add(new IndexedValue(NOTE_CHANGED, 1, noteId));
            queueLock.notify();
            logEvent(NOTE_CHANGED);
        }
    }

    /**
     * Queues a deletion with code 3.
     */
    public void notifyNoteDeleted(Integer noteId) {
        synchronized (queueLock) {
            pendingEvents.add(new IndexedValue(NOTE_DELETE, 3, noteId));
            queueLock.notify();
            logEvent(NOTE_DELETE);
        }
    }

    /**
     * Queues import completion with code 2 and a null payload.
     */
    public void notifyImportOver() {
        synchronized (queueLock) {
            pendingEvents.add(new IndexedValue(NOTE_IMPORT_OVER, 2, null));
            queueLock.notify();
            logEvent(NOTE_IMPORT_OVER);
        }
    }

    public void addListener(NoteListener l) {
        synchronized (listenerLock) {
            // Duplicates are ignored, so a listener is called once per event however often it
            // registers.
            if (!listeners.contains(l)) listeners.add(l);
        }
    }

    public void removeListener(NoteListener l) {
        synchronized (listenerLock) {
            if (listeners.contains(l)) listeners.remove(l);
        }
    }

    public void clearListeners() {
        synchronized (listenerLock) {
            listeners.clear();
        }
    }

    /**
     * Logs the event kind by name; unknown kinds fall back to a default label.
     */
    private void logEvent(int event) {
        String eventName = "";
        switch (event) {
            case NOTE_CHANGED:
                eventName = "NOTE CHANGED";
                break;
            case NOTE_IMPORT_OVER:
                eventName = "NOTE IMPORT OVER";
                break;
            case NOTE_DELETE:
                eventName = "NOTE DELETE";
                break;
            default:
                eventName = "未知操作";
                break;
        }
        Log.i("Holiday", "新建任务： " + eventName);
    }

}
