package gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.gl6.EglCore;
import app.gl6.EglWindow;

/**
 * One GL thread: owns the EGL context (current on a 1x1 pbuffer until a window surface is
 * attached), runs posted tasks and draws frames into the window surface through the callback.
 */
public class GlThread {

    public interface Callback {
        /** The window surface was released. */
        void onClosed();

        /** Draw one frame into the current window surface. */
        void onDrawFrame(SurfaceTexture surfaceTexture);

        /** The EGL context is ready on the thread. */
        void onStarted();

        /** The frame was swapped to the window. */
        void onFrameRendered();

        /** A window surface was attached. */
        void onOpened();

        /** After each frame, to copy it into a recorder's surface. */
        void onRecordFrame();
    }

    private GlConfig config = new GlConfig();
    private Callback callback;
    private HandlerThread thread;
    private Handler handler;
    private EglCore eglCore;
    private EGLSurface pbuffer;
    private EglWindow window;
    /**
     * Written by quit() on any thread and read on the GL thread, hence volatile.
     */
    private volatile boolean quitting;

    public void setConfig(GlConfig config) {
        this.config = config;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        thread = new HandlerThread("GlThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        // A context is current per thread, so EGL setup runs on the GL thread itself.
        handler.post(() -> {
            eglCore = new EglCore(null, config.eglFlags);
            // A 1x1 pbuffer keeps the context current for tasks run before any window is attached.
            pbuffer = eglCore.createOffscreenSurface(1, 1);
            eglCore.makeCurrent(pbuffer);
            if (callback != null) callback.onStarted();
        });
    }

    public EglCore getEglCore() {
        return eglCore;
    }

    public boolean checkThread(Thread t) {
        return thread != null && thread == t;
    }

    public void post(Runnable r) {
        // Local copy because release() sets handler to null on the GL thread.
        Handler h = handler;
        if (h != null) h.post(r);
    }

    public void postDelayed(Runnable r, long delay) {
        Handler h = handler;
        if (h != null) h.postDelayed(r, delay);
    }

    public void cancelPending() {
        Handler h = handler;
        if (h != null) h.removeCallbacksAndMessages(null);
    }

    public void flush() {
        GLES20.glFlush();
    }

    public void attachSurface(Surface surface) {
        post(() -> {
            // Releases any old window first; FIFO order puts this after start()'s setup.
            releaseWindow();
            window = new EglWindow(eglCore, surface, false);
            window.makeCurrent();
            if (callback != null) callback.onOpened();
        });
    }

    public void releaseSurface() {
        post(() -> {
            if (window == null) return;
            releaseWindow();
            if (callback != null) callback.onClosed();
        });
    }

    public void requestRender(SurfaceTexture surfaceTexture) {
        if (quitting) return;
        post(() -> drawFrame(surfaceTexture));
    }

    public void renderFrame(SurfaceTexture surfaceTexture) {
        requestRender(surfaceTexture);
    }

    private void drawFrame(SurfaceTexture surfaceTexture) {
        // Frames queued before quit or after the window went are dropped.
        if (window == null || quitting || callback == null) return;
        window.makeCurrent();
        callback.onDrawFrame(surfaceTexture);
        window.swapBuffers();
        callback.onFrameRendered();
        callback.onRecordFrame();
    }

    private void releaseWindow() {
        if (window != null) {
            window.release();
            window = null;
        }
        // Falls back to the pbuffer so later tasks still have a current context.
        if (pbuffer != null) eglCore.makeCurrent(pbuffer);
    }

    /**
     * Stops drawing frames; tasks still run until release(). With waitUntilDone, a caller on
     * another thread waits for the task the GL thread is running.
     */
    public void quit(boolean waitUntilDone) {
        quitting = true;
        Handler h = handler;
        // No wait on the GL thread itself: the posted task could not run while this call blocks
        // it.
        if (!waitUntilDone || h == null || checkThread(Thread.currentThread())) return;
        final Object lock = new Object();
        final boolean[] done = {false};
        // At the front so it runs right after the current task, ahead of queued frames.
        h.postAtFrontOfQueue(() -> {
            synchronized (lock) {
                done[0] = true;
                lock.notifyAll();
            }
        });
        synchronized (lock) {
            // Timed waits recheck the thread so a dead one cannot hang the caller.
            while (!done[0] && thread.isAlive()) {
                try {
                    lock.wait(100L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Runs on the GL thread: frees the EGL objects and ends the thread. */
    public void release() {
        releaseWindow();
        if (eglCore != null) {
            if (pbuffer != null) {
                eglCore.makeNothingCurrent();
                eglCore.releaseSurface(pbuffer);
                pbuffer = null;
            }
            eglCore.release();
            eglCore = null;
        }
        // Later post calls are dropped; quitSafely ends the looper after messages already due.
        handler = null;
        if (thread != null) thread.quitSafely();
    }
}
