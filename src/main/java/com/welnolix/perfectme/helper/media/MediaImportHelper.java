/*
 * Imports a picked photo or video and hands it to the editor. Photos load on a worker thread into
 * EditHistory; face detection then runs under a 5-second cancel timer, and FaceDetectCallback
 * together with the ImportStrategy decides when the import ends. Videos are length-checked, their
 * metadata is read on a worker, and a resolution level is chosen from the video size and device
 * memory. They then open directly or after a transcode whose progress TranscodeCallback feeds. UI
 * steps are posted to the main thread and re-check that the activity is alive.
 */
package com.welnolix.perfectme.helper.media;

import app.blur.FaceDetectState;
import app.bugreport.BugReporter;
import app.dialog.ProgressDialog;
import app.dialog.TimedDialog;
import app.util2.UriUtil;
import app.util6.ActivityTracker;
import app.util6.DeviceInfo;
import app.util6.ModelPaths;
import app.util6.PerfectMeSettings;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import app.util6.ValueHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.dialog.LottieLoadingOverlay;
import com.welnolix.perfectme.manager.DeviceLevelManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.RedactLog;
import com.welnolix.video.bean.RedactMedia;
import com.welnolix.video.manager.EventReporter;
import com.welnolix.video.manager.MediaFileUtils;

import java.io.FileNotFoundException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import preview.EncodingDrawer;

public class MediaImportHelper {
    /**
     * Package-private because FaceDetectCallback hides and clears the overlay and calls the
     * strategy directly.
     */
    LottieLoadingOverlay loadingDialog;
    ImportStrategy helper;

    private TimedDialog alertDialog;
    private ProgressDialog progressDialog;
    /**
     * Set to true by finishImport or openEditor and read through isImported; nothing sets it back
     * to false.
     */
    private boolean importDone;
    /**
     * Held weakly, so get() may return null once the activity is gone; isActivityAlive checks for
     * that.
     */
    private WeakReference activityRef;
    /**
     * Written by chooseResolutionLevel and read by transcodeVideo and showProgress. Level 1 keeps
     * the video as is, levels 2 and 3 fit the long side to 1920 and 2560, and level 4 fits the
     * short side to 1080.
     */
    private int resolutionLevel;

    public MediaImportHelper(Activity activity) {
        // Uses DefaultImportHelper, whose mode 0 makes face detection fail immediately.
        this(activity, new MediaHelperFactory.DefaultImportHelper());
    }

    public MediaImportHelper(Activity activity, ImportStrategy importHelper) {
        this.activityRef = new WeakReference(activity);
        this.helper = importHelper;
    }

    public void importMedia(final PhotoMedia photoMedia) {
        // The strategy picks the thread; both strategies shown here run the work inline on the
        // caller's thread.
        helper.runOnMain(() -> processMedia(photoMedia));
    }

    private void processMedia(final PhotoMedia photoMedia) {
        String path;
        if (photoMedia.isVideo()) {
            // Runs before the length check, so rejected videos are still counted.
            reportVideoStats(photoMedia);
            // Rejects videos whose duration is at least 300100 ms. For example, 300099 ms leaves
            // 99 and passes, while 300100 ms leaves 100 and shows the too-long alert.
            if (photoMedia.duration - 300000L >= 100L) {
                showAlert(getString(R.string.too_long_imageshow));
                return;
            }
            this.readVideoMetadata(photoMedia);
        } else {
            // On non-legacy storage the URI string is preferred; the file path is used when there
            // is no URI or storage is legacy.
            if (!DeviceInfo.isLegacyStorage() && photoMedia.getUri() != null) {
                path = photoMedia.getUri();
            } else {
                path = photoMedia.getPath();
            }
            // Posted to the main thread; loadImage itself moves decoding to a worker.
            ThreadUtil.runOnMain(() -> loadImage(path));
        }
    }

    /**
     * The first two checks are independent and the else-if chain picks at most one bucket. So a
     * 40-minute video reports max30, 30min and 10min, a 45-second one reports only 60s, and a zero
     * duration reports no bucket event.
     */
    private void reportVideoStats(PhotoMedia media) {
        if (media.duration > 1800000L) {
            EventReporter.reportVideoEvent("album_video_max30", "1.0");
        }
        if (media.duration > 600000L) {
            EventReporter.reportVideoEvent("album_video_30min", "1.0");
        }
        if (media.duration > 300000L) {
            EventReporter.reportVideoEvent("album_video_10min", "1.0");
        } else if (media.duration > 60000L) {
            EventReporter.reportVideoEvent("album_video_5min", "1.0");
        } else if (media.duration > 30000L) {
            EventReporter.reportVideoEvent("album_video_60s", "1.0");
        } else if (media.duration > 0L) {
            EventReporter.reportVideoEvent("album_video_30s", "1.0");
        }
        // Only preset numbers 1 and 2 are reported.
        if (media.isPreset()) {
            if (media.presetNum == 1) {
                EventReporter.reportVideoEvent("album_video_model1", "1.0");
            } else if (media.presetNum == 2) {
                EventReporter.reportVideoEvent("album_video_model2", "1.0");
            }
        }
    }

    private void readVideoMetadata(PhotoMedia media) {
        // All metadata work runs on a worker thread; UI follow-ups go back through runIfAlive.
        ThreadUtil.runOnWorker(() -> {
            MediaMetadataRetriever metadataRetriever = null;
            try {
                metadataRetriever = new MediaMetadataRetriever();
                if (!DeviceInfo.isLegacyStorage()) {
                    // Non-legacy storage reads through a read-only descriptor from the content
                    // resolver, which is closed once setDataSource has returned.
                    ParcelFileDescriptor fd =
                            this.openDescriptor((Context) this.activityRef.get(), media.buildUri());
                    metadataRetriever.setDataSource(fd.getFileDescriptor());
                    fd.close();
                } else {
                    metadataRetriever.setDataSource(media.getPath());
                }
                // A missing key makes the parse throw, which lands in the catch and shows the
                // import-failure toast; a non-positive duration is forced down the same path.
                int width = Integer.parseInt
                        (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt
                        (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                long duration = Long.parseLong
                        (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                if (duration <= 0) {
                    throw new Exception("duration zero");
                }
                // Level 1 opens the editor at the source size; other levels also read the rotation
                // so transcodeVideo can work in display orientation.
                this.chooseResolutionLevel(width, height);
                if (this.resolutionLevel == 1) {
                    this.runIfAlive(() -> this.openEditor(media, null, width, height));
                } else {
                    int orientation = Integer.parseInt
                            (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    this.runIfAlive(() -> this.transcodeVideo(media, width, height, orientation));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showRes(R.string.photo_import_fail);
            } finally {
                // The retriever is released whether or not reading succeeded; a failing release is
                // only printed.
                if (metadataRetriever != null) {
                    try {
                        metadataRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadImage(final String path) {
        // Stops before touching settings or dialogs if the activity is gone.
        if (!isActivityAlive()) {
            return;
        }
        // Records the chosen path and saves ValueHolder's secondary and primary values as the
        // gallery path and name.
        ModelPaths.setActivePath(path);
        PerfectMeSettings.getInstance().saveGalleryPath(
                (Context) this.activityRef.get(),
                ValueHolder.getInstance().getSecondaryValue());
        PerfectMeSettings.getInstance().saveGalleryName(
                (Context) this.activityRef.get(),
                ValueHolder.getInstance().getPrimaryValue());
        // The loading overlay goes up before the worker starts and stays until detection ends or
        // loading fails.
        this.ensureLoadingDialog();

        ThreadUtil.runOnWorker(() -> {
            final Bitmap bitmap = BitmapUtil.loadBitmap(path);
            if (BitmapUtil.isValid(bitmap)) {
                // Edit history and face-detection state are cleared before the new bitmap is
                // loaded, which FaceDetectHelper then reads through getScaledBitmap.
                EditHistory.getInstance().reset();
                PerfectMeSettings.getInstance().setLastPath(path);
                FaceDetectState.getInstance().setChecked(false);
                FaceDetectState.getInstance().setLastBean(null);
                FaceDetectState.getInstance().setFaceList(null);
                FaceDetectState.getInstance().setPaused(true);
                EditHistory.getInstance().loadBitmap(bitmap);
                // Detection starts on the main thread only after the bitmap is in EditHistory.
                ThreadUtil.runOnMain(this::startFaceDetect);
            } else {
                // An invalid bitmap ends the import with a toast and closed dialogs, and
                // importDone stays unset.
                this.runIfAlive(() -> {
                    ToastUtil.showRes(R.string.photo_import_fail);
                    this.dismissDialogs();
                });
            }
        });
    }

    private void transcodeVideo(PhotoMedia media, int width, int height, int angle) {
        int finalHeight;
        int finalWidth = width;
        // For a 90 or 270 degree rotation, width and height swap so the sizes are in display
        // orientation. For example, 3840x2160 at 90 becomes 2160x3840 with ratio 0.5625.
        if (angle % 180 != 0) {
            int temp = finalWidth;
            finalWidth = height;
            finalHeight = temp;
        } else {
            finalHeight = height;
        }
        float ratio = (float) finalWidth / (float) finalHeight;
        // Levels 2 and 3 fit the long side to 1920 or 2560 and scale the other side by the ratio.
        // For example, 2000x1000 at level 2 gives ratio 2.0 and 1920x960.
        if (this.resolutionLevel == 2) {
            int targetHeight = (int) (1920 / ratio);
            if (ratio < 1) {
                finalWidth = (int) (1920 * ratio);
                targetHeight = 1920;
            } else {
                finalWidth = 1920;
            }
            finalHeight = targetHeight;
        } else if (this.resolutionLevel == 3) {
            int targetHeight = (int) (2560 / ratio);
            if (ratio < 1) {
                finalWidth = (int) (2560 * ratio);
                targetHeight = 2560;
            } else {
                finalWidth = 2560;
            }
            finalHeight = targetHeight;
        } else if (this.resolutionLevel == 4) {
            int targetHeight = (int) (1080 / ratio);
            if (ratio > 1) {
                finalWidth = (int) (1080 * ratio);
                targetHeight = 1080;
            } else {
                finalWidth = 1080;
            }
            finalHeight = targetHeight;
        }
        int targetWidth = finalWidth;
        int targetHeight = finalHeight;
        // The target is compared with the raw, unrotated size; only an unchanged size opens the
        // editor without transcoding.
        if (targetWidth == width && targetHeight == height) {
            this.openEditor(media, null, width, height);
        } else {
            // showProgress(0) creates the progress dialog here, so the cancel listener set below
            // replaces the one it installed.
            this.showProgress(0);
            String inputPath = !DeviceInfo.isLegacyStorage() ? media.getUri() : media.getPath();
            String outputPath = MediaFileUtils.generateVideoPath();
            EncodingDrawer encodingDrawer = new EncodingDrawer();
            // Content and file URIs go through the encoder's URI entry point, and plain paths
            // through the path entry point.
            if (UriUtil.isContentOrFileUri(inputPath)) {
                encodingDrawer.startEncodeFromUri(
                        outputPath, MyApplication.appContext, Uri.parse(inputPath),
                        targetWidth, targetHeight, 1.0F);
            } else {
                encodingDrawer.startEncodeFromPath(outputPath, inputPath, targetWidth, targetHeight, 1.0F);
            }
            // A single-element array lets TranscodeCallback and the cancel lambda share one flag;
            // onPrepared sets it.
            boolean[] isBuild = new boolean[1];
            TranscodeCallback callback = new TranscodeCallback(
                    this, encodingDrawer, isBuild, media, outputPath, targetWidth, targetHeight);
            encodingDrawer.setListener(callback);
            if (this.progressDialog != null) {
                // cancelling is only handled once the encoder is prepared
                this.progressDialog.setCancelListener(() -> {
                    if (isBuild[0]) {
                        encodingDrawer.pausePlayback();
                        return true;
                    } else {
                        return false;
                    }
                });
            }
        }
    }

    private void chooseResolutionLevel(int width, int height) {
        // The checks run in order and the first match wins. With RAM under 4, a 3840x2160 video
        // gets level 2, not 4; with 6, video support and the same size, it gets level 4.
        int biggerSide = Math.max(width, height);
        int smallerSide = Math.max(width, height);
        int ram = DeviceInfo.readTotalRam(MyApplication.appContext);
        boolean videoSupported = DeviceLevelManager.isVideoSupported();
        // 4GB以下，超过2k就转码成2k
        if (ram < 4 && biggerSide >= 1920) {
            this.resolutionLevel = 2;
        } else if (ram < 8 && !videoSupported && smallerSide >= 2560) {
            // 8GB以下，超过2.5k就转码成2.5k
            this.resolutionLevel = 3;
        } else if (biggerSide >= 3840) {
            // 4k及以上转码成1080P
            this.resolutionLevel = 4;
        } else {
            // Level 1 means the video is opened at its source size.
            this.resolutionLevel = 1;
        }
    }

    void finishImport() {
        // Nothing happens once the activity is gone, so importDone stays false in that case.
        if (!isActivityAlive()) {
            return;
        }
        dismissDialogs();
        // Dialogs close before the strategy announces completion; the strategies shown here post
        // BaseEvent 2000 on the default EventBus.
        helper.postDone();
        this.importDone = true;
    }

    /**
     * Reports and toasts the failure, then returns false on every call.
     */
    boolean showImportFailed() {
        EventReporter.reportVideoEventWithPrefix("album_import_fail_pop", "1.4.0", "v_");
        ToastUtil.showRes(R.string.import_fail);
        return false;
    }

    private ParcelFileDescriptor openDescriptor(Context context, Uri uri) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        // A null descriptor becomes IllegalArgumentException, which the catch in readVideoMetadata
        // turns into the failure toast.
        if (parcelFileDescriptor == null) {
            throw new IllegalArgumentException("Uri is invalid");
        } else {
            return parcelFileDescriptor;
        }
    }

    /**
     * Posts to the main thread and checks liveness when the task runs, since the activity can
     * finish between posting and running.
     */
    void runIfAlive(Runnable runnable) {
        ThreadUtil.runOnMain(() -> {
            if (this.isActivityAlive()) {
                runnable.run();
            }
        });
    }

    /**
     * Same liveness check after the delay; startFaceDetect uses it for the 5-second cancel.
     */
    private void runDelayedIfAlive(Runnable runnable, long delay) {
        ThreadUtil.postOnMainDelayed(() -> {
            if (this.isActivityAlive()) {
                runnable.run();
            }
        }, delay);
    }

    private boolean isActivityAlive() {
        if (this.activityRef == null) {
            return false;
        }
        Activity activity = (Activity) this.activityRef.get();
        // False when the reference is missing or collected, or when the activity is finishing or
        // destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    void openEditor(PhotoMedia photo, String processedPath, int width, int height) {
        RedactLog log = new RedactLog();
        // Non-legacy storage uses the URI unless the media is a model; processedPath is null when
        // no transcoding happened.
        String path = (!DeviceInfo.isLegacyStorage() && !photo.model)
                ? photo.getUri() : photo.getPath();
        // Records the photo's own dimensions alongside the size used for editing.
        BugReporter.onImportStarted(new BugReporter.ImageSize(photo.width, photo.height, width, height));
        // The current top activity's class is passed along, or null when there is none.
        Activity top = ActivityTracker.getTopActivity();
        Activity activity = (Activity) this.activityRef.get();
        Class topClass = top != null ? top.getClass() : null;
        RedactActivity.start(activity,
                new RedactMedia(path, processedPath, photo.preset, false),
                log, -1, topClass);
        this.importDone = true;
    }

    private void ensureLoadingDialog() {
        if (!this.isActivityAlive()) {
            return;
        }
        // Reuses one overlay per helper and calls showDelayed only when the overlay is not already
        // showing.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LottieLoadingOverlay((Activity) this.activityRef.get());
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.showDelayed();
        }
    }

    public boolean isImported() {
        return this.importDone;
    }

    private void showAlert(String message) {
        if (!isActivityAlive()) {
            return;
        }
        // Reuses one TimedDialog and replaces its text on each alert.
        if (this.alertDialog == null) {
            this.alertDialog = new TimedDialog((Context) this.activityRef.get());
        }
        this.alertDialog.setText(message).show();
    }

    public boolean hasDialogs() {
        // True while any dialog reference is held. Because dismissDialogs only drops dialogs that
        // are showing, a created but hidden dialog still counts.
        return this.loadingDialog != null
                || this.alertDialog != null
                || this.progressDialog != null;
    }

    public void dismissDialogs() {
        // Does nothing once the activity is gone; each dialog is closed and released only if it is
        // showing.
        if (!this.isActivityAlive()) {
            return;
        }
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.hide();
            this.loadingDialog = null;
        }
    }

    private void startFaceDetect() {
        // Creates a fresh detector per import, using the strategy's mode.
        FaceDetectHelper detectHelper = new FaceDetectHelper(helper.getMode());
        // If detection has finished before 5000 ms, cancel finds state no longer 0 and does
        // nothing; otherwise it stops the detector and reports failure.
        runDelayedIfAlive(detectHelper::cancel, 5000L);
        // The callback is set before start() because mode 0 fails synchronously inside start().
        detectHelper.setCallback(new FaceDetectCallback(this));
        detectHelper.start();
    }

    void showProgress(int percent) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog((Context) this.activityRef.get());
            // The message is built once per dialog: level 4 uses the plain converting text, level
            // 2 fills in 2k, and any other level fills in 1080P.
            String importString = this.resolutionLevel == 4
                    ? this.getString(R.string.converting)
                    : this.getFormattedString(R.string.converting_resolution,
                    this.resolutionLevel == 2 ? "2k" : "1080P");
            this.progressDialog.setMessage(importString);
            this.progressDialog.setCancelListener(() -> {
                EventReporter.reportVideoEventWithPrefix("album_import_cancel", "1.4.0", "v_");
                return true;
            });
            // The pop event is reported only when the dialog is created.
            EventReporter.reportVideoEventWithPrefix("album_import_pop", "1.4.0", "v_");
        }
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        // Takes the percentage from TranscodeCallback, for example 25 when a quarter is done.
        this.progressDialog.setProgress(percent);
    }

    void dismissProgress() {
        if (this.progressDialog != null) {
            // Detaches the cancel listener before dismissing, and clears the field so the next
            // showProgress builds a new dialog.
            this.progressDialog.setCancelListener(null);
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private String getString(int resId) {
        // Resolves the string through the weakly held activity.
        return ((Activity) this.activityRef.get()).getString(resId);
    }

    private final String getFormattedString(int resId, Object... args) {
        return ((Activity) this.activityRef.get()).getString(resId, args);
    }
}
