/*
 * Runs a camera preview through one GL render thread. initCamera creates a SurfaceTexture on the
 * chain's texture and a CameraX controller, each new camera image is latched and triggers a
 * render, and the render callback runs the filter chain and, while recording, feeds the encoder.
 * Almost every public operation is posted to that single thread, so the controller, texture,
 * passes and recorder are touched from one place. Calls must run in this order: attachSurfaceView,
 * initCamera, a surface size report, then openCamera. Rendering is suppressed whenever the surface
 * is not ready.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.camera.data.PictureResult;
import com.welnolix.perfectme.util.BitmapUtil;

import camera.control.CameraXController;

import recording.EffectEngine;

import app.util6.Assertions;
import app.util6.GeometryUtils;

import gl.GlConfig;
import gl.GlThread;

public class CameraWindow extends FilterChain {
    private CameraXController cameraController;
    private SurfaceTexture surfaceTexture;
    private int previewWidth;
    private int previewHeight;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Only the height is used: computeTargetSize derives the width from it and the surface aspect.
     */
    private Size targetSize = new Size(2160, 3840);
    private boolean opened;
    /**
     * Set by CameraCallbacks when the preview size changes, and cleared by the first frame
     * processed afterwards.
     */
    boolean skipNextFrame;
    private RecordCallback recordCallback;
    private EffectEngine recorder;
    private SurfaceView surfaceView;
    private boolean highRes = false;
    /**
     * Written by the SurfaceHolder callbacks and read by requestRender, which can run on another
     * thread, hence volatile.
     */
    private volatile boolean surfaceReady;
    protected GlThread glThread;
    CameraListener listener;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override // android.view.SurfaceHolder.Callback
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // These dimensions gate openCamera and switchCamera, where a zero product means not
            // ready, and they feed the aspect ratios in updateViewport and computeTargetSize.
            CameraWindow.this.surfaceWidth = width;
            CameraWindow.this.surfaceHeight = height;
            if (CameraWindow.this.listener != null) {
                CameraWindow.this.listener.onSurfaceSized(CameraWindow.this.surfaceWidth, CameraWindow.this.surfaceHeight);
            }
        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // If the GL thread exists the new surface is attached at once; surfaceReady also
            // re-enables requestRender.
            CameraWindow.this.surfaceReady = true;
            if (CameraWindow.this.glThread != null){
                CameraWindow.this.glThread.attachSurface(surfaceHolder.getSurface());
            }

        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            CameraWindow.this.surfaceReady = false;
            if (CameraWindow.this.listener != null) {
                CameraWindow.this.listener.onSurfaceGone();
            }
            if (CameraWindow.this.cameraController != null) {
                CameraWindow.this.cameraController.resetZoom();
            }
            if (CameraWindow.this.glThread != null){
                // Queued work is cancelled before the surface is released, so no posted task
                // renders into a surface that is gone.
                CameraWindow.this.glThread.cancelPending();
                CameraWindow.this.glThread.releaseSurface();
            }

        }
    };
    private GlThread.Callback glCallback = new GlThread.Callback() {
        @Override // gl.GlThread.Callback
        public void onClosed() {
            CameraWindow.this.opened = false;
            if (CameraWindow.this.listener != null) {
                CameraWindow.this.listener.onPreviewStop();
            }
        }

        @Override // gl.GlThread.Callback
        public void onDrawFrame(SurfaceTexture surfaceTexture) {
            try {
                // The texture transform must be refreshed from the latest latched image before the
                // chain samples the OES texture.
                CameraWindow.this.oesPass.updateTransform(surfaceTexture);
                // The chain only reports success when a frame was actually processed; only then is
                // the listener told whether this frame follows a preview-size change.
                if (CameraWindow.this.processFrameWithRotation(CameraWindow.this.width, CameraWindow.this.height, CameraWindow.this.getDisplayRotation())) {
                    if (CameraWindow.this.listener != null) {
                        CameraWindow.this.listener.onFocusChanged(CameraWindow.this.skipNextFrame);
                    }
                    if (CameraWindow.this.skipNextFrame) {
                        CameraWindow.this.skipNextFrame = false;
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure during drawing goes to the assertion helper instead of propagating
                // into the GL thread loop.
                Assertions.assertTrueMsg(false, e);
            }
        }

        @Override // gl.GlThread.Callback
        public void onStarted() {
            if (CameraWindow.this.listener != null) {
                CameraWindow.this.listener.onPreviewStart();
            }
        }

        @Override // gl.GlThread.Callback
        public void onFrameRendered() {
            if (CameraWindow.this.listener != null) {
                CameraWindow.this.listener.onFrameReady();
            }
        }

        @Override // gl.GlThread.Callback
        public void onOpened() {
            CameraWindow.this.opened = true;
            if (CameraWindow.this.listener != null) {
                CameraWindow.this.listener.onSurfaceDestroyed();
            }
        }

        @Override // gl.GlThread.Callback
        public void onRecordFrame() {
            // The GL thread asks for the record output here, which draws the cached record pass
            // into the encoder surface.
            CameraWindow.this.finishRecording();

        }
    };
    private SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override // android.graphics.SurfaceTexture.OnFrameAvailableListener
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // The newest camera image is latched into the OES texture first, so the render that
            // follows draws this frame rather than the previous one.
            CameraWindow.this.updateTexImage();
            CameraWindow.this.requestRender(surfaceTexture);
        }
    };
    private final CameraXController.CameraListener cameraCallback = new CameraCallbacks(this);

    public interface RecordCallback {
        void onRecordProgress(long duration);
    }

    public static class RecordResult {
        public Size size;
        public int rotation;
        public boolean reversed;

        /**
         * Swaps width and height for quarter turns; for example, rotation 90 with 1080x1920 gives
         * 1920x1080, while rotation 180 keeps 1080x1920.
         */
        public Size getOrientedSize() {
            return rotation % 180 != 0 ? new Size(size.getHeight(), size.getWidth()) : size;
        }
    }

    /**
     * The thread is started at construction, so every later post has somewhere to run.
     */
    public CameraWindow() {
        initGlThread();
    }

    final void setPreviewSize(Size size) {
        // Stored so that setHighRes and processCapture can rebuild the viewport from the preview
        // size later.
        this.previewWidth = size.getWidth();
        this.previewHeight = size.getHeight();
        updateViewport(new Size(previewWidth, previewHeight));
    }

    private void updateViewport(Size size) {
        // Float division, so a zero surface height gives a non-finite ratio rather than an
        // exception.
        float surfaceRatio = ((float) surfaceWidth) / surfaceHeight;
        int width = size.getWidth();
        int height = size.getHeight();
        if (!highRes) {
            // limit the shorter side to 1080 pixels
            float ratio = ((float) width) / height;
            // Portrait example: 1440x1920 has ratio 0.75, so the width becomes min(1080, 1440) =
            // 1080 and the height round(1080 / 0.75) = 1440. Landscape example: 1920x1440 has
            // ratio 1.333, so the result is 1440x1080.
            if (ratio <= 1.0f) {
                width = Math.min(1080, width);
                height = Math.round(width / ratio);
            } else {
                width = Math.round(1080 * ratio);
                height = 1080;
            }
        }
        RectF rect = new RectF();
        // The scaled image is cropped to the surface aspect; the rounded crop size becomes the
        // chain's working size, and the OES pass is told which crop of the full image to sample.
        GeometryUtils.AspectFit.cropAspectRect(rect, width, height, surfaceRatio);
        int rectWidth = Math.round(rect.width());
        int rectHeight = Math.round(rect.height());
        onSizeChanged(rectWidth, rectHeight, surfaceWidth, surfaceHeight);
        oesPass.setCrop(width, height, rectWidth, rectHeight);
    }

    private void updateTexImage() {
        try {
            surfaceTexture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getDisplayRotation() {
        // Buckets device orientation degrees: (45,135) gives 90, (135,225) gives 180, (225,315)
        // gives 270, and anything else, including the exact boundaries 45, 135, 225 and 315, gives
        // 0. For example, 100 gives 90 and 300 gives 270.
        int orientation = cameraController.getOrientation();
        if (orientation > 45 && orientation < 135) {
            return 90;
        }
        if (orientation > 135 && orientation < 225) {
            return 180;
        }
        if (orientation <= 225 || orientation >= 315) {
            return 0;
        }
        return 270;
    }

    private Size scaleSize(Size size, float ratio) {
        // The int cast truncates, so a factor of 1.0 returns the same dimensions.
        return new Size((int) (size.getWidth() * ratio), (int) (size.getHeight() * ratio));
    }

    private Size computeTargetSize() {
        // Surfaces at least as wide as 3:4 get a 3:4 request, and narrower ones get 9:16. With the
        // default height of 3840, a 1080x2340 surface (ratio 0.46) yields 2160x3840, and a 3:4
        // surface yields 2880x3840.
        float ratio = ((float) surfaceWidth) / surfaceHeight >= 0.75f ? 0.75f : 0.5625f;
        int height = targetSize.getHeight();
        int width = Math.round(height * ratio);
        return new Size(width, height);
    }

    private void initGlThread() {
        this.glThread = new GlThread();
        this.glThread.setConfig(new GlConfig());
        // The callback is set before start so that the thread's first events are delivered.
        this.glThread.setCallback(glCallback);
        this.glThread.start();
    }

    private void finishRecording() {
        if (recorder != null) {
            try {
                // The encoder's EGL surface must be current before the record pass draws, and
                // swapBuffers submits that drawing as an encoded frame. Failures are only printed,
                // so recording continues with the next frame.
                recorder.makeCurrent();
                getRecordPass().drawCache();
                recorder.swapBuffers();
                if (recordCallback != null) {
                    recordCallback.onRecordProgress(recorder.getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            // Nulling the field makes repeated calls no-ops and lets startRecording and
            // stopRecording call this unconditionally.
            recorder = null;
        }
    }

    private void processCapture(Bitmap bitmap, Consumer<PictureResult> consumer) {
        // Runs when the crop pass delivers the processed still. It drops the bitmap input,
        // restores the preview viewport, and rotates by the orientation bucket, using -90 for the
        // 225–315 range; the reported orientation comes from getDisplayRotation.
        CropPass.Callback2 callback = bitmap1 -> {
            getOesPass().releaseInputTexture();
            updateViewport(new Size(previewWidth, previewHeight));
            int rotation = cameraController.getOrientation();
            if (rotation > 45 && rotation < 135) {
                bitmap1 = BitmapUtil.rotateBitmapSafely(bitmap1, 90);
            } else if (rotation > 135 && rotation < 225) {
                bitmap1 = BitmapUtil.rotateBitmapSafely(bitmap1, 180);
            } else if (rotation > 225 && rotation < 315) {
                bitmap1 = BitmapUtil.rotateBitmapSafely(bitmap1, -90);
            }
            PictureResult result = new PictureResult();
            result.bitmap = bitmap1;
            result.orientation = getDisplayRotation();
            consumer.accept(result);
        };
        // The captured bitmap replaces the camera texture as input and the viewport is resized to
        // it. A recycled or null bitmap leaves the camera input in place, but the crop callback is
        // still armed, and the forced draw makes the crop pass produce the result.
        runOnGlThreadAndDraw(() -> {
            if (bitmap != null && !bitmap.isRecycled()) {
                updateViewport(new Size(bitmap.getWidth(), bitmap.getHeight()));
                getOesPass().setInputBitmap(bitmap);
            }
            getCropPass().setCallback(callback);
        });
    }

    private void openCameraInternal(boolean front) {
        // The texture is latched before the camera is bound so that the controller starts from a
        // fresh buffer.
        updateTexImage();
        Size size = computeTargetSize();
        // A scale of 1.0 means both requested sizes passed to the controller are identical.
        Size size2 = scaleSize(size, 1.0f);
        if (front) {
            cameraController.openFrontCamera(surfaceTexture, size, size2);
        } else {
            cameraController.openBackCamera(surfaceTexture, size, size2);
        }
    }

    public void setTargetSize(Size size) {
        targetSize = size;
    }

    public void setZoom(float zoom) {
        // Zoom is applied in the blend pass on the GL thread, not by the controller, and is
        // dropped while no camera is attached.
        postToEncodeThread(() -> {
            if (surfaceTexture != null && cameraController != null && cameraController.isAttached()) {
                getBlendPass().setZoom(zoom);
            }
        });
    }

    /**
     * Normal quality limits the short side to 1080 pixels, so switching quality changes the
     * viewport only when the reported preview is larger than that.
     */
    public boolean supportsQualitySwitch() {
        return Math.min(previewWidth, previewHeight) > 1080;
    }

    public void setHighRes(boolean isHigh) {
        postToEncodeThread(() -> {
            // Ignored until a preview size has been reported, since the viewport has nothing to
            // scale before then.
            if (previewWidth * previewHeight == 0) {
                return;
            }
            highRes = isHigh;
            updateViewport(new Size(previewWidth, previewHeight));
        });
    }

    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    public void queryZoomRange(float zoom, Consumer<Float> callback) {
        postToEncodeThread(() -> {
            if (surfaceTexture != null && cameraController != null && cameraController.isAttached()) {
                // The callback receives the controller's returned value and is not called at all
                // when the camera is not attached.
                callback.accept(cameraController.setZoomRatio(zoom));
            }
        });
    }

    public void queryExposureRange(float exposure, Consumer<Float> callback) {
        postToEncodeThread(() -> {
            if (surfaceTexture != null && cameraController != null && cameraController.isAttached()) {
                // Forwards to the controller's adjustZoom and hands its result to the callback,
                // again only while attached.
                callback.accept(cameraController.adjustZoom(exposure));
            }
        });
    }

    public void capturePhoto(Consumer<PictureResult> callback) {
        postToEncodeThread(() -> {
            if (surfaceTexture != null && cameraController != null && cameraController.isAttached()) {
                getCropPass().requestCapture(bitmap -> {
                    int rotation = getDisplayRotation();
                    // The capture is rotated upright by the current display rotation, and rotation
                    // 0 passes the bitmap through unchanged. When no camera is attached, the
                    // callback receives null instead.
                    Bitmap rotated = rotation != 0 ? BitmapUtil.rotateBitmapSafely(bitmap, rotation) : bitmap;
                    PictureResult result = new PictureResult();
                    result.bitmap = rotated;
                    result.orientation = rotation;
                    callback.accept(result);
                });
                return;
            }
            callback.accept(null);
        });
    }

    public void startRecording(String outputPath, Size size, int rotation, boolean front, Consumer<Pair<Boolean, RecordResult>> callback) {
        postToEncodeThread(() -> {
            int recordRotation = rotation;
            Size recordSize = size;
            if (surfaceTexture != null && cameraController != null && cameraController.isAttached()) {
                RecordResult result = new RecordResult();
                // A negative rotation means use the current display rotation, and a null size
                // means use the chain's current working size.
                if (recordRotation < 0) {
                    recordRotation = getDisplayRotation();
                }
                if (recordSize == null) {
                    recordSize = new Size(width, height);
                }
                Size encodeSize = recordSize;
                // For quarter turns the encoder is sized with swapped dimensions; for example,
                // 1080x1920 at rotation 90 is encoded as 1920x1080. The result still reports the
                // unswapped size.
                if (recordRotation % 180 != 0) {
                    encodeSize = new Size(recordSize.getHeight(), recordSize.getWidth());
                }
                // Any previous recorder is released before a new one is prepared on the GL
                // thread's EGL core, so only one encoder exists at a time.
                releaseRecorder();
                recorder = new EffectEngine();
                boolean success = recorder.prepare(glThread.getEglCore(), encodeSize.getWidth(), encodeSize.getHeight(), outputPath, front);
                if (success) {
                    getRecordPass().setRotationAndSize(recordRotation, encodeSize);
                    getRecordPass().enable();
                } else {
                    // On failure the record pass stays disabled and the recorder is dropped, but
                    // the caller still receives the filled result along with false.
                    releaseRecorder();
                }
                result.size = recordSize;
                result.rotation = recordRotation;
                result.reversed = front;
                callback.accept(new Pair<>(success, result));
                return;
            }
            callback.accept(new Pair<>(false, null));
        });
    }

    public void stopRecording(Consumer<RecordResult> callback) {
        postToEncodeThread(() -> {
            if (recorder != null) {
                // The recorder is stopped before it is released, and the record pass is disabled
                // so that onRecordFrame no longer has anything to draw. The callback always
                // receives null, whether or not recording was active.
                recorder.stop(true);
                releaseRecorder();
                getRecordPass().disable();
            }
            callback.accept(null);
        });
    }

    public void switchCamera() {
        postToEncodeThread(() -> {
            // Switching needs a known surface size because openCameraInternal derives the request
            // size from the surface aspect. The camera toggles to the side opposite the one the
            // controller reports.
            if (surfaceTexture != null && cameraController != null && surfaceWidth * surfaceHeight != 0) {
                cameraController.resetZoom();
                openCameraInternal(!cameraController.isFrontCamera());
                return;
            }
            Log.e("CameraWindow", "switchCamera: camera not initialized");
        });
    }

    public void takePicture(Runnable callback, Consumer<PictureResult> result) {
        try {
            // Unlike most operations this one is not posted; the controller delivers the bitmap,
            // which then goes through processCapture. If an exception is thrown it is only
            // printed, and the result consumer is not called.
            if (surfaceTexture != null && cameraController != null && cameraController.isAttached()) {
                cameraController.takePicture(callback, (Consumer<Bitmap>) bitmap -> processCapture(bitmap, result));
                return;
            }
            result.accept(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseCamera() {
        if (cameraController != null){
            cameraController.unbindCameras();
        }
    }

    @Override // app.camera.FilterChain
    public void runOnGlThread(Runnable r) {

        runOnEncodeThread(r);
    }

    @Override // app.camera.FilterChain
    public void runOnEncodeThread(Runnable r) {
        // Posts the task followed by a render request; a null task just triggers the render.
        // Nothing is queued before the GL thread exists.
        if (glThread == null) {
            return;
        }
        glThread.post(() -> {
            if (r != null){
                r.run();
            }
            drawFrame();
        });
    }

    public void focusAt(PointF point) {
        postToEncodeThread(() -> {
            // Focusing needs a known preview size and an attached view, because the controller
            // maps the point using the view's display.
            if (surfaceTexture != null && cameraController != null && cameraController.isAttached() && previewWidth != 0 && previewHeight != 0 && surfaceView != null) {
                cameraController.focusAt(surfaceView.getDisplay(), point);
            }
        });
    }

    public boolean isCameraOpened() {
        return cameraController != null && cameraController.isAttached();
    }

    public boolean isFrontCamera() {
        return cameraController != null && cameraController.isFrontCamera();
    }

    public boolean isRecording() {
        // Reflects the GL thread's opened/closed callbacks, not the recorder state.
        return opened;
    }

    @Override // app.camera.FilterChain
    public void onRelease() {
        if (glThread != null) {
            glThread.renderFrame(surfaceTexture);
        }
    }

    public void stopGlThread(boolean waitUntilDone) {
        // Quitting only happens when glThread.checkThread accepts the calling thread.
        if (glThread != null && glThread.checkThread(Thread.currentThread())) {
            glThread.quit(waitUntilDone);
        }
    }

    public void openCamera(boolean front, boolean hd) {
        postToEncodeThread(() -> {
            if (surfaceTexture != null && cameraController != null && surfaceWidth * surfaceHeight != 0) {
                // The quality flag is set before the camera opens, so the first viewport built
                // from the reported preview size already uses it.
                highRes = hd;
                openCameraInternal(front);
                return;
            }
            Log.e("CameraWindow", "openCamera: camera not initialized");
        });
    }

    @Override // app.camera.FilterChain
    public EGLContext getEglContext() {
        // Null until the GL thread has created its EGL core.
        if (glThread == null || glThread.getEglCore() == null) {
            return null;
        }
        return glThread.getEglCore().getEglContext();
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if (glThread != null) {
            glThread.postDelayed(runnable, delayMillis);
        }
    }

    public void runOnGlThreadAndDraw(Runnable runnable) {
        if (glThread != null && runnable != null) {
            // The flush and the direct onDrawFrame call process the chain once even if no new
            // camera image arrives; this is how a captured bitmap gets drawn.
            glThread.post(() -> {
                runnable.run();
                if (glThread != null){
                    glThread.flush();
                }
                glCallback.onDrawFrame(surfaceTexture);

            });
        }
    }

    public void initCamera(Context context, Activity activity) {
        postToEncodeThread(() -> {
            // init must run first because the SurfaceTexture is built on the chain's texture id.
            // The listener then hears onCameraOpened(true) once setup is queued through on the GL
            // thread.
            init();
            surfaceTexture = new SurfaceTexture(getTextureId());
            surfaceTexture.setOnFrameAvailableListener(this.frameListener);
            cameraController = new CameraXController();
            this.cameraController.init(context, activity, true);
            this.cameraController.setListener(cameraCallback);
            if (listener != null) {
                listener.onCameraOpened(true);
            }

        });
    }

    @Override // app.camera.FilterChain
    public void postToEncodeThread(Runnable runnable) {
        if (glThread != null) {
            // Unlike runOnEncodeThread, this only queues the task and requests no render.
            glThread.post(runnable);
        }
    }

    @Override // app.camera.FilterChain
    public void releaseAll() {
        // The listener is cleared first so that teardown produces no callbacks. Pending work is
        // cancelled and the thread is asked to quit, waiting, before the cleanup task is posted.
        listener = null;
        if (glThread != null) {
            glThread.cancelPending();
            glThread.quit(true);
        }
        postToEncodeThread(() -> {
            super.releaseAll();
            if (cameraController != null) {
                // The controller is closed with a 3000 ms argument, then the texture and the GL
                // thread resources are released; the fields are nulled so later readiness checks
                // fail.
                cameraController.close(3000L);
                cameraController = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (glThread != null) {
                glThread.release();
            }
        });
    }

    public void drawFrame() {
        requestRender(surfaceTexture);
    }

    public void requestRender(SurfaceTexture surfaceTexture) {
        // Renders are skipped while no surface is attached, which keeps frame arrival from drawing
        // into a destroyed surface.
        if (this.glThread != null && surfaceReady) {
            this.glThread.requestRender(surfaceTexture);
        }
    }

    public void setFlashMode(int flashMode) {
        postToEncodeThread(() -> {
            if (surfaceTexture != null && cameraController != null && cameraController.isAttached()) {
                // The mode value is passed to the controller unchanged, and only while a camera is
                // attached.
                cameraController.setFlashMode(flashMode);
            }
        });
    }

    public void attachSurfaceView(SurfaceView view) {
        this.surfaceView = view;
        // Surface size and readiness come only from this callback, so openCamera cannot succeed
        // before a view is attached.
        view.getHolder().addCallback(surfaceCallback);
    }
}
