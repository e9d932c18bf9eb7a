/*
 * Takes a photo for the shot module and writes it to a cache file. startShot blocks input and runs
 * the shot module's timer, and doCapture then calls camera.takePicture, first adding a full-alpha
 * overlay when the config calls for it. The result is saved to cache in the picture callback and
 * passed to onSaved on the UI thread. onSaved builds a SavedMedia from the path and size, hands it
 * to shotModule.onMediaSaved, and lifts the input block. saveBitmap is a separate path that writes
 * to media storage and scans the result.
 */
package com.welnolix.perfectme.camera.module;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.CameraConfigData;
import com.welnolix.perfectme.camera.data.PictureResult;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.bean.SavedMedia;
import com.welnolix.video.manager.MediaFileUtils;

import app.camera.guide.BrightnessOverlayView;

import app.util2.DeviceInfo;

import app.util6.FileUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

/**
 * 照片保存模块：拍照并保存位图。
 */
public class PictureSaveModule extends BaseCameraModule {

    private final CameraShotModule shotModule;
    private BrightnessOverlayView overlay;
    /**
     * Set by startCapturing; cancelCapture acts only while it is true.
     */
    private boolean capturing;

    public PictureSaveModule(CameraShotModule shotModule, CameraActivity activity) {
        super(activity);
        this.shotModule = shotModule;
    }

    private void resetCapturing() {
        capturing = false;
    }

    private void startCapturing() {
        capturing = true;
        activity.setIntercept(true);
    }

    private void onSaved(String path, Size size, int orientation) {
        // A null path covers a missing picture result, an invalid result and a failed cache write;
        // each shows the error toast and unblocks input.
        if (path == null) {
            ToastUtil.showRes(R.string.render_error);
            finishCapture();
            return;
        }
        activity.pauseAll();
        SavedMedia media = new SavedMedia();
        // The same cached path is used for both the watermarked and the unwatermarked media.
        media.setNoWatermarkMedia(path);
        media.setHasWatermarkMedia(path);
        media.isVideo = false;
        media.width = size.getWidth();
        media.height = size.getHeight();
        shotModule.onMediaSaved(media, orientation);
        finishCapture();
    }

    private void showCaptureOverlay(Consumer consumer) {
        removeOverlay();
        overlay = new BrightnessOverlayView(activity);
        overlay.setAlpha(1f);
        overlay.attachTo(binding.cameraRoot, -1);
        overlay.setElevation(binding.shutterView.getElevation());
        // Posting defers the capture to a later message on the overlay's queue, after the attach
        // above has been handled.
        overlay.post(() -> {
            if (consumer != null) {
                if (!isActivityInvalid()) {
                    consumer.accept(null);
                }
            }
        });
    }

    private void doCapture() {
        // Passed to takePicture; it removes the overlay and shows the shot guide on the main
        // thread.
        Runnable freezeTask = () -> ThreadUtil.runOnMain(() -> {
            if (isActivityInvalid()) {
                return;
            }
            removeOverlay();
            shotModule.showGuide();
        });
        Consumer capture = o -> camera.takePicture(freezeTask, (PictureResult result) -> {
            if (result == null) {
                // A null result is reported as a failure so the input block is still lifted.
                activity.runOnUiThread(() -> onSaved(null, null, 0));
                return;
            }
            if (isActivityInvalid()) {
                // When the activity is invalid nothing is reported, and finishCapture is not
                // called from here.
                return;
            }
            Bitmap bitmap = result.bitmap;
            // An invalid result gives a null size and a null path, which onSaved treats as an
            // error.
            Size size = result.isValid() ? new Size(bitmap.getWidth(), bitmap.getHeight()) : null;
            final String saveToCache = result.isValid() ? saveToCache(bitmap) : null;
            activity.runOnUiThread(() -> onSaved(saveToCache, size, result.orientation));
        });
        if (shouldShowOverlay()) {
            showCaptureOverlay(capture);
        } else {
            capture.accept(null);
        }
        // Runs as soon as the capture is started or scheduled, not after saving, so capturing is
        // already false while input stays blocked until finishCapture.
        resetCapturing();
    }

    private void resetMode() {
        binding.shutterView.setMode(0);
    }

    private void removeOverlay() {
        if (overlay != null) {
            overlay.removeFrom(binding.cameraRoot);
            overlay = null;
        }
    }

    private boolean shouldShowOverlay() {
        // The overlay is used only when CameraConfigData direction is 0 and flash is 1.
        return CameraConfigData.getDirection() == 0 && CameraConfigData.getFlash() == 1;
    }

    private void finishCapture() {
        capturing = false;
        activity.setIntercept(false);
    }

    void resetShotMode() {
        resetMode();
    }

    String saveBitmap(Bitmap bitmap) {
        String result;
        // On this branch the JPEG goes to a Uri from insertImageUri and its string form is
        // returned; on older systems a file path is returned instead, and either result is scanned
        // only on success.
        if (DeviceInfo.isAndroid11OrNewer()) {
            Uri uri = MediaFileUtils.insertImageUri(activity);
            if (FileUtils.saveJpegToUri(activity, bitmap, uri)) {
                result = uri.toString();
            } else {
                result = null;
            }
        } else {
            String path = MediaFileUtils.newImagePath();
            if (BitmapUtil.saveBitmapToFile(bitmap, path)) {
                result = path;
            } else {
                result = null;
            }
        }
        if (result != null) {
            MediaFileUtils.scanMediaFile(activity, result);
        }
        return result;
    }

    String saveToCache(Bitmap bitmap) {
        String path = shotModule.newPhotoPath();
        // Writes to the shot module's next photo path; returns null if the write fails.
        if (BitmapUtil.saveBitmapToFile(bitmap, path)) {
            return path;
        }
        return null;
    }

    void cancelCapture() {
        // Only an active capture is cancelled: the countdown stops and input is unblocked.
        if (capturing) {
            shotModule.cancelCountdown();
            finishCapture();
        }
    }

    void startShot() {
        startCapturing();
        // doCapture runs from the timer callback once the countdown finishes.
        shotModule.takeWithTimer(o -> doCapture());
    }
}
