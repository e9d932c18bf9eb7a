/*
 * Applies HueRotateFilter to bitmaps offscreen on one dedicated GL thread and hands the result to
 * a callback. The constructor starts that thread, which prepares a Looper and creates
 * RenderHandler on it, so every GL call runs on the thread that owns the EGL context. process
 * wraps a bitmap, strength and callback in a RenderRequest and posts it. Any render still queued
 * is dropped, so only the latest request is drawn.
 */
package app.glthread;

import android.graphics.Bitmap;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.gl6.EglCore;
import app.gl6.FrameBuffer;
import app.gl6.GlUtil;
import app.gpuimage.filter.HueRotateFilter;

public class BitmapProcessor implements Runnable {
    private RenderHandler renderHandler;

    public BitmapProcessor() {
        new Thread(this).start();
    }

    /**
     * Requests made before the thread has created renderHandler are silently dropped. The callback
     * runs on the render thread, not on the caller's thread.
     */
    public void process(Bitmap bitmap, float strength, BitmapProcessor.Callback2 callback) {
        if (renderHandler != null) {
            RenderRequest request = new RenderRequest();
            request.bitmap = bitmap;
            request.strength = strength;
            request.callback = callback;
            // Removing queued DO_RENDER messages means a burst of calls renders only the newest
            // bitmap.
            renderHandler.removeMessages(RenderHandler.DO_RENDER);
            Message message = renderHandler.obtainMessage();
            message.what = RenderHandler.DO_RENDER;
            message.obj = request;
            renderHandler.sendMessage(message);
        }
    }

    public void run() {
        try {
            Looper.prepare();
            renderHandler = new RenderHandler();
            Looper.loop();
        } catch (Exception e) {

        }
    }

    public interface Callback2 {
        void onResult(Bitmap bitmap);
    }

    private static class RenderHandler extends Handler {
        private static final int DO_RENDER = 1;
        private static final int DESTROY = 2;
        private EglCore eglCore;
        private EGLSurface eglSurface;
        private int textureId = -1;
        private HueRotateFilter filter;
        private FrameBuffer renderer;

        /**
         * Lazily creates the EGL context once, with a 2x2 offscreen surface whose job is to make
         * it current. The filter is initialized after makeCurrent because its GL setup needs a
         * current context.
         */
        private void setupEgl() {
            if (eglCore == null) {
                eglCore = new EglCore();
                eglSurface = eglCore.createOffscreenSurface(2, 2);
                eglCore.makeCurrent(eglSurface);
                filter = new HueRotateFilter();
                filter.init();
                renderer = new FrameBuffer();
            }
        }

        private void handleRender(RenderRequest request) {
            Bitmap bitmap = request.bitmap;
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // A textureId of -1 means no texture is loaded. The previous upload is deleted
                // before the next one.
                if (textureId != -1) {
                    GlUtil.deleteTexture(textureId);
                }
                setupEgl();
                textureId = GlUtil.loadTexture(bitmap);
                // Draws into a framebuffer sized to the bitmap, with a matching viewport. The
                // framebuffer's texture is then read back into a bitmap of the same size.
                renderer.bind(bitmap.getWidth(), bitmap.getHeight());
                GLES20.glViewport(0, 0, bitmap.getWidth(), bitmap.getHeight());
                float strength = request.strength;
                filter.setStrength(strength);

                filter.drawFrame(textureId, GlUtil.VERTEX_BUFFER_FULL, GlUtil.TEX_BUFFER_FULL);
                renderer.unbind();
                bitmap = GlUtil.readTextureBitmap(renderer.getTextureId(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                BitmapProcessor.Callback2 callback = request.callback;
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            } else {
                // A null or zero-sized bitmap skips GL and is passed back unchanged.
                BitmapProcessor.Callback2 callback = request.callback;
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        }

        private void releaseEgl() {
            GlUtil.deleteTexture(textureId);
            if (eglCore != null) {
                eglCore.makeNothingCurrent();
                if (eglSurface != null) {
                    eglCore.releaseSurface(eglSurface);
                    eglSurface = null;
                }
                eglCore.release();
                eglCore = null;
            }
            // Quitting the looper ends Looper.loop in run, so the thread exits after cleanup.
            getLooper().quit();
        }

        public void handleMessage(Message message) {
            switch (message.what) {
                case DO_RENDER:
                    handleRender((RenderRequest) message.obj);
                    break;
                case DESTROY:
                    releaseEgl();
                    break;
            }
        }
    }

    private static class RenderRequest {
        public Bitmap bitmap;
        public float strength;
        public Callback2 callback;

        public RenderRequest() {
        }
    }
}
