/*
 * Decides once per media item whether body detection should use backend 0 or 1, by sampling frames
 * of its video and counting the bodies found, and caches the choice through BodyDetectStore.
 * loadMedia either applies a stored choice or opens the video through MediaDecoder and
 * TextureSource. Sampled frames are read back and passed to BodyDetectEngine.detectPoints, and the
 * first returned value is recorded. After six samples, the end of the stream, or a five-second
 * timeout, the samples are tallied and the result is applied, or the user is asked through a
 * dialog when it differs from the current backend. Applying runs the queued actions once and marks
 * the controller completed.
 */
package com.welnolix.video.discover.assist.body;

import analytics.events.EventLogger;

import app.dialog.DetectModeDialog;
import app.discover.CacheManager;
import app.util6.Assertions;
import app.util6.ThreadUtil;
import app.util6.UriUtils;
import app.video2.MediaDecoder;
import video.TextureSource;

import body.shape.UserProfile;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import androidx.core.util.Consumer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.welnolix.perfectme.dialog.LottieLoadingOverlay;
import com.welnolix.perfectme.manager.AreaManager;
import com.welnolix.video.bean.RedactMedia;

import files.FileUtils;

import drametro.SegmentDownloader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BodyDetectModeController {

    private Activity activity;
    private UserProfile featureSwitch;
    private ControllerCallback listener;
    MediaDecoder videoReader;
    private TextureSource textureSource;
    private RedactMedia media;
    /**
     * True only when no stored choice exists for the media, so a video is sampled.
     */
    private boolean needsDetection;
    /**
     * One entry per sampled frame: points[0] from the detector, or 0 when it returned nothing.
     */
    private final List<Integer> sampleResults = new ArrayList<>();
    /**
     * Set when the tally starts, which stops the timeout and later frames from acting again.
     */
    private boolean finished;
    /**
     * Set by finishAll; after that applyResult and cancel do nothing.
     */
    private boolean completed;
    /**
     * Run once in finishAll, in insertion order, then cleared.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();
    private DetectModeDialog progressDialog;
    private LottieLoadingOverlay waitDialog;
    private boolean destroyed = false;
    private long startTime = 0L;

    public interface ControllerCallback {
        void onFinish();
        void postDeferred(Runnable task);
    }

    /**
     * When a listener is given, its onFinish is queued first, so it runs before any action added
     * later through addOnFinished.
     */
    public BodyDetectModeController(Activity activity, UserProfile featureSwitch,
                                    ControllerCallback listener) {
        this.activity = activity;
        this.featureSwitch = featureSwitch;
        registerLifecycle();
        this.listener = listener;
        if (listener != null) {
            pendingActions.add(() -> listener.onFinish());
        }
    }

    final void releaseResources() {
        if (videoReader != null) {
            videoReader.releaseCodec();
        }
        if (textureSource != null) {
            textureSource.release();
        }
    }

    /**
     * The overlay is created on first show and dropped on hide, so each later show builds a new
     * one.
     */
    private void setWaitDialogShown(boolean show) {
        if (waitDialog == null && show) {
            waitDialog = new LottieLoadingOverlay(activity);
        }
        if (show) {
            waitDialog.show();
        } else if (waitDialog != null) {
            waitDialog.hide();
            waitDialog = null;
        }
    }

    /**
     * startTime is the base for the durations logged by logResult. Content and file URIs are
     * parsed into a Uri, and any other string is passed to the decoder as it is.
     */
    private void openVideo(String uri) {
        startTime = System.currentTimeMillis();
        if (UriUtils.isContentOrFileUri(uri)) {
            Uri videoUri = Uri.parse(uri);
            videoReader = new MediaDecoder(videoUri);
        } else {
            videoReader = new MediaDecoder(uri);
        }
        final BodyDetectModeController ctrl = this;
        textureSource = new TextureSource();
        // The first lambda handles each new frame. The second runs once the texture surface exists
        // and prepares the decoder to render into it before attaching the frame callback and
        // starting decoding.
        textureSource.setup(st -> ctrl.onFrameAvailable(st),
                () -> {
                    ctrl.videoReader.prepare(ctrl.textureSource.getSurface(), null);
                    ctrl.videoReader.setListener(ctrl.frameCallback);
                    ctrl.videoReader.resumeDecode();
                });
    }

    /**
     * Stores 2 for backend 0 and 1 for backend 1. loadMedia later maps 1 back to backend 1 and any
     * other non-zero value to backend 0, while 0 means no record. The color data cache is flushed
     * only when the backend actually changes.
     */
    private void applyResult(int backendType) {
        if (completed) {
            return;
        }
        if (BodyDetectEngine.getBackend() != backendType) {
            BodyDetectEngine.setBackend(backendType);
            flushStats();
        }
        BodyDetectStore.saveCount(media.media, mediaKey(),
                backendType == 0 ? 2 : 1);
        finishAll();
    }

    private void unregisterLifecycle() {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    private void scheduleTimeout() {
        final BodyDetectModeController ctrl = this;
        // Give up on detection after five seconds and keep the current backend
        ThreadUtil.postOnMainDelayed(() -> {
            // Acts only while sampling is still pending. Once the tally has begun, or the choice
            // is applied, the timeout does nothing.
            if (ctrl.isActivityAlive() && ctrl.canDetect()) {
                ctrl.applyResult(BodyDetectEngine.getBackend());
                ctrl.releaseResources();
            }
        }, 5_000);
    }

    /**
     * May be posted several times, from later frames and from onDrained. The finished flag makes
     * only the first call count.
     */
    final void finishDetection() {
        if (destroyed || finished || completed ||
                activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        finished = true;
        int votes = 0;
        int oldCount = 0;
        // votes counts samples with any body; oldCount counts samples with exactly one.
        for (int score : sampleResults) {
            if (score > 0) {
                votes++;
                if (score == 1) {
                    oldCount++;
                }
            }
        }

        setWaitDialogShown(false);
        // No body in any sample, or no samples at all, keeps the current backend.
        if (votes == 0) {
            applyResult(BodyDetectEngine.getBackend());
            return;
        }

        // Fewer than half of the frames showing a single body counts as multi-person
        int result = oldCount * 1.0f / votes < 0.5f ? 1 : 0;
        // Example: samples 1, 2, 2, 0, 1, 3 give 5 votes and 2 single-body samples. Since 0.4 <
        // 0.5, result is 1 (multi-person) and backend is 0; a single-person result selects backend
        // 1.
        int backend = result ^ 1;
        logResult(result == 1);

        if (BodyDetectEngine.getBackend() == backend) {
            applyResult(backend);
        } else if (listener != null) {
            final BodyDetectModeController ctrl = this;
            listener.postDeferred(() -> ctrl.showConfirmDialog(backend));
        }
    }

    /**
     * Closes the dialogs registered through addDialog before the confirmation dialog is shown.
     */
    private void dismissDialogs() {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    private void logResult(boolean multiPerson) {
        // Whole seconds, truncated: 2500 ms gives 2 and falls in the third bucket. Five seconds or
        // more logs no timing event, only the outcome.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        if (duration < 1) {
            EventLogger.logEventPair("save_page", "单多人体_1秒完成");
        } else if (duration < 2) {
            EventLogger.logEventPair("save_page", "单多人体_1_2秒完成");
        } else if (duration < 3) {
            EventLogger.logEventPair("save_page", "单多人体_2_3秒完成");
        } else if (duration < 4) {
            EventLogger.logEventPair("save_page", "单多人体_3_4秒完成");
        } else if (duration < 5) {
            EventLogger.logEventPair("save_page", "单多人体_4_5秒完成");
        }
        if (multiPerson) {
            EventLogger.logEventPair("save_page", "单多人体_完成_多人体");
        } else {
            EventLogger.logEventPair("save_page", "单多人体_完成_单人体");
        }
    }

    /**
     * Fallback store key, used when the media holds no PhotoMedia; "null" when no media is loaded.
     */
    private String mediaKey() {
        return media == null ? "null" : FileUtils.toKey(media.uri);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Runs for each frame the texture source delivers and blocks in detectPoints until the
     * engine's executor finishes.
     */
    private void onFrameAvailable(SurfaceTexture st) {
        if (destroyed) {
            return;
        }
        try {
            st.updateTexImage();
            st.getTransformMatrix(textureSource.transformMatrix);
            int w = videoReader.getWidth();
            int h = videoReader.getHeight();
            // The layout depends on the current backend, and the same layout sizes the read-back
            // and undoes its padding in the engine.
            BodyDetectEngine.InputLayout layout = BodyDetectEngine.computeLayout(w, h);
            ByteBuffer pixels = textureSource.readPixels(layout.width, layout.height,
                    layout.padX, layout.padY);
            float[] points = BodyDetectEngine.detectPoints(pixels, layout, null);
            int result = (points != null && points.length > 0) ? (int) points[0] : 0;
            sampleResults.add(result);
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        } finally {
            // Always runs, even after a failed sample, so the decoder keeps advancing.
            videoReader.onFrameConsumed();
            // Every later frame also passes this check and posts finishDetection again; the
            // finished flag absorbs the repeats.
            if (sampleResults.size() >= 6) {
                videoReader.pauseDecode();
                final BodyDetectModeController ctrl = this;
                releaseResources();
                ThreadUtil.runOnMain(() -> ctrl.finishDetection());
            }
        }
    }

    private void flushStats() {
        CacheManager.getInstance().getColorData().flush();
    }

    private final MediaDecoder.DecoderCallback frameCallback = new MediaDecoder.DecoderCallback() {
        private int frameCount = 0;

        // End of stream with fewer than six samples: the tally runs on whatever was collected.
        @Override
        public void onDrained() {
            videoReader.pauseDecode();
            final BodyDetectModeController ctrl = BodyDetectModeController.this;
            releaseResources();
            ThreadUtil.runOnMain(() -> ctrl.finishDetection());
        }

        // Only every tenth frame is sampled
        @Override
        public boolean shouldHold(long bufferId) {
            // frameCount starts at 0, so the first frame returns true, then every tenth one after
            // it.
            return (frameCount++ % 10) == 0;
        }
    };

    /**
     * completed is set before the actions run, so an action that calls addOnFinished or cancel is
     * refused instead of queued.
     */
    private void finishAll() {
        dismissProgressDialog();
        setWaitDialogShown(false);
        completed = true;
        for (Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
    }

    private void registerLifecycle() {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public void showConfirmDialog(int backendType) {
        EventLogger.logEventPair("save_page", "单多人体_弹窗_触发");
        dismissDialogs();
        progressDialog = new DetectModeDialog(activity);
        // A male profile gets mode 2. Otherwise mode 1 is set only in the Asia region, and the
        // dialog keeps its own default elsewhere.
        if (featureSwitch != null && featureSwitch.isMale()) {
            progressDialog.setMode(2);
        } else {
            if (AreaManager.isAsia()) {
                progressDialog.setMode(1);
            }
        }
        // Both answers end in applyResult, so the controller completes either way; cancelling
        // keeps the current backend and stores it for this media.
        progressDialog.setCallback((Consumer<Boolean>) switched -> {
            if (switched) {
                EventLogger.logEventPair("save_page", "单多人体_弹窗_切换");
                applyResult(backendType);
            } else {
                EventLogger.logEventPair("save_page", "单多人体_弹窗_取消");
                applyResult(BodyDetectEngine.getBackend());
            }
        });
        progressDialog.show();
    }

    /**
     * Returns false when no sampling is pending, meaning the action was not queued; otherwise it
     * shows the wait overlay until finishAll.
     */
    public boolean addOnFinished(Runnable action) {
        if (!canDetect()) {
            return false;
        }
        pendingActions.add(action);
        setWaitDialogShown(true);
        return true;
    }

    private boolean canDetect() {
        return needsDetection && !finished && !completed;
    }

    /**
     * Runs the queued actions without storing a choice, so the same media is sampled again the
     * next time it is loaded.
     */
    public void cancel() {
        if (!canDetect()) {
            return;
        }
        finishAll();
    }

    public void loadMedia(RedactMedia item) {
        this.media = item;
        EventLogger.logEventPair("save_page", "单多人体_导入视频");

        int cachedBackend = BodyDetectStore.getCount(item.media, mediaKey());
        boolean modelExists = SegmentDownloader.segmentExists("e26942b578d936fc.dat");

        // Without the segment file, backend 0 is forced and nothing is stored for the media.
        if (!modelExists) {
            BodyDetectEngine.setBackend(0);
            finishAll();
            return;
        }

        // A stored 1 selects backend 1, and any other non-zero value leaves backend 0.
        int backendType = 0;
        if (cachedBackend == 0) {
            needsDetection = true;
        } else if (cachedBackend == 1) {
            backendType = 1;
        }

        if (needsDetection) {
            // Sampling runs under the default backend 0, which is also what the timeout keeps.
            BodyDetectEngine.setBackend(backendType);
            openVideo(item.uri);
            scheduleTimeout();
            EventLogger.logEventPair("save_page", "单多人体_开始检测");
        } else {
            BodyDetectEngine.setBackend(backendType);
            applyResult(backendType);
            EventLogger.logEventPair("save_page", "单多人体_已有记录");
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Recorded only while sampling is pending, and dismissed when the confirmation dialog appears.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    public void addDialog(Dialog dialog) {
        if (canDetect()) {
            dialogs.add(dialog);
        }
    }

    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onDestroy(LifecycleOwner owner) {
            destroy();
        }
    };

    /**
     * Drops the activity and sets destroyed, which stops frame handling and finishDetection; the
     * queued actions are not run.
     */
    public void destroy() {
        unregisterLifecycle();
        activity = null;
        destroyed = true;
        releaseResources();
    }
}
