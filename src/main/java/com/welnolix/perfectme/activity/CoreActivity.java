/*
 * Runs the main photo-edit screen. It binds the texture and touch views, sends taps on the
 * function plate to the matching editor activity, and handles undo, redo, exit and save. Shared
 * editing state lives in the PageCache singleton, and its undo list decides both whether the pro
 * banner shows and whether saving may go ahead. On a fresh create the screen may at once forward
 * to a tutorial target or to a pending ActionManager function; if neither opens, it seeds the
 * processed bitmap from the backup bitmap. Saving runs on a worker thread: saveAndExport checks
 * each undo entry's sku, logs statistics and writes a JPEG, then reports through a callback that
 * saveAndExit turns into a move to SaveActivity. Public static usage flags are cleared in onCreate
 * and read when save is tapped, so values from an earlier visit are dropped.
 */
package com.welnolix.perfectme.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util7.ClickThrottle;
import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.alximageloader.SelectPhotoActivity;
import com.welnolix.perfectme.activity.edit.AdjustActivity;
import com.welnolix.perfectme.activity.edit.BasicsActivity;
import com.welnolix.perfectme.activity.edit.BasicsEditActivity;
import com.welnolix.perfectme.activity.edit.BlurActivity;
import com.welnolix.perfectme.activity.edit.CleanserActivity;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.activity.edit.CropActivity;
import com.welnolix.perfectme.activity.edit.EasyStickerActivity;
import com.welnolix.perfectme.activity.edit.LengthenActivity;
import com.welnolix.perfectme.activity.edit.MultiStickerActivity;
import com.welnolix.perfectme.activity.edit.SlimActivity;
import com.welnolix.perfectme.activity.edit.StickerActivity;
import com.welnolix.perfectme.activity.gledit.GLAutoBeautyActivity;
import com.welnolix.perfectme.activity.gledit.GLAutoReshapeActivity;
import com.welnolix.perfectme.activity.gledit.GLAutoSkinActivity;
import com.welnolix.perfectme.activity.gledit.GLBackdropActivity;
import com.welnolix.perfectme.activity.gledit.GLEditActivity;
import com.welnolix.perfectme.activity.gledit.GLEditEyesActivity;
import com.welnolix.perfectme.activity.gledit.GLEffectActivity;
import com.welnolix.perfectme.activity.gledit.GLEvenManualActivity;
import com.welnolix.perfectme.activity.gledit.GLFilterActivity;
import com.welnolix.perfectme.activity.gledit.GLFirmActivity;
import com.welnolix.perfectme.activity.gledit.GLHDPhotoActivity;
import com.welnolix.perfectme.activity.gledit.GLHairActivity;
import com.welnolix.perfectme.activity.gledit.GLHighLightActivity;
import com.welnolix.perfectme.activity.gledit.GLMakeupActivity;
import com.welnolix.perfectme.activity.gledit.GLManualSmoothActivity;
import com.welnolix.perfectme.activity.gledit.GLMatteActivity;
import com.welnolix.perfectme.activity.gledit.GLPatchActivity;
import com.welnolix.perfectme.manager.RemoveFlowManager;
import com.welnolix.perfectme.activity.gledit.GLReshapeActivity;
import com.welnolix.perfectme.activity.gledit.GLRetouchActivity;
import com.welnolix.perfectme.activity.gledit.GLShrinkActivity;
import com.welnolix.perfectme.activity.gledit.GLSideFaceActivity;
import com.welnolix.perfectme.activity.gledit.GLSkinActivity;
import com.welnolix.perfectme.activity.gledit.GLTeethActivity;
import com.welnolix.perfectme.activity.gledit.GLTouchUpActivity;
import com.welnolix.perfectme.activity.pro.ProVideoActivity;
import com.welnolix.perfectme.activity.pro.TutorialProActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.bean.SaveBean;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.data.ColorPalette;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ActivityCoreBinding;
import com.welnolix.perfectme.dialog.FullScreenDialog;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.dialog.LoadingSpinner;
import com.welnolix.perfectme.dialog.popup.PurchaseSucceedDialog;
import com.welnolix.perfectme.edit.AdjustType;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import com.welnolix.perfectme.edit.TouchUpMask;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.event.BaseEvent;
import app.blur.FaceDetectState;
import app.tracking.AreaTracker;
import app.tracking.FeatureTracker;
import com.welnolix.perfectme.helper.MainPageAbTest;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.config.FeaturedStatsManager;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import version.AppVersionHelper;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.LocationHelper;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.PerfectMeSettings;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.ThreadPoolManager;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;
import com.welnolix.perfectme.view.texture.CoreTextureView;
import com.welnolix.video.view.EditUserGuideView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BasicsEditActivity, which supplies undoButton, redoButton, logEvent, bindViews and the
 * clickUndo/clickRedo hooks used below.
 */
public class CoreActivity extends BasicsEditActivity {
    /**
     * Bound by ButterKnife in onCreate, but onResume may swap in a new CoreTextureView, so code
     * should read this field each time rather than keep its own reference.
     */
    @BindView(R.id.texture_view) CoreTextureView textureView;
    /**
     * Touch layer that draws onto textureView; setBaseSurface must be called again whenever
     * textureView is replaced.
     */
    @BindView(2131362378) GLBaseTouchView touchView;
    /**
     * Root layout that gets the status bar padding in setupViews.
     */
    @BindView(2131363010) RelativeLayout mRlMain;

    private View saveButton;
    private View backButton;

    private LoadingDialog loadingDialog;
    /**
     * Set when save is tapped and cleared in the save callback on the UI thread (and at the end of
     * onCreate); while it is set, the back key is swallowed without opening the exit dialog.
     */
    private boolean busy;
    /**
     * Starts true and is set false at the end of onCreate, so only launches made during onCreate
     * through saveIfEdited see true; it is passed on as the fromMain extra and gates openCollage's
     * use of the photos extra.
     */
    private boolean fromMain = true;
    private int funcId2 = 1;
    /**
     * Blocks a second save tap while one is under way; cleared whenever the window regains focus,
     * for example after returning from SaveActivity or the pro page.
     */
    private boolean saveClicked;
    /**
     * Tutorial entry resolved by startTutorialIntent from the intent or ActionManager; later read
     * by onActivityResult and by saveAndExport for the pay-page log tag.
     */
    private CollegeBean.ItemBean tutorialItem;

    /**
     * Picker and palette usage flags for skin and makeup; the save handler logs one resource event
     * for each flag that is true, and onCreate clears all four.
     */
    public static boolean skinPickerColorUsed;
    public static boolean makePickerColorUsed;
    public static boolean skinPaletteColorUsed;
    public static boolean makePaletteColorUsed;

    /**
     * Extra resource-use event names, each logged once when save is tapped; null means none, and
     * onCreate resets it to null.
     */
    public static List<String> extraEventNames;

    /**
     * View binding inflated in onCreate; gives access to the function plate, the pro tip banner
     * and the root view.
     */
    ActivityCoreBinding binding;

    private boolean isClickThrottled() {
        // Returns ClickThrottle's verdict for a 500 ms interval; every caller here treats true as
        // permission to handle the tap and ignores the tap otherwise.
        return ClickThrottle.isIntervalElapsed(500);
    }

    /**
     * Returns the sku of the first undo-list entry that has a non-empty sku, when the user is not
     * a pro user and that sku is not unlocked. Null entries and empty skus are skipped. Returns null
     * when no entry matches.
     */
    private String findFirstValidSku() {
        // Entries are scanned in undo-list order, so the first qualifying sku wins; for a pro user
        // the inner check is skipped for every entry and the result is null.
        List<SaveBean> saveBeans = PageCache.getInstance().getUndoList();
        for (SaveBean saveBean : saveBeans) {
            if (saveBean == null || TextUtils.isEmpty(saveBean.getSku())) {
                continue;
            }
            if (!AlbumUtil.isProUser()) {
                String sku = saveBean.getSku();
                if (!ProPriceManager.isSkuUnlocked(sku)) {
                    return sku;
                }
            }
        }
        return null;
    }

    private void openSelectPhoto() {
        // Opens the photo picker with func_id 14, the same id openEditFunction uses for collage;
        // the url extra is added only when a gallery folder is configured.
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        if (PerfectMeSettings.getInstance().getGalleryFolder() != null) {
            intent.putExtra("url", "baseImageUrl");
        }
        intent.putExtra("func_id", 14);
        startActivity(intent);
    }

    private void saveFaceEdit() {
        // Seeds the processed bitmap from the backup bitmap scaled to screen width, and clears the
        // cached face list so no faces from an earlier image carry over.
        EventLogger.logResourceUse("faceedit_clicktimes");
        PageCache.getInstance().setProcessedBitmap(BitmapUtils.scaleToWidth(
                PageCache.getInstance().getBackupBitmap(), ScreenUtil.getScreenWidth()));
        FaceDetectState.getInstance().setFaces(null);
    }

    private void recordEffectsSave() {
        // Logs the effects save only when funcId2 equals 30, the id that openEditFunction maps to
        // GLEffectActivity.
        if (funcId2 == 30) {
            EventLogger.logResourceUse("homepage_effects_save");
        }
    }

    private void saveIfEdited() {
        // Short-circuit: applyTutorialFunction, with its effects-edit logging, runs only when
        // startTutorialIntent found no tutorial item. Either one returning true means another
        // screen was opened, so seeding is skipped.
        boolean edited = startTutorialIntent() || applyTutorialFunction();
        if (edited) {
            return;
        }
        // Seeding also needs the cache scale above 0.2; for example, scale 0.5 with no tutorial
        // and pending func id 0 reaches saveFaceEdit, while scale 0.1 leaves the processed bitmap
        // untouched.
        if (PageCache.getInstance().scale > 0.2F) {
            saveFaceEdit();
        }
    }

    private void setupViews() {
        // Wiring happens from onCreate after ButterKnife binding and before bindViews, so
        // textureView and binding are already set; the touch layer needs its surface before any
        // touch arrives.
        touchView.setBaseSurface(this.textureView);
        touchView.touchEnabled = true;

        backButton = this.findViewById(R.id.btn_back);
        loadingDialog = new LoadingDialog(this);

        // Back button goes through the same exit dialog as the hardware back key, but unlike
        // onKeyDown it does not check busy.
        backButton.setOnClickListener(v -> {
            if (isClickThrottled()) {
                EventLogger.logEvent("extra_edit_back");
                confirmExit();
            }
        });
        // Before/after compare: press and release flip the showEdited field on the UI thread and
        // post setShowEdited to the render thread. Returning true consumes the gesture so the
        // ACTION_UP event is still delivered to this listener.
        this.findViewById(R.id.btn_old_new).setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                textureView.showEdited = false;
                textureView.postToRenderThread(() -> {
                    textureView.setShowEdited(true);
                });
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                textureView.showEdited = true;
                textureView.postToRenderThread(() -> {
                    textureView.setShowEdited(false);
                });
            }
            return true;
        });
        saveButton = this.findViewById(R.id.btn_save);
        // Save flow: throttled, and ignored while saveClicked is set. busy stays true until
        // saveAndExit's callback clears it, and saveClicked stays true until the window regains
        // focus.
        saveButton.setOnClickListener(v -> {
            if (!isClickThrottled()) {
                return;
            }
            if (saveClicked) {
                return;
            }
            busy = true;
            saveClicked = true;
            if (skinPickerColorUsed) {
                EventLogger.logResourceUse("makeup_skin_pickercolor_done");
            }
            if (skinPaletteColorUsed) {
                EventLogger.logResourceUse("makeup_skin_palettecolor_done");
            }
            if (makePickerColorUsed) {
                EventLogger.logResourceUse("makeup_make_pickercolor_done");
            }
            if (makePaletteColorUsed) {
                EventLogger.logResourceUse("makeup_make_palettecolor_done");
            }
            // Local copy of the static list, so the null check and the loop see the same reference
            // even if the static field is reassigned meanwhile.
            List<String> extraEventNames = CoreActivity.extraEventNames;
            if (extraEventNames != null) {
                for (String extraEventName : extraEventNames) {
                    EventLogger.logResourceUse(extraEventName);
                }
            }
            EventLogger.logEvent("extra_edit_save");
            if (PageCache.getInstance().locked) {
                EventLogger.logConcatenated("home_page", "guide_save");
            }
            // For each function whose step count is exactly 1, logs a save-with event; if the
            // cache is dirty it also stores a per-function firstopen_save flag. stepCounts must be
            // at least as long as functionNames. Example: stepCounts[3] == 1 with dirty true logs
            // and stores firstopen_save plus name 3, while a count of 2 is skipped.
            for (int index = 0; index < MainActivity.functionNames.length; index++) {
                if (PageCache.getInstance().stepCounts[index] == 1) {
                    EventLogger.logRaw("save_page", "save with " + MainActivity.functionNames[index]);
                    if (PageCache.getInstance().dirty) {
                        SharedPreferences mSharedPreferences = getSharedPreferences("PerfectMeData", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("firstopen_save" + MainActivity.functionNames[index], true);
                        editor.apply();
                    }
                }
            }

            // The export runs on a worker thread; saveAndExit moves back to the UI thread before
            // touching any view.
            ThreadUtil.execute(this::saveAndExit);
        });

        // Plate taps: the click is always logged, but the editor opens only if checkProFunction
        // did not show the pro page, and the first-click counters are bumped only on that path.
        binding.corePlate.setCallback((holder, funcName) -> {
            if (!isClickThrottled()) {
                return;
            }
            recordFunctionUse(holder.id, holder.funcParam, funcName);
            boolean show = checkProFunction(holder.id);
            if (!show) {
                recordFirstClick(holder.id);
                openEditFunction(holder.id, holder.funcParam);
            }
        });

        // The purchase tip check runs first, then the status bar padding, then the one-off guide.
        showTipDialog();

        ScreenUtil.applyStatusBarPadding(this,mRlMain);

        showOldUserGuide();
    }

    private void applySku() {
        // Recomputes the pro banner from the current undo list; called on resume and after every
        // undo or redo, since those change which skus the history holds.
        final String sku = findFirstValidSku();
        applySkuUI(sku);
    }

    // The pro banner shows while a history step needs a locked sku.
    private void applySkuUI(String sku) {
        if (sku != null) {
            showUnlockView();
        } else {
            hideUnlockView();
        }
    }

    private void saveAndExit() {
        // The callback may come from any thread, so all the work goes through runOnUiThread. busy
        // is cleared whether the save succeeded or not, and SaveActivity opens only when saved is
        // true; a save blocked by a locked sku leaves the user on this screen.
        saveAndExport(saved -> {
            runOnUiThread(() -> {
                loadingDialog.hide();
                busy = false;
                if (saved) {
                    if (ColorPalette.getInstance().isEnabled()) {
                        EventLogger.logConcatenated("AI", "SavewithAIface");
                    }
                    logEvent("album_model_done");


                    AreaTracker.getInstance().reportSave();

                    Intent intent = new Intent(CoreActivity.this, SaveActivity.class);
                    startActivity(intent);
                }
            });
        });
    }

    // Shows the image guide once, unless the switch is on.
    private void showOldUserGuide() {
        // Shown only when the version check for 292 returns false and the preference is still at
        // its default of true. The flag is cleared inside the posted block, so a screen that
        // finishes before the post runs does not use up the guide.
        boolean show = !AppVersionHelper.isInstalledAtLeast(292)
                && PerfectMePrefs.prefs.getBoolean("edit_old_user_image_guide_show", true);
        if (show) {
            EventLogger.logResource("老用户告示_触发");
            // Posted to the root view so the guide appears after layout; the finishing check skips
            // it if the screen is already going away.
            binding.getRoot().post(() -> {
                if(isFinishing() || isDestroyed()){
                    return;
                }
                PerfectMePrefs.editor.putBoolean("edit_old_user_image_guide_show",false).apply();
                EditUserGuideView.show(this);
            });
        }
    }

    private boolean openEditFunction(int funcId, String funcParam) {
        // Maps a function id to an action and returns true when something was opened or handled.
        // Ids 0 and -1 mean there is nothing to open. Several ids share one editor and are told
        // apart by the func_id extra; for example 2, 22 and 27 all open StickerActivity. Ids 14,
        // 16, 28, 3, 43 and 35 act directly and return true; the rest pick a class for
        // startFunction. An unknown id leaves the class null and returns false.
        Class<? extends Activity> nextActivityClass = null;
        switch (funcId) {
            case 0:
            case -1:
                return false;
            case 1:
                nextActivityClass = LengthenActivity.class;
                break;
            case 22:
            case 2:
            case 27:
                nextActivityClass = StickerActivity.class;
                break;
            case 12:
            case 13:
                nextActivityClass = EasyStickerActivity.class;
                break;
            case 5:
                nextActivityClass = MultiStickerActivity.class;
                break;
            case 6:
                nextActivityClass = SlimActivity.class;
                break;
            case 7:
                nextActivityClass = CropActivity.class;
                break;
            case 9:
                nextActivityClass = CleanserActivity.class;
                // Face tools switch the plate to its face tab as the editor opens.
                binding.corePlate.showFaceTab();
                break;
            case 17:
                nextActivityClass = GLBackdropActivity.class;
                break;
            case 4:
                nextActivityClass = GLRetouchActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 8:
                nextActivityClass = GLManualSmoothActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 44:
                nextActivityClass = AdjustActivity.class;
                break;
            case 18:
                nextActivityClass = BlurActivity.class;
                break;
            case 31:
                nextActivityClass = GLMakeupActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 30:
                nextActivityClass = GLEffectActivity.class;
                break;
            case 23:
                nextActivityClass = GLSkinActivity.class;
                break;
            case 24:
                nextActivityClass = GLReshapeActivity.class;
                break;
            case 55:
                nextActivityClass = GLHDPhotoActivity.class;
                break;
            case 32:
                nextActivityClass = GLMeldeVexActivity.class;
                break;
            case 33:
                nextActivityClass = GLAutoBeautyActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 29:
                nextActivityClass = GLAutoSkinActivity.class;
                break;
            case 25:
                nextActivityClass = GLPatchActivity.class;
                break;
            case 28:
                // Removal is started by RemoveFlowManager rather than by an intent built here.
                RemoveFlowManager.INSTANCE.enterRemoveFlow(this);
                return true;
            case 52:
                nextActivityClass = GLAutoReshapeActivity.class;
                break;
            case 14:
                openCollage(funcParam);
                return true;
            case 16:
                // Frame variant of the collage screen: it gets the same func_id, func_param and
                // fromMain extras as startFunction, plus fromFrame.
                Intent intent = new Intent(CoreActivity.this, CollageActivity.class);
                intent.putExtra("func_id", funcId);
                intent.putExtra("func_param", funcParam);
                intent.putExtra("fromMain", fromMain);
                intent.putExtra("fromFrame", true);
                startActivity(intent);
                return true;
            case 3:
                // Ids 3 and 43 only log the click and change the plate tab; no screen is opened.
                EventLogger.logResourceUse("face_clicktimes");
                binding.corePlate.showFaceTab();
                return true;
            case 43:
                EventLogger.logResourceUse("body_clicktimes");
                binding.corePlate.showBodyTab();
                return true;
            case 35:
                GLEditEyesActivity.launch(null,this,false);
                binding.corePlate.showFaceTab();
                return true;
            case 36:
                nextActivityClass = GLTouchUpActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 37:
                nextActivityClass = GLEvenManualActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 38:
                nextActivityClass = GLTeethActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 39:
                nextActivityClass = GLFirmActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 40:
                nextActivityClass = GLHairActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 42:
                nextActivityClass = GLMatteActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 41:
                nextActivityClass = GLHighLightActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 53:
                nextActivityClass = GLSideFaceActivity.class;
                binding.corePlate.showFaceTab();
                break;
            case 11:
                nextActivityClass = GLFilterActivity.class;
                break;
            case 45:
                binding.corePlate.showFaceTab();
                nextActivityClass = GLShrinkActivity.class;
                break;
            case 46:
                nextActivityClass = GLEditActivity.class;
                break;
        }
        // Example: funcId 24 sets GLReshapeActivity, reaches this point and starts it with func_id
        // 24; funcId 0 has already returned false.
        if (nextActivityClass != null) {
            startFunction(nextActivityClass, funcId, funcParam);
            return true;
        }
        return false;
    }

    public boolean applyTutorialFunction() {
        // Reads the pending function id and parameter from ActionManager, logs an effects edit
        // when the id is 30, and opens that function; returns false when the id maps to nothing,
        // such as 0.
        int funcId = ActionManager.getInstance().getFuncId();
        String funcParam = ActionManager.getInstance().getFuncParam();
        recordEffectsEdit(funcId, funcParam);
        return openEditFunction(funcId, funcParam);
    }

    public void showTipDialog() {
        // PurchaseSucceedDialog decides on its own whether to show. It is called from setup, on
        // focus, after undo and redo, and for the 1000 event, so it must cope with repeated calls.
        PurchaseSucceedDialog.showIfNeeded(this);
    }

    public void confirmExit() {
        // On confirm, clears the shared edit state: the page cache, both trackers and, on a worker
        // thread, the saved project.
        new FullScreenDialog(this, getString(R.string.exit_title), getString(R.string.exit_description), confirmed -> {
            if (confirmed) {
                PageCache.getInstance().reset();
                FeatureTracker.getInstance().reset();
                FeaturedStatsManager.getInstance().clear();
                // Project clearing runs on a worker thread and is not awaited, so the activity may
                // finish before it completes.
                ThreadUtil.execute(() -> {
                    ProjectManager.getInstance().setEditActivityLast(false);
                    ProjectManager.getInstance().clearProject();
                });
                CollegeActivity.entryType = 0;
                // Finishes when activityDepth is below 1, entrySource is not -1 or skipFlag is
                // set. Otherwise it starts MainActivity and does not finish; for example, depth 2,
                // source -1 and skipFlag false go to MainActivity.
                if (CollegeActivity.activityDepth < 1
                        || CollegeActivity.entrySource != -1
                        || CollegeActivity.skipFlag) {
                    finish();
                    return;
                }
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }).show();
    }

    public void updateUndoRedoButtons() {
        // The buttons come from the superclass and may not exist yet, hence the null guard.
        // Enabled state follows canUndo and canRedo, and both buttons are hidden while the static
        // PageCache.saving flag is set.
        if (undoButton == null || redoButton == null) {
            return;
        }
        undoButton.setEnabled(PageCache.getInstance().canUndo());
        redoButton.setEnabled(PageCache.getInstance().canRedo());

        redoButton.setVisibility(PageCache.saving ? View.GONE : View.VISIBLE);
        undoButton.setVisibility(PageCache.saving ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void clickRedo() {
        // Redo runs on a worker thread behind a spinner. The UI part returns early if the activity
        // is finishing or destroyed, so no closed window or released view is touched. After redo
        // the processed bitmap is rebuilt from the backup, faces are cleared, GL surfaces are
        // released on the render thread and the banner is checked again.
        LoadingSpinner loadingSpinner = new LoadingSpinner(this);
        loadingSpinner.showLoading();
        ThreadUtil.execute(() -> {
            PageCache.getInstance().redo();
            ThreadUtil.runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                loadingSpinner.hideLoading();
                updateUndoRedoButtons();
                FaceDetectState.getInstance().setFaces(null);
                showTipDialog();
                PageCache.getInstance().setProcessedBitmap(PageCache.getInstance()
                        .scaleToLimit(PageCache.getInstance().getBackupBitmap()));
                textureView.postToRenderThread(() -> {
                    textureView.releaseSurfaces();
                });
                applySku();
            });
        });
    }

    @Override
    protected void clickUndo() {
        // Returns early when there is nothing to undo, before any spinner is created.
        if (!PageCache.getInstance().canUndo()) {
            return;
        }
        LoadingSpinner loadingSpinner = new LoadingSpinner(this);
        loadingSpinner.showLoading();
        // Uses the shared thread pool; the undo must finish before the UI block rebuilds the
        // processed bitmap from the backup, which the nesting ensures.
        ThreadPoolManager.getInstance().getExecutor().submit(() -> {
            PageCache.getInstance().undo();
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                loadingSpinner.hideLoading();
                updateUndoRedoButtons();
                FaceDetectState.getInstance().setFaces(null);
                showTipDialog();
                PageCache.getInstance().setProcessedBitmap(PageCache.getInstance()
                        .scaleToLimit(PageCache.getInstance().getBackupBitmap()));
                textureView.postToRenderThread(() -> {
                    textureView.releaseSurfaces();
                });
                applySku();
            });
        });
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void hideUnlockView() {
        // INVISIBLE keeps the banner's space in the layout, so showing it again does not shift
        // other views.
        binding.proTip.getRoot().setVisibility(View.INVISIBLE);
    }

    @Override
    public void refreshUnlockState() {
    }

    public void openCollage(String funcParam) {
        // The photos from the launching intent are used only while fromMain is true, which holds
        // only during onCreate; they are then handed to CollageActivity and this screen finishes.
        // A later plate tap on collage always goes to the photo picker instead.
        if (fromMain && getIntent().hasExtra("photos")) {
            startActivity(new Intent(CoreActivity.this, CollageActivity.class).
                    putExtra("photos", getIntent().getStringArrayListExtra("photos")).
                    putExtra("func_param", funcParam));
            finish();
        } else {
            openSelectPhoto();
        }
    }

    /**
     * Sticky subscription: a 1000 event posted before registration in onCreate is still delivered
     * once this screen registers. It runs on the main thread, so it may touch views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlePop(BaseEvent event) {
        if (event.getEventType() == 1000) {
            showTipDialog();
            updateUndoRedoButtons();
        }
    }

    @Override
    public void showUnlockView() {
        // Places the banner toPixels(61) pixels above its resting position and slides it down to 0
        // over 300 ms; each call restarts the slide, even when the banner is already visible.
        binding.proTip.getRoot().setVisibility(View.VISIBLE);
        binding.proTip.getRoot().setTranslationY(-DensityUtil.toPixels(61));
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(binding.proTip.getRoot(), "translationY", -DensityUtil.toPixels(61), 0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    @Override
    protected void clickBack() {
    }

    @Override
    protected void clickDone() {
    }

    @Override
    protected void onFirstFocus() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results 300 and 100 are passed back to the caller and close this screen. With 300 and a
        // tutorial item, it also logs a try-me-back event whose name swaps tutorial for institute
        // in the type, so a type tutorial_x gives institute_x_tryme_back. Any other code,
        // including RESULT_OK and RESULT_CANCELED, does nothing.
        if (resultCode == 300 || resultCode == 100) {
            setResult(resultCode);
            finish();
            if (resultCode == 300 && tutorialItem != null) {
                EventLogger.logResourceUse(tutorialItem.getTutorialType().replace("tutorial", "institute") + "_tryme_back");
            }
        } else if (resultCode == 200) {
            if (tutorialItem != null) {
                // func_id is added only for the ABS, CLEAVAGE and CLAVICLE types; glitter and
                // makeup get a paint-mode ordinal instead, and other types get no extras.
                Intent intent = new Intent(this, tutorialItem.getClassType());
                if (tutorialItem.getTutorialType().equals(TutorialType.ABS.getType())) {
                    intent.putExtra("func_id", 2);
                }
                if (tutorialItem.getTutorialType().equals(TutorialType.CLEAVAGE.getType())) {
                    intent.putExtra("func_id", 22);
                }
                if (tutorialItem.getTutorialType().equals(TutorialType.CLAVICLE.getType())) {
                    intent.putExtra("func_id", 27);
                }
                if (tutorialItem.getTutorialType().equals(TutorialType.GLITTER.getType())) {
                    intent.putExtra(BasicsActivity.intentDataKey, GLSkinActivity.PaintMode.GLITTER_PAINT.ordinal());
                }
                if (tutorialItem.getTutorialType().equals(TutorialType.MAKE_UP.getType())) {
                    intent.putExtra(BasicsActivity.intentDataKey, GLSkinActivity.PaintMode.MAKE_UP_PAINT.ordinal());
                }
                startActivityForResult(intent, 300);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the binding is inflated and set and ButterKnife is bound before
        // setupViews reads the views. Any exception during setup sends the user to MainActivity
        // and finishes this screen.
        try {
            binding = ActivityCoreBinding.inflate(this.getLayoutInflater());
            setContentView(binding.getRoot());
            ButterKnife.bind(this);
            super.onCreate(savedInstanceState);

            EventBus.getDefault().register(this);
            setupViews();
            bindViews();

            // Both onSaveInstanceState overloads write hasSkipped, so when the activity is
            // recreated the tutorial or pending-function forwarding and the bitmap seeding are not
            // repeated.
            if (savedInstanceState == null || !savedInstanceState.getBoolean("hasSkipped")) {
                saveIfEdited();
            }
            // These are reset only after forwarding, so openCollage and startFunction calls made
            // by saveIfEdited still see fromMain true.
            busy = false;
            fromMain = false;

            // PageCache.busy works as a latch: the enter event is logged only while it is false,
            // and it is then set so later creates skip the event.
            if (!PageCache.busy) {
                PageCache.busy = true;
                EventLogger.logEvent("extra_edit_enter");
            }
            MainPageAbTest.logEditPageEnter();

            FeaturedStatsManager.getInstance().init();

            AreaTracker.getInstance().reportEdit("图片");

            // Clears the usage flags from any earlier visit so the save handler reports only what
            // happened on this screen.
            CoreActivity.skinPickerColorUsed = false;
            CoreActivity.skinPaletteColorUsed = false;
            CoreActivity.makePickerColorUsed = false;
            CoreActivity.makePaletteColorUsed = false;
            CoreActivity.extraEventNames = null;
        } catch (Exception e) {
            Intent intent = new Intent(CoreActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match the register in onCreate, then resets the area
        // tracker.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        AreaTracker.getInstance().reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it opens the exit dialog unless a save is running, in
        // which case it is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!busy) {
                confirmExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the GL view was released while the screen was away, a new CoreTextureView is inserted
        // at the same child index so the layout order is kept, and the touch view is pointed at
        // it.
        ViewGroup parent = (ViewGroup) textureView.getParent();
        if (textureView.isReleased()) {
            int index = parent.indexOfChild(textureView);
            parent.removeView(textureView);
            // The field is replaced, so lambdas posted afterwards read the new view.
            textureView = new CoreTextureView(this, null);
            parent.addView(textureView, index);
            touchView.setBaseSurface(textureView);
        }
        // After that, surfaces are released on the render thread, the plate tab is restored,
        // setEditActivityLast(true) runs on a worker thread and the banner is refreshed.
        textureView.postToRenderThread(() -> {
            textureView.releaseSurfaces();
        });

        binding.corePlate.restoreTab();
        ThreadUtil.execute(() -> ProjectManager.getInstance().setEditActivityLast(true));
        applySku();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the state so onCreate skips saveIfEdited when the activity is recreated.
        outState.putBoolean("hasSkipped", true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // The persistable overload sets the same flag, so either save path is covered.
        outState.putBoolean("hasSkipped", true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time focus is gained, including after dialogs close or other screens return:
        // it re-enables the save button, checks the tip dialog again, refreshes GL surfaces and
        // updates the undo/redo buttons.
        if (hasFocus) {
            saveClicked = false;
            showTipDialog();
            // One-time cleanup guarded by the delete_cartoon preference; the flag is stored before
            // the deletion, so it is not retried even if deletion fails.
            if (!PerfectMePrefs.prefs.getBoolean("delete_cartoon", false)) {
                PerfectMePrefs.editor.putBoolean("delete_cartoon", true).apply();
                FileUtil.deleteCartoonFiles(this);
            }
            textureView.postToRenderThread(() -> {
                textureView.releaseSurfaces();
            });
            updateUndoRedoButtons();
        }
    }


    public boolean startTutorialIntent() {
        // Takes the tutorial item from the launch intent, falling back to ActionManager, and
        // starts its target for request 300. funcId defaults to 2 and becomes 22 or 27 for the
        // cleavage and clavicle types. Returns true when something was launched, which skips the
        // pending function and the bitmap seeding.
        tutorialItem = (CollegeBean.ItemBean) getIntent().getSerializableExtra(CollegeActivity.EXTRA_DATA);
        if (tutorialItem == null) {
            tutorialItem = ActionManager.getInstance().getCollegeItem();
        }
        if (tutorialItem != null) {
            // The plate tab follows whether the type is in the face list or the body list; a type
            // in neither leaves the tab as it is.
            if (CollegeDataManager.getInstance().getFaceTypes().contains(tutorialItem.getTutorialType())) {
                binding.corePlate.showFaceTab();
            } else if (CollegeDataManager.getInstance().getBodyTypes().contains(tutorialItem.getTutorialType())) {
                binding.corePlate.showBodyTab();
            }
            int funcId = 2;
            if (tutorialItem.getTutorialType().equals(TutorialType.CLEAVAGE.getType())) {
                funcId = 22;
            } else if (tutorialItem.getTutorialType().equals(TutorialType.CLAVICLE.getType())) {
                funcId = 27;
            }
            Intent intent = new Intent(this, tutorialItem.getClassType());
            intent.putExtra("func_id", funcId);
            // Further extras set the sub-mode of the target for the slim, blur, glitter and makeup
            // types.
            if (tutorialItem.getTutorialType().equals(TutorialType.SLIM_RESHAPE.getType())) {

                intent.putExtra(CollegeActivity.EXTRA_TYPE, 0);
            }
            if (tutorialItem.getTutorialType().equals(TutorialType.BLUR_SHAPE.getType())) {
                intent.putExtra(CollegeActivity.EXTRA_TYPE, 22099);
            }
            if (tutorialItem.getTutorialType().equals(TutorialType.BLUR_BOKEH.getType())) {
                intent.putExtra(CollegeActivity.EXTRA_TYPE, 22102);
            }
            if (tutorialItem.getTutorialType().equals(TutorialType.GLITTER.getType())) {
                intent.putExtra(BasicsActivity.intentDataKey, GLSkinActivity.PaintMode.GLITTER_PAINT.ordinal());
            }
            if (tutorialItem.getTutorialType().equals(TutorialType.MAKE_UP.getType())) {
                intent.putExtra(BasicsActivity.intentDataKey, GLSkinActivity.PaintMode.MAKE_UP_PAINT.ordinal());
            }
            // The auto beauty target receives the tutorial type's index rather than a paint mode.
            if (tutorialItem.getClassType() == GLAutoBeautyActivity.class) {
                intent.putExtra(BasicsActivity.intentDataKey, TutorialType.getIndex(tutorialItem.getTutorialType()));
            }
            startActivityForResult(intent, 300);
            return true;
        }
        return false;
    }

    private void startFunction(Class<? extends Activity> nextActivityClass, int funcId, String funcParam) {
        // Shared editor launch: passes func_id, func_param and the current fromMain. It uses
        // startActivity without a request code, so no result comes back to onActivityResult.
        startActivity(new Intent(CoreActivity.this, nextActivityClass).
                putExtra("func_id", funcId).
                putExtra("func_param", funcParam).
                putExtra("fromMain", fromMain));
    }

    private void recordAutoSkin(String item) {
        // Logs the body-skin save event when a saved step's type equals the auto-skin item name.
        if (TextUtils.equals(item, PurchaseItem.AUTO_SKIN.getName())) {
            EventLogger.logConcatenated("save_page", "savewith_bodyedit_skin");
        }
    }

    private void showProBanner(int videoId, int imageId, String item, String preview, int tip) {
        // Logs an interception event with a fixed suffix for the five named items; any other item
        // skips logging. Then it opens ProVideoActivity with the video, image text, preview and
        // tip; item is used only for the log name.
        String proLogName = null;
        if (PurchaseItem.SKIN.getName().equals(item)) {
            proLogName = "图片_美妆笔";
        } else if (PurchaseItem.ABS.getName().equals(item)) {
            proLogName = "图片_马甲线";
        } else if (PurchaseItem.TATTOOS.getName().equals(item)) {
            proLogName = "图片_纹身";
        } else if (PurchaseItem.CLEAVAGE.getName().equals(item)) {
            proLogName = "图片_乳沟";
        } else if (PurchaseItem.CLAVICLE.getName().equals(item)) {
            proLogName = "图片_锁骨";
        }
        if (!TextUtils.isEmpty(proLogName)) {
            EventLogger.logPmPurchase(proLogName + "_拦截");
        }
        ProVideoActivity.launch(this, videoId, imageId, preview, tip);
    }

    // Shows the pro banner instead of opening a locked paid function.
    private boolean checkProFunction(int funcId) {
        // Each gate checks its own sku first, and a pro user passes even when that sku is locked.
        // Example: funcId 2 with the abs sku locked and no pro status shows the banner and returns
        // true; with pro status it falls through to false and the editor opens.
        if (funcId == 27 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.vippack")) {
            if (!AlbumUtil.isProUser()) {
                showProBanner(R.raw.pro_clavicle, R.string.pro_text_clavicle, PurchaseItem.CLAVICLE.getName(), "锁骨", R.string.pro_text_clavicle2);
                return true;
            }
        } else if (funcId == 23 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.skin")) {
            if (!AlbumUtil.isProUser()) {
                showProBanner(R.raw.pro_make_up, R.string.pro_text_makeup, PurchaseItem.SKIN.getName(), "美妆笔", R.string.pro_text_makeup2);
                return true;
            }
        } else if (funcId == 2 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.abs")) {
            if (!AlbumUtil.isProUser()) {
                showProBanner(R.raw.pro_abs, R.string.pro_text_abs, PurchaseItem.ABS.getName(), "马甲线", R.string.pro_text_abs2);
                return true;
            }
        } else if (funcId == 22 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.cleavage")) {
            if (!AlbumUtil.isProUser()) {
                showProBanner(R.raw.pro_cleavage, R.string.pro_text_cleavage2, PurchaseItem.CLEAVAGE.getName(), "乳沟", R.string.pro_text_cleavage);
                return true;
            }
        } else if (funcId == 5 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.tattoos")) {
            if (!AlbumUtil.isProUser()) {
                showProBanner(R.raw.pro_tattoos, R.string.pro_text_tattoos, PurchaseItem.TATTOOS.getName(), "纹身", R.string.pro_text_tattoos2);
                return true;
            }
        }
        return false;
    }

    /**
     * Saving is blocked at the first undo-list entry whose sku is neither unlocked nor exempt. In
     * that case TutorialProActivity opens, nothing is exported, and the callback gets false.
     * Otherwise the callback fires after the JPEG save, with true when the save succeeded.
     */
    private void saveAndExport(Consumer<Boolean> callback) {
        // check sku among save beans
        List<SaveBean> saveBeans = PageCache.getInstance().getUndoList();
        // Same scan order as findFirstValidSku, plus an exemption for the faceretouch sku when
        // LocationHelper reports a China user.
        for (SaveBean saveBean : saveBeans) {
            if (saveBean == null || TextUtils.isEmpty(saveBean.getSku())) {
                continue;
            }
            if (!AlbumUtil.isProUser()) {
                String sku = saveBean.getSku();
                if (ProPriceManager.isSkuUnlocked(sku)
                        || (sku.equals("com.welnolix.perfectme.faceretouch") && LocationHelper.getInstance().isChinaUser())) {
                    continue;
                }
                // Logs the pay-page event, opens the pro page with the blocking entry's type, and
                // reports false through the callback before any save statistic is logged.
                logEvent("paypage_album_model");

                Intent intent = new Intent(CoreActivity.this, TutorialProActivity.class);
                if (tutorialItem != null) {
                    if (tutorialItem.getTutorialType().equals("tutorial_skin")) {
                        intent.putExtra("head_log", "banner_美妆笔");
                    } else if (tutorialItem.getTutorialType().equals("tutorial_abs")) {
                        intent.putExtra("head_log", "banner_腹肌");
                    }
                }
                intent.putExtra("type", saveBean.getType());
                startActivity(intent);
                callback.accept(false);
                return;
            }
        }

        // From here the save goes ahead: statistics for the undo entries are logged first, then
        // face detection is turned off and its cached faces cleared before the bitmap is written.
        recordSaveTypes(PageCache.getInstance().getUndoList());
        recordEffectsSave();
        FeatureTracker.getInstance().trackSave();
        FeaturedStatsManager.getInstance().save();
        EventLogger.flushSavedNames();

        FaceDetectState.getInstance().setDetectEnabled(false);
        FaceDetectState.getInstance().setCurrentFace(null);
        FaceDetectState.getInstance().setFaces(null);
        FaceDetectState.getInstance().setPending(true);

        // Per-tool save events: adjust and touch-up send and reset only when they recorded edits,
        // so their state does not carry into the next save.
        SaveEvent.sendEvent();
        if (AdjustType.hasEdit()) {
            AdjustType.sendEvent();
            EventLogger.logResourceUse("save_edit");
            AdjustType.reset();
        }
        if (TouchUpMask.hasEdit()) {
            TouchUpMask.sendEvent();
            EventLogger.logResourceUse("save_touchup");
            TouchUpMask.reset();
        }
        // Writes the unscaled backup bitmap rather than the scaled processed copy, and the
        // callback receives the result.
        BitmapUtils.saveJpegBitmap(this,
                PageCache.getInstance().getBackupBitmap(), callback);
    }

    public void recordEffectsEdit(int funcId, String funcParam) {
        // Logs only for funcId 30, the id openEditFunction maps to the effects editor.
        if (funcId == 30) {
            EventLogger.logResourceUse("homepage_effects_edit");
        }
    }

    public void recordFunctionUse(int funcId, String funcParam, String entry) {
        // Looks up the name for the id; a null or empty name drops the click. Otherwise the
        // lowercased name is reported together with the plate entry name.
        String funcName = PageCache.getInstance().getFuncName(funcId);
        if (TextUtils.isEmpty(funcName)) {
            return;
        }
        String nameLower = funcName.toLowerCase();

        AreaTracker.getInstance().reportClick(entry, nameLower);
    }

    private void recordFirstClick(int funcId) {
        // Increments a stored click count for ids 24 and 55, reading 0 when no value exists yet;
        // other ids do nothing. Example: two reshape taps leave first_reshape_click at 2.
        if (funcId == 24) {
            int firstReshapeClick = PerfectMePrefs.prefs.getInt("first_reshape_click", 0);
            PerfectMePrefs.editor.putInt("first_reshape_click", firstReshapeClick + 1).apply();
        }
        if (funcId == 55) {
            int firstEnhanceEdit = PerfectMePrefs.prefs.getInt("first_enhance_click", 0);
            PerfectMePrefs.editor.putInt("first_enhance_click", firstEnhanceEdit + 1).apply();
        }
    }

    private void recordSaveTypes(List<SaveBean> saveBeans) {
        // Collects types into a set so each distinct type reaches recordAutoSkin once; for
        // example, three auto-skin steps log a single event.
        Set<String> types = new HashSet<>();
        for (SaveBean saveBean : saveBeans) {
            types.add(saveBean.getType());
        }
        for (String item : types) {
            recordAutoSkin(item);
        }
    }
}
