/*
 * Drives the camera screen's shutter, photo/video mode switch, self-timer countdown, album
 * thumbnail and capture analytics. Photo work goes to a PictureSaveModule and video work to a
 * CameraVideoModule, both built in the constructor. mode is 0 for photo and 1 for video; the mode
 * view sets it, and onShutter, triggerCapture and logging branch on it. init, onStop and
 * setSettings run the base class first and then reach both sub-modules. A saved item raises an
 * overlay at once when the activity is in front; otherwise the action waits in pendingAction until
 * onResume.
 */
package com.welnolix.perfectme.camera.module;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import butterknife.OnClick;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.BeautyParam;
import com.welnolix.perfectme.camera.data.CameraConfigData;
import com.welnolix.perfectme.camera.view.CameraAlbumView;
import com.welnolix.perfectme.camera.view.CameraModeView;
import com.welnolix.video.bean.SavedMedia;
import com.welnolix.video.manager.MakeupResourceManager;
import com.bumptech.glide.Glide;

import app.camera.CameraWindow;
import app.camera.guide.AnimatedTextView;
import app.camera.state.BeautySection;
import app.camera.state.CameraParamManager;
import app.camera.state.EffectSection;
import app.camera.state.FilterSection;
import app.camera.state.MakeupSection;
import app.camera.state.ParamStore;
import app.filter.base.LifecycleDispatcher;
import app.ui2.FadingGradientView;
import app.util7.DensityUtil;
import app.util6.ThreadUtil;

import analytics.events.EventLogger;

import app.util7.ClickThrottle;
import app.util7.MediaCopyUtil;

import java.util.Arrays;

public class CameraShotModule extends BaseCameraModule {
    /**
     * 0 means photo and 1 means video; any other value makes onShutter and triggerCapture do
     * nothing.
     */
    private int mode = 0;
    /**
     * Holds at most one deferred overlay action; a newer save replaces one that has not been
     * shown.
     */
    private Runnable pendingAction;
    /**
     * Last value given to setFrontFacing, so repeated calls with the same value do nothing.
     */
    private boolean frontFacing;
    private CountDownTimer countDownTimer;
    private AnimatedTextView countdownView;
    /**
     * Counts photo-mode shutter presses for this module instance and feeds the count bucket in the
     * analytics.
     */
    private int captureCount;
    private final PictureSaveModule photoModule;
    private final CameraVideoModule videoModule;

    public CameraShotModule(CameraActivity activity) {
        super(activity);
        photoModule = new PictureSaveModule(this, activity);
        videoModule = new CameraVideoModule(this, activity);
    }

    public boolean canSwitchCamera() {
        // Switching is allowed only while the video module reports idle.
        return videoModule.isIdle();
    }

    public String newVideoPath() {
        // The file name is the current time in milliseconds, placed in the activity's cache path.
        return activity.getCacheFilePath(System.currentTimeMillis() + ".mp4");
    }

    public String newPhotoPath() {
        return activity.getCacheFilePath(System.currentTimeMillis() + ".jpg");
    }

    public int getMode() {
        return mode;
    }

    public boolean handleTapTake() {
        // The shutter fires only when tap-to-take is on; the return value tells the caller whether
        // the tap was used.
        boolean doTakeAction = CameraConfigData.getTapTake();
        if (doTakeAction) {
            onShutter();
        }
        return doTakeAction;
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running, so the overlay shows only once even if onResume comes again.
            pendingAction = null;
        }
    }

    public boolean isVideoRecording() {
        return videoModule != null && videoModule.isRecording();
    }

    public boolean isVideoMode() {
        return getMode() == 1;
    }

    public void triggerCapture() {
        // Photo mode cancels the photo module's capture; video mode routes to the video module's
        // back handling.
        if (mode == 0) {
            photoModule.cancelCapture();
        } else if (mode == 1) {
            videoModule.handleBack();
        }
    }

    String savePhoto(Bitmap bitmap) {
        return photoModule.saveBitmap(bitmap);
    }

    private int timerToSeconds(int timer) {
        int seconds = 0;
        // Timer settings 1, 2 and 3 map to 3, 7 and 10 seconds; any other value gives 0.
        switch (timer) {
            case 1:
                seconds = 3;
                break;
            case 2:
                seconds = 7;
                break;
            case 3:
                seconds = 10;
                break;
        }
        return seconds;
    }

    private void hideCountdown() {
        View countdownView = this.countdownView;
        // The field is cleared before the posted removal runs, so a countdown started in the
        // meantime creates its own view instead of reusing the one being removed.
        this.countdownView = null;
        if (countdownView == null) {
            return;
        }
        // Removal is posted through the view's queue and is skipped if the activity is no longer
        // valid.
        countdownView.post(() -> {
            if (isActivityInvalid()) {
                return;
            }
            binding.cameraRoot.removeView(countdownView);
        });
    }

    void startCountdown(long millis, androidx.core.util.Consumer callback) {
        // Stops any running countdown first, so only one timer drives the view.
        cancelCountdown();
        // The first display creates the view and shows the rounded total, e.g. 7000 ms shows 7.
        showCountdown(true, Math.round(millis / 1000F));

        // A 990 ms interval instead of 1000 keeps ticks from drifting past a second boundary, so
        // each whole number shows. For example, millisUntilFinished=1990 rounds to "2".
        countDownTimer = new CountDownTimer(millis, 990L) {
            @Override
            public void onTick(long millisUntilFinished) {
                showCountdown(false, Math.round(millisUntilFinished / 1000F));
            }

            @Override
            public void onFinish() {
                // The view is hidden before the callback runs, and the callback receives null.
                hideCountdown();
                if (callback != null) {
                    callback.accept(null);
                }
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    private void setupModeView() {
        CameraModeView.CameraMode photo = new CameraModeView.CameraMode(0, getStringRes(R.string.feed_camera_modetip_photo));
        CameraModeView.CameraMode video = new CameraModeView.CameraMode(1, getStringRes(R.string.feed_camera_modetip_video));
        binding.modeView.setModes(Arrays.asList(photo, video));
        binding.modeView.setModeListener(new CameraModeView.ModeListener() {
            @Override
            public void onModeSelected(CameraModeView.CameraMode bean) {
                // Choosing video asks for audio permission before the mode is stored and applied.
                if (bean.value == 1) {
                    activity.getPermissionModule().requestAudioPermission();
                }
                CameraConfigData.setMode(bean.value);
                setIndicatorVisible(bean.value);
                setMode(bean.value);
            }

            @Override
            public boolean canSelectMode(int id) {
                // The video module's leave check can refuse the mode change.
                return videoModule.checkLeaveConfirm(id);
            }
        });
        // Only the stored config is reset to photo here; the mode field already starts at 0.
        CameraConfigData.setMode(0);
    }

    private void showCountdown(boolean first, int seconds) {
        // Only the first call of a countdown adds a view; ticks that arrive after hideCountdown
        // find a null field and change nothing.
        if (countdownView == null && first) {
            countdownView = new AnimatedTextView(activity);
            // Zero width and height, with all four edges tied to the preview surface, make the
            // view fill the preview's bounds.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
            lp.topToTop = binding.previewSurface.getId();
            lp.startToStart = binding.previewSurface.getId();
            lp.endToEnd = binding.previewSurface.getId();
            lp.bottomToBottom = binding.previewSurface.getId();
            binding.cameraRoot.addView(countdownView, lp);
        }
        if (countdownView != null) {
            countdownView.setText(String.valueOf(seconds));
        }
    }

    @OnClick(R.id.btn_take_photo)
    void clickShutter() {
        onShutter();
    }

    private void onShutter() {
        // Checks run in order: a 500 ms click throttle, an open camera, then an idle activity. Any
        // failure drops the press without logging.
        if (!ClickThrottle.isIntervalElapsed(500L)) return;
        if (camera == null) return;
        if (!camera.isCameraOpened()) return;
        if (activity.isBusy()) return;
        if (mode == 0) {
            photoModule.startShot();
        } else if (mode == 1) {
            videoModule.toggleRecording();
        }

        // Runs after either action, and the stats are then logged for the mode that was active.
        activity.finishShot();
        logCaptureStats();
    }

    private void logCaptureStats() {
        LifecycleDispatcher.notifyCapture();

        // An empty param logs the bare mode prefix, which records the press itself.
        logEvent("");
        // Ratios 0 to 3 each log their own label; any other value logs nothing.
        int ratio = CameraConfigData.getRatio();
        if (ratio == 0) {
            logEvent("比例_full");
        } else if (ratio == 1) {
            logEvent("比例_9_16");
        } else if (ratio == 2) {
            logEvent("比例_3_4");
        } else if (ratio == 3) {
            logEvent("比例_1_1");
        }
        ParamStore paramStore = CameraParamManager.getInstance().getStore();
        if (paramStore.isAllDefault()) {
            logEvent("无调整");
        }
        // currentFlags values 3, 4, 2 and 1 each log their own label; any other value logs
        // nothing.
        int activeTab = paramStore.currentFlags;
        if (activeTab == 3) {
            logEvent("美颜");
        } else if (activeTab == 4) {
            logEvent("特效");
        } else if (activeTab == 2) {
            logEvent("美妆");
        } else if (activeTab == 1) {
            logEvent("滤镜");
        }

        FilterSection filterSection = paramStore.filter;
        if (filterSection.getFilter() != null) {
            logEvent("滤镜_" + filterSection.getFilter().name);
        }
        MakeupSection makeupSection = paramStore.makeup;
        if (makeupSection.getModel() != null) {
            MakeupModel makeupModel = makeupSection.getModel();
            if (makeupModel.looksPartBean != null) {
                logEvent("美妆_" + MakeupResourceManager.getPartTypeName(makeupModel.looksPartBean.type) + "_" + makeupModel.looksPartBean.id);
            }
            // Logs every part except null, none and looks entries; the looks part was already
            // logged once above.
            for (MakeupPartBean makeupPartBean : makeupModel.partBeanMap.values()) {
                if (makeupPartBean != null && !makeupPartBean.isNone() && !makeupPartBean.isLooks()) {
                    logEvent("美妆_" + MakeupResourceManager.getPartTypeName(makeupPartBean.type) + "_" + makeupPartBean.id);
                }
            }
        }
        EffectSection effectSection = paramStore.effect;
        if (effectSection.getState() != null) {
            EffectBean effectBean = effectSection.getState().effectBean;
            if (effectBean != null) {
                logEvent("特效_" + effectBean.groupName + "_" + effectBean.id);
            }
        }
        BeautySection beautySection = paramStore.beauty;
        // Each beauty item is logged only when its intensity is above 0.
        if (beautySection.getBeauty() != null) {
            BeautyParam beautyParam = beautySection.getBeauty();
            if (beautyParam.smooth.intensity > 0) {
                logEvent("美颜_smooth");
            }
            if (beautyParam.texture.intensity > 0) {
                logEvent("美颜_texture");
            }
            if (beautyParam.teeth.intensity > 0) {
                logEvent("美颜_teeth");
            }
            if (beautyParam.darkcircles.intensity > 0) {
                logEvent("美颜_darkcircles");
            }
            if (beautyParam.eyebag.intensity > 0) {
                logEvent("美颜_eyebag");
            }
            if (beautyParam.nasolabial.intensity > 0) {
                logEvent("美颜_nasolabial");
            }
            if (beautyParam.skin.intensity > 0) {
                logEvent("美颜_skin");
            }
            if (beautyParam.brighten.intensity > 0) {
                logEvent("美颜_brighten");
            }
            if (beautyParam.lips.intensity > 0) {
                logEvent("美颜_lips");
            }
            if (beautyParam.highlight.intensity > 0) {
                logEvent("美颜_highlight");
            }
            if (beautyParam.matte.intensity > 0) {
                logEvent("美颜_matte");
            }
        }
        int faceIn = CameraConfigData.getDirection();
        if (faceIn == 0) {
            logEvent("前置");
        } else if (faceIn == 1) {
            logEvent("后置");
        }

        // Only photo presses are counted, and presses after the fifth share one bucket. For
        // example, the third press logs 3 and the sixth logs the over-five label.
        if (mode == 0) {
            captureCount += 1;
            if (captureCount > 5) {
                logEvent("大于5张");
            } else {
                logEvent(captureCount + "张");
            }
        }
    }

    private void logEvent(String param) {
        // The label is the prefix, the mode word and an underscore; a non-empty param adds one
        // more underscore before the param itself.
        EventLogger.logBeautyCamera("美颜相机_" + (mode == 0 ? "拍照" : "录制") + "_"
                + (TextUtils.isEmpty(param) ? "" : "_" + param));
    }

    @OnClick(R.id.btn_switch_camera)
    void clickDirection() {
        if (!ClickThrottle.isIntervalElapsed(500L)) {
            return;
        }
        // The filter state changes only when the video module is idle, but the event is logged and
        // switchCamera runs either way.
        if (canSwitchCamera()) {
            setFrontFacing(true);
        }
        EventLogger.logBeautyCamera("美颜相机_前后置");
        camera.switchCamera();
    }

    private void setMode(int mode) {
        // The field is updated first so the sub-module refresh sees the new mode, and the same
        // number is passed to setCameraFacing.
        this.mode = mode;
        if (mode == 0) {
            photoModule.resetShotMode();
        } else if (mode == 1) {
            videoModule.refreshUi();
        }
        activity.setCameraFacing(mode);
    }

    private void setFrontFacing(boolean front) {
        if (frontFacing == front) {
            return;
        }
        frontFacing = front;
        // Runs on the camera's queue, at once when front is true and after 200 ms otherwise. It
        // stops early if the activity became invalid in the meantime.
        camera.postDelayed(() -> {
            if (isActivityInvalid()) {
                return;
            }
            // When false, the GL thread is stopped before the LUT pass is turned off. When true,
            // the pass is turned on before a frame is drawn, so that frame uses it.
            if (!front) {
                camera.stopGlThread(false);
            }
            camera.getLutPass().setActive(front);
            if (front) {
                camera.drawFrame();
                camera.stopGlThread(true);
            }
        }, front ? 0 : 200);
    }

    private void setIndicatorVisible(int mode) {
        // The status text is shown only in video mode.
        binding.statusText.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    public void showGuide() {
        new FadingGradientView(activity).attachTo(binding.getRoot(), binding.previewSurface);
    }

    void cancelCountdown() {
        if (countDownTimer != null) {
            // CountDownTimer.cancel keeps onFinish from firing, so a cancelled countdown never
            // runs its callback.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        hideCountdown();
    }

    void takeWithTimer(androidx.core.util.Consumer callback) {
        final int timer = CameraConfigData.getTimer();
        // Timer 0 runs the callback at once, on the calling thread.
        if (timer == 0) {
            if (callback != null) {
                callback.accept(null);
            }
            return;
        }
        // For example, timer 2 becomes 7 seconds, passed as 7000 ms.
        startCountdown(timerToSeconds(timer) * 1000, callback);
    }

    void onMediaSaved(SavedMedia saved, int indexOfAlbum) {
        // Replaces any earlier pending overlay; if the activity is not in front, the action waits
        // for onResume.
        pendingAction = () -> activity.getOverlayModule().showOverlay(saved, indexOfAlbum);
        if (activity.isActivityFront()) {
            runPendingAction();
        }
    }

    void loadThumbnail(String thumbnailPath) {
        CameraAlbumView albumView = (CameraAlbumView) findView(R.id.albumView);
        // A disabled album view gets no thumbnail at all.
        if (!albumView.isEnabled()) {
            return;
        }
        // Glide loads into a 30 dp square target and skips its memory cache, so each load decodes
        // the file again.
        Consumer<String> action = path -> Glide.with(activity)
                .load(path)
                .skipMemoryCache(true)
                .into(new ThumbnailTarget(this, DensityUtil.dpToPx(30.0F), DensityUtil.dpToPx(30.0F), albumView));
        // A given path is loaded on the UI thread. A null path makes a worker query the latest
        // image path after 100 ms; that image is loaded only if one is found and the activity is
        // still valid.
        if (thumbnailPath != null) {
            activity.runOnUiThread(() -> action.accept(thumbnailPath));
        } else {
            ThreadUtil.runDelayedOnWorker(() -> {
                String latest = MediaCopyUtil.queryLatestImagePath(MyApplication.appContext);
                if (latest != null && !isActivityInvalid()) {
                    activity.runOnUiThread(() -> action.accept(latest));
                }
            }, 100L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here means a pending timer callback never fires after stop.
        cancelCountdown();
        photoModule.onStop();
        videoModule.onStop();
    }

    @Override
    public void init() {
        super.init();
        photoModule.init();
        videoModule.init();
        setupModeView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows any overlay that was saved while the activity was in the background.
        runPendingAction();
    }

    @Override
    public void setSettings(CameraWindow window) {
        super.setSettings(window);
        photoModule.setSettings(window);
        videoModule.setSettings(window);
    }

    @Override
    public void onVisibleChanged(boolean front) {
        super.onVisibleChanged(front);
        // true stores direction 0 and false stores 1; afterwards the LUT pass is switched off,
        // unless setFrontFacing was already false.
        CameraConfigData.setDirection(front ? 0 : 1);
        setFrontFacing(false);
    }
}
