/*
 * Records video as a list of segments and merges them when saving. Each start asks shotModule for
 * a new file path, adds a segment and starts the camera. The progress callback writes the running
 * duration into the current segment, updates the shutter progress and timer text, and stops
 * recording near the length cap. state moves from INITIAL to PREPARE_RECORDING when a start is
 * requested, then to RECORDING once the camera confirms. After a stop it moves to
 * VIDEO_NO_RECORDING while segments remain, and discarding all segments returns it to INITIAL.
 * Saving merges every segment file on a worker thread into one new file, reports it to shotModule
 * and deletes the segment files. activity.setIntercept is held true while these asynchronous steps
 * run.
 */
package com.welnolix.perfectme.camera.module;

import app.util2.MediaMerger;
import app.util2.TimeFormatter;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import app.util7.ClickThrottle;
import app.util6.FileUtils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Consumer;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.VideoSegment;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.video.bean.SavedMedia;
import com.welnolix.video.manager.MediaFileUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.camera.CameraWindow;

import app.camera.guide.BrightnessOverlayView;

public class CameraVideoModule extends BaseCameraModule {
    @BindView(R.id.video_duration_tv)
    TextView videoDurationTv;

    /**
     * The callback posts its work to the UI thread. getTotalDuration already includes the current
     * segment, because that segment sits in segments while recording. Stopping at MAX_DURATION_US
     * - 30_000 leaves a margin below the cap.
     */
    private final CameraWindow.RecordCallback progressListener = duration -> {
        if (isActivityInvalid()) return;
        activity.runOnUiThread(() -> {
            if (this.currentSegment != null) {
                this.currentSegment.duration = duration;
            }

            updateProgress();
            if (getTotalDuration() >= MAX_DURATION_US - 30_000) {
                stopRecording();
            }
        });
    };
    private final List<VideoSegment> segments = new LinkedList<>();
    /**
     * Cap on the sum of all segments. updateProgress divides by the same value, 3e8, to get the
     * shutter fraction.
     */
    private static final long MAX_DURATION_US = 300_000_000L;

    private static final int STATE_INITIAL = 0;
    private static final int STATE_PREPARE_RECORDING = 2;
    private static final int STATE_RECORDING = 3;
    private static final int STATE_VIDEO_NO_RECORDING = 4;

    private int state = STATE_INITIAL;
    private final CameraShotModule shotModule;

    //视频片段计时
    private VideoSegment currentSegment;
    private Size recordSize;
    /**
     * recordSize and mediaType come from the first successful segment and are passed to later
     * segments so those record alike. Both are cleared when the last segment is discarded, and
     * mediaType is -1 until then.
     */
    private int mediaType = -1;
    private BrightnessOverlayView overlay;

    public CameraVideoModule(CameraShotModule shotModule, CameraActivity activity) {
        super(activity);
        this.shotModule = shotModule;
    }

    /**
     * Discards every recorded segment and returns to the idle layout; a negative mode leaves the
     * mode view unchanged.
     */
    private void applyMode(int mode) {
        showIdleUi();
        deleteSegments();
        if (mode >= 0) {
            this.binding.modeView.setMode(mode);
        }
    }

    /**
     * Returns true, after showing a toast, when audio permission is missing; the caller then
     * records without audio.
     */
    private boolean checkPermission() {
        if (!activity.getPermissionModule().hasAudioPermission()) {
            ToastUtil.showText(getStringRes(R.string.string_01b5));
            return true;
        }

        return false;
    }

    // region 控制段生成
    private void startSegment() {
        if (!canStartSegment()) return;
        removeOverlay();

        overlay = new BrightnessOverlayView(activity);
        overlay.setAlpha(0.7F);
        int index = this.binding.cameraRoot.indexOfChild(this.binding.shutterView);
        overlay.attachTo(this.binding.cameraRoot, index);
    }

    private void deleteSegments() {
        if (segments.isEmpty()) return;

        // The list is copied before clearing, so the UI resets at once while a worker thread
        // deletes the files named in the copy.
        List<VideoSegment> list = new ArrayList<>(segments);

        segments.clear();
        refreshState();

        ThreadUtil.runOnWorker(() -> {
            for (VideoSegment segment : list) {
                FileUtils.deleteFile(segment.path);
            }
        });
    }

    private VideoSegment createSegment() {
        VideoSegment segment = new VideoSegment();
        segment.path = shotModule.newVideoPath();
        return segment;
    }

    /**
     * While recording, only tap, vertical and pinch gestures are allowed, so swipes cannot change
     * the beauty level. setDisabledGestures with no arguments re-enables everything.
     */
    private void setCameraMode(boolean active) {
        if (active) {
            activity.getTouchModule().setAllowedGestures(
                    CameraTouchModule.GESTURE_TAP,
                    CameraTouchModule.GESTURE_VERTICAL,
                    CameraTouchModule.GESTURE_ZOOM);
        } else {
            activity.getTouchModule().setDisabledGestures();
        }
    }

    /**
     * Includes the segment being recorded, whose duration the progress callback keeps updating.
     */
    private long getTotalDuration() {
        long total = 0;
        for (VideoSegment segment : segments) {
            total += segment.duration;
        }
        return total;
    }

    private void removeOverlay() {
        if (overlay != null) {
            overlay.removeFrom(this.binding.cameraRoot);
            overlay = null;
        }
    }

    private boolean canStartSegment() {
        return false;
    }

    // region 合并片段
    private void mergeSegments(Consumer<Pair<String, Size>> listener) {
        // Runs on a worker thread and calls listener there. It passes null when there are no
        // segments or the merge fails; otherwise it passes the new path and a size taken from the
        // first segment only.
        ThreadUtil.runOnWorker(() -> {
            if (segments.isEmpty()) {
                listener.accept(null);
                return;
            }

            String newVideoPath = shotModule.newVideoPath();

            List<String> sources = new ArrayList<>(segments.size());
            Size size = null;

            for (VideoSegment segment : segments) {
                sources.add(segment.path);
                if (size == null) {
                    size = new Size(segment.width, segment.height);
                }
            }

            Pair<String, Size> result = null;
            if (MediaMerger.mergeMovies(MyApplication.appContext, newVideoPath, sources)) {
                result = new Pair<>(newVideoPath, size);
            }
            listener.accept(result);
        });
    }
    // endregion

    // region 录制状态
    private void refreshState() {
        // When no segments remain, the remembered record size and rotation are also cleared, so
        // the next recording starts fresh.
        state = segments.isEmpty() ? STATE_INITIAL
                : STATE_VIDEO_NO_RECORDING;
        updateUiState();

        if (segments.isEmpty()) {
            setRecordSize(null);
            setMediaType(-1);
        }
    }

    private void cancelRecording() {
        finishRecording();
    }

    /**
     * Common end for a stop, a failed start and a cancel. It releases the intercept, picks INITIAL
     * or VIDEO_NO_RECORDING depending on whether segments remain, and re-enables all touch
     * gestures.
     */
    private void finishRecording() {
        activity.setIntercept(false);
        state = segments.isEmpty() ? STATE_INITIAL
                : STATE_VIDEO_NO_RECORDING;
        updateUiState();
        removeOverlay();
        setCameraMode(false);
    }

    /**
     * Runs when the camera confirms the start, moving the state from PREPARE_RECORDING to
     * RECORDING.
     */
    private void onRecordPaused() {
        activity.setIntercept(false);
        state = STATE_RECORDING;
        updateUiState();
    }

    private void prepareRecording() {
        state = STATE_PREPARE_RECORDING;
        updateUiState();
        setCameraMode(true);
        activity.closeOpenPanels();
    }

    private void saveVideo(Pair<String, Size> result) {
        // A failed or empty merge only shows a toast and releases the intercept; the segments are
        // kept.
        if (result == null) {
            ToastUtil.showRes(R.string.talletor);
            activity.setIntercept(false);
            return;
        }

        String videoPath = result.first;
        Size size = result.second;
        // The total is read before deleteSegments empties the list; read afterwards it would be 0.
        long duration = getTotalDuration();

        SavedMedia media = new SavedMedia();
        media.setNoWatermarkMedia(videoPath);
        media.setHasWatermarkMedia(videoPath);
        media.width = size.getWidth();
        media.height = size.getHeight();
        media.duration = duration;
        media.isVideo = true;

        // The same merged file is passed as both media variants, with the rotation stored in
        // mediaType.
        shotModule.onMediaSaved(media, mediaType);

        activity.setIntercept(false);
        deleteSegments();
        activity.pauseAll();

        MediaFileUtils.scanMediaFile(MyApplication.appContext, videoPath);
    }

    private void setMediaType(int rotation) {
        this.mediaType = rotation;
    }

    private void setRecordSize(Size recordSize) {
        this.recordSize = recordSize;
    }

    private void applySegmentSize(CameraWindow.RecordResult value) {
        if (currentSegment == null) return;

        Size size = value.getOrientedSize();
        currentSegment.width = size.getWidth();
        currentSegment.height = size.getHeight();
    }

    private void startRecording(boolean enableAudio) {
        activity.setIntercept(true);

        // The segment is added before the camera starts, so progress updates land on it. If the
        // start fails, it is removed again and the UI falls back through cancelRecording.
        currentSegment = createSegment();
        segments.add(currentSegment);
        camera.setRecordCallback(progressListener);
        camera.startRecording(currentSegment.path, recordSize, mediaType, enableAudio, pair -> {
            if (isActivityInvalid()) return;
            activity.runOnUiThread(() -> {
                if (pair.first) {
                    CameraWindow.RecordResult value = pair.second;
                    applySegmentSize(value);
                    // The first success fixes the size and rotation used for later segments.
                    setRecordSize(value.size);
                    setMediaType(value.rotation);
                    onRecordPaused();
                } else {
                    segments.remove(currentSegment);
                    currentSegment = null;
                    cancelRecording();
                }
            });
        });
    }

    private void stopRecording() {
        // The intercept stays on until the camera's stop callback runs finishRecording on the UI
        // thread.
        activity.setIntercept(true);

        camera.stopRecording(aVoid -> {
            if (isActivityInvalid()) return;

            activity.runOnUiThread(() -> finishRecording());
        });
    }

    private void showIdleUi() {
        videoDurationTv.setVisibility(View.INVISIBLE);
        this.binding.menuFive.setVisibility(View.INVISIBLE);
        this.binding.groupOne.setVisibility(View.VISIBLE);
        this.binding.groupTwo.setVisibility(View.VISIBLE);

        this.binding.menuSix.setVisibility(View.INVISIBLE);
        this.binding.iconFour.setVisibility(View.GONE);

        activity.hideControls();
        activity.updateShotState();
    }

    private void showPausedUi() {
        videoDurationTv.setVisibility(View.VISIBLE);
        this.binding.menuFive.setVisibility(View.INVISIBLE);
        this.binding.groupOne.setVisibility(View.VISIBLE);
        this.binding.groupTwo.setVisibility(View.INVISIBLE);
        this.binding.iconOne.setVisibility(View.VISIBLE);

        this.binding.menuTwo.setVisibility(View.INVISIBLE);
        this.binding.menuOne.setVisibility(View.INVISIBLE);
        this.binding.menuFour.setVisibility(View.INVISIBLE);
        this.binding.menuSix.setVisibility(View.VISIBLE);
        this.binding.iconFour.setVisibility(View.VISIBLE);
    }

    private void showRecordingUi() {
        videoDurationTv.setVisibility(View.VISIBLE);
        this.binding.menuFive.setVisibility(View.VISIBLE);
        this.binding.groupOne.setVisibility(View.INVISIBLE);
        this.binding.groupTwo.setVisibility(View.INVISIBLE);
        this.binding.iconOne.setVisibility(View.VISIBLE);
        this.binding.iconSeven.setVisibility(View.INVISIBLE);

        this.binding.menuSix.setVisibility(View.INVISIBLE);
        this.binding.iconFour.setVisibility(View.GONE);
    }

    private void updateProgress() {
        // Totals above the cap are clamped to it. For example, a total of 150,000,000 gives
        // shutter progress 0.5 and formatDuration(150,000).
        long duration = Math.min(MAX_DURATION_US, getTotalDuration());

        this.binding.shutterView.setProgress(duration / 3e8F);
        String durationText = TimeFormatter.formatDuration(duration / 1000L);
        videoDurationTv.setText(durationText);
    }

    private void updateUiState() {
        switch (state) {
            case STATE_RECORDING:
            case STATE_PREPARE_RECORDING:
                showRecordingUi();
                break;
            case STATE_VIDEO_NO_RECORDING:
                showPausedUi();
                break;
            default:
                showIdleUi();
                break;
        }

        updateShutterMode();
        updateProgress();
    }

    /**
     * Picks one of three shutter modes: one while preparing or recording, one with no segments,
     * and one with segments kept.
     */
    private void updateShutterMode() {
        if (state == STATE_PREPARE_RECORDING ||
                state == STATE_RECORDING) {
            this.binding.shutterView.setMode(2);
        } else if (segments.isEmpty()) {
            this.binding.shutterView.setMode(1);
        } else {
            this.binding.shutterView.setMode(3);
        }
    }

    /**
     * Outside INITIAL, any pending countdown is cancelled. A start still preparing is dropped, a
     * running recording is stopped, and kept segments are left alone.
     */
    void handleBack() {
        if (this.state != 0) {
            this.shotModule.cancelCountdown();
            if (state == STATE_PREPARE_RECORDING) {
                cancelRecording();
            } else if (state == STATE_RECORDING) {
                stopRecording();
            }
        }
    }

    /**
     * Returns true, allowing an immediate leave, only when nothing is recorded. Otherwise it
     * returns false and asks in a dialog; confirming with a non-negative mode discards the
     * segments and applies that mode.
     */
    boolean checkLeaveConfirm(int mode) {
        if (state == STATE_INITIAL) return true;

        ConfirmDialog dialog = new ConfirmDialog(
                activity, getStringRes(R.string.string_01b3),
                getStringRes(R.string.string_01b2),
                new ConfirmDialog.Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean value) {
                        if (value && mode >= 0) {
                            applyMode(mode);
                        }
                    }
                });
        dialog.show();

        return false;
    }

    public boolean isIdle() {
        return state == STATE_INITIAL;
    }

    /**
     * True for PREPARE_RECORDING and RECORDING.
     */
    public boolean isRecording() {
        return state != STATE_INITIAL &&
                state != STATE_VIDEO_NO_RECORDING;
    }

    // region 点击事件
    @OnClick(R.id.video_shutter)
    void clickShoot() {
        // Takes a photo while in video mode. The result is saved on a worker thread, and only a
        // non-empty saved path leads to a thumbnail load on the UI thread. A null or invalid
        // result does nothing.
        if (!ClickThrottle.isIntervalElapsed(300)) {
            return;
        }

        shotModule.showGuide();
        camera.capturePhoto(result -> {
            if (result == null) return;
            if (isActivityInvalid()) return;

            ThreadUtil.runOnWorker(() -> {
                Bitmap bitmap = result.bitmap;
                String path = null;

                if (result.isValid()) {
                    path = shotModule.savePhoto(bitmap);
                }

                if (TextUtils.isEmpty(path)) {
                    return;
                }

                final String finalPath = path;
                activity.runOnUiThread(() -> shotModule.loadThumbnail(finalPath));
            });
        });
    }

    @OnClick(R.id.video_save)
    void clickSaveVideo() {
        if (!ClickThrottle.isIntervalElapsed(500)) {
            return;
        }

        // Held until saveVideo runs on the UI thread, whether the merge succeeded or failed.
        activity.setIntercept(true);
        mergeSegments(pair -> {
            if (isActivityInvalid()) return;

            activity.runOnUiThread(() -> saveVideo(pair));
        });
    }

    @OnClick(R.id.video_back)
    void clickVideoBack() {
        if (!ClickThrottle.isIntervalElapsed(300)) {
            return;
        }

        // Discards the segments and passes mode 1 to applyMode.
        applyMode(1);
    }

    /**
     * Handles one shutter press. It is ignored while preparing. While recording, it stops only
     * once the total reaches 1,000,000, so a press just after starting does nothing. Otherwise it
     * starts a new segment, unless the total is already within 30,000 of the cap.
     */
    void toggleRecording() {
        if (state == STATE_PREPARE_RECORDING) {
            return;
        } else if (state == STATE_RECORDING) {
            if (getTotalDuration() >= 1_000_000L) {
                stopRecording();
            }
            return;
        }

        if (getTotalDuration() >= MAX_DURATION_US - 30_000) {
            ToastUtil.showText(getStringRes(R.string.string_01b6));
            return;
        }

        // Only the first segment waits for shotModule's timer; later segments start at once.
        final boolean useTimer = state == STATE_INITIAL;
        prepareRecording();
        activity.setIntercept(true);

        // Permission is checked now, before any timer, and the result is fixed for this segment.
        final boolean enableAudio = !checkPermission();
        // The intercept is released just before startRecording, which sets it again straight away.
        final Runnable task = () -> {
            activity.setIntercept(false);
            startSegment();
            startRecording(enableAudio);
        };
        if (useTimer) {
            shotModule.takeWithTimer(value -> task.run());
        } else {
            task.run();
        }
    }
    // endregion

    void refreshUi() {
        updateUiState();
    }
}
