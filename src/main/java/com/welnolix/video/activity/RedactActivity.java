/*
 * Runs the video edit screen: it opens one media item in a PreviewDrawer preview, fits the
 * preview, control and overlay layers to the video's aspect ratio, and hosts 18 feature plates, of
 * which at most one is active, plus two helper modules (the edit bar and the detect helper).
 * onCreate must call initPlugins before init, because init ends in bindPlayer, which hands the new
 * player to the plates and modules that initPlugins created. Playback callbacks, touch pan/zoom,
 * the contrast button and undo/redo are routed to the active plate, or broadcast to every plate
 * when none is open, around one shared StepStacker. Restore mode receives its history through a
 * static field set by restore(), and waits for both layout and plugin setup before it activates
 * the plates. Saving first checks every plate for pro features, then exports through a lazily
 * built VideoExporter.
 */
package com.welnolix.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import analytics.events.EventLogger;

import com.welnolix.video.manager.LowDeviceChecker;
import app.device.StatsReporter;
import app.redact.export.EditBarModule;
import app.editbar.EditDetectModule;
import app.redact.export.BaseModule;
import app.redact.export.VideoExporter;
import app.image.ImageLoader;
import preview.FrameListener;
import preview.PreviewDrawer;
import app.video.core.render.RenderMode;
import app.video.core.util.ActivityHelper;
import app.device2.AnimUtil;
import app.util7.ClickThrottle;
import app.device2.ImageZoomController;
import com.welnolix.perfectme.util.ScreenUtil;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;
import app.util2.UriUtil;
import app.util2.ImageTransformer;
import app.discover.VideoDetectManager;
import app.device2.ViewUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.TutorialProActivity;
import app.tracking.AreaTracker;
import app.tracking.FeatureTracker;
import com.welnolix.perfectme.bean.StepStackerBean;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.config.FeaturedStatsManager;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.data.FaceDataCache;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.dialog.FullScreenDialog;
import com.welnolix.perfectme.dialog.TutorialDialog;
import com.welnolix.perfectme.dialog.popup.PurchaseSucceedDialog;
import com.welnolix.perfectme.editplate.plate.VideoCorePlate;
import func.AppEvent;
import com.welnolix.perfectme.helper.MainPageAbTest;
import com.welnolix.perfectme.report.CrashReporter;
import com.welnolix.perfectme.promo.PromoManager;
import app.util6.ArgbColor;
import app.util6.ArrayUtils;
import version.AppVersionHelper;
import com.welnolix.perfectme.util.LogUtil;
import app.util6.GeometryUtils;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BaseTouchView;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.TransformView;
import com.welnolix.video.bean.RedactLog;
import com.welnolix.video.bean.RedactMedia;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.event.UpdateProStateEvent;
import com.welnolix.video.plate.BasePlate;
import com.welnolix.video.plate.FaceManualSlimPlate;
import com.welnolix.video.plate.RedactAutoReshapePlate;
import com.welnolix.video.plate.RedactAutoSkinPlate;
import com.welnolix.video.plate.RedactBellePlate;
import com.welnolix.video.plate.RedactBellyPlate;
import com.welnolix.video.plate.RedactBreastPlate;
import com.welnolix.video.plate.RedactEffectPlate;
import com.welnolix.video.plate.RedactEyesPlate;
import com.welnolix.video.plate.RedactFacePlate;
import com.welnolix.video.plate.RedactFilterPlate;
import com.welnolix.video.plate.RedactHipPlate;
import com.welnolix.video.plate.RedactLegsSlimPlate;
import com.welnolix.video.plate.RedactMakeupPlate;
import com.welnolix.video.plate.RedactNeckPlate;
import com.welnolix.video.plate.RedactShrinkPlate;
import com.welnolix.video.plate.RedactSlimPlate;
import com.welnolix.video.plate.RedactStretchPlate;
import com.welnolix.video.plate.RedactTuningPlate;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.FaceRedactStep;
import com.welnolix.video.redact.step.FilterRedactStep;
import com.welnolix.video.redact.step.TuningRedactStep;
import com.welnolix.video.view.EditUserGuideView;
import com.welnolix.video.view.InterceptConstraintLayout;
import com.welnolix.video.view.MultiHumanMarkView;
import com.welnolix.video.view.PurchaseView;
import com.welnolix.video.view.surface.SimpleSurfaceView;

import com.prilaren.jni.segment.SegmentProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * Holds the state that the UI thread works on; player callbacks that touch views are moved onto
 * the UI thread first (see onSurfaceCreated), and every posted task re-checks for a destroyed
 * activity or a null player before it acts.
 */
public class RedactActivity extends ScreenCompatActivity {

    /**
     * Holds the current pan/zoom matrix of the preview; the touch handlers change it and push it
     * to the render filter with postQuad, and resetZoom restores it.
     */
    public final ImageZoomController touchTracker = new ImageZoomController();
    /* 自动缩放到人脸/身体区域 */
    private final ImageTransformer imageTransformer = new ImageTransformer();
    /**
     * Hand-off slot for a restored history: restore() fills it, onCreate takes it and clears it,
     * and start() clears it so a fresh edit never inherits an old stack. Being static, it only
     * survives within the same process.
     */
    private static StepStacker pendingStepStacker;
    /**
     * Makes release() run once, although both onPause (when finishing) and onDestroy call it.
     */
    private boolean destroyed = false;
    private PreviewDrawer player;
    /**
     * Stays true until the first surface creation; onSurfaceCreated sets it to false so the
     * initial seek, restore hand-off and function opening run only once.
     */
    private boolean playbackIdle = true;
    /**
     * Generation counter for the delayed play retry: showPlayLoading increments it and passes it
     * to waitAndPlay, and onPlayStopped increments it so that any retry already scheduled finds a
     * stale token and gives up.
     */
    private int playToken;
    /**
     * Read from the "isRestore" extra; it switches onSurfaceCreated and tryNotifyReady into the
     * path that rebuilds state from a saved history.
     */
    private boolean isRestore;
    /**
     * Set from the player's after-render callback once the restored steps have been given to the
     * segment pool; plates read it through isRestoreReady.
     */
    private boolean restoreReady;
    /**
     * Set by layoutVideo only when a wide video leaves more than 100dp of empty height above and
     * below it; a tall video always clears it.
     */
    private boolean letterboxed;
    /**
     * sizeReady and pluginsReady are the two conditions tryNotifyReady waits for in restore mode;
     * each is set exactly once.
     */
    private boolean sizeReady;
    private boolean pluginsReady;
    /**
     * Used only by onNeedFrame, so that the very first frame request is answered without any
     * detection check.
     */
    private boolean firstCallDone;
    // counter of the guarded blocks below; starts at 5, so those blocks never run
    private int guardCount = 5;

    /**
     * Views bound by ButterKnife in onCreate; they are null before binding, which is why some
     * methods check them for null.
     */
    @BindView(R.id.cl_bottom_bar)
    ConstraintLayout bottomBar;
    @BindView(com.weltetec.moledetect.R.id.iv_back)
    ImageView backIv;
    @BindView(R.id.multi_face_iv)
    ImageView multiFaceIv;
    @BindView(R.id.undo_iv)
    ImageView undoIv;
    @BindView(R.id.redo_iv)
    ImageView redoIv;
    @BindView(R.id.contrast_iv)
    ImageView contrastIv;
    @BindView(R.id.save_iv)
    ImageView saveIv;
    @BindView(R.id.play_iv)
    ImageView playIv;
    @BindView(R.id.cl_content)
    TransformView clContent;
    @BindView(R.id.cl_root)
    ConstraintLayout rootView;
    @BindView(R.id.overlay_layout)
    FrameLayout overlayLayout;
    @BindView(R.id.control_layout)
    public FrameLayout controlLayout;
    @BindView(R.id.mainPlate)
    VideoCorePlate mainPlate;
    @BindView(R.id.video_sv)
    SimpleSurfaceView videoSv;
    @BindView(R.id.video_layout)
    public FrameLayout videoLayout;
    @BindView(R.id.tv_use_tip)
    TextView useTipTv;
    @BindView(R.id.tv_toast)
    TextView toastTv;
    @BindView(R.id.v_mask)
    View videoMaskView;
    @BindView(R.id.unlock_view)
    EditUnlockView unlockView;
    @BindView(R.id.top_bar)
    InterceptConstraintLayout topBar;
    @BindView(R.id.purchaseView)
    PurchaseView purchaseView;

    /**
     * Parcelable from the "editMedia" extra; onCreate finishes at once when it is null or not
     * valid, so every later path assumes it is present.
     */
    public RedactMedia media;
    /**
     * Never null after onCreate: a missing "editLog" extra is replaced by a new empty RedactLog.
     */
    public RedactLog log;
    /**
     * Copied from media in init; it decides the pro badge rules in hasProItem, applyProState and
     * onPlateDone.
     */
    public boolean presetVideo;
    public boolean trialing;

    /**
     * The main menu's data list, taken in initMainPlate; hasProItem and findItem search it, and
     * applyProState changes its items' badge flags.
     */
    private List<AppEvent> mainItems;

    /**
     * Last pro state seen; checkProState compares against it so that plates are refreshed only
     * when the state really changes.
     */
    private boolean proStateCache;

    /**
     * Both helper modules are also added to renderers, so bindPlayer gives them the player and
     * releaseModules frees them.
     */
    private EditBarModule stepInfoView;
    private EditDetectModule compareHelper;
    private MultiHumanMarkView markView;

    /**
     * Built on the first save and kept for later saves, bound to the player that exists at that
     * time.
     */
    private VideoExporter saveHelper;

    /**
     * Each plate is created in initPlugins and appended to plates in that fixed order; the open
     * methods reach them through these fields.
     */
    private RedactFacePlate facePlate;
    private RedactShrinkPlate shrinkPlate;
    private RedactBellePlate bellePlate;
    private FaceManualSlimPlate faceSlimPlate;
    private RedactSlimPlate slimPlate;
    private RedactStretchPlate stretchPlate;
    private RedactLegsSlimPlate legsSlimPlate;
    private RedactFilterPlate filterPlate;
    private RedactTuningPlate tuningPlate;
    private RedactBreastPlate breastPlate;
    private RedactHipPlate hipPlate;
    private RedactBellyPlate bellyPlate;
    private RedactNeckPlate neckPlate;
    private RedactEyesPlate eyesPlate;
    private RedactAutoSkinPlate autoSkinPlate;
    private RedactEffectPlate effectPlate;
    private RedactAutoReshapePlate autoReshapePlate;
    private RedactMakeupPlate makeupPlate;

    /**
     * The plate now on screen, or null while the main menu shows; playback, touch, undo/redo and
     * contrast events go only to it while it is set.
     */
    private BasePlate activePlate;
    /**
     * The capacities are only initial sizes: initPlugins ends with 2 renderers and 18 plates, and
     * the plate order is the order of every broadcast (undo, redo, save, pro changes, release).
     */
    private List<BaseModule> renderers = new ArrayList<>(3);
    private List<BasePlate> plates = new ArrayList<>(5);

    /**
     * Shared edit history; onCreate replaces it with a pending restored stack when one is present.
     */
    private StepStacker stepStacker = new StepStacker();

    public StepStacker getStepStacker() {
        return stepStacker;
    }

    /**
     * True while the contrast button is held: touchContrast marks the button pressed for every
     * event except ACTION_UP.
     */
    public boolean isContrastPressed() {
        return contrastIv != null && contrastIv.isPressed();
    }

    public boolean isPlaybackIdle() {
        return playbackIdle;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isRestore() {
        return isRestore;
    }

    public boolean isRestoreReady() {
        return restoreReady;
    }

    public boolean isLetterboxed() {
        return letterboxed;
    }

    /**
     * Sequence number for the toast view: showTimedToast's delayed hide acts only when no newer
     * toast call has happened since, and showToast increments it to cancel a pending hide.
     */
    private int toastSeq = 0;

    /**
     * When a zoom gesture's animation finishes, turns off the looping that pauseByTouch switched
     * on.
     */
    private final ImageZoomController.Listener zoomListener = new ImageZoomController.Listener() {
        @Override
        public void onFinish() {
            if (player != null) {
                player.setLooping(false);
            }
        }
    };

    /**
     * Touch handler set on clContent by initTouchListener; single-finger drags pan and two-finger
     * drags pinch, and both pause playback first.
     */
    final BaseTouchView.TouchListener touchCallback = new BaseTouchView.TouchListener() {
        // Set once a move event has two or more pointers; it stays set, which blocks single-finger
        // panning until the next onTouchDown clears it.
        private boolean multiTouch;

        @Override
        public void onPointerUp(MotionEvent event) {
            if (player != null) {
                LogUtil.debug("dev 2022/9/25", "touchUp2 : " + Arrays.toString(touchTracker.getMatrix()));
                touchTracker.endZoom(event);
                LogUtil.debug("dev 2022/9/25", "touchUp1 : " + Arrays.toString(touchTracker.getMatrix()));
                touchTracker.fixBounds();
                LogUtil.debug("dev 2022/9/25", "touchUp: " + Arrays.toString(touchTracker.getMatrix()));
                player.getRedactRenderFilter().postQuad(touchTracker.getMatrix());
            }
        }

        @Override
        public void onPointerDown(MotionEvent event) {
            pauseByTouch();
            touchTracker.startZoom(event);
            imageTransformer.onPointerChange(event);
        }

        @Override
        public boolean onTouchDown(MotionEvent event) {
            if (player != null && player.isDecoderPrepared()) {
                touchTracker.startDrag(event);
                imageTransformer.onTouchDown(event);
                if (activePlate != null) {
                    activePlate.onVideoTouch();
                }
                int[] bounds = player.getRedactRenderFilter().getViewportBounds();
                touchTracker.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
                multiTouch = false;
                return true;
            }
            return false;
        }

        @Override
        public void onTouchUp(MotionEvent event) {
            imageTransformer.onTouchUp(event);
            if (player != null) {
                player.setLooping(false);
            }
        }

        @Override
        public void onTouchMoved(MotionEvent event) {
            imageTransformer.onTouchMove(event);
            if (!multiTouch && event.getPointerCount() == 1 && player != null
                    && (player.isPlaying() || !ViewUtil.isBusy(41L))) {
                pauseByTouch();
                touchTracker.move(event);
                player.getRedactRenderFilter().postQuad(touchTracker.getMatrix());
            }
        }

        @Override
        public void onPointerMoved(MotionEvent event) {
            if (event.getPointerCount() >= 2) {
                multiTouch = true;
            }
            imageTransformer.onTouchMove(event);
            if (multiTouch && event.getPointerCount() == 2 && player != null
                    && (player.isPlaying() || !ViewUtil.isBusy(41L))) {
                pauseByTouch();
                touchTracker.move(event);
                player.getRedactRenderFilter().postQuad(touchTracker.getMatrix());
            }
        }

        @Override
        public void onTouchCancel(MotionEvent event) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(0xFFffffff);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#FEF4F5"));
        }
        setContentView(R.layout.activity_redact);
        unbinder = ButterKnife.bind(this);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        log = getIntent().getParcelableExtra("editLog");
        if (log == null) {
            log = new RedactLog();
        }

        media = getIntent().getParcelableExtra("editMedia");
        trialing = media != null && media.trialing;

        isRestore = getIntent().getBooleanExtra("isRestore", false);

        // The static hand-off is cleared after use so a later plain launch does not pick up the
        // same history again.
        if (pendingStepStacker != null) {
            stepStacker = pendingStepStacker;
            pendingStepStacker = null;
        }

        EventLogger.logPageEvent("save_page", "v_editpage_enter");
        AreaTracker.getInstance().reportEdit("视频");

        MainPageAbTest.load();

        // This return comes before initPlugins, so on this path no plate, module or player is ever
        // created.
        if (media == null || !media.valid()) {
            ToastHelper.show("Exception!");
            finish();
            return;
        }
        ImageLoader.init();

        // Must come before init: bindPlayer, at the end of init, iterates the plates and renderers
        // that this call fills.
        initPlugins();

        init();

        RedactStatus.restore();

        //注册事件监听
        EventBus.getDefault().register(this);
    }

    /* 播放视频数据 */
    private boolean init() {
        if (guardCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isBrighterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(base.multiply(1.0F - ratio));
                        int high = color.alpha << 24 | color.red << 16 | color.green << 8;
                        pixels[1206] = color.blue | high;
                    }
                }
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        presetVideo = media.presetVideo;
        // The null check lets this method run again without building a second player.
        if (player == null) {
            player = new PreviewDrawer();
            player.onGlSurfaceCreatedListener(playerListener);
            player.attachView(videoSv);
        }
        try {
            float scale = LowDeviceChecker.isLowDevice() ? 0.5f : 1f;
            // Content or file URIs are opened through the context with a built Uri; anything else
            // is passed as a plain path.
            if (UriUtil.isContentOrFileUri(media.uri)) {
                player.setDataSource(getApplicationContext(), media.buildUri(), scale);
            } else {
                player.setDataSourcePath(media.uri, scale);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(getString(R.string.unable_open));
            exit();
            return false;
        }
        // Uses the size after rotation, so a portrait clip stored as 1920x1080 with rotation
        // yields 1080x1920 here.
        Size size = player.getRotatedVideoSize();
        int width = size.getWidth();
        int height = size.getHeight();
        // A zero in either dimension makes the product zero, so such a video is rejected as
        // unopenable.
        if (width * height == 0) {
            ToastHelper.show(getString(R.string.unable_open));
            exit();
            return false;
        }

        // Layout is posted because clContent's height is not measured yet while onCreate is
        // running.
        postLayoutVideo(width, height);

        bindPlayer();

        reportResolution();
        return true;
    }

    //视频宽高
    private void postLayoutVideo(int width, int height) {
        clContent.post(() -> {
            if (isDestroyedOrFinishing()) {
                return;
            }
            layoutVideo(width, height);
            sizeReady = true;
            tryNotifyReady();
        });
    }

    /* 媒体开始播放 */
    public void play() {
        if (player == null || !player.isDecoderPrepared() || player.isPlaying() || player.isEndOfStream()) {
            return;
        }
        player.start();
        setPlaySelected(true);

        compareHelper.onPlay(player.getDuration());
    }

    /* 媒体结束播放 */
    public void stopPlay(boolean back) {
        if (player == null) {
            return;
        }
        onPlayStopped();
        player.pause();
        setPlaySelected(false);

        if (back) {
            compareHelper.onPause(player.getDuration());
        }
    }

    /* 媒体状态监听 */
    public final FrameListener playerListener = new FrameListener() {
        @Override
        public void onRange(long sourceStart, long sourceEnd, long duration, long position) {
            stepInfoView.onPlayProgress(sourceStart, sourceEnd, duration, position);
            if (activePlate != null) {
                activePlate.onSeekProgress(sourceStart, sourceEnd, duration, position);
            }
        }

        @Override
        public void onMeta(long sourceStart, long sourceEnd, long duration, long position, long progress,
                boolean userInput) {
            stepInfoView.updateFrame(sourceStart, sourceEnd, duration, position, progress, userInput);

            compareHelper.onProgressChanged(sourceStart, sourceEnd, duration, position, progress, userInput);

            if (activePlate != null) {
                activePlate.onPlayProgress(sourceStart, sourceEnd, duration, position, progress, userInput);
            }
        }

        @Override
        public void onSeek(long timeUs) {
            if (activePlate != null) {
                activePlate.onSeek(timeUs);
            }
        }

        @Override
        public void onContextShutdown() {
        }

        @Override
        public void onReady() {
            if (activePlate != null) {
                activePlate.onPlayEnd();
            }
        }

        @Override
        public void onFrame(long timeUs) {
            if (activePlate != null) {
                activePlate.onTimeChanged(timeUs);
            }
        }

        @Override
        public boolean onNeedFrame(long timeUs) {
            // the first frame is always treated as ready
            if (!firstCallDone) {
                firstCallDone = true;
                return true;
            }

            if (activePlate == null) {
                boolean faceFinish = facePlate.hasNoFaceSegments(timeUs) && bellePlate.hasNoBeautySegment(timeUs)
                        && shrinkPlate.hasNoSegmentAt(timeUs);
                return faceFinish || DiscoverData.faceInfo.get(timeUs) != null;
            }
            return activePlate.isFrameReady(timeUs);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onTick() {
        }

        @Override
        public void onContextCreated() {
        }

        @Override
        public void onContextReady() {
        }

        @Override
        public void onSurfaceDestroyed() {
        }


        @Override
        public void onViewChanged() {
        }

        @Override
        public void onSurfaceCreated() {
            ThreadUtil.runOnUiThread(() -> {
                if (isDestroyedOrFinishing() || !playbackIdle || player == null) {
                    return;
                }

                playbackIdle = false;

                // In restore mode, the saved tuning, filter and face steps are given to the
                // segment pool before prepareRestore. A missing face step gives shape mode 0.
                if (isRestore) {
                    RedactSegmentPool.getInstance().setRestoreToneEditStep((TuningRedactStep) peekStep(RedactType.TONE));

                    RedactSegmentPool.getInstance().setRestoreFilterEditStep((FilterRedactStep) peekStep(RedactType.FILTER));

                    FaceRedactStep faceRedactStep = (FaceRedactStep) peekStep(RedactType.FACE);
                    RedactSegmentPool.getInstance().setRestoreFaceShapeMode(faceRedactStep != null ? faceRedactStep.shapeMode : 0);

                    // restoreReady is set from the render callback, then the seek and fade-out
                    // move to the UI thread; the player may be released in the meantime, hence the
                    // null check.
                    player.runAfterRender(() -> {
                        restoreReady = true;

                        ThreadUtil.runOnUiThread(() -> {
                            if (player == null) {
                                return;
                            }

                            // Seeking to 0 shows the first frame before the loading mask is faded
                            // out.
                            player.seekAccurate(0L, false, true, false);

                            ViewUtil.fadeOut(RedactActivity.this, videoMaskView);
                            stepInfoView.hideLoading();
                        });
                    });
                } else {
                    // Without restore there is nothing to wait for, so the mask fades and the
                    // first frame is requested right away.
                    ViewUtil.fadeOut(RedactActivity.this, videoMaskView);
                    player.seekAccurate(0L, false, true, false);
                    stepInfoView.hideLoading();
                }


                // A function requested through ActionManager is opened directly; if its id matches
                // no plate, the old-user guide is offered instead.
                int func = ActionManager.getInstance().getFunction();
                String from = ActionManager.getInstance().getFunctionParam();

                if (!openFunction(func, from)) {
                    showOldUserGuide();
                }

                long duration = player.getPosition();
                if (duration > 1800000L) {
                    StatsReporter.report("import_video_max30", "1.0");
                }
                if (duration > 600000L) {
                    StatsReporter.report("import_video_30min", "1.0");
                }
                if (duration > 300 * 1000_000L) {
                    StatsReporter.report("import_video_10min", "1.0");
                } else if (duration > 60 * 1000_000L) {
                    StatsReporter.report("import_video_5min", "1.0");
                } else if (duration > 30 * 1000_000L) {
                    StatsReporter.report("import_video_60s", "1.0");
                } else if (duration > 0) {
                    StatsReporter.report("import_video_30s", "1.0");
                }

            });
        }
    };

    /* 分辨率统计 */
    private void reportResolution() {
        Size size = player.getRotatedVideoSize();
        int min = Math.min(size.getWidth(), size.getHeight());
        if (min > 1440) {
            StatsReporter.report("video_import_2k4k", "1.1.0");
        } else if (min > 1080) {
            StatsReporter.report("video_import_1080p2k", "1.1.0");
        } else if (min > 720) {
            StatsReporter.report("video_import_720p1080p", "1.1.0");
        } else {
            StatsReporter.report("video_import_720porless", "1.1.0");
        }
    }

    /* 视频界面布局 */
    private void layoutVideo(int width, int height) {
        int swHei = clContent.getHeight();
        int customWidth = ScreenUtil.getScreenWidth();
        float refWid = customWidth;
        float actWid = width;
        float refHei = swHei;
        float actHei = height;

        float transHei;
        float transWid;
        if ((actWid / actHei) > (refWid / refHei)) {
            transWid = customWidth;
            transHei = Math.round(transWid / (actWid / actHei));
            letterboxed = (refHei - transHei) > ScreenUtil.dp2px(100.0F);
        } else {
            transHei = swHei;
            transWid = Math.round(transHei * (actWid / actHei));
            letterboxed = false;
        }

        ViewGroup.MarginLayoutParams params;

        //视频层宽高
        params = (ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();
        // The video layer fills the whole area, while the control and overlay layers get the
        // fitted box, centred, so touch and overlay coordinates line up with the picture.
        params.width = customWidth;
        params.height = (int) refHei;
        videoLayout.setLayoutParams(params);

        //控制层宽高
        params = (ConstraintLayout.LayoutParams) controlLayout.getLayoutParams();
        params.width = (int) transWid;
        params.height = (int) transHei;
        params.topMargin = (int) ((refHei - transHei) * 0.5f);
        params.setMarginStart((int) ((refWid - transWid) * 0.5f));
        controlLayout.setLayoutParams(params);

        //覆盖层
        params = (ConstraintLayout.LayoutParams) overlayLayout.getLayoutParams();
        params.width = (int) transWid;
        params.height = (int) transHei;
        params.topMargin = (int) ((refHei - transHei) * 0.5f);
        params.setMarginStart((int) ((refWid - transWid) * 0.5f));
        overlayLayout.setLayoutParams(params);
    }

    /* 创建各功能模块 */
    private void initPlugins() {
        if (guardCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }

        autoReshapePlate = new RedactAutoReshapePlate(this);
        plates.add(autoReshapePlate);

        makeupPlate = new RedactMakeupPlate(this);
        plates.add(makeupPlate);

        facePlate = new RedactFacePlate(this);
        plates.add(facePlate);

        shrinkPlate = new RedactShrinkPlate(this);
        plates.add(shrinkPlate);

        bellePlate = new RedactBellePlate(this);
        plates.add(bellePlate);

        faceSlimPlate = new FaceManualSlimPlate(this);
        plates.add(faceSlimPlate);

        slimPlate = new RedactSlimPlate(this);
        plates.add(slimPlate);

        stretchPlate = new RedactStretchPlate(this);
        plates.add(stretchPlate);

        legsSlimPlate = new RedactLegsSlimPlate(this);
        plates.add(legsSlimPlate);

        filterPlate = new RedactFilterPlate(this);
        plates.add(filterPlate);

        tuningPlate = new RedactTuningPlate(this);
        plates.add(tuningPlate);

        breastPlate = new RedactBreastPlate(this);
        plates.add(breastPlate);

        hipPlate = new RedactHipPlate(this);
        plates.add(hipPlate);

        bellyPlate = new RedactBellyPlate(this);
        plates.add(bellyPlate);

        neckPlate = new RedactNeckPlate(this);
        plates.add(neckPlate);

        eyesPlate = new RedactEyesPlate(this);
        plates.add(eyesPlate);

        autoSkinPlate = new RedactAutoSkinPlate(this);
        plates.add(autoSkinPlate);

        effectPlate = new RedactEffectPlate(this);
        plates.add(effectPlate);

        compareHelper = new EditDetectModule(this);
        renderers.add(compareHelper);

        stepInfoView = new EditBarModule(this);
        renderers.add(stepInfoView);

        // Tapping the unlock bar runs the same path as tapping the purchase view.
        unlockView.setCallback(new EditUnlockView.UnlockCallback() {
            @Override
            public void onUnlockClick() {
                clickProTip();
            }

            @Override
            public void onMarginChanged(int marginBottom, int lastMargin) {

            }
        });

        initMainPlate();
        initTouchListener();
        // Sets the undo/redo buttons from the history in use, which may already be a restored
        // stack.
        updateUndoRedo();

        // zoom listener
        initZoomListener();

        // pro state
        proStateCache = TabUnlocks.isPro();
    }

    /* 一级菜单 */
    private void initMainPlate() {
        mainPlate.setCallback((item, func) -> {
            if (ClickThrottle.isClickAllowed()) {
                trackMainClick(item.id, item.funcParam, func);
                openFunction(item.id, item.funcParam);
            }
        });
        mainItems = mainPlate.getData();
    }

    private void initZoomListener() {
        touchTracker.setListener(zoomListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        clContent.setOnTouchListener(touchCallback);
    }

    /* 把播放器交给各模块 */
    private void bindPlayer() {
        if (guardCount > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            double size = 100;
            points.add(new Point(0.0, 0.0));
            points.add(new Point(size, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(triangles);
            List<Float> values = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int start = i * 6;
                canvas.drawLine(values.get(start), values.get(start + 1), values.get(start + 2),
                        values.get(start + 3), paint);
                canvas.drawLine(values.get(start + 2), values.get(start + 3), values.get(start + 4),
                        values.get(start + 5), paint);
                canvas.drawLine(values.get(start), values.get(start + 1), values.get(start + 4),
                        values.get(start + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        for (BasePlate plate : plates) {
            plate.setEditor(player);
        }
        for (BaseModule renderer : renderers) {
            renderer.setPlayer(player);
        }
        stepInfoView.initViews();
        compareHelper.onInit();
        getStepInfoView().setInfoType(DiscoverData.InfoType.BOTH);
        pluginsReady = true;
        tryNotifyReady();
    }

    /* 还原模式下, 尺寸和模块都就绪后通知各模块 */
    private void tryNotifyReady() {
        if (isRestore && sizeReady && pluginsReady) {
            controlLayout.post(() -> {
                for (BasePlate plate : plates) {
                    plate.activateIfReady();
                }
            });
        }
    }

    /* 返回 */
    @OnClick(R.id.iv_back)
    void clickBack() {
        if (isFinishing() || !ClickThrottle.isIntervalElapsed(500)) {
            return;
        }
        StatsReporter.reportWithPrefix("editpage_back", "1.4.0", "v_");
        if (stepStacker.empty()) {
            exit();
        } else {
            showBackDialog();
        }
    }

    /* 导出 */
    @OnClick(R.id.save_iv)
    void clickSave() {
        if (player == null || !player.isDecoderPrepared()) {
            return;
        }
        FeatureTracker.getInstance().trackSave();
        FeaturedStatsManager.getInstance().onSave();
        ViewUtil.disableBriefly(this, saveIv);
        StoragePermissions.requestStorageAccess(this);
    }

    /* 保存 */
    void save() {
        if (guardCount > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] fileName;
            try {
                fileName = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            String outPath = "file://ad/";
            File file = new File(outPath);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int i = 0; i < fileName.length; i++) {
                try {
                    String folderName = fileName[i];
                    if (!folderName.contains(".")) {
                        String subPath = outPath + folderName + "/";
                        continue;
                    }
                    File outFile = new File(file, folderName);
                    if (outFile.exists()) {
                        continue;
                    }

                    InputStream in = assets.open("ad/" + folderName);
                    OutputStream out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int read = in.read(buffer);
                    while (read > 0) {
                        out.write(buffer, 0, read);
                        read = in.read(buffer);
                    }
                    in.close();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        if (checkProBeforeSave()) {
            return;
        }
        if (saveHelper == null) {
            saveHelper = new VideoExporter(this);
            saveHelper.setPlayer(player);
        }
        saveHelper.retryExport();

        notifyPlatesSaved();

        //上报
        AreaTracker.getInstance().reportSave();
        StatsReporter.reportWithPrefix("editpage_save", "1.4.0", "v_");
    }

    /* 通知各模块已保存 */
    void notifyPlatesSaved() {
        if (guardCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        for (BasePlate plate : plates) {
            // A plate that was never opened has no views bound and nothing to save.
            if (plate.getRootView() == null) continue;
            plate.onSave();
            plate.reportSave();
        }
    }

    /* 退出 */
    public void exit() {
        ThreadUtil.execute(() -> {
            ProjectManager.getInstance().setEditActivityLast(false);
            ProjectManager.getInstance().clearProject();
        });

        if (!isTaskRoot()) {
            finish();
            return;
        }
        Object lastClass = getIntent().getSerializableExtra("lastClass");
        if (lastClass == PhotoActivity.class) {
            StoragePermissions.requestStorageSave(this);
        } else {
            overridePendingTransition(0, R.anim.slide_out_down);
            finish();
        }
    }

    /* 付费提示 */
    @OnClick(R.id.purchaseView)
    void clickProTip() {
        if (!ClickThrottle.isIntervalElapsed(800)) {
            return;
        }

        List<String> enterLogs = new ArrayList<>();
        List<String> unlockLogs = new ArrayList<>();

        enterLogs.add("paypage_pop_enter");
        unlockLogs.add("paypage_pop_enter_unlock");
        enterLogs.add("paypage_pop_home");
        unlockLogs.add("paypage_pop_home_unlock");

        BasePlate plate = activePlate;
        // With no plate open, p is null here, so the extra array built next holds only the marker.
        String[] p = plate != null ? plate.collectProLogs(enterLogs, unlockLogs, false) : null;
        p = (String[]) ArrayUtils.concat(p, new String[]{"付费提示"});

        openPurchase(enterLogs, unlockLogs, p);
    }

    /* 前进一步 */
    void redo() {
        if (activePlate != null) {
            activePlate.onRedo(null);
            return;
        }

        BasicsRedactStep next = stepStacker.next();

        for (BasePlate plate : plates) {
            plate.onRedo(next);
        }

        updateUndoRedo();
    }

    /**
     * Reopens the photo screen with true, slides this screen down and finishes it.
     */
    void backToPhoto() {
        PhotoActivity.start(this, true);
        overridePendingTransition(0, R.anim.slide_out_down);
        finish();
    }

    /* 恢复下一步 */
    @OnClick(R.id.redo_iv)
    void clickRedo() {
        redo();

        //持久化
        StepStackerBean next = new StepStackerBean();
        next.copyFromStepStacker(stepStacker);
        ThreadUtil.execute(() -> {
            ProjectManager.getInstance().saveVideoProject(media, log, next);
        });
    }

    /* 撤销上一步 */
    @OnClick(R.id.undo_iv)
    void clickUndo() {
        undo();

        //持久化
        StepStackerBean next = new StepStackerBean();
        next.copyFromStepStacker(stepStacker);
        ThreadUtil.execute(() -> {
            ProjectManager.getInstance().saveVideoProject(media, log, next);
        });
    }

    /* 回退上一步 */
    void undo() {
        if (activePlate != null) {
            activePlate.onUndo(null, null);
            return;
        }

        BasicsRedactStep current = stepStacker.peekCurrent();
        BasicsRedactStep prev = current != null
                ? stepStacker.peekPrev(current.editType)
                : null;
        stepStacker.prev();

        for (BasePlate plate : plates) {
            plate.onUndo(current, prev);
        }

        updateUndoRedo();
    }

    /* 对比 */
    @OnTouch(R.id.contrast_iv)
    void touchContrast(MotionEvent event) {
        if (player == null || !player.isDecoderPrepared()) {
            return;
        }

        contrastIv.setPressed(event.getAction() != MotionEvent.ACTION_UP);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTopBarEnabled(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setTopBarEnabled(false);
        }

        //模块处理
        if (activePlate != null) {
            activePlate.onContrastTouch(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                player.setFlipY(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                player.setFlipY(false);
            }
        }
    }

    /**
     * The argument is inverted: true disables the top bar and false enables it.
     */
    public void setTopBarEnabled(boolean locked) {
        topBar.setEnabled(!locked);
    }

    /* 播放 */
    @OnClick(R.id.play_iv)
    void clickPlay() {
        if (player == null || !player.isDecoderPrepared()) {
            return;
        }

        if (player.isSeeking()) {
            showPlayLoading();
            return;
        }

        if (!ClickThrottle.isIntervalElapsed(400)) {
            return;
        }

        if (playIv.isSelected()) {
            stopPlay(activePlate != null);
            onPlayPaused();
            StatsReporter.reportWithPrefix("editpage_stop", "1.4.0", "v_");
        } else {
            play();
            onPlayStarted();
            StatsReporter.reportWithPrefix("editpage_play", "1.4.0", "v_");
        }
    }

    /**
     * Delivered on the main thread by EventBus and handled the same way as onResume's pro check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUpdateProEvent(UpdateProStateEvent event) {
        checkProState();
    }

    /* 会员状态变化时刷新 */
    private void checkProState() {
        if (proStateCache == TabUnlocks.isPro()) {
            return;
        }
        proStateCache = TabUnlocks.isPro();
        for (BasePlate plate : plates) {
            plate.onProStateChanged();
        }
        mainPlate.refreshAll();
    }

    /* 复位缩放 */
    public void resetZoom() {
        if (player != null) {
            touchTracker.reset();

            player.getRedactRenderFilter().prepareAdAndPostQuad(touchTracker.getMatrix());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            int func = data.getIntExtra("save_func", -1);
            String from = data.getStringExtra("save_func_param");

            openFunction(func, from);
        }
    }


    /* 返回 */
    @Override
    public void onBackPressed() {
        if (activePlate != null) {
            onPlateBack();
            return;
        }

        clickBack();
    }

    public void pauseVideo() {
        stopPlay(false);
    }

    /* 判断是否需要走付费流程 */
    private boolean hasProItem() {
        for (AppEvent i : mainItems) {
            if (i.badge && presetVideo) {
                return true;
            }
        }
        return false;
    }

    /* 判断老用户引导 */
    private void showOldUserGuide() {
        boolean configShow = AppVersionHelper.isInstalledAtLeast(292);
        boolean localShow = PerfectMePrefs.preferences.getBoolean("edit_old_user_video_guide_show", true);
        boolean show = !configShow && localShow;

        if (show) {
            EventLogger.logEvent("老用户告示_触发");
            mainPlate.postDelayed(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                PerfectMePrefs.editor.putBoolean("edit_old_user_video_guide_show", false)
                        .apply();
                EditUserGuideView.show(this);
            }, 100L);
        }
    }

    /* 按功能Id打开模块 */
    private boolean openFunction(final int func, String from) {
        switch (func) {
            case RedactType.AUTO_RESHAPE:
                openAutoReshape();
                break;
            case RedactType.BEAUTY:
                openBelle();
                break;
            case RedactType.AUTO_SKIN:
                openAutoSkin();
                break;
            case RedactType.EYES:
                openEyes();
                break;
            case RedactType.EFFECT:
                openEffect();
                effectPlate.selectEffect(from);
                break;
            case RedactType.MAKEUP:
                openMakeup();
                break;
            case RedactType.SHRINK:
                openShrink();
                break;
            case RedactType.MANUAL_SLIM_FACE:
                openFaceSlim();
                break;
            case RedactType.NECK:
                openNeck();
                break;
            case RedactType.BELLY:
                openBelly();
                break;
            case RedactType.HIP:
                openHip();
                break;
            case RedactType.BREAST:
                openBreast();
                break;
            case RedactType.STRETCH:
                openStretch();
                break;
            case RedactType.FACE:
                openFace();
                break;
            case RedactType.FILTER:
                openFilter();
                filterPlate.selectFilter(from);
                break;
            case RedactType.TONE:
                openTuning();
                break;
            case RedactType.SLIM:
                openSlim();
                break;
            case RedactType.LEGS_SLIM:
                openLegsSlim();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Passes a selection change on to the open plate; with no plate open it is ignored.
     */
    public void onPlateSelect(int changedId) {
        if (activePlate != null) {
            activePlate.onSelect(changedId);
        }
    }

    /**
     * The open methods follow one pattern: hide the menu but keep undo/redo, open the plate, then
     * pick the info type and which detection to run (setDetectTypes takes face then body).
     */
    private void openAutoReshape() {
        EventLogger.logEvent("v_body_magic_enter");
        showMainUi(false);

        openPlate(autoReshapePlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.BODY);
        getCompareHelper().setDetectTypes(true, true);
    }

    /**
     * Skin tone uses the segment info view and turns both face and body detection off.
     */
    private void openAutoSkin() {
        EventLogger.logPageEvent("save_page", "v_身体_肤色_点击");
        showMainUi(false);

        openPlate(autoSkinPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.SEGMENT);
        getCompareHelper().setDetectTypes(false, false);
    }

    private void openBelle() {
        showMainUi(false);

        openPlate(bellePlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.FACE);
        getCompareHelper().setDetectTypes(true, false);
    }

    private void openBelly() {
        showMainUi(false);

        openPlate(bellyPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.BODY);
        getCompareHelper().setDetectTypes(false, true);
    }

    private void openBreast() {
        showMainUi(false);

        openPlate(breastPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.BODY);
        getCompareHelper().setDetectTypes(false, true);
    }

    /* 效果 */
    private void openEffect() {
        pauseVideo();
        EventLogger.logCount("v_effects_clicktimes");

        showMainUi(false);

        openPlate(effectPlate);
    }

    private void openEyes() {
        showMainUi(false);

        openPlate(eyesPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.FACE);
        getCompareHelper().setDetectTypes(true, false);
    }

    private void openFace() {
        showMainUi(false);

        openPlate(facePlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.FACE);
        getCompareHelper().setDetectTypes(true, false);
    }

    /* 滤镜 */
    private void openFilter() {
        if (presetVideo) {
            StatsReporter.reportWithPrefix("model_filter", "1.8.0", "v_");
        }

        setMainUiVisible(false, false);

        openPlate(filterPlate);
    }

    private void openHip() {
        showMainUi(false);

        openPlate(hipPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.BODY);
        getCompareHelper().setDetectTypes(false, true);
    }

    /* 美妆 */
    private void openMakeup() {
        showMainUi(false);

        openPlate(makeupPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.FACE);
        getCompareHelper().setDetectTypes(true, false);
    }

    private void openFaceSlim() {
        showMainUi(false);
        EventLogger.logEvent("v_slimface_clicktimes");

        openPlate(faceSlimPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.FACE);
        getCompareHelper().setDetectTypes(true, false);
    }

    private void openNeck() {
        showMainUi(false);

        openPlate(neckPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.BODY);
        getCompareHelper().setDetectTypes(false, true);
    }

    private void openShrink() {
        showMainUi(false);

        openPlate(shrinkPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.FACE);
        getCompareHelper().setDetectTypes(true, false);
    }

    /* 瘦腿 */
    private void openLegsSlim() {
        showMainUi(false);

        openPlate(legsSlimPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.BODY);
        getCompareHelper().setDetectTypes(false, true);
    }

    private void openSlim() {
        showMainUi(false);

        openPlate(slimPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.BODY);
        getCompareHelper().setDetectTypes(false, true);
    }

    /* 拉伸 */
    private void openStretch() {
        showMainUi(false);

        openPlate(stretchPlate);
        getStepInfoView().setInfoType(DiscoverData.InfoType.BODY);
        getCompareHelper().setDetectTypes(false, true);
    }

    /* 调节 */
    private void openTuning() {
        if (presetVideo) {
            StatsReporter.reportWithPrefix("model_edit", "1.8.0", "v_");
        }

        setMainUiVisible(false, false);

        openPlate(tuningPlate);
    }

    /* 切换模块 */
    private void openPlate(BasePlate plate) {
        activePlate = plate;
        plate.setVisible(true);

        purchaseView.setVisibility(View.INVISIBLE);

        AnimUtil.translateY(plate.getRootView(), ScreenUtil.dp2px(114.0F), 0.0F);
    }

    /* 模块确认 */
    public void onPlateDone() {
        if (!ClickThrottle.isIntervalElapsed(300)) {
            return;
        }

        if (activePlate != null) {
            if (activePlate.isProUsed() && !presetVideo) {
                ArrayList<String> enterLogs = new ArrayList<>(10);
                ArrayList<String> unlockLogs = new ArrayList<>(10);
                String[] from = activePlate.collectProLogs(enterLogs, unlockLogs, true);
                openPurchase(enterLogs, unlockLogs, from);
                return;
            } else {
                FeatureTracker.getInstance().trackDone();
                FeaturedStatsManager.getInstance().onDone();

                activePlate.onDone();
                activePlate = null;
            }
        }

        updateUndoRedo();
        showMainUi(true);
        resetZoom();

        getCompareHelper().setDetectTypes(true, true);

        getStepInfoView().setInfoType(DiscoverData.InfoType.BOTH);
    }

    /* 模块返回 */
    public void onPlateBack() {
        if (!ClickThrottle.isIntervalElapsed(300)) {
            return;
        }

        if (activePlate != null) {
            if (activePlate.onBack()) {
                activePlate = null;
                FeatureTracker.getInstance().trackPending();
                FeaturedStatsManager.getInstance().onBack();
            } else {
                return;
            }
        }

        updateUndoRedo();
        showMainUi(true);
        resetZoom();

        getCompareHelper().setDetectTypes(true, true);

        getStepInfoView().setInfoType(DiscoverData.InfoType.BOTH);
    }

    /* 当前步骤 */
    public BasicsRedactStep peekStep(int editStep) {
        return stepStacker.peekCurrent(editStep);
    }

    /**
     * A disabled button is drawn at half opacity.
     */
    public void updateUndoRedoButtons(boolean canUndo, boolean canRedo) {
        if (undoIv != null) {
            undoIv.setAlpha(canUndo ? 1.0f : 0.5f);
            undoIv.setEnabled(canUndo);
        }
        if (redoIv != null) {
            redoIv.setAlpha(canRedo ? 1.0f : 0.5f);
            redoIv.setEnabled(canRedo);
        }
    }

    /**
     * Undo is allowed while there is a current step, and redo while a next step exists.
     */
    public void updateUndoRedo() {
        updateUndoRedoButtons(stepStacker.hasCurrent(), stepStacker.hasNext());
    }

    /* 控制播放暂停 */
    private void setPlaySelected(boolean playing) {
        playIv.setSelected(playing);
    }

    private void showMainUi(boolean show) {
        setMainUiVisible(show, true);
    }

    /* 控制主界面可见 */
    private void setMainUiVisible(boolean show, boolean fromEdit) {
        mainPlate.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        backIv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        saveIv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        undoIv.setVisibility(fromEdit ? View.VISIBLE : View.INVISIBLE);
        redoIv.setVisibility(fromEdit ? View.VISIBLE : View.INVISIBLE);

        if (show) {
            getStepInfoView().setInfoType((DiscoverData.InfoType) null);

            AnimUtil.translateY(mainPlate, ScreenUtil.dp2px(114.0F), 0.0F);

            if (hasProItem()) {
                purchaseView.show(true);
            }

            unlockView.hide();
        }

        AnimUtil.translateY(topBar, ScreenUtil.dp2px(-45.0F), 0.0F);

        resetZoom();
    }

    /* 显示提示, 700ms后自动隐藏 */
    public void showTimedToast(boolean unlocked, @Nullable String enterFrom) {
        if (toastTv == null) {
            return;
        }

        int seq = ++toastSeq;

        boolean show = unlocked & !TextUtils.isEmpty(enterFrom);

        if (show) {
            toastTv.setText(enterFrom);

            ThreadUtil.postDelayed(() -> {
                if (seq != toastSeq) {
                    return;
                }

                showTimedToast(false, enterFrom);
            }, 700L);
        }

        toastTv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Like showToast but for the usage tip, with no sequence or timer; it shows only when unlocked
     * and the text is non-empty.
     */
    public void showUseTip(boolean unlocked, @Nullable String enterFrom) {
        if (useTipTv == null) {
            return;
        }

        boolean show = unlocked & !TextUtils.isEmpty(enterFrom);

        if (show) {
            useTipTv.setText(enterFrom);
        }

        useTipTv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Incrementing the sequence cancels any pending timed hide, so this text stays until the next
     * call.
     */
    public void showToast(boolean unlocked, @Nullable String enterFrom) {
        if (toastTv == null) {
            return;
        }

        toastSeq++;

        boolean show = unlocked & !TextUtils.isEmpty(enterFrom);

        if (show) {
            toastTv.setText(enterFrom);
        }

        toastTv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTutorial(String category) {
        TutorialDialog.showIfNeeded(this, category);
    }

    public ImageView getContrastIv() {
        return contrastIv;
    }

    /**
     * Created on first use and added once to the overlay layer at full size, so its coordinates
     * match the fitted video box.
     */
    public MultiHumanMarkView getMultiHumanMarkView() {
        if (markView != null) {
            return markView;
        }

        markView = new MultiHumanMarkView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        overlayLayout.addView(markView, params);

        markView.setDiffColor(true);
        return markView;
    }

    public ImageZoomController getTouchTracker() {
        return touchTracker;
    }

    public ImageTransformer getImageTransformer() {
        return imageTransformer;
    }

    private TextView applyView;

    /* 应用到全部人脸: the button a multi-face plate shows above the face marks while picking a face */
    public TextView getApplyView() {
        if (applyView == null) {
            applyView = new TextView(this);
            applyView.setText(R.string.apply);
            applyView.setVisibility(View.GONE);
            overlayLayout.addView(applyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));
        }
        return applyView;
    }

    /* 插件引导: plates show their first-use guide only while guides are enabled */
    public boolean guideEnabled;
    boolean guideShowing;

    public void setGuideShowing(boolean showing) {
        guideShowing = showing;
    }

    /**
     * The one multi-person button of the screen serves both the face and the body selector.
     */
    public ImageView getFaceSelectButton() {
        return multiFaceIv;
    }

    public ImageView getBodySelectButton() {
        return multiFaceIv;
    }

    /* 启动工具所需类型(位掩码)的检测 */
    public void applyBaseMode(int types) {
        VideoDetectManager.getInstance().clearDetectedFrames(types);
    }

    /**
     * Does the same as applyBaseMode: both clear the detected frames of the given types.
     */
    public void applyModeLevel(int types) {
        VideoDetectManager.getInstance().clearDetectedFrames(types);
    }

    public RedactLog getLog() {
        return log;
    }

    public RedactMedia getMedia() {
        return media;
    }

    /* 检测进度: 检测到 timeUs 时通知当前功能 */
    public void onDetectProgress(long timeUs, int progress) {
        if (activePlate != null) {
            activePlate.onProgressChanged(timeUs, progress);
        }
    }

    public EditDetectModule getCompareHelper() {
        return compareHelper;
    }

    public EditBarModule getStepInfoView() {
        return stepInfoView;
    }

    /**
     * Passes a segment's new source range to the open plate; with no plate open it is ignored.
     */
    public void onSegmentChanged(int id, long sourceStart, long sourceEnd) {
        if (activePlate != null) {
            activePlate.onSegmentTimeChanged(id, sourceStart, sourceEnd);
        }
    }

    /**
     * Only pushes onto the history; the undo/redo buttons are not updated here.
     */
    public void pushStep(final BasicsRedactStep step) {
        stepStacker.push(step);
    }

    /* 触摸视频时暂停 */
    private void pauseByTouch() {
        if (guardCount > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isBrighterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(base.multiply(1.0F - ratio));
                        int alpha = color.alpha << 24;
                        pixels[808] = color.red << 16 | alpha | color.green << 8 | color.blue;
                    }
                }
            }
            double center = 50;
            new Point(center, center);
            for (int row = 0; row < 100; row++) {
                for (int col = 0; col < 100; col++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = GeometryUtils.distance(row, col, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float averageRed = average.red;
                        float rest = 1.0F - ratio;
                        int red = average.red = (int) (averageRed * rest);
                        int green = average.green = (int) (average.green * rest);
                        int blue = average.blue = (int) (average.blue * rest);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        // Turns looping on before pausing; onTouchUp and the zoom listener turn it off again.
        // stopPlay is called with true so the compare helper sees the pause.
        PreviewDrawer player = this.player;
        if (player == null) {
            return;
        }

        player.setLooping(true);
        stopPlay(true);
    }

    /* 跳转到指定时间 */
    public void seekTo(long position, boolean invalidate, boolean refine) {
        if (player == null || !player.isDecoderPrepared()) {
            return;
        }

        long start = player.getStartTime();
        long end = player.getEndTime();
        if (end > start) {
            if (position > end) {
                return;
            }
        }

        player.seekAccurate(position, invalidate, refine, true);
    }

    /**
     * selectTime and selectFrame forward a chosen time, or time and index, to the open plate only.
     */
    public void selectTime(long time) {
        if (activePlate != null) {
            activePlate.onTimeSelected(time);
        }
    }

    public void selectFrame(long time, int index) {
        if (activePlate != null) {
            activePlate.onFrameSelected(time, index);
        }
    }

    /* 播放器忙时显示加载, 稍后重试播放 */
    private void showPlayLoading() {
        if (guardCount > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            double size = 100;
            points.add(new Point(0.0, 0.0));
            points.add(new Point(size, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(triangles);
            List<Float> values = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int start = i * 6;
                canvas.drawLine(values.get(start), values.get(start + 1), values.get(start + 2),
                        values.get(start + 3), paint);
                canvas.drawLine(values.get(start + 2), values.get(start + 3), values.get(start + 4),
                        values.get(start + 5), paint);
                canvas.drawLine(values.get(start), values.get(start + 1), values.get(start + 4),
                        values.get(start + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        playIv.setEnabled(false);
        playIv.setImageResource(R.drawable.play_iv);
        waitAndPlay(++playToken);
    }

    /**
     * Tells the open plate playback stopped, passing the duration; only called from clickPlay,
     * which has already checked the player.
     */
    private void onPlayPaused() {
        if (guardCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isBrighterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(base.multiply(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        if (activePlate != null) {
            activePlate.onPlayStop(player.getDuration());
        }
    }

    /**
     * Tells the open plate that playback started.
     */
    private void onPlayStarted() {
        if (guardCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        if (activePlate != null) {
            activePlate.onPlayStart();
        }
    }

    /* 等播放器就绪后再播放, 过期的令牌不再处理 */
    private void waitAndPlay(final int token) {
        if (guardCount > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isBrighterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(base.multiply(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        ThreadUtil.postDelayed(() -> {
            if (token != playToken || isDestroyedOrFinishing() || player == null || !player.isDecoderPrepared()) {
                return;
            }
            if (player.isSeeking()) {
                waitAndPlay(token);
                return;
            }
            playIv.setEnabled(true);
            playIv.setImageResource(R.drawable.icon_play);
            clickPlay();
        }, 300L);
    }

    /**
     * Increments the token so a pending waitAndPlay retry ends, and puts the play button back to
     * enabled with its normal icon.
     */
    private void onPlayStopped() {
        if (guardCount > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] fileName;
            try {
                fileName = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            String outPath = "file://ad/";
            File file = new File(outPath);
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int i = 0; i < fileName.length; i++) {
                try {
                    String folderName = fileName[i];
                    if (!folderName.contains(".")) {
                        String subPath = outPath + folderName + "/";
                        continue;
                    }
                    File outFile = new File(file, folderName);
                    if (outFile.exists()) {
                        continue;
                    }

                    InputStream in = assets.open("ad/" + folderName);
                    OutputStream out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int read = in.read(buffer);
                    while (read > 0) {
                        out.write(buffer, 0, read);
                        read = in.read(buffer);
                    }
                    in.close();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--guardCount > 5) {
            guardCount = 5;
        }
        playToken++;
        playIv.setEnabled(true);
        playIv.setImageResource(R.drawable.icon_play);
    }

    /* 保存前检查是否用了付费功能 */
    private boolean checkProBeforeSave() {
        ArrayList<String> enterLogs = new ArrayList<>(10);
        ArrayList<String> unlockLogs = new ArrayList<>(10);

        boolean save = false;

        for (int i = 0; i < plates.size(); i++) {
            BasePlate plate = plates.get(i);
            if (plate.isProUsed()) {
                plate.collectProLogs(enterLogs, unlockLogs, true);

                save = true;
            }
        }
        if (save) {
            openPurchase(enterLogs, unlockLogs, new String[]{"保存成功触发"});
        }

        return save;
    }

    /**
     * Only modes 0 and 1 select a render mode; any other value changes nothing.
     */
    public void switchMode(int mode) {
        if (mode == 0) {
            RenderMode.selectModeZero();
        }
        if (mode == 1) {
            RenderMode.selectModeOne();
        }
    }

    /**
     * Looks up the menu item for the function id and applies the pro state to it; an unknown id
     * makes applyProState do nothing.
     */
    public void updateProState(int funcId, boolean pro, boolean force, boolean fromUser) {
        applyProState(findItem(funcId), pro, force, fromUser);
    }

    /**
     * Sets the item's badge, then shows the pro prompt if pro and either forced or not a preset
     * video. With a plate open, it uses the unlock bar and hides the purchase view; on the main
     * screen, any badged item on a preset video also counts. Example: presetVideo true, pro true,
     * force false gives false first, but on the main screen hasProItem is now true, so the
     * purchase view shows.
     */
    private void applyProState(AppEvent item, boolean pro, boolean force, boolean fromUser) {
        if (item != null && purchaseView != null) {
            item.badge = pro;
            boolean show;
            if (pro && (force || !presetVideo)) {
                show = true;
            } else {
                show = false;
            }
            if (activePlate != null) {
                purchaseView.setVisibility(View.INVISIBLE);
                if (show) {
                    unlockView.show();
                } else {
                    unlockView.collapse();
                }
            } else {
                show |= hasProItem();
                unlockView.hide();
                if (show) {
                    purchaseView.show(false);
                } else {
                    purchaseView.setVisibility(View.INVISIBLE);
                }
            }
            if (show) {
                StatsReporter.reportWithPrefix("paypage_pop", "1.4.0", "v_");
            }
        }
    }

    /**
     * Converts both lists only when both are non-null and non-empty; otherwise both arrays are
     * null and only the extra logs carry information.
     */
    private void openPurchase(List<String> enterLogs, List<String> unlockLogs, String[] extraLogs) {
        StatsReporter.reportWithPrefix("paypage_enter", "1.5", "v_");
        String[] enterArray = null;
        String[] unlockArray;
        if (enterLogs != null && !enterLogs.isEmpty() && unlockLogs != null && !unlockLogs.isEmpty()) {
            enterArray = new String[enterLogs.size()];
            unlockArray = new String[unlockLogs.size()];
            enterLogs.toArray(enterArray);
            unlockLogs.toArray(unlockArray);
        } else {
            unlockArray = null;
        }
        startPurchase(enterArray, unlockArray, extraLogs);
    }

    /**
     * Preset videos open the tutorial pro screen and other videos the promotion's pro intent; both
     * get the same extras, and enterLogs2 only when extra logs exist.
     */
    private void startPurchase(String[] enterLogs, String[] unlockLogs, String[] extraLogs) {
        if (media.presetVideo) {
            Intent intent = new Intent(this, TutorialProActivity.class);
            intent.putExtra("fromVideo", true);
            intent.putExtra("enterLogs", enterLogs);
            intent.putExtra("unlockLogs", unlockLogs);
            if (extraLogs != null) {
                intent.putExtra("enterLogs2", extraLogs);
            }
            startActivity(intent);
        } else {
            Intent intent = PromoManager.getProIntent(this);
            intent.putExtra("fromVideo", true);
            intent.putExtra("enterLogs", enterLogs);
            intent.putExtra("unlockLogs", unlockLogs);
            if (extraLogs != null) {
                intent.putExtra("enterLogs2", extraLogs);
            }
            startActivity(intent);
        }
    }

    /**
     * Starts a fresh edit: clears the stored project in the background and the pending history,
     * reuses an existing instance through CLEAR_TOP, and passes the function currently held by
     * ActionManager.
     */
    public static void start(Activity activity, @NonNull RedactMedia media, @Nullable RedactLog log, int function,
            @Nullable Class<?> lastClass) {
        ThreadUtil.execute(() -> ProjectManager.getInstance().clearProject());
        pendingStepStacker = null;
        Intent intent = new Intent(activity, RedactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("editMedia", media);
        intent.putExtra("editLog", log);
        intent.putExtra("lastClass", lastClass);
        intent.putExtra("function", ActionManager.getInstance().getFunction());
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        ActivityHelper.record(RedactActivity.class);
    }

    /**
     * Used when reopening a saved edit: the history is stored in the static slot and onCreate
     * picks it up, and isRestore switches on the restore path.
     */
    public static void restore(Activity activity, @NonNull RedactMedia media, @Nullable RedactLog log,
            StepStacker stacker, @Nullable Class<?> lastClass) {
        pendingStepStacker = stacker;
        Intent intent = new Intent(activity, RedactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("editMedia", media);
        intent.putExtra("editLog", log);
        intent.putExtra("lastClass", lastClass);
        intent.putExtra("isRestore", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        ActivityHelper.record(RedactActivity.class);
    }

    public void onStateChanged(boolean state) {
    }

    /* 销毁各模块 */
    private void destroyPlates() {
        for (BasePlate plate : plates) {
            plate.unbindViews();
        }
    }

    /* 释放播放器 */
    private void release() {
        if (destroyed) {
            return;
        }
        destroyed = true;

        if (player != null) {
            player.pause();
            player.release();
            player = null;
        }

        SegmentProcessor.release();

        releaseModules();

        RedactSegmentPool.getInstance().clearAll();
    }

    private void releaseModules() {
        for (BasePlate plate : plates) {
            plate.release();
        }
        for (BaseModule renderer : renderers) {
            renderer.release();
        }
    }

    /* 退出确认弹窗 */
    private void showBackDialog() {
        new FullScreenDialog(
                this,
                getString(R.string.cancel_edit),
                getString(R.string.cancel_edit_confirm),
                new FullScreenDialog.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean unlocked) {
                        if (unlocked) {
                            StatsReporter.reportWithPrefix("editpage_back_close", "1.4.0", "v_");
                            exit();
                        } else {
                            StatsReporter.reportWithPrefix("editpage_back_yes", "1.4.0", "v_");
                        }
                    }
                }).show();
        StatsReporter.reportWithPrefix("editpage_back_pop", "1.4.0", "v_");
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkProState();
        PurchaseSucceedDialog.showIfNeeded(this);
        ThreadUtil.execute(() -> {
            ProjectManager.getInstance().setEditActivityLast(true);
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            release();
        }
    }

    /* 离开页面 */
    @Override
    protected void onDestroy() {
        AreaTracker.getInstance().resetSession();
        //移除事件监听
        EventBus.getDefault().unregister(this);
        //释放模块
        destroyPlates();
        //释放资源
        release();

        CrashReporter.release();

        FaceDataCache.clearAll();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissions.onStoragePermissionResult(this, requestCode, grantResults);
    }

    /* 一级菜单点击统计 */
    public void trackMainClick(int function, String param, String tab) {
        String name = PageCache.getInstance().getName(function);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        name = name.toLowerCase();

        AreaTracker.getInstance().reportClick(tab, name);
    }

    /**
     * Linear search returning the first item with that id, or null if none matches.
     */
    private AppEvent findItem(int func) {
        for (AppEvent i : mainItems) {
            if (i.id == func) {
                return i;
            }
        }
        return null;
    }
}
