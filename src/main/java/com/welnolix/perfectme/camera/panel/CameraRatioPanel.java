/*
 * A fade-in panel lets the user pick a camera preview aspect ratio from a horizontal list, and it
 * resizes the preview surface to match. Tapping a tab stores the ratio id in CameraConfigData.
 * applyRatio then builds a target rect from the content width and the available height, and either
 * sets the preview layout params at once or first inserts a RectMorphView overlay above the
 * preview. The overlay field is the shared busy state: while it is non-null, taps are ignored.
 * observeKeyboard runs the overlay's morph, moving the top menu and bottom tips on each frame, and
 * onFinish removes it.
 */
package com.welnolix.perfectme.camera.panel;

import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.adapter.CameraRatioAdapter;
import com.welnolix.perfectme.camera.data.CameraConfigData;
import com.welnolix.perfectme.camera.view.XConstraintLayout;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.bean.TabBean;

import analytics.events.EventLogger;

import app.camera.guide.RectMorphView;
import app.camera.panel.FadePanel;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;
import app.util7.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

public class CameraRatioPanel extends FadePanel {

    @BindView(R.id.ratio_menus_rv)
    SpeedRecyclerView ratioMenusRv;

    /**
     * Tab list built in initMenus. It holds 3 or 4 entries, because the full-screen tab is left
     * out when the screen ratio already equals 16:9.
     */
    private List ratios;
    private CameraRatioAdapter ratioAdapter;
    /**
     * Non-null from showOverlay until hideOverlay. onRatioSelected checks it to reject taps while
     * a morph is pending.
     */
    private RectMorphView overlay;
    /**
     * Set when the overlay morph starts so a second observeKeyboard call cannot restart it. It is
     * cleared only in onFinish, together with removing the overlay.
     */
    private boolean animating;

    public CameraRatioPanel(CameraActivity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_camera_ratio;
    }

    @Override
    protected void attachToContainer() {
        // Full width with a constrained height, placed just below iconThree. The horizontal
        // margins of offset are the same offset that updateIndicator subtracts when centring the
        // indicator.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.topToBottom = binding.iconThree.getId();
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftMargin = lp.rightMargin = offset;
        binding.cameraRoot.addView(root, lp);
    }

    @Override
    protected void onShow() {
        EventLogger.logBeautyCamera("美颜相机_比例");
        super.onShow();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        initMenus();
    }

    @Override
    protected void onDetached() {
    }

    public boolean isOverlayShowing() {
        return overlay != null;
    }

    /**
     * Resizes the preview to the ratio for ratioId, always spanning the content width. It returns
     * early when the preview's current width/height already matches the ratio within epsilon.
     */
    public void applyRatio(int ratioId, boolean animation) {
        float r = ratioValue(ratioId);

        SurfaceView preview = getPreview();

        int w = preview.getWidth();
        int h = preview.getHeight();
        // An unmeasured preview gets -1, which never matches a real ratio, so the layout is always
        // applied on the first call.
        float fromRatio = w == 0 || h == 0 ? -1 : w * 1f / h;

        if (GeometryUtils.FloatCompare.equalsEpsilon(fromRatio, r)) {
            return;
        }

        int contentW = getContentLayout().getWidth();
        int previewW = contentW;
        // Height comes from the width. For example, 1080 / 0.5625 = 1920, and 1080 / 0.75 = 1440.
        int previewH = Math.round(contentW / r);

        int topMargin = 0;
        int bottomMargin;

        int availableHeight = getAvailableHeight();

        // Full screen pins the preview to the top, and 16:9 drops it by 60dp. 4:3 and 1:1 add 60dp
        // plus half the height left under the top panel, clamped at 0. Any other ratio keeps 0.
        if (GeometryUtils.FloatCompare.equalsEpsilon(r, getContentLayout().getWidth() * 1f / availableHeight)) {
            topMargin = 0;
        } else if (GeometryUtils.FloatCompare.equalsEpsilon(r, 0.5625f)) {
            topMargin = DensityUtil.dp2px(60);
        } else if (GeometryUtils.FloatCompare.equalsEpsilon(r, 0.75f)
                || GeometryUtils.FloatCompare.equalsEpsilon(r, 1f)) {
            // Example at 3x density: available 2300, topPanel 400, 60dp = 180, preview 1440. Then
            // (2300-400-180-1440)*0.5 = 140, so topMargin = 180 + 140 = 320.
            topMargin = DensityUtil.dp2px(60) + Math.max(0, (int) ((availableHeight - binding.topPanel.getLayoutParams().height - DensityUtil.dp2px(60) - previewH) * 0.5f));
        }

        // Current preview bounds, shifted so y is measured from the status bar space view,
        // matching the coordinate space of target.
        Rect current = new Rect(0, preview.getTop() - getStatusBarTop(), w, preview.getTop() - getStatusBarTop() + h);
        Rect target = new Rect(0, topMargin, previewW, topMargin + previewH);

        // Gap left under the target preview. It is applied directly only on the non-animated path.
        bottomMargin = availableHeight - target.bottom;

        final int finalTopMargin = topMargin;
        final int finalW = previewW;
        final int finalH = previewH;
        final int finalBottomMargin = bottomMargin;
        // Shared by both paths. It sets the preview size and top margin, swaps the ratio icon,
        // updates the slim level and repositions topTips.
        Runnable applyLayout = () -> {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) preview.getLayoutParams();
            lp.width = finalW;
            lp.height = finalH;
            lp.topMargin = finalTopMargin;
            preview.setLayoutParams(lp);

            setIndicatorIcon(ratioId);
            updateRatioState(r);

            setMenuTopMargin(finalTopMargin);

        };

        // When animated, applyLayout runs on the next post after the overlay is added, not when
        // the morph ends. topMenu and bottomTips are not set here; the morph listener in
        // observeKeyboard moves them.
        if (animation) {
            showOverlay(current, target, v -> {
                applyLayout.run();
            });
        } else {
            applyLayout.run();
            setPreviewTopMargin(finalTopMargin);
            setBottomMargin(finalBottomMargin);
        }
    }

    private int getStatusBarTop() {
        return binding.spaceView.getTop();
    }

    private int getAvailableHeight() {
        // Window height below the status bar space. Ratio id 0 treats this as the full-screen
        // height.
        return activity.getWindow().getDecorView().getHeight() - getStatusBarTop();
    }

    private SurfaceView getPreview() {
        return binding.previewSurface;
    }

    // Width-to-height ratio of the preview: 0 full screen, 1 16:9, 2 4:3, 3 1:1
    private float ratioValue(int ratioId) {
        switch (ratioId) {
            case 0: {
                return getContentLayout().getWidth() * 1f / getAvailableHeight();
            }
            case 1: {
                return 0.5625f;
            }
            case 2: {
                return 0.75f;
            }
            case 3: {
                return 1f;
            }
        }
        // Unknown ids fall back to 1:1.
        return 1f;
    }

    /**
     * Returns 0 for unknown ids, which makes setIndicatorIcon keep the current icon.
     */
    private int ratioIconRes(int ratioId) {
        switch (ratioId) {
            case 2: {
                return R.drawable.ic_ratio_31;
            }
            case 1: {
                return R.drawable.ic_ratio_169;
            }
            case 3: {
                return R.drawable.ic_ratio_11;
            }
            case 0: {
                return R.drawable.ic_ratio_full;
            }
        }
        return 0;
    }

    private XConstraintLayout getContentLayout() {
        return binding.cameraRoot;
    }

    /**
     * Builds the tab list, binds the adapter to the horizontal list and positions the indicator.
     * The fill decoration is deferred with post and sized by the final tab count.
     */
    private void initMenus() {
        ratios = new ArrayList(4);

        float fullRatio = getContentLayout().getWidth() * 1f / getAvailableHeight();
        // Adds the full-screen tab only when the screen ratio differs from 16:9; otherwise it
        // would duplicate the 16:9 tab.
        if (GeometryUtils2.differs(fullRatio, 0.5625f)) {
            ratios.add(new TabBean(0, getResString(R.string.ratio_full), R.drawable.ic_ratio_full));
        }
        ratios.add(new TabBean(1, getResString(R.string.ratio169), R.drawable.ic_ratio_169));
        ratios.add(new TabBean(2, getResString(R.string.ratio43), R.drawable.ic_ratio_31));
        ratios.add(new TabBean(3, getResString(R.string.ratio11), R.drawable.ic_ratio_11));

        ratioAdapter = new CameraRatioAdapter();
        ratioAdapter.setItems(ratios);
        ratioAdapter.setOnItemClickListener((pos, tabBean, isRefresh) -> onRatioSelected(pos, tabBean, isRefresh));

        ratioMenusRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ratioMenusRv.setHasFixedSize(true);
        ((SimpleItemAnimator) ratioMenusRv.getItemAnimator()).setSupportsChangeAnimations(false);
        ratioMenusRv.setAdapter(ratioAdapter);
        ratioMenusRv.post(() -> ratioMenusRv.addItemDecoration(new CameraRatioAdapter.FillDecoration(ratios.size())));

        updateIndicator();
    }

    private void updateIndicator() {
        ImageView indicator = (ImageView) findView(R.id.camera_ratio_selector_icon);
        View panelContent = binding.iconThree;
        // Centres a 20dp indicator under iconThree. For example, left 500, width 80, offset 30 and
        // 20dp = 60 give 500 + 40 - 30 - 30 = 480.
        indicator.setTranslationX(panelContent.getLeft() + panelContent.getWidth() * 0.5f - offset - DensityUtil.dp2px(20) * 0.5f);
    }

    /**
     * Ignores taps within 500 of the previous one, and taps made while an overlay exists.
     * Reselecting the stored ratio only hides the panel. Otherwise the id is stored before
     * applyRatio, then passed to setFilterLevel. The method always returns true.
     */
    private boolean onRatioSelected(int pos, TabBean tabBean, boolean isRefresh) {
        if (!ClickThrottle.isIntervalElapsed(500) || isOverlayShowing()) {
            return true;
        }

        if (CameraConfigData.getRatio() == tabBean.id) {
            setShown(false);
            return true;
        }

        setShown(false);
        CameraConfigData.setRatio(tabBean.id);
        applyRatio(tabBean.id, true);
        activity.setFilterLevel(tabBean.id);

        return true;
    }

    private void setIndicatorIcon(int ratioId) {
        int ratioIcon = ratioIconRes(ratioId);
        if (ratioIcon != 0) {
            binding.iconThree.setImageResource(ratioIcon);
        }
    }

    /**
     * Moves topMenu, not the preview, and never above 60dp. A top of 0 therefore becomes 60dp.
     */
    private void setPreviewTopMargin(int top) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.topMenu.getLayoutParams();
        lp.topMargin = Math.max(DensityUtil.dp2px(60), top);
        binding.topMenu.requestLayout();
    }

    /**
     * topTips sit 55dp below the larger of 60dp and the preview top margin.
     */
    private void setMenuTopMargin(int previewTopMargin) {
        int offset = DensityUtil.dp2px(55);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.topTips.getLayoutParams();
        lp.topMargin = Math.max(DensityUtil.dp2px(60), previewTopMargin) + offset;
        binding.topTips.requestLayout();
    }

    /**
     * The bottom tips margin is the gap plus 18dp, but never less than the controls height. That
     * height is the larger of 251dp (only while middlePanel is visible) and the topPanel height
     * plus 15dp. Layout is requested only when the value changes.
     */
    private void setBottomMargin(int bottom) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.bottomTips.getLayoutParams();
        int controlsHeight = Math.max(binding.middlePanel.getVisibility() == View.VISIBLE ? DensityUtil.dp2px(251) : 0,
                binding.topPanel.getLayoutParams().height + DensityUtil.dp2px(15));
        bottom = Math.max(bottom + DensityUtil.dp2px(18), controlsHeight);
        if (lp.bottomMargin != bottom) {
            lp.bottomMargin = bottom;
            binding.bottomTips.requestLayout();
        }
    }

    private void onRatioSelectedState(int ratioId) {
    }

    private void onRatioApplied(int ratioId) {
    }

    private void onRatioPreviewed(int ratioId) {
    }

    /**
     * Full screen and 16:9 set slim level 0, and 4:3 and 1:1 set 1. The onRatio* calls have empty
     * bodies.
     */
    private void updateRatioState(float r) {
        float fullRatio = getContentLayout().getWidth() * 1f / getAvailableHeight();
        if (GeometryUtils.FloatCompare.equalsEpsilon(r, fullRatio)) { // 满屏
            onRatioSelectedState(0);
            onRatioApplied(0);
            activity.setSlimLevel(0);
            onRatioPreviewed(0);
            return;
        }
        if (GeometryUtils.FloatCompare.equalsEpsilon(r, 0.5625f)) {
            activity.setSlimLevel(0);
            onRatioApplied(0);
        } else {
            activity.setSlimLevel(1);
            onRatioApplied(1);
        }
        onRatioSelectedState(1);
        onRatioPreviewed(1);
    }

    @Override
    protected void onEnterFinished() {
        super.onEnterFinished();
        observeKeyboard();
    }

    /**
     * Reads the preview's layout params rather than its measured bounds, so it is correct right
     * after applyLayout, before the next layout pass.
     */
    public void refreshBottomMargin() {
        ConstraintLayout.LayoutParams previewLp = (ConstraintLayout.LayoutParams) getPreview().getLayoutParams();
        setBottomMargin(getAvailableHeight() - (previewLp.height + previewLp.topMargin));
    }

    private void observeKeyboard() {
        // Does nothing without an overlay, or while a morph is already running.
        if (overlay == null || animating) {
            return;
        }
        animating = true;
        overlay.start(new RectMorphView.RectMorphListener() {
            @Override
            public void onUpdate(Rect rect) {
                // Each morph frame's rect drives topMenu and bottomTips so they follow the
                // changing preview outline.
                setPreviewTopMargin(rect.top);
                setBottomMargin(getAvailableHeight() - rect.bottom);
            }

            @Override
            public void onFinish() {
                // If the activity is destroyed or the overlay is already gone, neither the overlay
                // nor animating is reset.
                if (!isActivityDestroyed() && overlay != null) {
                    hideOverlay();
                    animating = false;
                }
            }
        });
    }

    /**
     * Inserts a full-size morph view one index above the preview, so it is drawn over it. It
     * morphs from current to target with 600 as the third setRects argument. The consumer is
     * posted and receives null.
     */
    private void showOverlay(Rect current, Rect target, Consumer consumer) {
        int previewIndex = getContentLayout().indexOfChild(getPreview());

        RectMorphView view = new RectMorphView(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getContentLayout().addView(view, previewIndex + 1, lp);

        getContentLayout().post(() -> {
            if (isActivityDestroyed()) {
                return;
            }
            consumer.accept(null);
        });
        view.setRects(current, target, 600);

        overlay = view;
    }

    /**
     * Safe to call repeatedly; it only removes a present overlay.
     */
    private void hideOverlay() {
        if (overlay != null) {
            getContentLayout().removeView(overlay);
            overlay = null;
        }
    }
}
