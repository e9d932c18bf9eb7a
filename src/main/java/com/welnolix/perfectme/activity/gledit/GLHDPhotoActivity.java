/*
 * Drives a photo screen that shows the original, an on-device (local) enhanced result or a server
 * enhanced result in one texture view, whose state is always changed on its render thread. The
 * local result appears once several independent preparation steps, some asynchronous, have each
 * set a bit in flags: agreement accepted, tutorial passed, texture loaded, enhance switch read and
 * temp image written. Then the loading overlay hides and a one-time reveal animation plays. The
 * server path runs a chain of dialogs and sign-in checks, then uploads the temp image with a
 * SelreRenTask whose EnhanceCallback reports back into onTaskResult, onTaskFailed and server mode.
 * Analytics events mark each step.
 */
package com.welnolix.perfectme.activity.gledit;

import app.beauty2.TutorialType;

import kotlin.Unit;

import app.enhance.SelreRenManager;
import app.enhance.SelreRenTask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.AgreementActivity;
import com.welnolix.perfectme.activity.pro.ProActivityHelper;
import com.welnolix.perfectme.ai.board.AiBoardChecker;
import com.welnolix.perfectme.bean.funcstate.FuncStateSet;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityGlHdPhotoBinding;
import com.welnolix.perfectme.dialog.AigcRemindDialog;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.dialog.ConfirmDialog2;
import com.welnolix.perfectme.dialog.FirstUseDialog;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.dialog.LottieLoadingOverlay;
import com.welnolix.perfectme.helper.AiStateChecker;
import com.welnolix.perfectme.manager.AiEnhanceSwitch;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import activity.guard.ActivityGuard;
import activity.guard.AdListener;

import analytics.events.EventLogger;

import app.channel.VersionHolder;
import app.gl4.Texture;
import app.storage2.AppDirs;
import app.texture.TextureLoader;
import app.util6.Assertions;
import app.util6.BezierEasing;
import app.util6.FileUtils;
import app.util6.GeometryUtils;
import com.welnolix.perfectme.billing.NetworkChecker;
import app.util6.PreferenceStore;
import android.text.style.ClickableSpan;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

import app.util7.ClickThrottle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mode field selects which image the texture view renders, and the flags bit set tracks
 * preparation and input-blocking state.
 */
public class GLHDPhotoActivity extends GLBasicsEditActivity {


    /**
     * Inflated in onCreate; every view access and every render-thread post goes through it.
     */
    ActivityGlHdPhotoBinding binding;


    /**
     * Mode values are passed unchanged to the texture view's setMode, and the buttons' selected
     * state is derived from them.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LOCAL = 1;
    public static final int MODE_SERVER = 2;

    /**
     * Used as a bit in flags, not as a mode value; it marks that the enhance switch has been read.
     */
    private static final int MODE_NEW = 64;

    /**
     * Each flag is a distinct power of two, so setFlag and clearFlag can combine and remove them
     * without disturbing each other.
     */
    private final static int FLAG_GL = 1;
    private final static int FLAG_DELAYED_USER_ACTION = 16;
    private final static int FLAG_GL_LOAD = 2;
    private final static int FLAG_RESULT_ANIM = 4;
    private final static int FLAG_RESULT_ANIM2 = 8;
    private final static int FLAG_TMP = 128;
    private final static int FLAG_LOCAL_AGREEMENT_READY = 32;

    /**
     * Written by saveTempImage, uploaded by the server task and deleted in onDestroy.
     */
    private final String tmpPath = AppDirs.getEnhanceDir() + "tmp.png";

    /**
     * Bit set built from the FLAG_ constants and MODE_NEW.
     */
    private int flags = 0;

    /**
     * Package-private because EnhanceCallback sets it to MODE_SERVER when a server result arrives.
     */
    int mode;
    /**
     * Only assigned in onTaskFailed, so restoreMode falls back to MODE_NORMAL (0) if no failure
     * has happened yet.
     */
    private int lastMode;
    private boolean newEnhance;

    private LottieLoadingOverlay localDialog;

    /**
     * Set in setupViews and read by logEnhanceDuration, so that log covers the time from view
     * setup to texture load.
     */
    private long startTime;

    /**
     * Set just before the purchase screen opens, so onResume can resume the server enhance once
     * the user returns.
     */
    private boolean pendingVipReturn;
    /**
     * Created lazily on the first server request and reused afterwards, so a finished task can be
     * shown again without another upload.
     */
    SelreRenTask enhanceTask;
    private SelreRenManager taskManager;
    private ConfirmDialog progressDialog;

    /**
     * A non-cancelable loading dialog covers the board check; only a limited result continues the
     * flow, and any other result just dismisses the dialog.
     */
    private void showUploadConfirm() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        AiBoardChecker.INSTANCE.check(this, "pic_enhance", isLimited -> {
            loadingDialog.dismiss();
            if (isLimited) {
                // The remind dialog is shown first while the stored agreement flag is false, and
                // the flow continues only when the user agrees.
                if (!PreferenceStore.getPrefs().getBoolean("aigc_has_agree_upload_remind", false)) {
                    new AigcRemindDialog(this, isAgree -> {
                        if (isAgree) {
                            showFirstUseDialog();
                        }
                    }).show();
                } else {
                    showFirstUseDialog();
                }




            }
            // The check callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    /**
     * Writing the bitmap runs on a worker thread; FLAG_TMP is entered back on the main thread
     * because enterFlag touches views.
     */
    private void saveTempImage() {
        ThreadUtil.runOnWorker(() -> {
            BitmapUtil.saveBitmapToFile(EditHistory.getInstance().getCurrentBitmap(), tmpPath);
            ThreadUtil.runOnMain(() -> {
                // Skipped if the activity has gone away while the file was being written.
                if (!isDestroyed() && !isFinishing()) {
                    enterFlag(FLAG_TMP);
                }
            });
        });
    }

    /**
     * Each flag counts only the first time it is entered. When the last missing readiness bit
     * arrives, the screen switches to the local result. localDialog exists by then: FLAG_GL_LOAD
     * comes only from the texture listener registered in setupViews, after the overlay is created.
     */
    public void enterFlag(int flag) {
        if (!hasFlag(flag)) {
            setFlag(flag);
            if (isFlagsReady()) {
                mode = MODE_LOCAL;
                localDialog.hide();
                updateModeUI();
            }
        }
    }

    // The local result is shown once every preparation step has set its flag.
    private boolean isFlagsReady() {
        int flag = FLAG_GL | FLAG_GL_LOAD | FLAG_LOCAL_AGREEMENT_READY | MODE_NEW | FLAG_TMP;
        return (flags & flag) == flag;
    }

    /**
     * Buckets the current bitmap by its longer side; a 3000x2000 image has size 3000 and lands in
     * the 2560 to 3840 bucket.
     */
    private void logResolution() {
        EventLogger.logResourceKeyValue("hdphoto_clicktimes", "photoeditor");
        int size = Math.max(EditHistory.getInstance().getCurrentBitmap().getWidth(), EditHistory.getInstance().getCurrentBitmap().getHeight());
        if (size <= 1080) {
            EventLogger.logResourceKeyValue("hdphoto_0_1080", "photoeditor");
        } else if (size <= 2560) {
            EventLogger.logResourceKeyValue("hdphoto_1080_2560", "photoeditor");
        } else if (size <= 3840) {
            EventLogger.logResourceKeyValue("hdphoto_2560_3840", "photoeditor");
        } else {
            EventLogger.logResourceKeyValue("hdphoto_above3840", "photoeditor");
        }
    }

    /**
     * Called when the mask texture is ready; for example, a load 5000 ms after setupViews falls in
     * the 3 to 7 s bucket.
     */
    private void logEnhanceDuration() {
        long dt = System.currentTimeMillis() - startTime;
        EventLogger.logResourceKeyValue("hdphoto_enhance_success", "photoeditor");
        if (dt <= 3000) {
            EventLogger.logResourceKeyValue("hdphoto_0_3s", "photoeditor");
        } else if (dt <= 7000) {
            EventLogger.logResourceKeyValue("hdphoto_3_7s", "photoeditor");
        } else if (dt <= 10000) {
            EventLogger.logResourceKeyValue("hdphoto_7_10s", "photoeditor");
        } else {
            EventLogger.logResourceKeyValue("hdphoto_above10s", "photoeditor");
        }
    }

    /**
     * Upload turnaround in ms; a result 4000 ms after lastUpdateTime logs the under-5-seconds
     * event, and 12000 ms logs the over-10-seconds event.
     */
    final void logServerDuration() {
        long dt = enhanceTask.startTime - enhanceTask.lastUpdateTime;
        if (dt <= 5000) {
            EventLogger.logEventPair("save_page", "服务器增强_返回成功_5s以下");
        } else if (dt <= 10000) {
            EventLogger.logEventPair("save_page", "服务器增强_返回成功_5_10s");
        } else {
            EventLogger.logEventPair("save_page", "服务器增强_返回成功_10s以上");
        }
    }

    /**
     * On failure the cancel button and progress text come back and the cancel-confirm dialog is
     * shown instead of leaving the progress view.
     */
    final void onTaskResult(boolean success) {
        if (success) {
            restoreMode();
        } else {
            binding.btnCancel.setVisibility(View.VISIBLE);
            binding.tvProgress.setVisibility(View.VISIBLE);
            progressDialog.show();
        }
    }



    /**
     * Hides the overlay views that showProgress made visible and dismisses the cancel-confirm
     * dialog.
     */
    final void hideProgress() {
        progressDialog.dismiss();
        binding.progressMask.setVisibility(View.INVISIBLE);
        binding.progressLayout.setVisibility(View.INVISIBLE);
        binding.progressBackground.setVisibility(View.INVISIBLE);
    }



    /**
     * When showTutorial returns false, FLAG_GL is entered at once; otherwise onTutorialClosed
     * enters it after the tutorial closes.
     */
    private void startLocalEnhance() {
        {
            var type = TutorialType.ENHANCE;
            if (!showTutorial(type.getType())) {
                enterFlag(FLAG_GL);
            }
            showTutorial(type.getType());
        }
    }

    /**
     * The stored agreement decides whether local enhance starts now or waits for the agreement
     * dialog.
     */
    private void checkLocalFunc() {
        if (PreferenceStore.getPrefs().getBoolean("hd_is_local_func", false)) {
            enterFlag(FLAG_LOCAL_AGREEMENT_READY);
            startLocalEnhance();
        } else {
            showAgreementDialog();
        }
    }

    /**
     * True only when every bit in the given mask is set.
     */
    private boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * The server button's visibility follows newEnhance. MODE_NEW is entered whatever the switch
     * returns, because it only marks that the switch has been read.
     */
    private void initNewEnhance() {
        newEnhance = AiEnhanceSwitch.getInstance().isEnhanceEnabled();
        if (newEnhance) {
            EventLogger.logEventPair("save_page", "new_enhance_click");
        }
        enterFlag(MODE_NEW);
        updateModeUI();
    }

    /**
     * The mapped value is then passed to toViewX as a fraction of the texture view's width.
     */
    private float easeProgress(float progress) {
        return 1.0f - BezierEasing.interpolate(0.7f, 0.5f, 0.3f, 1f, progress);
    }

    /**
     * Converts a fraction of view width into a fraction of the drawn content; with width 1000,
     * offsetX 100 and contentWidth 800, x = 0.5 gives (500 - 100) / 800 = 0.5 and x = 0.1 gives 0.
     */
    private float toViewX(float x) {
        float w = x * binding.enhanceTextureView.getWidth();
        BaseTextureView view = binding.enhanceTextureView;
        return (w - view.offsetX) / view.contentWidth;
    }



    /**
     * Clicks are ignored while input is blocked or the chosen mode is already active.
     */
    private void onModeClick(int index) {
        if (hasFlag(FLAG_DELAYED_USER_ACTION | FLAG_RESULT_ANIM)) return;
        if (index == mode) return;
        // Original and local switch immediately; server goes through the upload confirmation flow
        // and only changes mode when a result or failure arrives.
        if (index != MODE_SERVER) {
            mode = index;
            hideProgress();
            updateModeUI();
        } else {
            EventLogger.logEventPair("save_page", "服务器增强_点击");
            showUploadConfirm();
        }
    }

    /**
     * Leaves server mode for the mode saved by onTaskFailed; other modes are kept and only the UI
     * is refreshed.
     */
    void restoreMode() {
        hideProgress();
        if (mode == MODE_SERVER) {
            mode = lastMode;
        }
        updateModeUI();
    }

    /**
     * The same button cancels a running upload and, after onTaskFailed relabels it, re-uploads.
     */
    private void onCancelClick(View view) {
        // An errored task is retried only when the network is connected, with the progress view
        // shown again first.
        if (enhanceTask.hasError()) {
            if (!NetworkChecker.getInstance().isConnected()) {
                ToastUtil.showRes(R.string.net_connect_error);
                return;
            }
            showProgress();
            taskManager.retry(enhanceTask);
        } else {
            EventLogger.logEventPair("save_page", "服务器增强_上传任务_取消");
            // Otherwise the task is either restarted with the progress text and button hidden, or
            // the user is asked to confirm the cancel.
            if (enhanceTask.canRetry()) {
                binding.tvProgress.setVisibility(View.INVISIBLE);
                binding.btnCancel.setVisibility(View.INVISIBLE);
                taskManager.startTask(enhanceTask);
            } else {
                progressDialog.show();
            }
        }
    }

    /**
     * A pro user who has already seen the first-use popup skips it and starts the upload directly.
     */
    private void showFirstUseDialog() {
        boolean showed = PreferenceStore.getPrefs().getBoolean("hd_pop_video_showed", false);
        if (showed && ProManager.isPro()) {
            startServerEnhance();
            return;
        }
        String okStr = getString(R.string.remove_background_first_pop_ok);
        // Pro users see the free-use label on the OK button instead of the default one.
        if (ProManager.isPro()) {
            okStr = getString(R.string.free_use_of_ai);
        }
        new FirstUseDialog(this, getString(R.string.enhance_first_tip),
                TutorialType.ENHANCE_FIRST_USE.getType(), okStr, ok -> {
            // The click throttle drops rapid repeated confirms. Non-pro users are sent to the
            // purchase screen, and the upload resumes in onResume if they return as pro.
            if (ok && ClickThrottle.isClickAllowed()) {
                if (!ProManager.isPro()) {
                    List videoList = getUnlockFeatures();
                    List saleList = getUnlockTags();
                    pendingVipReturn = true;

                    EventLogger.logEventPair("save_page", "服务器增强_解锁弹窗_内购");
                    ProActivityHelper.launch(this, 7, null, videoList, saleList, intent -> {
                        intent.putExtra("enterLogs2", new String[]{"服务器增强_解锁弹窗"});
                        // Func type 59 (the male category) is used when the edited profile is
                        // male; otherwise this screen's own type 55 is used.
                        intent.putExtra("funcType", EditHistory.getInstance().getConfig().isMale() ? 59 : getFuncType());
                    });
                } else {
                    startServerEnhance();
                }
            }
        }).show();
        // Logs the unlock-popup event for repeat or non-pro viewers, and a separate event for a
        // pro user's first view.
        if (showed || !ProManager.isPro()) {
            EventLogger.logEventPair("save_page", "服务器增强_解锁弹窗");
        }
        if (!showed && ProManager.isPro()) {
            EventLogger.logEventPair("save_page", "服务器增强_vip首次弹窗");
        }
        // Marked as seen after the first display, which enables the direct path at the top on
        // later calls.
        PreferenceStore.edit2().putBoolean("hd_pop_video_showed", true).apply();



    }

    /**
     * Keeps buttons, compare button and rendered mode in step with mode; the texture view is
     * updated on its render thread.
     */
    final void updateModeUI() {
        binding.btnServer.setVisibility(newEnhance ? View.VISIBLE : View.GONE);
        binding.btnServer.setSelected(mode == MODE_SERVER);
        binding.btnLocal.setSelected(mode == MODE_LOCAL);
        binding.btnOriginal.setSelected(mode == MODE_NORMAL);
        binding.btnCompare.setVisibility(mode == MODE_NORMAL ? View.INVISIBLE : View.VISIBLE);
        binding.enhanceTextureView.postToRenderThread(() -> {
            binding.enhanceTextureView.setMode(mode);
        });
        // FLAG_RESULT_ANIM2 is set by showResultAnimation and never cleared, so the reveal plays
        // only on the first switch to local mode.
        if (mode == MODE_LOCAL && !hasFlag(FLAG_RESULT_ANIM2)) {
            showResultAnimation();
        }
    }

    private void showProgress() {
        binding.tvProgress.setVisibility(View.VISIBLE);
        binding.btnCancel.setVisibility(View.VISIBLE);
        binding.ivFailed.setVisibility(View.INVISIBLE);
        binding.progressMask.setVisibility(View.VISIBLE);
        binding.progressLayout.setVisibility(View.VISIBLE);
        binding.progressBackground.setVisibility(View.VISIBLE);
        binding.aigcLoadingView.setVisibility(View.VISIBLE);
        binding.btnCancel.setText(R.string.cn_cancel);
        binding.tvProgress.setText(R.string.jp_upload_enhance);
        binding.aigcLoadingView.start();
    }

    /**
     * The views must exist before checkLocalFunc, which may enter flags that end in updateModeUI.
     */
    private void init() {
        setupViews();
        checkLocalFunc();
    }

    /**
     * Wires the buttons, builds the dialogs, shows the loading overlay and waits for the enhanced
     * texture.
     */
    private void setupViews() {
        binding.btnOriginal.setFuncStateSet(new FuncStateSet("free"));
        binding.btnLocal.setFuncStateSet(new FuncStateSet("free"));
        binding.btnServer.setFuncStateSet(new FuncStateSet("pro"));

        binding.btnOriginal.setOnClickListener(v -> onModeClick(MODE_NORMAL));
        binding.btnLocal.setOnClickListener(v -> onModeClick(MODE_LOCAL));
        binding.btnServer.setOnClickListener(v -> onModeClick(MODE_SERVER));
        // The empty listeners make these overlay views consume taps, so touches do not reach the
        // views underneath while progress shows.
        binding.progressLayout.setOnClickListener(v -> {});
        binding.progressMask.setOnClickListener(v -> {});

        binding.btnCancel.setOnClickListener(this::onCancelClick);

        // A false result, logged as a confirmed cancel, finishes the task and restores the
        // previous mode; true shows the progress view again.
        progressDialog = new ConfirmDialog(this, null, getString(R.string.jp_cancel_task), ok -> {
            if (ok) {
                showProgress();
            } else {
                EventLogger.logEventPair("save_page", "服务器增强_上传任务_取消_确定");
                taskManager.finishTask(enhanceTask);
                restoreMode();
            }
        }).setConfirmText(getString(R.string.jp_not_cancel)).setCancelText(getString(R.string.jp_ok))
          .cancelable(false);

        // Stays up until enterFlag sees every readiness bit set.
        localDialog = new LottieLoadingOverlay(this);
        localDialog.show();

        // Start point for logEnhanceDuration.
        startTime = System.currentTimeMillis();
        updateModeUI();
        // The listener removes itself first, so applyTexture runs for only one texture.
        binding.enhanceTextureView.setOnTexInitListener(texture -> {
            binding.enhanceTextureView.setOnTexInitListener(null);
            applyTexture(texture);
        });
    }

    /**
     * Builds the agreement message with the link text made clickable to open the agreement screen.
     */
    private void showAgreementDialog() {
        String text = getString(R.string.pp_ai_local_message);
        String clickText = getString(R.string.pp_ai_local_message_click_str);
        int index = text.indexOf(clickText);
        // The span offsets come from this index, so the link text must occur in the message.
        Assertions.assertTrue(index >= 0);
        SpannableString span = new SpannableString(text);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AgreementActivity.start(GLHDPhotoActivity.this);
            }
        };
        span.setSpan(clickSpan, index, index + clickText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        new ConfirmDialog2(this, span, ok -> {
            if (ok) {
                PreferenceStore.getPrefs().edit().putBoolean("hd_is_local_func", true).apply();
                // Once the choice is stored, checkLocalFunc takes the agreed branch. Declining
                // leaves FLAG_LOCAL_AGREEMENT_READY unset, so the local result stays hidden.
                checkLocalFunc();
            }
        }).show();
    }

    /**
     * Hides the touch view and marks the animation as played and running, then starts the Lottie
     * overlay and the mix sweep together.
     */
    private void showResultAnimation() {
        binding.enhanceTextureView.postToRenderThread(() -> binding.enhanceTextureView.setMix(1f));
        binding.glBaseTouchView.setVisibility(View.INVISIBLE);
        setFlag(FLAG_RESULT_ANIM2);
        setFlag(FLAG_RESULT_ANIM);
        playCompareAnimation();
        runMixAnimation();
    }

    /**
     * The mix is reset to 0 on the render thread before the animator starts sending positions.
     */
    private void runMixAnimation() {
        binding.enhanceTextureView.postToRenderThread(() -> {
            binding.enhanceTextureView.setAnimEnd(false);
            binding.enhanceTextureView.setMix(0f);
        });



        // Runs 0 to 1 over 1333 ms; each frame maps its value through easeProgress and toViewX and
        // posts the result as the mix.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1333);
        animator.addUpdateListener(animation -> {
            float value = (float)animation.getAnimatedValue();
            // Near-equality is used because the final animated value may not compare exactly equal
            // to 1.
            if (GeometryUtils.nearlyEqual(value, 1f)) {
                binding.enhanceTextureView.postToRenderThread(() -> binding.enhanceTextureView.setAnimEnd(true));
            }
            float mix = toViewX(easeProgress(value));





            binding.enhanceTextureView.postToRenderThread(() -> {
                binding.enhanceTextureView.setMix(mix);
            });
        });
        animator.start();
    }

    /**
     * When the Lottie animation ends, the touch view returns and FLAG_RESULT_ANIM is cleared,
     * ending the block on mode clicks.
     */
    private void playCompareAnimation() {
        binding.lottieAnimationView.playAnimation();
        binding.lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);





                // Skipped once the activity is finishing or destroyed, since it then has no views
                // to update.
                if (!isDestroyed() && !isFinishing()) {
                    binding.glBaseTouchView.setVisibility(View.VISIBLE);
                    clearFlag(FLAG_RESULT_ANIM);
                }
            }
        });
    }

    /**
     * Turns the texture into a GL id, posts it to the render thread as the mask, then marks the
     * texture as loaded on the main thread.
     */
    private void applyTexture(Texture texture) {
        TextureLoader manager = new TextureLoader();
        manager.init();
        int textureId = manager.toTextureId(texture);

        binding.enhanceTextureView.postToRenderThread(() -> {
            binding.enhanceTextureView.setMaskTexture(textureId, texture.getWidth(), texture.getHeight());
        });

        // FLAG_GL_LOAD and the timing log run on the main thread and only while the activity is
        // alive.
        ThreadUtil.runOnMain(() -> {
            if (!isFinishing() && !isDestroyed()) {
                logEnhanceDuration();
                enterFlag(FLAG_GL_LOAD);
            }
        });
    }

    /**
     * prepareUpgrade is empty in this class.
     */
    private void requestLogin() {
        prepareUpgrade();
        ActivityGuard.INSTANCE.request(this, new AdListener() {});
    }

    /**
     * Completes the tutorial step when startLocalEnhance could not enter FLAG_GL at once.
     */
    @Override
    protected void onTutorialClosed() {
        super.onTutorialClosed();
        enterFlag(FLAG_GL);
    }

    /**
     * Without a network connection nothing starts, and only a toast is shown.
     */
    private void startServerEnhance() {
        if (!NetworkChecker.getInstance().isConnected()) {
            ToastUtil.showRes(R.string.net_connect_error);
            return;
        }
        // A task that is already done is reused: the screen switches straight to server mode
        // without uploading again.
        if (enhanceTask == null || !enhanceTask.isDone()) {
            // Sign-in comes before the upload when the user is logged out and the feature check is
            // on; after sign-in only the unlock state is refreshed.
            if (!AiStateChecker.isLoggedIn() && VersionHolder.getInstance().isFeatureOn()) {
                AiStateChecker.setSignInCallback(this, () -> {
                    refreshUnlockState();
                    return null;
                }, null);
                AiStateChecker.signIn(this);
            } else if (AiStateChecker.isEnabled()) {
                requestLogin();
            } else {
                showProgress();
                if (enhanceTask == null) {
                    // The task uploads the temp image and reports back through an EnhanceCallback
                    // bound to this activity.
                    enhanceTask = new SelreRenTask("1", tmpPath, new EnhanceCallback(this));
                }
                taskManager.resetState(enhanceTask);
            }
        } else {
            mode = MODE_SERVER;
            updateModeUI();
        }
    }

    /**
     * Shows the failed state inside the progress layout and relabels the cancel button for
     * re-upload.
     */
    final void onTaskFailed() {
        binding.progressLayout.setVisibility(View.INVISIBLE);
        binding.aigcLoadingView.setVisibility(View.INVISIBLE);
        binding.btnCancel.setText(R.string.jp_reupload_enhance);
        binding.ivFailed.setVisibility(View.VISIBLE);
        binding.tvProgress.setText(R.string.jp_enhance_upload_failed);
        // The mode is saved before forcing server mode so restoreMode can return to it.
        lastMode = mode;
        mode = MODE_SERVER;
        updateModeUI();
    }

    /**
     * Logs which result is being saved, then checks pro access for this screen's func type and the
     * enhance tutorial type.
     */
    @Override
    public void clickDone() {
        if (mode == MODE_SERVER || mode == MODE_LOCAL) {
            EventLogger.logEventPair("save_page", "new_enhance_done");
        }
        if (mode == MODE_SERVER) {
            EventLogger.logEventPair("save_page", "new_enhance_done_server");
        }
        if (mode == MODE_LOCAL) {
            EventLogger.logEventPair("save_page", "new_enhance_done_local");
        }
        checkProAccess(binding.enhanceTextureView, null,
                new ArrayList<>(),
                getFuncType(),
                Collections.singletonList(TutorialType.ENHANCE.getType()));
    }

    @Override
    public void onEditSaved() {
        EventLogger.logResourceStatus("hdphoto_done");
    }

    @Override
    protected String[] getEnterLogs() {
        return new String[] {
                "图片_增强"
        };
    }

    /**
     * Also sent to the purchase screen when the edited profile is not male.
     */
    @Override
    public int getFuncType() {
        return 55;
    }

    @Override
    public void prepareUpgrade() {
    }

    /**
     * While a touch is held, the original image is rendered for comparison;
     * FLAG_DELAYED_USER_ACTION marks the hold.
     */
    @Override
    public void onTouchStart() {
        setFlag(FLAG_DELAYED_USER_ACTION);
        binding.enhanceTextureView.postToRenderThread(() -> {
            binding.enhanceTextureView.setMode(MODE_NORMAL);
        });
    }

    /**
     * Restores whichever mode is current at release, which may differ from the mode when the touch
     * began.
     */
    @Override
    public void onTouchEnd() {
        clearFlag(FLAG_DELAYED_USER_ACTION);
        binding.enhanceTextureView.postToRenderThread(() -> {
            binding.enhanceTextureView.setMode(mode);
        });
    }

    @Override
    public void refreshUnlockState() {
        binding.btnServer.updateStateUI();
        binding.enhanceTextureView.postFaceUpdate();
    }

    /**
     * Returning true consumes the event, so no child view receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hasFlag(FLAG_DELAYED_USER_ACTION | FLAG_RESULT_ANIM)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setFlag(int flag) {
        this.flags |= flag;
    }

    private void clearFlag(int flag) {
        this.flags &= ~flag;
    }

    @Override
    protected void onFirstFocus() {
    }

    @Override
    protected void clickUndo() {
    }

    @Override
    protected void clickRedo() {
    }

    @Override
    public void clickBack() {
    }

    /**
     * Re-attaches the enhance texture view as the GL view and as the touch view's surface.
     */
    @Override
    public void onGlViewMissing() {
        setGlView(binding.enhanceTextureView);
        binding.glBaseTouchView.setBaseSurface(binding.enhanceTextureView);
    }

    /**
     * Steps depend on order: logResolution and saveTempImage read the current bitmap, init builds
     * the overlay that enterFlag later hides, and taskManager is created last because only later
     * user actions use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        binding = ActivityGlHdPhotoBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        logResolution();
        initNewEnhance();
        saveTempImage();
        init();
        taskManager = new SelreRenManager();
    }

    /**
     * The temp upload file is removed on a worker thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadUtil.runOnWorker(() -> FileUtils.deletePath(tmpPath));
    }

    /**
     * pendingVipReturn is cleared whether or not the purchase succeeded, so a later resume does
     * not start the upload again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingVipReturn) {
            pendingVipReturn = false;
            if (ProManager.isPro()) {
                startServerEnhance();
            }
        }
    }
}
