/*
 * Runs GPU work on its own HandlerThread. The constructor starts the thread and posts INIT, which
 * creates an EGL context current on a 2x2 offscreen surface. Each blur call posts a BLUR message
 * carrying a BlurTask. The handler uploads both bitmaps as textures, renders them through
 * MultiplyBlendFilter into a texture obtained from RenderContext, reads that back into a Bitmap
 * and hands it to the callback on the render thread. One Looper takes messages in the order they
 * were sent, so INIT is handled before any BLUR, and RELEASE frees the GL objects and then quits
 * the looper.
 */
package app.mask;

import android.graphics.Bitmap;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.util.Consumer;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.EglCore;
import sticker.render.MultiplyBlendFilter;

public class BlurRenderer {
    /**
     * Guards renderHandler, so a blur racing with release either reaches the queue before RELEASE
     * or is dropped.
     */
    private final Object lock = new Object();
    private RenderHandler renderHandler;

    public BlurRenderer() {
        HandlerThread thread = new HandlerThread("BlurRenderer");
        thread.start();
        renderHandler = new RenderHandler(thread.getLooper());
        init();
    }

    private void init() {
        Message msg = renderHandler.obtainMessage(Command.INIT);
        renderHandler.sendMessage(msg);
    }

    /**
     * May be called from any thread, but the callback runs later on the render thread, not the
     * caller's. After release the task is dropped without notice and the callback never runs.
     */
    public void blur(Bitmap source, Bitmap earViewBitmap, float rGAP, Consumer<Bitmap> callback) {
        BlurTask blurTask = new BlurTask();
        blurTask.source = source;
        blurTask.target = earViewBitmap;
        blurTask.radius = rGAP;
        blurTask.callback = callback;
        blurTask.command = Command.BLUR;
        synchronized (lock) {
            if (renderHandler == null) return;
            Message msg = renderHandler.obtainMessage(Command.BLUR, blurTask);
            renderHandler.sendMessage(msg);
        }
    }

    /**
     * Clearing renderHandler under the lock makes later blur calls return early, while BLUR
     * messages already queued are still handled before RELEASE.
     */
    public void release() {
        synchronized (lock) {
            if (renderHandler == null) return;
            renderHandler.sendEmptyMessage(Command.RELEASE);
            renderHandler = null;
        }
    }

    private static class BlurTask {
        public int command;

        public Bitmap source;
        public Bitmap target;
        public float radius;

        public Consumer<Bitmap> callback;
    }

    private static class RenderHandler extends Handler {
        private EglCore egl;
        private EGLSurface eglSurface;
        private RenderContext frameBuffer;
        private MultiplyBlendFilter blurFilter;

        public RenderHandler(Looper looper) {
            super(looper);
        }

        private void setupEgl() {
            if (egl == null) {
                egl = new EglCore();
                // The 2x2 surface only gives the context something to be current on; results are
                // rendered into textures bound through frameBuffer.
                eglSurface = egl.createOffscreenSurface(2, 2);
                egl.makeCurrent(eglSurface);
                frameBuffer = new RenderContext();
            }
        }

        private void initialize() {
            setupEgl();
        }

        private void applyBlur(BlurTask data) {
            // Built lazily on the render thread, after INIT has made the EGL context current.
            if (blurFilter == null) {
                blurFilter = new MultiplyBlendFilter();
            }
            Texture source = new Texture(data.source);
            Texture mask = new Texture(data.target);
            float radius = data.radius;
            Consumer<Bitmap> callback = data.callback;

            // The output texture takes the source's size; the target bitmap only supplies the
            // second input texture.
            Texture compact = frameBuffer.obtainCompact(source.getWidth(), source.getHeight());
            frameBuffer.bindTarget(compact);
            blurFilter.render(source.getId(), mask.getId(), radius, 0f, 1f);
            frameBuffer.unbind();
            Bitmap result = compact.readPixels(false);
            // All three textures are released before the callback runs, so no GL texture from one
            // task outlives it.
            source.release();
            mask.release();
            compact.release();
            callback.accept(result);
        }

        private void dispatch(BlurTask data) {
            switch (data.command) {
                case Command.BLUR:
                    applyBlur(data);
                    break;
            }
        }

        private void releaseResources() {
            if (frameBuffer != null) {
                frameBuffer.release();
                frameBuffer = null;
            }
            if (blurFilter != null) {
                blurFilter.release();
                blurFilter = null;
            }
            if (egl != null) {
                egl.makeNothingCurrent();
                if (eglSurface != null) {
                    egl.releaseSurface(eglSurface);
                    eglSurface = null;
                }
                egl.release();
                egl = null;
            }
            // Quitting the looper ends the HandlerThread; messages still queued behind RELEASE are
            // discarded.
            getLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Command.INIT:
                    initialize();
                    break;
                case Command.RELEASE:
                    releaseResources();
                    break;
                case Command.BLUR:
                    dispatch((BlurTask) msg.obj);
                    break;
            }
        }
    }

    /**
     * Message 'what' codes; BLUR is also stored in BlurTask.command and checked again by dispatch.
     */
    private static class Command {
        public static final int INIT = 3;
        public static final int RELEASE = 2;
        public static final int BLUR = 1;
    }
}
