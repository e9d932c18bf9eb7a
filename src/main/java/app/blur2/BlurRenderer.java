/*
 * Runs Gaussian blurs of bitmaps on a dedicated HandlerThread that owns its own EGL context and
 * offscreen surface. The public blur methods only wrap the bitmap, radius and callback in a
 * request message. BlurHandler creates the GL state lazily on the first request, uploads the
 * bitmap as a texture, runs GaussianBlurFilter and reads the result back into a new bitmap. All GL
 * calls happen on that one thread, so the context stays current there between requests. release
 * queues a message that tears GL down and quits the looper, and it runs after any blur requests
 * queued before it.
 */
package app.blur2;

import android.graphics.Bitmap;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.gl6.EglCore;
import app.gl6.GlUtil;
import app.gpuimage.filter.GaussianBlurFilter;

/**
 * 单独开一个 GLThread 进行模糊处理
 */
public class BlurRenderer {

    private HandlerThread thread;
    private BlurHandler handler;

    /**
     * getLooper waits until the thread it belongs to, started on the previous line, has prepared
     * its looper.
     */
    public BlurRenderer() {
        thread = new HandlerThread("BlurRenderer");
        thread.start();
        handler = new BlurHandler(thread.getLooper());
    }

    /**
     * 在 BlurRenderer 线程中处理，回调也在该线程中执行
     */
    public void blur(Bitmap bitmap, int radius, BlurCallback callback) {
        // After release the handler is null, so later requests are dropped and their callbacks are
        // never invoked.
        if (handler != null) {
            BlurRequest request = new BlurRequest();
            request.bitmap = bitmap;
            request.radius = radius;
            request.callback = callback;
            Message message = handler.obtainMessage();
            message.what = BlurHandler.MSG_BLUR;
            message.obj = request;
            handler.sendMessage(message);
        }
    }

    public void blur(Bitmap bitmap, BlurCallback callback) {
        // Radius 100 is passed to GaussianBlurFilter.setProgress, which maps it to its largest
        // blur size.
        blur(bitmap, 100, callback);
    }

    public void release() {
        if (handler != null) {
            handler.sendEmptyMessage(BlurHandler.MSG_RELEASE);
            // Nulling the field stops new requests, while messages already queued still run before
            // MSG_RELEASE because the queue is handled in order.
            handler = null;
        }
    }

    private static class BlurHandler extends Handler {
        private static final int MSG_BLUR = 1;
        private static final int MSG_RELEASE = 2;

        private GaussianBlurFilter gaussianFilter;
        private EglCore eglCore;
        private EGLSurface surface;
        /**
         * -1 means nothing has been uploaded yet. Each request deletes the previous request's
         * texture before loading its own, so at most one input texture is kept between requests.
         */
        private int textureId = -1;

        public BlurHandler(Looper looper) {
            super(looper);
        }

        private void initGl() {
            if (eglCore == null) {
                eglCore = new EglCore();
                // The 2x2 surface only lets the context be made current; rendering goes into the
                // filter's framebuffers.
                surface = eglCore.createOffscreenSurface(2, 2);
                eglCore.makeCurrent(surface);
                gaussianFilter = new GaussianBlurFilter();
                gaussianFilter.init();
            }
        }

        private void handleBlur(BlurRequest request) {
            // A null or empty bitmap skips GL entirely and is handed back unchanged, so the
            // callback may receive null.
            if (request.bitmap != null && request.bitmap.getWidth() > 0 && request.bitmap.getHeight() > 0) {
                if (textureId != -1) {
                    GlUtil.deleteTexture(textureId);
                }
                initGl();
                textureId = GlUtil.loadTexture(request.bitmap);
                gaussianFilter.onOutputSizeChanged(request.bitmap.getWidth(), request.bitmap.getHeight());
                gaussianFilter.setProgress(request.radius);
                // The returned id is the filter's own framebuffer texture, so it is read back here
                // rather than deleted.
                int blurTextureId = gaussianFilter.drawFrame(textureId, GlUtil.VERTEX_BUFFER_FULL, GlUtil.TEX_BUFFER_FULL);
                Bitmap blurredBitmap = GlUtil.readTextureBitmap(blurTextureId,
                        0,
                        0,
                        request.bitmap.getWidth(),
                        request.bitmap.getHeight());

                if (request.callback != null) {
                    request.callback.onBlurred(blurredBitmap);
                }
            } else {
                if (request.callback != null) {
                    request.callback.onBlurred(request.bitmap);
                }
            }
        }

        private void releaseGl() {
            // Deletes the last uploaded texture while the context is still current, before the
            // context is released.
            GlUtil.deleteTexture(textureId);
            if (eglCore != null) {
                eglCore.makeNothingCurrent();
                if (surface != null) {
                    eglCore.releaseSurface(surface);
                    surface = null;
                }
                eglCore.release();
                eglCore = null;
            }
            // Quitting the looper ends the HandlerThread, and messages posted after this are not
            // handled.
            getLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BLUR:
                    handleBlur((BlurRequest) msg.obj);
                    break;
                case MSG_RELEASE:
                    releaseGl();
                    break;
            }
        }
    }

    public interface BlurCallback {
        void onBlurred(Bitmap blurredBitmap);
    }

    private static class BlurRequest {
        public Bitmap bitmap;
        public BlurCallback callback;
        public int radius;
    }
}
