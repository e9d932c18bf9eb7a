/*
 * Runs one CameraX camera at a time, drawing preview frames into a caller's SurfaceTexture and
 * taking still pictures. init must come first: it fetches the process provider on a single-thread
 * executor and can block while it waits. openBackCamera or openFrontCamera then posts the binding
 * to the main thread. A CameraListener is told of attach, start, stop, detach, preview size and
 * open failure, and activity start and stop events are forwarded to it while a camera is attached.
 * Zoom, flash, tap focus and capture act on the bound Camera and ImageCapture. close tears
 * everything down and can wait for the preview surface to be returned.
 */
package camera.control;

import com.google.common.util.concurrent.ListenableFuture;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.DisplayOrientedMeteringPointFactory;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.math.MathUtils;
import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.welnolix.perfectme.camera.data.CameraOption;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CameraXController {

    /**
     * Monitor that init waits on, for at most 5 seconds, until the provider arrives; the provider
     * callback and close both notify it.
     */
    private static final Object initLock = new Object();
    /**
     * Monitor that close waits on for the preview surface; the surface-result callback of the
     * current open notifies it once closing is set.
     */
    private static final Object frameLock = new Object();

    private Activity activity;
    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    private Camera camera;

    /**
     * Selector recorded at open and at attach; detach and stop notifications read front-ness from
     * this field rather than from cameraSelector.
     */
    private CameraSelector activeSelector;
    private CameraSelector cameraSelector;

    private Size previewSize;
    private Size outputSize;

    private boolean attached;
    /**
     * Incremented by each open. Surface callbacks compare it with the value they captured to tell
     * a stale open from the current one.
     */
    private int openSequence;

    /**
     * Volatile because close sets it on the caller's thread while surface-result callbacks read it
     * on the executor thread.
     */
    private volatile boolean closing;
    /**
     * Set when a surface is handed to CameraX and cleared only when the current open's surface
     * comes back during close; waitForRelease blocks only while it is true.
     */
    private boolean surfaceBusy;

    private SurfaceTexture surfaceTexture;
    private CameraListener listener;

    private float pendingZoom = -1;
    private float zoomRatio = 1f;
    /**
     * Last mode accepted by setFlashMode (0 to 3); it is stored only when a camera with a flash
     * unit is bound.
     */
    private int flashMode = 0;

    private final CameraOption cameraOption = new CameraOption();
    private OrientationTracker orientationListener;

    /**
     * When the rotation is a quarter turn, width and height swap for the reported size. For a
     * 1920x1080 crop at 90 degrees, outputSize and the listener get 1080x1920, while previewSize
     * and the texture buffer stay 1920x1080.
     */
    private final SurfaceRequest.TransformationInfoListener transformListener = i -> {
        Rect crop = i.getCropRect();
        int w = crop.width(), h = crop.height();
        if (i.getRotationDegrees() % 180 != 0) {
            w = crop.height();
            h = crop.width();
        }
        outputSize = new Size(w, h);
        previewSize = new Size(crop.width(), crop.height());
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(crop.width(), crop.height());
        }
        if (listener != null) {
            listener.onPreviewSize(new Size(w, h));
        }
        Log.d("CameraXController", "camerax size=" + crop.width() + "x" + crop.height());
    };

    /**
     * Only start and stop are forwarded. On API 29 and above it is registered on the activity
     * itself, and below that it is reached through legacyLifecycleCallbacks.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            notifyStarted();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            notifyStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Called on attach. Below API 29 the callbacks can only be registered on the Application,
     * which reports every activity, so the legacy wrapper filters those events.
     */
    private void registerLifecycle() {
        if (activity == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            } else if (activity.getApplication() != null) {
                activity.getApplication().registerActivityLifecycleCallbacks(legacyLifecycleCallbacks);
            }
        } catch (NullPointerException e) {
            Log.e("CameraXController", "listenLifeOwner: " + e.getMessage());
        }
    }

    private void wakeFrameWaiters() {
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    private void wakeInitWaiters() {
        synchronized (initLock) {
            initLock.notifyAll();
        }
    }

    /**
     * Clears attached before calling the listener and stops orientation updates; the front flag
     * comes from activeSelector.
     */
    private void notifyDetached() {
        attached = false;
        if (listener != null) {
            listener.onDetached(activeSelector == CameraSelector.DEFAULT_FRONT_CAMERA);
        }
        disableOrientation();
    }

    /**
     * Sets attached, notifies the listener, resets the tracked zoom ratio to 1 and starts
     * orientation updates.
     */
    private void notifyAttached() {
        attached = true;
        if (listener != null) {
            listener.onAttached(isFrontCamera());
        }
        resetZoom();
        enableOrientation();
    }

    private void notifyStopped() {
        if (listener != null) {
            listener.onStopped(activeSelector == CameraSelector.DEFAULT_FRONT_CAMERA);
        }
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onStarted(isFrontCamera());
        }
    }

    /**
     * Attach registers lifecycle callbacks and then reports attached before started. Detach
     * reverses that order. CameraX 1.6.1 has no use-case event callback, so attach runs when
     * bindToLifecycle returns and detach when unbindAll has unbound an attached camera.
     */
    private void onCameraAttached() {
        activeSelector = cameraSelector;
        registerLifecycle();
        notifyAttached();
        notifyStarted();
    }

    /**
     * Unregisters first, so no lifecycle event can arrive mid-teardown, then reports stop before
     * detach, the reverse of attach.
     */
    private void onCameraDetached() {
        unregisterLifecycle();
        notifyStopped();
        notifyDetached();
    }

    /**
     * Clearing the field makes later openCamera calls fail fast and makes unbindCameras do
     * nothing.
     */
    private void shutdownProvider() {
        if (cameraProvider != null) {
            cameraProvider.shutdownAsync();
            cameraProvider = null;
        }
    }

    /**
     * Unregistration has to come before activity is nulled, because unregisterLifecycle returns
     * early when activity is null.
     */
    private void detachActivity() {
        unregisterLifecycle();
        activity = null;
    }

    private void enableOrientation() {
        if (orientationListener != null) {
            orientationListener.startListening();
        }
    }

    private void disableOrientation() {
        if (orientationListener != null) {
            orientationListener.stopListening();
        }
    }

    /**
     * Makes one timed wait and returns on notify or timeout, whichever comes first. It does not
     * wait when no surface is out or when the timeout is 0 or less; an interrupt is logged and
     * ends the wait.
     */
    private void waitForRelease(final long timeout) {
        if (surfaceBusy && timeout > 0) {
            synchronized (frameLock) {
                try {
                    frameLock.wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Waits at most 5 seconds, and only if the provider is still null when the lock is taken;
     * close can end the wait early by notifying initLock.
     */
    private void waitForProvider() {
        synchronized (initLock) {
            try {
                if (cameraProvider == null) initLock.wait(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no device override, it picks the ratio nearest to height / width of maxResolution. For
     * example, 1080x1440 gives 1.333, so RATIO_4_3; 1080x1920 gives 1.778, so RATIO_16_9.
     */
    private int chooseAspectRatio(final CameraSelector cameraSelector, Size maxResolution) {
        int mode = detectAspectMode();
        if (mode != -1) {
            return mode;
        } else {
            float ratio = (float) maxResolution.getHeight() / maxResolution.getWidth();
            return Math.abs(ratio - 4f / 3f) < Math.abs(ratio - 16f / 9f) ? AspectRatio.RATIO_4_3 : AspectRatio.RATIO_16_9;
        }
    }

    private void unregisterLifecycle() {
        if (activity == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            } else if (activity.getApplication() != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(legacyLifecycleCallbacks);
            }
        } catch (Exception e) {
            Log.e("CameraXController", "cancelListenLifeOwner: " + e.getMessage());
        }
    }

    /**
     * -1 means no device override, so chooseAspectRatio computes the ratio instead. When both
     * checks match, 16:9 wins because it is tested first.
     */
    private int detectAspectMode() {
        if (CameraFeatures.supportsHighResCamera()) {
            return AspectRatio.RATIO_16_9;
        }
        if (CameraFeatures.supportsLegacyCamera()) {
            return AspectRatio.RATIO_4_3;
        }
        return -1;
    }

    /**
     * Registered on the Application below API 29, so it sees every activity; events from any
     * activity other than the controller's own are dropped before they reach lifecycleCallbacks.
     */
    private final Application.ActivityLifecycleCallbacks legacyLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity createdActivity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity startedActivity) {
            if (startedActivity == activity) {
                lifecycleCallbacks.onActivityStarted(startedActivity);
            }
        }

        @Override
        public void onActivityResumed(Activity resumedActivity) {
        }

        @Override
        public void onActivityPaused(Activity pausedActivity) {
        }

        @Override
        public void onActivityStopped(Activity stoppedActivity) {
            if (stoppedActivity == activity) {
                lifecycleCallbacks.onActivityStopped(stoppedActivity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity savedActivity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity destroyedActivity) {
        }
    };

    /**
     * Capture favours low latency, capped at the caller's capture size, with the same target ratio
     * as the preview.
     */
    private void buildImageCapture(int ratio, Size resolution) {
        imageCapture = new ImageCapture.Builder()
                .setTargetAspectRatio(ratio)
                .setMaxResolution(resolution)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();
    }

    /**
     * Single thread that runs the provider callback, the surface and transform callbacks, and the
     * capture callbacks. close shuts it down and sets it to null.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * The tracker starts disabled and only listens while a camera is attached.
     */
    private void initOrientation() {
        orientationListener = new OrientationTracker();
    }

    public boolean openBackCamera(SurfaceTexture surfaceTexture, Size maxResolution, Size captureSize) {
        return openCamera(CameraSelector.DEFAULT_BACK_CAMERA, surfaceTexture, maxResolution, captureSize);
    }

    public boolean openFrontCamera(SurfaceTexture surfaceTexture, Size maxResolution, Size captureSize) {
        return openCamera(CameraSelector.DEFAULT_FRONT_CAMERA, surfaceTexture, maxResolution, captureSize);
    }

    /**
     * Returns true as soon as the work is posted, not when binding succeeds; a failure inside the
     * posted block reaches the listener as onOpenFailed.
     */
    private boolean openCamera(final CameraSelector selector, final SurfaceTexture surfaceTexture, final Size maxResolution, final Size captureSize) {
        if (cameraProvider == null || activity == null) {
            Log.e("CameraXController", "openCamera: camera is uninitialized");
            return false;
        }
        mainHandler.post(() -> {
            activeSelector = cameraSelector;
            // Captured by this open's surface callbacks, so that later opens make them stale.
            final int seq = ++openSequence;
            // Any earlier binding is removed first, which also sends stop and detach for a camera
            // that was attached.
            unbindCameras();
            try {
                this.surfaceTexture = surfaceTexture;
                // One Surface wraps the caller's texture and is given to every surface request of
                // this open.
                final Surface surface = new Surface(surfaceTexture);
                final int aspectRatio = chooseAspectRatio(selector, maxResolution);
                // Width and height are swapped for the preview's maximum: maxResolution 1080x1920
                // becomes 1920x1080.
                final Size targetRes = new Size(maxResolution.getHeight(), maxResolution.getWidth());
                buildImageCapture(aspectRatio, captureSize);
                final Preview preview = new Preview.Builder()
                        .setMaxResolution(targetRes)
                        .setTargetAspectRatio(aspectRatio)
                        .build();
                preview.setSurfaceProvider(request -> {
                    // executor is null after close, so requests arriving then are refused.
                    if (executor == null) {
                        Log.e("CameraXController", "openCamera: parameter is null");
                        return;
                    }
                    surfaceBusy = true;
                    request.setTransformationInfoListener(executor, transformListener);
                    request.provideSurface(surface, executor, result -> {
                        // A surface is released when its open has been replaced or the controller
                        // is closing; if it belongs to the current open and closing is set, close
                        // is also woken.
                        if ((openSequence != seq || closing) && result != null) {
                            result.getSurface().release();
                        }
                        if (openSequence == seq && closing) {
                            surfaceBusy = false;
                            wakeFrameWaiters();
                        }
                    });
                });
                // Set before binding, so that isFrontCamera, read in onCameraAttached, reports the
                // camera just opened.
                cameraSelector = selector;
                // The activity must be a LifecycleOwner; if it is not, the cast throws and the
                // catch below reports onOpenFailed.
                camera = cameraProvider.bindToLifecycle((LifecycleOwner) activity, cameraSelector, preview, imageCapture);
                onCameraAttached();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onOpenFailed();
                }
            }
        });
        return true;
    }

    /**
     * Activity detachment and orientation stop happen at once. Unbinding and provider shutdown run
     * on the main thread (at once when called there, else posted), then the call blocks up to
     * waitTime for the surface release.
     */
    public void close(long waitTime) {
        // Set first, so surface results arriving from here on release their surfaces and wake the
        // waiter.
        closing = true;
        // The activity is dropped at once, so the detach that follows during unbinding skips
        // unregistration.
        detachActivity();
        disableOrientation();
        final Runnable release = () -> {
            unbindCameras();
            shutdownProvider();
        };
        // Unbinding runs at once on the main thread and is otherwise posted there, so when called
        // off the main thread it can still be pending when this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) release.run();
        else mainHandler.post(release);
        // Releases any init that is still blocked waiting for the provider.
        wakeInitWaiters();
        waitForRelease(waitTime);
        // Shut down only after the wait, so a surface callback due in that window can still run on
        // it.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public interface CameraListener {
        void onStarted(boolean front);

        void onStopped(boolean front);

        void onAttached(boolean front);

        void onPreviewSize(Size size);

        void onOpenFailed();

        void onDetached(boolean front);
    }

    /**
     * Changes only the tracked value; the camera's actual zoom is left as it is.
     */
    public void resetZoom() {
        zoomRatio = 1f;
    }

    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Modes: 0 turns off torch and flash; 1 is torch on; 2 is torch on for devices matching
     * supportsTorchFlash and capture flash otherwise; 3 is auto capture flash. Any other value is
     * stored but changes nothing.
     */
    public void setFlashMode(int mode) {
        try {
            if (camera == null || !camera.getCameraInfo().hasFlashUnit()) return;
            flashMode = mode;
            CameraControl cameraControl = camera.getCameraControl();
            if (mode == 0) {
                if (CameraFeatures.supportsTorchFlash()) {
                    cameraControl.enableTorch(false);
                    imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                } else {
                    cameraControl.enableTorch(false);
                    imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                }
            } else if (mode == 1) {
                cameraControl.enableTorch(true);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            } else if (mode == 2) {
                if (CameraFeatures.supportsTorchFlash()) {
                    cameraControl.enableTorch(true);
                } else {
                    cameraControl.enableTorch(false);
                    imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
                }
            } else if (mode == 3) {
                cameraControl.enableTorch(false);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ratio is clamped to [1, min(device maximum, 2 for front or 5 for back)]. For a back
     * camera with maximum 8, a request of 7 becomes 5. A change under 0.001 is ignored, and the
     * current ratio is returned on every path.
     */
    public float setZoomRatio(float ratio) {
        try {
            if (camera == null) return zoomRatio;
            CameraControl cameraControl = camera.getCameraControl();
            LiveData<ZoomState> liveData = camera.getCameraInfo().getZoomState();
            if (liveData.getValue() == null) return zoomRatio;
            float maxZoom = Math.min(liveData.getValue().getMaxZoomRatio(),
                    isFrontCamera() ? 2f : 5f);
            ratio = MathUtils.clamp(ratio, 1f, maxZoom);
            if (Math.abs(ratio - zoomRatio) < 0.001f) {
                return zoomRatio;
            }
            zoomRatio = ratio;
            cameraControl.setZoomRatio(zoomRatio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zoomRatio;
    }

    /**
     * Scales the tracked ratio by the given factor: at 2.0, an offset of 1.5 requests 3.0, which
     * is then clamped by setZoomRatio.
     */
    public float adjustZoom(float offset) {
        return setZoomRatio(zoomRatio * offset);
    }

    /**
     * Each path ends by passing a bitmap or null to over. start runs before decoding on success,
     * and also on the paths where there is no camera or an exception is thrown.
     */
    public void takePicture(Runnable start, Consumer<Bitmap> over) {
        try {
            if (camera == null) {
                if (start != null) {
                    start.run();
                }
                over.accept(null);
                Log.e("CameraXController", "takePictureForBitmap: camera is null");
                return;
            }
            // Callbacks run on the single-thread executor, so over is called off the main thread.
            imageCapture.takePicture(executor, new ImageCapture.OnImageCapturedCallback() {
                @Override
                public void onCaptureSuccess(ImageProxy imageProxy) {
                    if (start != null) {
                        start.run();
                    }
                    Bitmap bitmap = null;
                    try {
                        Log.d("CameraXController", "onCaptureSuccess: size=" + imageProxy.getWidth() + "x" + imageProxy.getHeight());
                        bitmap = ImageUtils.imageProxyToBitmap(imageProxy);
                        int angle = imageProxy.getImageInfo().getRotationDegrees();
                        boolean mirror = isFrontCamera();
                        // The rotate-and-mirror pass runs when the angle is a quarter turn or the
                        // frame comes from the front camera.
                        if (angle % 180 != 0 || mirror) {
                            bitmap = ImageUtils.rotateBitmap(bitmap, mirror, angle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The proxy is closed before over is called, whether or not decoding
                        // succeeded, so the buffer goes back to CameraX on every path.
                        try {
                            imageProxy.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        over.accept(bitmap);
                    }
                }

                @Override
                public void onError(ImageCaptureException e) {
                    e.printStackTrace();
                    over.accept(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (start != null) {
                start.run();
            }
            over.accept(null);
        }
    }

    /**
     * attached guards the detach notifications, so repeated calls report stop and detach only
     * once.
     */
    public void unbindCameras() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            if (attached) {
                onCameraDetached();
            }
        }
    }

    /**
     * Stores the activity and asks for the process provider. The provider arrives on the executor,
     * and a failed fetch leaves it null.
     */
    public void init(Context context, Activity activity, boolean sync) {
        this.activity = activity;
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(context);
        future.addListener(() -> {
            try {
                cameraProvider = future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wakeInitWaiters();
        }, executor);
        initOrientation();
        // When sync is set, the caller blocks for at most 5 seconds or until close runs.
        if (sync) {
            waitForProvider();
        }
    }


    /**
     * The point is read as fractions of the preview: (0.5, 0.5) with a 1920x1080 preview becomes
     * (960, 540). Nothing happens before the preview size is known, or when display is null.
     */
    public void focusAt(Display display, PointF point) {
        try {
            if (camera == null || previewSize == null) return;
            if (display != null) {
                // Scales the caller's PointF in place.
                point.x *= previewSize.getWidth();
                point.y *= previewSize.getHeight();
                final MeteringPoint meteringPoint = new DisplayOrientedMeteringPointFactory(
                        display,
                        camera.getCameraInfo(),
                        previewSize.getWidth(),
                        previewSize.getHeight()).createPoint(point.x, point.y);
                final CameraControl cameraControl = camera.getCameraControl();
                // Focuses and sets white balance at the point; the camera cancels this on its own
                // after 5 seconds.
                final FocusMeteringAction action = new FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF |
                        FocusMeteringAction.FLAG_AWB)
                        .setAutoCancelDuration(5, TimeUnit.SECONDS)
                        .build();
                // Any running focus request is cancelled before the new one starts.
                cameraControl.cancelFocusAndMetering();
                cameraControl.startFocusAndMetering(action);
            }
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares by identity with the library's front selector constant, so it is false before any
     * camera has been opened.
     */
    public boolean isFrontCamera() {
        return cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * 0 before init; otherwise the last angle the tracker received.
     */
    public int getOrientation() {
        return orientationListener != null ? orientationListener.getOrientation() : 0;
    }
}
