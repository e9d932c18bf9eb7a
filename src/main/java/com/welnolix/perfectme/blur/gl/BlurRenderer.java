/*
 * Renders blur previews off the main thread: a HandlerThread owns an EGL context, and
 * RenderHandler does the work as messages. The constructor queues the source bitmap first, so it
 * becomes a texture before any blur request sent afterward is handled. Each request picks a path
 * by type: shader filters for motion, radial and spin, a two-pass bokeh render, or a CPU stack
 * blur for standard and shape, and each of these paths hands a new Bitmap to the callback.
 * Releasing queues teardown behind pending work and then stops the thread.
 */
package com.welnolix.perfectme.blur.gl;

import android.graphics.Bitmap;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.blur.BlurTypes;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.face3.filter.GlTextureFilter;
import app.gl6.EglCore;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.RadiusBlurFilter;
import app.util6.StackBlur;
import com.welnolix.perfectme.util.LogUtil;

import app.gl4.Texture;
import app.gl4.RenderContext;

public class BlurRenderer {
    private RenderHandler handler;

    public BlurRenderer(Bitmap textureSource, BlurCallback callback) {
        HandlerThread thread = new HandlerThread("BlurRenderer");
        thread.start();

        // The handler binds to the new thread's looper, so handleMessage and every GL call made
        // from it run on that thread.
        handler = new RenderHandler(thread.getLooper());
        handler.setCallback(callback);
        // The queue is first-in first-out, and requestBlur removes only CMD_REQUEST messages, so
        // this upload is handled before any later request.
        sendBitmap(textureSource);
    }

    private void sendBitmap(Bitmap bitmap) {
        Message message = handler.obtainMessage(RenderHandler.CMD_BITMAP, bitmap);
        handler.sendMessage(message);
    }

    public void requestBlur(int type, float strength) {
        // After release() the handler is null and requests are dropped.
        if (handler == null)
            return;

        BlurRequest request = new BlurRequest();
        request.strength = strength;
        request.type = type;

        Message message = handler.obtainMessage();
        message.what = RenderHandler.CMD_REQUEST;
        message.obj = request;

        // only the latest pending request is rendered
        handler.removeMessages(RenderHandler.CMD_REQUEST);
        handler.sendMessage(message);
    }

    public void release() {
        if (handler == null)
            return;

        handler.sendEmptyMessage(RenderHandler.CMD_RELEASE);
        // CMD_RELEASE stays queued behind pending messages; clearing the field stops new messages
        // from being queued.
        handler = null;
    }

    public interface BlurCallback {
        /**
         * For the GL paths it is called on the render thread, with a bitmap read back at the
         * source width and height; the standard path calls it from StackBlur's completion
         * callback.
         */
        void onResult(Bitmap bitmap);
    }

    private static class BlurRequest {
        public int type;
        public float strength;
    }

    private static class RenderHandler extends Handler {
        public static final int CMD_BITMAP = 3;
        public static final int CMD_RELEASE = 2;
        public static final int CMD_REQUEST = 1;

        private int width;
        private int height;
        private RenderContext frameBuffers;
        private GlTextureFilter copyFilter;
        private EGLSurface surface;
        private EglCore glContext;
        private MotionBlurFilter motionFilter;
        private FocusBlurFilter focusFilter;
        private SpinBlurFilter spinFilter;
        private BlurCallback callback;
        private RadiusBlurFilter bokehRenderer;
        private GlTextureFilter bokehFilter;
        /**
         * Stays -1 until loadTexture() runs; the bitmap width and height are mirrored in size for
         * the bokeh renderer.
         */
        private int textureId = -1;
        private float[] size = new float[2];

        public RenderHandler(@NonNull Looper looper) {
            super(looper);
        }

        private void applyFocus(float strength) {
            // Filters are created and initialized on first use, on this thread where the EGL
            // context is current, and reused after that.
            if (focusFilter == null) {
                focusFilter = new FocusBlurFilter();
                focusFilter.init();
            }

            focusFilter.setIntensity(strength);
            applyFilter(focusFilter);
        }

        private void applySpin(float strength) {
            if (spinFilter == null) {
                spinFilter = new SpinBlurFilter();
                spinFilter.init();
            }
            spinFilter.setAngle(strength);
            applyFilter(spinFilter);
        }

        private void applyStandard(float strength) {
            // CPU path: blurs PageCache's processed bitmap rather than the uploaded texture, with
            // radius (int)(24 * strength); strength 0.5 gives 12, and anything below about 0.042
            // truncates to 0.
            StackBlur.blurAsync(MyApplication.appContext, PageCache.getInstance().getProcessedBitmap(),
                    (int) (24 * strength), new StackBlur.BlurCallback() {
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onFinish(Bitmap bitmap) {
                            callback.onResult(bitmap);
                        }
                    });
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case CMD_RELEASE:
                    releaseGl();
                    break;
                case CMD_REQUEST:
                    BlurRequest request = (BlurRequest) msg.obj;
                    handleRequest(request);
                    break;
                case CMD_BITMAP:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    loadTexture(bitmap);
                    break;
            }
        }

        private void initGl() {
            // Runs once, and later bitmaps reuse the context. The 2x2 pbuffer lets the context be
            // made current, while drawing targets textures from frameBuffers.
            if (glContext == null) {
                glContext = new EglCore();
                surface = glContext.createPbufferSurface(2, 2);
                glContext.makeCurrent(surface);
                copyFilter = new GlTextureFilter();
                copyFilter.init();

                frameBuffers = new RenderContext();
            }
        }

        private void releaseGl() {
            GlUtil.deleteTexture(textureId);
            if (glContext != null) {
                glContext.makeNothingCurrent();
                if (surface != null) {
                    glContext.releaseSurface(surface);
                    surface = null;
                }

                glContext.release();
                glContext = null;
            }

            if (frameBuffers != null) {
                frameBuffers.release();
                frameBuffers = null;
            }

            if (copyFilter != null) {
                copyFilter.destroy();
                copyFilter = null;
            }

            if (textureId != -1) {
                GlUtil.deleteTexture(textureId);
                textureId = -1;
            }

            if (motionFilter != null) {
                motionFilter.release();
                motionFilter = null;
            }

            if (focusFilter != null) {
                focusFilter.release();
                focusFilter = null;
            }

            // Quitting the looper ends the HandlerThread, so no further messages are processed.
            getLooper().quit();
        }

        private void loadTexture(Bitmap bitmap) {
            initGl();
            // Each CMD_BITMAP replaces textureId and the stored size used by every later request.
            textureId = GlUtil.loadTexture(bitmap);

            width = bitmap.getWidth();
            height = bitmap.getHeight();
            size[0] = width;
            size[1] = height;
        }

        private void handleRequest(BlurRequest request) {
            // Types outside these cases, such as NONE or the generic BOKEH id, produce no callback
            // at all.
            switch (request.type) {
                case BlurTypes.MOTION:
                    applyMotion(request.strength);
                    break;

                case BlurTypes.RADIAL:
                    applyFocus(request.strength);
                    break;

                case BlurTypes.SPIN:
                    applySpin(request.strength);
                    break;

                case BlurTypes.STANDARD:
                case BlurTypes.SHAPE:
                    applyStandard(request.strength);
                    break;

                case BlurTypes.BOKEH_CIRCLE:
                case BlurTypes.BOKEH_TRIANGLE:
                case BlurTypes.BOKEH_HEXAGON:
                case BlurTypes.BOKEH_HEART:
                    drawBokeh(BlurTypes.getQualityLevel(request.type), request.strength);
                    break;
            }
        }

        private void applyMotion(float strength) {
            if (motionFilter == null) {
                motionFilter = new MotionBlurFilter();
                motionFilter.init();
            }

            motionFilter.setIntensity(strength);
            applyFilter(motionFilter);
        }

        private void drawBokeh(int quality, float strength) {
            if (bokehRenderer == null) {
                bokehRenderer = new RadiusBlurFilter();
            }

            // The output filter is sized once, from the bitmap that is loaded when bokeh is first
            // drawn.
            if (bokehFilter == null) {
                bokehFilter = new GlTextureFilter();
                bokehFilter.init();
                bokehFilter.setSize(width, height);
                bokehFilter.setMode(3);
            }

            // Strength is scaled by 24/25 before drawing; 0.5 becomes 0.48.
            strength = strength * 24f / 25f;
            LogUtil.log("qvx 2022/9/13", "drawBokeh: " + strength);
            // The first pass renders the bokeh into a texture obtained from frameBuffers; the
            // second pass runs that texture through bokehFilter, whose output texture is read back
            // as the result.
            Texture texture = frameBuffers.obtain(width, height);
            frameBuffers.bindTarget(texture);
            bokehRenderer.draw(textureId, strength, size, quality);
            frameBuffers.unbind();

            int textureId = bokehFilter.draw(texture.getId(), GlUtil.vertexMatrix, GlUtil.textureMatrix);
            // The intermediate texture is released only after bokehFilter has drawn from it.
            texture.release();

            Bitmap bitmap = GlUtil.readTexture(textureId, 0, 0, width, height);
            callback.onResult(bitmap);
        }

        private void applyFilter(BlurFilterBase filter) {
            Texture texture = frameBuffers.obtain(width, height);
            frameBuffers.bindTarget(texture);
            filter.drawWithResolution(textureId, width, height);

            // Pixels are read while the obtained texture is still the bound target, before
            // unbind() switches away from it.
            Bitmap bitmap = GlUtil.readFramebuffer(0, 0, width, height);
            frameBuffers.unbind();
            texture.release();

            callback.onResult(bitmap);
        }

        public void setCallback(BlurCallback callback) {
            this.callback = callback;
        }
    }

}
