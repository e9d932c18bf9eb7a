/*
 * Lazily starts one background HandlerThread and queues runnables on it, so directory work runs
 * off the caller's thread, one task at a time in post order.
 */
package app.storage2;

import android.os.Handler;
import android.os.HandlerThread;

class DirThread {

    private final HandlerThread thread;
    private final Handler handler;

    static void runInBackground(Runnable runnable) {
        getInstance().post(runnable);
    }

    private static volatile DirThread instance;

    public static DirThread getInstance() {
        // Double-checked locking; the volatile instance means a thread that sees it non-null also
        // sees its initialised fields.
        if (instance == null) {
            synchronized (DirThread.class) {
                if (instance == null) {
                    instance = new DirThread();
                }
            }
        }
        return instance;
    }

    private DirThread() {
        thread = new HandlerThread("Dir_Thread");
        // The thread must be started before getLooper, which waits for the looper to exist.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

}
