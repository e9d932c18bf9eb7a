/*
 * Runs all EGL work on one dedicated HandlerThread: the public request and setter methods only
 * queue messages, and handleMessage dispatches them to private methods on that thread. The
 * expected order is requestInit, which creates the EGL core and a placeholder window and then
 * calls onInitialized. Next comes setSurface, which rebuilds the window on the given Surface and
 * calls onSurfaceCreated, then repeated render requests in which the listener draws and the
 * buffers are swapped. Last come requestRelease and requestReleaseEgl. The released flag and the
 * handler field gate the cross-thread entry points; once releaseEgl quits the thread and nulls the
 * handler, later requests are silently dropped.
 */
package app.gl2;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import app.gl6.EglCore;
import app.gl6.EglWindow;

public class GlRenderHandler implements Handler.Callback {
    private final static int MSG_INIT_EGL = 0;
    private final static int MSG_RELEASE_EGL = 1;
    private final static int MSG_DESTROY_EGL = 2;
    private final static int MSG_CREATE_SURFACE = 3;
    private final static int MSG_RENDER = 4;

    private HandlerThread renderThread;
    private Handler handler;
    private EglCore eglCore;
    private EGLSurface eglSurface;
    private EglWindow eglWindow;
    /**
     * The first non-null texture passed to renderFrame is remembered here and reused whenever a
     * later render request carries null.
     */
    private SurfaceTexture sharedTexture;
    private SurfaceTexture inputTexture;
    private Surface surface;
    /**
     * Volatile because renderIfReady reads it on other threads while the render thread writes it.
     * It starts true, so nothing renders before initEgl succeeds, and only releaseEgl sets it back
     * to true.
     */
    private volatile boolean released = true;
    private RenderListener listener;

    /**
     * The thread starts at once and lives until a destroy message is processed, so each instance
     * needs a matching requestReleaseEgl.
     */
    public GlRenderHandler() {
        renderThread = new HandlerThread("GLHandlerThread");
        renderThread.start();
        handler = new Handler(renderThread.getLooper(), this);
    }

    /**
     * On any failure it logs and returns early, which leaves released true and skips
     * onInitialized, so renderIfReady keeps dropping frames. An existing core and window are kept,
     * so a repeated init request reuses them.
     */
    private void initEgl() {
        if (eglCore == null) {
            try {
                eglCore = new EglCore(null, 1);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (eglWindow == null) {
            try {
                // The SurfaceTexture gives the window a target before any real Surface is
                // supplied; createEglSurface later frees it through releaseEglSurface.
                inputTexture = new SurfaceTexture(0);
                eglWindow = new EglWindow(eglCore, inputTexture);
                eglWindow.makeCurrent();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        released = false;
        if (listener != null) {
            listener.onInitialized();
        }
    }

    private void createEglSurface() {
        // Drops the previous window and the placeholder texture first, so only the new window is
        // bound to the context.
        releaseEglSurface(false);
        try {
            eglWindow = new EglWindow(eglCore, surface, false);
            eglWindow.makeCurrent();
            // The 1x1 offscreen surface gives releaseEglSurface something to make current once the
            // window is gone.
            eglSurface = eglCore.createOffscreenSurface(1, 1);
        } catch (Exception e) {
            e.printStackTrace();
            releaseEglSurface(false);
            return;
        }
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    private void releaseEglSurface(boolean reset) {
        if (eglWindow != null) {
            eglWindow.release();
            eglWindow = null;
        }
        if(inputTexture != null){
            inputTexture.release();
            inputTexture = null;
        }
        // After the window is released, switching to the offscreen surface keeps the context
        // current on a live surface.
        if (eglSurface != null) {
            eglCore.makeCurrent(eglSurface);
        }
        // Only the release message passes true; createEglSurface and releaseEgl call this without
        // notifying the listener.
        if (reset && listener != null) {
            listener.onReleased();
        }
    }

    private void releaseEgl() {
        released = true;
        releaseEglSurface(false);
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (renderThread != null) {
            renderThread.quit();
            renderThread = null;
        }
        // From here on, every public request method returns without queuing anything.
        handler = null;
        if (listener != null) {
            listener.onDestroyed();
        }
    }

    /**
     * Runs on the render thread only; renderIfReady queues a message when called from another
     * thread.
     */
    private void renderFrame(SurfaceTexture surfaceTexture) {
        if (eglWindow == null) {
            return;
        }
        if (sharedTexture == null) {
            sharedTexture = surfaceTexture;
        }
        if (surfaceTexture == null) {
            surfaceTexture = sharedTexture;
        }
        // Nothing is swapped without a listener, because only the listener draws the frame in
        // onTextureReady.
        if (listener != null) {
            listener.onTextureReady(surfaceTexture);
            eglWindow.swapBuffers();
        }
    }

    /**
     * Drops every queued message and posted runnable, including pending init, surface and release
     * requests, not just renders.
     */
    public void clearPending() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void requestInit() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_INIT_EGL);
        handler.sendMessage(message);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_CREATE_SURFACE);
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT_EGL:
                initEgl();
                break;
            case MSG_RELEASE_EGL:
                releaseEglSurface(true);
                break;
            case MSG_DESTROY_EGL:
                releaseEgl();
                break;
            case MSG_CREATE_SURFACE:
                createEglSurface();
                break;
            case MSG_RENDER:
                renderFrame((SurfaceTexture) msg.obj);
                break;
        }
        // Returning false lets the Handler continue to its own handleMessage, which does nothing
        // for a plain Handler.
        return false;
    }

    public void requestRelease() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_RELEASE_EGL);
        handler.sendMessage(message);
    }

    public void requestRender(SurfaceTexture surfaceTexture) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_RENDER, surfaceTexture);
        handler.sendMessage(message);
    }

    /**
     * Unlike requestRender, this checks released, so it drops frames before a successful init and
     * after destroy. After requestRelease alone it still queues, and renderFrame then returns
     * because eglWindow is null.
     */
    public void renderIfReady(SurfaceTexture surfaceTexture) {
        if (released) {
            return;
        }
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            renderFrame(surfaceTexture);
        } else {
            handler.obtainMessage(MSG_RENDER, surfaceTexture).sendToTarget();
        }
    }

    /**
     * Runnables posted after destroy are discarded without running.
     */
    public void runOnThread(Runnable runnable) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.post(runnable);
    }

    /**
     * Both fields are replaced on the render thread, so values read on another thread can be stale
     * or null.
     */
    public EglCore getEglCore() {
        return eglCore;
    }

    public EglWindow getEglWindow() {
        return eglWindow;
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void requestReleaseEgl() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_DESTROY_EGL);
        handler.sendMessage(message);
    }

    /**
     * handler stays non-null until releaseEgl runs, so this queues a destroy even when initEgl
     * never ran or failed.
     */
    public void releaseIfInitialized() {
        if (handler == null) {
            return;
        }
        requestReleaseEgl();
    }

    /**
     * All callbacks run on the render thread. onTextureReady is called just before the buffer
     * swap, so it must draw the frame.
     */
    public interface RenderListener {
        void onInitialized();

        void onSurfaceCreated();

        void onTextureReady(SurfaceTexture surfaceTexture);

        void onReleased();

        void onDestroyed();
    }
}
