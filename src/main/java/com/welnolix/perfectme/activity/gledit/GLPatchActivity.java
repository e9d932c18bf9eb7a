/*
 * Runs a patch editor: a GLPatchTouchView over a PatchTextureView places patches whose circle
 * size, edge gradient and opacity come from three sliders. Each apply, undo, redo or unlock
 * refresh recomputes the unlock path from whether the patch history is non-empty and the VIP pack
 * is unlocked. Done either asks for pro access straight away, or records an undo entry, saves the
 * page history on a worker thread, applies the patches asynchronously and then checks pro access
 * on the UI thread. Touching the image shows the unedited frame and pauses the patch overlay. The
 * screen closes if OpenCV fails to initialise.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.bean.SaveBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.CountdownManager;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLPatchTouchView;
import com.welnolix.perfectme.view.texture.PatchTextureView;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;

import org.opencv.android.OpenCVLoader;

public class GLPatchActivity extends GLBasicsEditActivity {
    @BindView(2131363119)
    BidirectionalSeekBar mSbCircle;
    @BindView(2131363123)
    BidirectionalSeekBar mSbGradient;
    @BindView(2131363126)
    BidirectionalSeekBar mSbOpacity;
    @BindView(R.id.texture_view)
    PatchTextureView textureView = null;
    @BindView(2131363373)
    GLPatchTouchView touchView = null;

    /**
     * Each slider passes progress / 100 to the touch view during user drags (30 gives 0.3) and
     * hides the second circle. Releasing the slider shows the circle again.
     */
    private void initSeekBars() {
        this.mSbCircle.setProgress(30);
        this.mSbCircle.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLPatchActivity.this.touchView.setRadius(progress / 100.0f);
                    GLPatchTouchView patchView = GLPatchActivity.this.touchView;
                    patchView.showSecondCircle = false;
                    patchView.invalidate();
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                // On release, a slider dragged past the touch view's maximum radius progress is
                // set back to that maximum. setRadius is not called again here.
                if (bidirectionalSeekBar.getProgress() > GLPatchActivity.this.touchView.getMaxRadiusProgress()) {
                    bidirectionalSeekBar.setProgress(GLPatchActivity.this.touchView.getMaxRadiusProgress());
                }
                GLPatchActivity.this.touchView.showSecondCircle = true;
                // The unlock state is re-evaluated after each change to the circle size.
                GLPatchActivity.this.onUnlockChanged();
                GLPatchActivity.this.touchView.invalidate();
            }
        });
        this.mSbGradient.setProgress(70);
        this.mSbGradient.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLPatchActivity.this.touchView.setBlur(progress / 100.0f);
                    GLPatchTouchView patchView = GLPatchActivity.this.touchView;
                    patchView.showSecondCircle = false;
                    patchView.invalidate();
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                GLPatchActivity.this.touchView.showSecondCircle = true;
                GLPatchActivity.this.touchView.invalidate();
            }
        });
        this.mSbOpacity.setProgress(100);
        this.mSbOpacity.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLPatchActivity.this.touchView.setCropAlpha(progress / 100.0f);
                    GLPatchTouchView patchView = GLPatchActivity.this.touchView;
                    patchView.showSecondCircle = false;
                    patchView.invalidate();
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                GLPatchActivity.this.touchView.showSecondCircle = true;
                GLPatchActivity.this.touchView.invalidate();
            }
        });
        // the patch tool depends on OpenCV
        if (!OpenCVLoader.initDebug()) {
            // finish() only schedules the close. initSeekBars still returns normally, so onCreate
            // runs to its end.
            ToastUtil.showToast(getString(2131886419));
            finish();
        }
    }

    public void applyOrPurchase() {
        // The VIP pack path is required only when at least one patch is in history and that SKU is
        // still locked. Otherwise the unlock path is cleared with null.
        if (this.touchView.historyList.size() > 0 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.vippack")) {
            updateUnlockPath("com.welnolix.perfectme.vippack");
        } else {
            updateUnlockPath((String) null);
        }
    }

    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList<>(Collections.singleton(PurchaseItem.PATCH.getName())));
    }

    @OnClick(2131363411)
    public void clickApply() {
        // The apply is skipped whenever isWithinInterval(500L) reports true, which throttles
        // repeated taps.
        if (CountdownManager.isWithinInterval(500L)) {
            return;
        }
        // The patch is added before the unlock path is recomputed, so the new history entry is
        // counted.
        this.touchView.addPatch();
        EventLogger.logResourceUse("patch_apply");
        applyOrPurchase();
    }

    @Override
    public void clickDone() {
        // Locked case: history is non-empty, the SKU is locked and free access is off.
        // checkProAccess runs at once without applying or saving, and the ternary inside yields
        // the VIP path because history is non-empty.
        if (this.touchView.historyList.size() > 0 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.vippack") && !AlbumUtil.hasFreeAccess()) {
            checkProAccess(this.textureView, this.touchView.historyList.size() > 0 ? "com.welnolix.perfectme.vippack" : null, new ArrayList(Collections.singleton(PurchaseItem.PATCH.getName())), 25, Collections.singletonList(TutorialType.PATCH.getType()));
            return;
        }
        // Otherwise auto dialogs are turned off and an empty SaveBean is pushed onto the undo
        // list. The redo list is cleared because a new edit invalidates it, and the page history
        // is saved on a worker thread with no callback.
        this.autoShowDialogs = false;
        PageCache.getInstance().getUndoList().add(new SaveBean());
        PageCache.getInstance().getRedoList().clear();
        ThreadUtil.execute(() -> PageCache.getInstance().saveHistory((PageCache.SaveCallback) null));
        // When the asynchronous apply completes, it switches to the UI thread with runOnUiThread
        // before calling checkProAccess.
        this.touchView.applyAsync(() -> runOnUiThread(() -> checkProAccess(this.textureView,
                this.touchView.historyList.size() > 0 ? "com.welnolix.perfectme.vippack" : null,
                new ArrayList(Collections.singleton(PurchaseItem.PATCH.getName())), 25,
                Collections.singletonList(TutorialType.PATCH.getType()))));
    }

    @Override
    protected void clickRedo() {
        // Redo and undo both change the history size, so the unlock path is recomputed after each.
        this.touchView.redo();
        applyOrPurchase();
    }

    @Override
    protected void clickUndo() {
        this.touchView.undo();
        applyOrPurchase();
    }

    @Override
    public void refreshUnlockState() {
        applyOrPurchase();
        // The undo and redo controls are refreshed against the texture view after the unlock path
        // is updated.
        refreshUndoRedo(this.textureView);
    }

    @Override
    public void onEditSaved() {
        logEvent("album_model_patch_done");
        EventLogger.logResourceUse("patch_done");
        SaveEvent.PATCH.setSave(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        setContentView(2131558471);
        ButterKnife.bind(this);
        // The layout is inflated and bound before super.onCreate, and the seek bars are set up
        // only after the touch view is linked to the texture.
        super.onCreate(bundle);
        this.touchView.setBaseSurface(this.textureView);
        EventLogger.logResourceUse("patch_clicktimes");
        logEvent("album_model_patch");
        initSeekBars();
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{"图片_修补"};
    }

    @Override
    public void onGlViewMissing() {
        setGlView(this.textureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.PATCH.getType());
        showCollegeEntry(TutorialType.PATCH.getType(), null);
        // A render pass is queued on the GL thread so the frame is drawn once the window first has
        // focus.
        this.textureView.postToRenderThread(() -> this.textureView.onFrameUpdate());
    }

    @Override
    public void onTouchStart() {
        PatchTextureView patchTextureView = this.textureView;
        // While a touch is in progress, the texture renders without edits, the overlay is paused,
        // and a frame is queued so the change shows at once. onTouchEnd reverses all three steps.
        patchTextureView.showEdited = false;
        GLPatchTouchView patchView = this.touchView;
        patchView.paused = true;
        patchView.invalidate();
        this.textureView.postToRenderThread(() -> this.textureView.onFrameUpdate());
    }

    @Override
    public void onTouchEnd() {
        this.textureView.showEdited = true;
        this.touchView.paused = false;
        this.touchView.invalidate();
        this.textureView.postToRenderThread(() -> this.textureView.onFrameUpdate());
    }

    @Override
    public void clickBack() {
    }
}
