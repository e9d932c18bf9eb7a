/*
 * Runs a body-reshape editor over a GL texture view. A reshape touch view turns drags and pinches
 * into texture warps, and a freeze touch view paints a mask that edits respect. The static
 * currentMode selects the tool (0 reshape, 1 refine, 2 resize, 3 restore, 4 freeze), and
 * setEditMode switches visible panels, brush radius, tip text and slider to match it. Drags return
 * through ReshapeCallback to applyBrush, which records touchedFlags and calls the texture's push,
 * move or pull. Leaving freeze records freezeFlags, and onEditSaved copies both flag arrays into
 * SaveEvent. onCreate binds views before initViews, and the texture hookup waits for the first
 * window focus.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.bean.TutorialBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.TutorialDialog;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.event.MagnifierEvent;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.gltouch.GLFreezeTouchView;
import com.welnolix.perfectme.view.gltouch.GLReshapeTouchView;
import com.welnolix.perfectme.view.texture.ReshapeTextureView;
import com.welnolix.perfectme.view.guide.GuideOverlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GLReshapeActivity extends GLBasicsEditActivity
{
    /**
     * Menu index equals edit mode: initViews wires item i to setEditMode(i), and setEditMode
     * selects the item whose index equals currentMode, so the five entries cover modes 0 to 4.
     */
    @BindViews({ 2131362724, 2131362723, 2131362726, 2131362727, 2131362698 }) List<View> menuList;
    /**
     * Item i is wired to setFreezeMode(i), so the four entries match freeze modes 0 to 3.
     */
    @BindViews({ 2131362734, 2131362736, 2131362693, 2131362677 }) List<View> freezeMenuList;
    @BindView(2131363373) GLReshapeTouchView touchView;
    @BindView(2131362371) GLFreezeTouchView freezeTouchView;
    @BindView(com.weltetec.moledetect.R.id.btn_back) ImageView mIvBack;
    @BindView(2131362536) ImageView mIvFreezeRedo;
    @BindView(2131362537) ImageView mIvFreezeUndo;
    @BindView(2131362179) CircleView mCvFreezed;
    @BindView(2131363003) ConstraintLayout mRlFreezeMenu;
    @BindView(2131362699) LinearLayout mLlFreezeEditView;
    @BindView(2131362535) ImageView ivFreezeHelp;
    @BindView(2131362561) ImageView mIvLock;
    @BindView(2131362590) ImageView mIvReshapeZoom;
    @BindView(2131362688) LinearLayout mLlEditView;
    @BindView(2131362552) ImageView ivHelp;
    @BindView(butterknife.R.id.title) TextView mTvTip;
    @BindView(2131363136) BidirectionalSeekBar mSbWeight;
    @BindView(2131362369) View mTvFreeNow;
    @BindView(2131363159) BidirectionalSeekBar seekBar;
    @BindView(com.applovin.sdk.R.id.texture_view) ReshapeTextureView textureView;
    /**
     * Indexed by currentMode for modes 0 to 3, and by 4 + freezeMode for freeze modes 0 and 1,
     * which is why there are six entries.
     */
    private List<Integer> tipTextIds;
    /**
     * Static, so the mode is shared across instances and read by the isXxxMode helpers;
     * setEditMode is the only writer here.
     */
    public static int currentMode;
    /**
     * One slot per non-freeze mode 0 to 3, set to 1 by applyBrush (or by onZoom for slot 2) and
     * read in onEditSaved; slots are never cleared back to 0 here.
     */
    private int[] touchedFlags;
    /**
     * Slots for add, erase, fill and clear freeze strokes, set in clickFreezeBack and copied to
     * SaveEvent in onEditSaved.
     */
    private int[] freezeFlags;
    /**
     * Radii are fractions used by the touch view, derived from slider progress as progress * 0.063
     * / 100 + 0.012, giving 0.012 at 0 and 0.075 at 100.
     */
    private float refineRadius;
    private float reshapeRadius;
    private float restoreRadius;
    private int refineProgress;
    private int restoreProgress;
    private int reshapeProgress;
    /**
     * Holds touchView.zoomEnabled while resize mode is left, so returning to resize restores it.
     */
    private boolean savedCanZoom;
    /**
     * Last non-freeze mode; it is never 4 because setEditMode only writes it for other modes, so
     * clickFreezeBack can return to it.
     */
    private int lastMode;
    /**
     * Becomes true on the first window focus once the touch views are hooked to the texture; later
     * focus gains then trigger a delayed redraw.
     */
    private boolean textureReady;
    public int freezeMode;
    /**
     * Once set, the near-edge test in applyBrush is bypassed, so only the first refine or reshape
     * drag that starts near x=0 or y=1 is dropped.
     */
    private boolean edgeHit;
    /** Set by GLFreezeTouchView when a freeze stroke is painted. */
    public boolean hasChanges;

    /**
     * Defaults match each other: progress 50 maps to 50 * 0.063 / 100 + 0.012 = 0.0435, the
     * starting radius for all three brushes.
     */
    public GLReshapeActivity() {
        tipTextIds = Arrays.asList(2131886095, 2131886095, 2131886140, 2131886122, 2131886127, 2131886092);
        touchedFlags = new int[4];
        freezeFlags = new int[4];
        refineRadius = 0.0435f;
        reshapeRadius = 0.0435f;
        restoreRadius = 0.0435f;
        refineProgress = 50;
        reshapeProgress = 50;
        restoreProgress = 50;
        lastMode = 0;
    }

    /**
     * Reshape is always saved; freeze is added if a freeze stroke was painted or the last tutorial
     * opened was the freeze one.
     */
    private List<String> collectSaveTypes() {
        List<String> list = new ArrayList<String>();
        list.add(TutorialType.RESHAPE.getType());
        // TextUtils.isEmpty covers null, so equals is only called on a non-empty string.
        if (hasChanges || (!TextUtils.isEmpty(CollegeActivity.lastTutorialType) && CollegeActivity.lastTutorialType.equals(TutorialType.FREEZE.getType()))) {
            list.add(TutorialType.FREEZE.getType());
        }
        return list;
    }

    /**
     * Shows the resize-zoom guide once; the preference is written inside the delayed task, so if
     * the activity ends within the 200 ms delay the guide is still shown next time.
     */
    private void showResizeGuide() {
        if (PerfectMePrefs.preferences.getBoolean("showed_reshape_resize_guide", false)) {
            return;
        }
        ThreadUtil.postDelayed(() -> {
            if (isDestroyedOrFinishing()) {
                return;
            }
            PerfectMePrefs.preferences.edit().putBoolean("showed_reshape_resize_guide", true).apply();
            View zoomView = this.mIvReshapeZoom;
            zoomView.getLocationOnScreen(new int[2]);
            // Shrinks the circle by 20 dp relative to the button width: if dpToPx(20) gives 40 px
            // and the button is 80 px wide, the scale is 1 - 40/80 = 0.5.
            float highlightScale = 1.0f - DensityUtil.dpToPx(20.0f) * 1.0f / zoomView.getWidth();
            String tip = getString(2131886539);
            GuideOverlay guideOverlay = new GuideOverlay(this);
            GuideOverlay.Builder builder = new GuideOverlay.Builder();
            builder.setTarget(zoomView, GuideOverlay.HighlightShape.Circle);
            builder.setHighlightScale(highlightScale);
            builder.setCancelable(true);
            builder.setEverywhereCancelable(false);
            guideOverlay.addHighlight(builder.build());
            guideOverlay.setTip(tip, 0, zoomView);
            // The outside-touch handler returns true for every touch point.
            guideOverlay.setOnOutsideTouch((x, y) -> true);
            guideOverlay.show();
        }, 200L);
    }

    private void initViews() {
        // 0 and 8 are View.VISIBLE and View.GONE: the badge shows while freeze has been opened
        // fewer than 5 times and its item is still locked.
        this.mTvFreeNow.setVisibility((PerfectMePrefs.preferences.getInt("first_reshape_click_tab", 0) < 5 && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.freeze")) ? 0 : 8);
        // Both touch views draw against the same texture view, so reshape edits and the freeze
        // mask refer to one surface.
        this.touchView.setBaseSurface(this.textureView);
        this.freezeTouchView.setBaseSurface(this.textureView);
        this.touchView.setActivity(this);
        this.touchView.setCallback(new GLReshapeTouchView.ReshapeCallback() {
            @Override
            public void onDrag(final PointF start, final PointF end, final int[] area) {
                GLReshapeActivity.this.applyBrush(start, end, area);
            }

            @Override
            public void onZoom(final PointF vertexLocal, final float scale, final float rotation) {
                // 标记 resize 修改标识
                GLReshapeActivity.this.touchedFlags[2] = 1;
                GLReshapeActivity.this.textureView.moveVertex(vertexLocal, scale, rotation);
            }
        });
        // Only user-driven changes resize the freeze brush, so this starting value does not set a
        // radius by itself.
        this.seekBar.setProgress(30);
        this.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(final BidirectionalSeekBar bidirectionalSeekBar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    final GLFreezeTouchView freezeView = GLReshapeActivity.this.freezeTouchView;
                    // The cursor stays visible while the slider is dragged and is hidden again in
                    // onTouchEnd.
                    freezeView.showCursor = true;
                    // The int cast truncates before dividing by 2.5: progress 30 gives (int)(50 +
                    // 21) = 71, then 71 / 2.5 = 28.4 dp; progress 0 gives 20 dp and 100 gives 48
                    // dp.
                    freezeView.setRadius(DensityUtil.dpToPx((int)(50.0f + progress * 0.7f) / 2.5f));
                }
            }

            @Override
            public void onTouchEnd(final BidirectionalSeekBar bidirectionalSeekBar) {
                final GLFreezeTouchView freezeView = GLReshapeActivity.this.freezeTouchView;
                freezeView.showCursor = false;
                freezeView.invalidate();
            }

            @Override
            public void onTouchStart(final BidirectionalSeekBar bidirectionalSeekBar) {
            }
        });

        // Each listener captures its own copy of the loop index, since a lambda cannot capture the
        // changing i.
        for (int i = 0; i < this.menuList.size(); ++i) {
            final int index = i;
            this.menuList.get(i).setOnClickListener(view -> setEditMode(index));
        }
        for (int j = 0; j < this.freezeMenuList.size(); ++j) {
            final int index = j;
            this.freezeMenuList.get(j).setOnClickListener(view -> setFreezeMode(index));
        }
        // Run with lastMode still 0, setEditMode(0) skips the overlay flash; the flash is posted
        // at the end of initViews instead.
        this.setEditMode(0);
        this.setFreezeMode(0);
        this.mCvFreezed.setColor(Color.parseColor("#ff3c7c"));
        this.mSbWeight.setProgress(50);
        this.mSbWeight.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(final BidirectionalSeekBar bidirectionalSeekBar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    final GLReshapeTouchView reshapeTouchView = GLReshapeActivity.this.touchView;
                    // The preview cursor is placed at the view center while the slider moves, so
                    // the user sees the radius change independently of the finger.
                    reshapeTouchView.touchX2 = reshapeTouchView.getWidth() / 2.0f;
                    final GLReshapeTouchView reshapeTouchView2 = GLReshapeActivity.this.touchView;
                    reshapeTouchView2.touchY2 = reshapeTouchView2.getHeight() / 2.0f;
                    GLReshapeActivity.this.touchView.forceShowCursor = true;
                    // Modes 0 and 3 keep their own progress and radius; every other mode falls
                    // through to refine, though setEditMode only shows the slider for modes 0, 1
                    // and 3.
                    if (GLReshapeActivity.currentMode == 0) {
                        GLReshapeActivity.this.reshapeProgress = progress;
                        final float radius = progress * 0.063f / 100.0f + 0.012f;
                        GLReshapeActivity.this.reshapeRadius = radius;
                        GLReshapeActivity.this.touchView.radius = radius;
                    }
                    else if (GLReshapeActivity.currentMode == 3) {
                        GLReshapeActivity.this.restoreProgress = progress;
                        final float radius2 = progress * 0.063f / 100.0f + 0.012f;
                        GLReshapeActivity.this.restoreRadius = radius2;
                        GLReshapeActivity.this.touchView.radius = radius2;
                    }
                    else {
                        GLReshapeActivity.this.refineProgress = progress;
                        GLReshapeActivity.this.refineRadius = GLReshapeActivity.this.touchView.radius = progress * 0.063f / 100.0f + 0.012f;
                    }
                    GLReshapeActivity.this.touchView.invalidate();
                }
            }

            @Override
            public void onTouchEnd(final BidirectionalSeekBar bidirectionalSeekBar) {
                GLReshapeActivity.this.touchView.forceShowCursor = false;
                GLReshapeActivity.this.touchView.invalidate();
            }

            @Override
            public void onTouchStart(final BidirectionalSeekBar bidirectionalSeekBar) {
            }
        });
        // Posted so the touch view has been laid out and getWidth and getHeight are non-zero when
        // the overlay is centered.
        this.touchView.post(() -> flashZoomOverlay());
    }

    /**
     * Centers the touch view's cursor and turns inReshape on for one second, then a delayed task
     * turns it off and redraws.
     */
    private void flashZoomOverlay() {
        final GLReshapeTouchView touchView = this.touchView;
        touchView.touchX2 = touchView.getWidth() / 2.0f;
        final GLReshapeTouchView touchView2 = this.touchView;
        touchView2.touchY2 = touchView2.getHeight() / 2.0f;
        touchView2.inReshape=true;
        touchView2.invalidate();
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                final GLReshapeTouchView reshapeTouchView = GLReshapeActivity.this.touchView;
                reshapeTouchView.inReshape = false;
                reshapeTouchView.invalidate();
            }
        }, 1000L);
    }

    /**
     * The two flags are always set opposite: with the zoom button selected, zoomEnabled is true
     * and reshape zoom is off.
     */
    private void updateReshapeZoom() {
        this.touchView.setCanReshapeZoom(!this.mIvReshapeZoom.isSelected());
        this.touchView.zoomEnabled = this.mIvReshapeZoom.isSelected();
    }

    private void refreshFreezeState() {
        freezeTouchView.updateButtons();
        touchView.updateButtons();
    }

    /**
     * setSelected must run before updateReshapeZoom, which reads the button's selected state to
     * set the touch view flags.
     */
    private void setZoomEnabled(final boolean enabled) {
        EventLogger.logResourceUse(enabled ? "reshape_resize_zoom_on" : "reshape_resize_zoom_off");
        this.mTvTip.setText(this.getString(enabled ? 2131886984 : 2131886140));
        this.mIvReshapeZoom.setSelected(enabled);
        this.updateReshapeZoom();
    }

    private void setZoomVisible(final boolean visible) {
        this.mIvReshapeZoom.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isRefineMode() {
        return GLReshapeActivity.currentMode == 1;
    }

    public boolean isReshapeMode() {
        return GLReshapeActivity.currentMode == 0;
    }

    public boolean isResizeMode() {
        return GLReshapeActivity.currentMode == 2;
    }

    public boolean isRestoreMode() {
        return GLReshapeActivity.currentMode == 3;
    }

    @OnClick({ 2131362590 })
    void clickReshapeZoom() {
        toggleZoom();
    }

    /**
     * Only logs; mode 0 and freeze mode 4 get just the general back event.
     */
    @Override
    public void clickBack() {
        EventLogger.logConcatenated("BodyEdit", "reshape_back");
        switch (GLReshapeActivity.currentMode) {
            case 1: {
                EventLogger.logConcatenated("BodyEdit", "refine_back");
                break;
            }
            case 2: {
                EventLogger.logConcatenated("BodyEdit", "resize_back");
                break;
            }
            case 3: {
                EventLogger.logConcatenated("BodyEdit", "restore_back");
                break;
            }
        }
    }

    /**
     * Records which stroke kinds the freeze view holds (flags stay set once set), logs the current
     * freeze tool, applies the mask, redraws the texture and returns to the last non-freeze mode.
     */
    @OnClick({ 2131362003 })
    public void clickFreezeBack() {
        if (this.freezeTouchView.hasAddStroke()) {
            this.freezeFlags[0] = 1;
            EventLogger.logConcatenated("BodyEdit", "freeze_done");
        }
        if (this.freezeTouchView.hasEraseStroke()) {
            this.freezeFlags[1] = 1;
            EventLogger.logConcatenated("BodyEdit", "freeze_unfreeze_done");
        }
        if (this.freezeTouchView.hasFillStroke()) {
            this.freezeFlags[2] = 1;
            EventLogger.logConcatenated("BodyEdit", "freeze_fill_done");
        }
        if (this.freezeTouchView.hasClearStroke()) {
            this.freezeFlags[3] = 1;
            EventLogger.logConcatenated("BodyEdit", "freeze_clear_done");
        }
        switch (this.freezeMode) {
            case 0: {
                EventLogger.logConcatenated("BodyEdit", "freeze_back");
                break;
            }
            case 1: {
                EventLogger.logConcatenated("BodyEdit", "unfreeze_back");
                break;
            }
            case 2: {
                EventLogger.logConcatenated("BodyEdit", "fill_back");
                break;
            }
            case 3: {
                EventLogger.logConcatenated("BodyEdit", "clear_back");
                break;
            }
        }
        this.freezeTouchView.applyMask();
        this.refreshTexture();
        this.setEditMode(this.lastMode);
    }

    @OnClick({ 2131362535 })
    public void clickFreezeHelp() {
        EventLogger.logResourceUse("BodyEdit_freeze_tutorial");
        CollegeActivity.openFromSetting(this, TutorialType.FREEZE.getType());
    }

    @OnClick({ 2131362536 })
    public void clickFreezeRedo() {
        this.freezeTouchView.redo();
    }

    @OnClick({ 2131362537 })
    public void clickFreezeUndo() {
        this.freezeTouchView.undo();
    }

    @OnClick({ 2131362552 })
    public void clickHelp() {
        EventLogger.logResourceUse("BodyEdit_reshape_tutorial");
        CollegeActivity.openFromSetting(this, TutorialType.RESHAPE.getType());
    }

    /**
     * The touch view's reset runs the callback, which queues onFrameUpdate on the render thread;
     * clickRedo and clickUndo use the same pattern.
     */
    public void refreshTexture() {
        this.touchView.reset(() -> textureView.postToRenderThread(() -> textureView.onFrameUpdate()));
    }

    @Override
    protected void clickRedo() {
        this.touchView.redo(() -> textureView.postToRenderThread(() -> textureView.onFrameUpdate()));
    }

    @Override
    protected void clickUndo() {
        this.touchView.undo(() -> textureView.postToRenderThread(() -> textureView.onFrameUpdate()));
    }

    /**
     * Checks access using the texture view, the freeze purchase item and the save types gathered
     * by collectSaveTypes.
     */
    @Override
    public void clickDone() {
        final List<String> collectSaveTypes = this.collectSaveTypes();
        this.checkProAccess(this.textureView, null, new ArrayList<String>(Collections.singleton(PurchaseItem.FREEZE.getName())), 24, collectSaveTypes);
    }

    /**
     * The freeze item is the only one offered for unlock.
     */
    @Override
    public void prepareUpgrade() {
        this.setUnlockItems(new ArrayList<String>(Collections.singleton(PurchaseItem.FREEZE.getName())));
    }

    public void setFreezeRedoEnabled(final boolean enabled) {
        this.mIvFreezeRedo.setEnabled(enabled);
    }

    public void setFreezeUndoEnabled(final boolean enabled) {
        this.mIvFreezeUndo.setEnabled(enabled);
    }

    /**
     * true shows the unlock view, false hides it.
     */
    public void toggleFreezeView(final boolean show) {
        if (show) {
            this.showUnlockView();
        }
        else {
            this.hideUnlockView();
        }
    }

    /**
     * While zoom is on, the resize entry in the mode menu is dimmed to 0.6 alpha.
     */
    public void toggleZoom() {
        this.setZoomEnabled(!this.mIvReshapeZoom.isSelected());
        this.menuList.get(2).setAlpha(this.mIvReshapeZoom.isSelected() ? 0.6f : 1.0f);
    }

    /**
     * The layout is set before super.onCreate, and initViews runs last because it uses bound views
     * and registers listeners that call setEditMode.
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        DensityUtil.dpToPx(12.0f);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.setContentView(com.welnolix.perfectme.R.layout.activity_gl_reshape);
        super.onCreate(bundle);
        // The bound views are used by initViews, so binding must come first.
        ButterKnife.bind(this);
        EventLogger.logConcatenated("BodyEdit", "Bodyedit_reshape");
        this.logEvent("album_model_reshape");
        // Registration lets magnifierEvent receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        this.initViews();
    }

    /**
     * Passing true makes the cancel, undo and redo buttons invisible while keeping their space;
     * false shows them.
     */
    public void setBottomButtonsHidden(final boolean hidden) {
        if (this.mIvCancel != null) {
            this.mIvCancel.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (this.mIvUndo != null) {
            this.mIvUndo.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (this.mIvRedo != null) {
            this.mIvRedo.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Unregisters from EventBus to pair with onCreate, then resets the freeze view if it was
     * bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (this.freezeTouchView != null) {
            this.freezeTouchView.onReset();
        }
    }

    /**
     * The first focus gain only hooks the views to the texture, because textureReady is still
     * false at the first check; each later gain queues a redraw after 300 ms.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.textureReady) {
            if (hasFocus && this.textureView != null) {
                this.textureView.postDelayed(() -> this.textureView.postToRenderThread(() -> this.textureView.onFrameUpdate()), 300L);
            }
        }
        if (hasFocus && !this.textureReady && this.freezeTouchView != null) {
            this.textureReady = true;
            this.freezeTouchView.setup(this, this.textureView);
            this.touchView.setTextureView(this.textureView);
        }
    }

    /**
     * Reapplies the freeze mask 300 ms later on the texture view's message queue.
     */
    @Override
    public void refreshUnlockState() {
        this.textureView.postDelayed(() -> freezeTouchView.applyMask(), 300L);
    }

    /**
     * The event's flag decides whether the freeze edit row is visible.
     */
    @Subscribe
    public void magnifierEvent(final MagnifierEvent magnifierEvent) {
        this.mLlFreezeEditView.setVisibility(magnifierEvent.isShowUI() ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs the save, adds freeze events when the mask has pixels, logs the active mode (mode 0 has
     * no extra event), then sets each SaveEvent from its flag slot being 1.
     */
    @Override
    public void onEditSaved() {
        EventLogger.logConcatenated("BodyEdit", "Bodyedit_reshape_done");
        this.logEvent("album_model_reshape_done");
        if (MainActivity.isSecondLaunch) {
            EventLogger.logResourceUse("homepage_reshape_done");
        }
        if (this.freezeTouchView != null && this.freezeTouchView.hasMaskPixels()) {
            this.logEvent("album_model_reshapepro_done");
            this.logEvent("album_model_freeze_done");
        }
        switch (GLReshapeActivity.currentMode) {
            case 1: {
                EventLogger.logConcatenated("BodyEdit", "reshape_refine_done");
                break;
            }
            case 2: {
                EventLogger.logConcatenated("BodyEdit", "reshape_resize_done");
                break;
            }
            case 3: {
                EventLogger.logConcatenated("BodyEdit", "reshape_restore_done");
                break;
            }
        }
        SaveEvent.RESHAPE.setSave(this.touchedFlags[0] == 1);
        SaveEvent.REFINE.setSave(this.touchedFlags[1] == 1);
        SaveEvent.RESIZE.setSave(this.touchedFlags[2] == 1);
        SaveEvent.RESTORE.setSave(this.touchedFlags[3] == 1);
        SaveEvent.FREEZE.setSave(this.freezeFlags[0] == 1);
        SaveEvent.UNFREEZE.setSave(this.freezeFlags[1] == 1);
        SaveEvent.FILL.setSave(this.freezeFlags[2] == 1);
        SaveEvent.CLEAR.setSave(this.freezeFlags[3] == 1);
    }

    /**
     * Falls back to the texture view as the GL view.
     */
    @Override
    public void onGlViewMissing() {
        this.setGlView(this.textureView);
    }

    @Override
    protected void onFirstFocus() {
        this.showTutorial(TutorialType.RESHAPE.getType());
    }

    /**
     * Paired with onTouchStart: in freeze mode the freeze overlay is hidden during a touch and
     * shown after; otherwise reshapeDone is true during the touch, false after, and each change
     * queues a frame.
     */
    @Override
    public void onTouchEnd() {
        if (currentMode == 4) {
            freezeTouchView.setVisibility(View.VISIBLE);
        } else {
            textureView.reshapeDone = false;
            textureView.postToRenderThread(() -> textureView.onFrameUpdate());
        }
    }

    @Override
    public void onTouchStart() {
        // Only this method null-checks textureView before touching it.
        if (textureView != null) {
            if (currentMode == 4) {
                freezeTouchView.setVisibility(View.GONE);
            } else {
                textureView.reshapeDone=true;
                textureView.postToRenderThread(() -> textureView.onFrameUpdate());
            }
        }
    }

    /**
     * Fill and clear are one-shot actions: mode 2 fills the whole mask and then switches to
     * unfreeze (1), and mode 3 erases it and switches to freeze (0).
     */
    public void setFreezeMode(final int freezeMode) {
        this.freezeMode = freezeMode;
        for(int i = 0; i < this.freezeMenuList.size(); ++ i) {
            this.freezeMenuList.get(i).setSelected(this.freezeMode == i);
        }
        if (freezeMode == 2) {
            this.freezeTouchView.fillAll();
            // The nested call sets freezeMode, selection and tip for mode 1; this outer call then
            // continues with its own argument, so it still logs freeze_fill and skips the tip
            // below.
            setFreezeMode(1);
        }
        if (freezeMode == 3) {
            this.freezeTouchView.eraseAll();
            setFreezeMode(0);
        }
        switch (freezeMode) {
            case 1: {
                EventLogger.logConcatenated("BodyEdit", "freeze_unfreeze");
                break;
            }
            case 2: {
                EventLogger.logConcatenated("BodyEdit", "freeze_fill");
                break;
            }
            case 3: {
                EventLogger.logConcatenated("BodyEdit", "freeze_clear");
                break;
            }
        }
        // Only modes 0 and 1 have tips, read at indexes 4 and 5, and only while the freeze tool is
        // active.
        if ((freezeMode == 0 || freezeMode == 1) && currentMode == 4) {
            this.mTvTip.setText(this.getString(this.tipTextIds.get(4 + freezeMode)));
        }
    }

    /**
     * Switches the whole UI to a mode; n keeps the previous mode so zoom state can be saved when
     * resize is left.
     */
    public void setEditMode(final int currentMode) {
        final int n = GLReshapeActivity.currentMode;
        GLReshapeActivity.currentMode = currentMode;
        for(int i = 0; i < this.menuList.size(); ++ i) {
            this.menuList.get(i).setSelected(GLReshapeActivity.currentMode == i);
        }
        this.mRlFreezeMenu.setVisibility((currentMode == 4) ? View.VISIBLE : View.INVISIBLE);
        this.mLlEditView.setVisibility((currentMode == 4) ? View.GONE : View.VISIBLE);
        this.ivHelp.setVisibility((currentMode == 4) ? View.INVISIBLE : View.VISIBLE);
        this.mLlFreezeEditView.setVisibility((currentMode == 4) ? View.VISIBLE : View.GONE);
        this.freezeTouchView.setVisibility((currentMode == 4) ? View.VISIBLE : View.GONE);
        this.ivFreezeHelp.setVisibility((currentMode == 4) ? View.VISIBLE : View.INVISIBLE);
        this.ivHelp.setVisibility((currentMode == 4) ? View.INVISIBLE : View.VISIBLE);
        this.touchView.setVisibility((currentMode == 4) ? View.GONE : View.VISIBLE);
        // The preference defaults to true and is cleared before the dialog shows, so the freeze
        // tutorial appears only on the first freeze visit.
        if (currentMode == 4 && PerfectMePrefs.preferences.getBoolean("reshape_freeze", true)) {
            PerfectMePrefs.editor.putBoolean("reshape_freeze", false).apply();
            (new TutorialDialog(this, new TutorialBean(2131886128, "tutorial/tutorial_freeze.mp4", TutorialType.FREEZE), () -> super.onTutorialClosed())).show();
        }
        // The indicator shows whenever the freeze mask has pixels, whatever the mode.
        this.mCvFreezed.setVisibility(this.freezeTouchView.hasMaskPixels() ? View.VISIBLE : View.GONE);
        switch (currentMode) {
            case 1: {
                EventLogger.logConcatenated("BodyEdit", "reshape_refine");
                break;
            }
            case 2: {
                this.showResizeGuide();
                EventLogger.logConcatenated("BodyEdit", "reshape_resize");
                break;
            }
            case 3: {
                EventLogger.logConcatenated("BodyEdit", "reshape_restore");
                break;
            }
            case 4: {
                logEvent("album_model_freeze");
                EventLogger.logConcatenated("BodyEdit", "reshape_freeze");
                break;
            }
        }
        // Same mapping as the slider: mode 0 uses the reshape radius, 3 the restore radius, and
        // any other mode the refine radius.
        this.touchView.radius = ((GLReshapeActivity.currentMode == 0) ? this.reshapeRadius : ((GLReshapeActivity.currentMode == 3) ? this.restoreRadius : this.refineRadius));
        // Flashes the centered overlay only on a real change into a brush mode (0, 1 or 3),
        // compared with the last non-freeze mode.
        if (this.lastMode != GLReshapeActivity.currentMode && (currentMode == 0 || currentMode == 3 || currentMode == 1)) {
            this.flashZoomOverlay();
        }
        if (currentMode != 4) {
            this.lastMode = currentMode;
            // In resize mode with zoom on, the zoom tip replaces the mode tip, matching
            // setZoomEnabled.
            if (currentMode == 2 && this.mIvReshapeZoom.isSelected()) {
                this.mTvTip.setText(this.getString(2131886984));
            } else {
                this.mTvTip.setText(this.getString(this.tipTextIds.get(currentMode)));
            }
        } else {
            // Counts visits to freeze. initViews hides the "free now" badge after 5 visits.
            PerfectMePrefs.editor.putInt("first_reshape_click_tab", PerfectMePrefs.preferences.getInt("first_reshape_click_tab", 0) + 1).apply();
            if (this.freezeMode == 0 || this.freezeMode == 1) {
                this.mTvTip.setText(this.getString(this.tipTextIds.get(4 + this.freezeMode)));
            }
        }
        this.mSbWeight.setProgress((GLReshapeActivity.currentMode == 0) ? this.reshapeProgress : ((GLReshapeActivity.currentMode == 3) ? this.restoreProgress : this.refineProgress));
        this.mSbWeight.setVisibility((GLReshapeActivity.currentMode == 0 || GLReshapeActivity.currentMode == 3 || GLReshapeActivity.currentMode == 1) ? View.VISIBLE : View.INVISIBLE);
        this.setZoomVisible(GLReshapeActivity.currentMode == 2);
        // Example: in resize with zoom on, switching to reshape saves true and disables zoom;
        // switching back to resize sets zoomEnabled to true again.
        if (n == 2 && GLReshapeActivity.currentMode != 2) {
            this.savedCanZoom = this.touchView.zoomEnabled;
            this.touchView.zoomEnabled=false;
        }
        else if (GLReshapeActivity.currentMode == 2) {
            this.touchView.zoomEnabled = this.savedCanZoom;
        }
        // Runs last so both touch views update their buttons for the new mode.
        this.refreshFreezeState();
    }

    /**
     * Marks the current mode as touched, then applies the stroke; resize (2) and freeze (4) draw
     * nothing here, since resize edits come through onZoom.
     */
    private void applyBrush(PointF start, PointF end, int[] area) {
        int mode = currentMode;
        int[] flags = touchedFlags;
        // touchedFlags has four slots, so freeze mode 4 is skipped rather than indexed out of
        // range.
        if (mode < flags.length) {
            flags[currentMode] = 1;
        }

        if (currentMode == 1) {
            // A drag starting within 0.08 of x=0 or y=1 is dropped while edgeHit is false, and it
            // sets edgeHit, so every later drag is applied.
            if (!edgeHit && (Math.abs(start.x) < 0.08 || Math.abs(start.y - 1.0F) < 0.08)) {
                edgeHit = true;
            } else {
                // The radius passed is 1.35 times the brush radius: the default 0.0435 becomes
                // about 0.0587.
                textureView.pushPoint(start, end, refineRadius * 1.35F, area);
            }
        } else if (currentMode == 0) {
            if (!edgeHit && (Math.abs(start.x) < 0.08 || Math.abs(start.y - 1.0F) < 0.08)) {
                edgeHit = true;
            } else {
                textureView.movePoint(start, end, reshapeRadius * 1.35F, area);
            }
        } else if (currentMode == 3) {
            // Restore has no edge test, so every restore drag pulls the texture.
            textureView.pullPoint(start, end, restoreRadius * 1.35F, area);
        }


    }
}
