/*
 * Runs the belly reshaping editor on the current bitmap from EditHistory. onCreate builds the auto
 * and manual tabs and the seek bar, starts body detection on the texture, and seeds a HistoryStack
 * with a BellyState that holds per-body strengths for the auto tab and a list of points for the
 * manual tab. Seek bar drags write into that live state and pass it to the texture view's
 * updateBellyInfo for drawing, and finished drags, body switches and sticker results push deep
 * copies that undo and redo walk through. The static RedactStatus.selectedBody picks which body
 * strengths apply to and is reset on create and on destroy.
 */
package com.welnolix.perfectme.activity.gledit;

import app.brush.OperateView;
import crop.CropView;
import app.crop.TextDetectLayout;
import app.util2.FaceRectUtil;
import app.util6.DebugViewHelper;
import app.util7.DensityUtil;
import app.util6.FileUtils;
import app.util6.GeometryUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import app.beauty2.TutorialType;
import app.video.module.PortraitDetectModule;
import app.storage2.DirectoryManager;
import app.ui2.SeekBarPolicy;
import body.shape.AutoTabBuilder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;

import analytics.events.EventLogger;

import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.StickerActivity;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.perfectme.databinding.ActivityGlBellyBinding;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.manager.BackwardPlanManager;
import com.welnolix.perfectme.manager.BitmapCache;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BellyTextureView;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.MultiHumanMarkView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.OpenCVLoader;

public class GLBellyActivity extends GLBasicsEditActivity {

    /**
     * Request code that onActivityResult matches to read the sticker editor's result.
     */
    private static final int REQ_STICKER = 17762;
    /**
     * Ids of the auto and manual tabs, compared with TabBean.id wherever behaviour depends on the
     * selected tab.
     */
    private static final int TAB_BELLY = 140;
    private static final int TAB_MANUAL = 141;

    /**
     * Read by AbsPopListener, which redraws the texture through it.
     */
    ActivityGlBellyBinding viewBinding;

    private HistoryStack historyManager;
    /**
     * Live editing state; history entries are separate deep copies, so edits here don't reach any
     * stored entry until commitCurrentState copies it.
     */
    BellyState bellyState;
    private MultiHumanMarkView humanMarkView;
    private TabAdapter tabAdapter;
    private List<TabBean> tabs;
    private PortraitDetectModule renderer;
    private CropView areaSelectView;
    private OperateView guideView;
    private IdentifyingOverlay loadingDialog;

    private String stickerPath = null;
    private String packId;
    /**
     * Detection output for texture type 1, read from ResourceCache.segmentCache; the code treats a
     * first value of 0 or less as nothing found and a first value above 1 as enough to build body
     * rectangles.
     */
    private float[] facePoints;
    private AutoTabBuilder autoTabBuilder;

    /**
     * The chosen body is written both to the shared RedactStatus and to bellyState.selectedBody2
     * so history entries remember it; a history entry is pushed only when the index really
     * changed, so picking the same body again adds no undo step.
     */
    private final MultiHumanMarkView.HumanSelectListener humanSelectListener = new MultiHumanMarkView.HumanSelectListener() {
        @Override
        public void onSelect(int index) {
            boolean changed = RedactStatus.selectedBody != index;
            RedactStatus.selectedBody = index;
            bellyState.selectedBody2 = index;
            getHumanMarkView().setVisibility(View.GONE);
            setOverlayVisible(true);
            refreshCurrentTab();
            tabAdapter.notifyItemById(TAB_BELLY);
            if (changed) {
                commitCurrentState();
            }
        }
    };

    private final OperateView.OperateListener operateListener = new OperateView.OperateListener() {
        @Override
        public void onOperateInit() {
        }

        @Override
        public void onOperateStart() {
            // Starting a manual gesture resets the bar to 0, so the drag begins from zero
            // strength.
            if (bellyState != null) {
                viewBinding.seekBar.setProgress(0);
            }
        }

        @Override
        public void onOperateUpdate() {
        }

        @Override
        public void onOperateFinish() {
        }

        @Override
        public RectF getBounds() {
            // Bounds of the drawn image: the view rectangle inset by the side offsets, then mapped
            // through the texture's current matrix to screen space. Example: width 1000 and
            // offsetX 100 give x from 100 to 900 before mapping.
            RectF rect = new RectF(viewBinding.textureView.offsetX, viewBinding.textureView.offsetY,
                    viewBinding.textureView.getWidth() - viewBinding.textureView.offsetX, viewBinding.textureView.getHeight() - viewBinding.textureView.offsetY);
            viewBinding.textureView.matrix.mapRect(rect);
            return rect;
        }
    };

    private final BasicsAdapter.OnItemClickListener tabClickListener = (index, item, isPro) -> {
        TabBean tabBean = (TabBean) item;
        // The guide view is created lazily the first time the manual tab is picked, before
        // applyTabMode sets its visibility.
        if (tabBean.id == TAB_MANUAL) {
            createGuideView();
        }
        applyTabMode(tabBean);
        updateSeekProgress(tabBean);
        return true;
    };

    private final TabAdapter.TabEnableChecker tabFilter = new TabAdapter.TabEnableChecker() {
        @Override
        public boolean isEnabled(TabBean tabBean) {
            // Only the auto tab can report true, and only when the selected body has a non-zero
            // strength; the manual tab, and any tab before bellyState exists, give false.
            if (bellyState != null && tabBean.id == TAB_BELLY) {
                return bellyState.hasStrengthAt(RedactStatus.selectedBody);
            }
            return false;
        }
    };

    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public boolean allowSeek() {
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            updateProLock();
            TabBean tab = (TabBean) tabAdapter.getSelected();
            // Manual drags show the guide while the finger is down; auto drags refresh the auto
            // tab's item instead.
            if (tab.id == TAB_MANUAL) {
                guideView.setVisibility(View.VISIBLE);
            } else if (tab.id == TAB_BELLY) {
                tabAdapter.notifyItemById(tab.id);
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            TabBean tab = (TabBean) tabAdapter.getSelected();
            if (tab.id == TAB_MANUAL) {
                guideView.setVisibility(View.INVISIBLE);
                // A release at zero in manual mode appends a blank point, so the next drag fills
                // that new point through getOrCreateLastPoint instead of rewriting the previous
                // one.
                if (bellyState != null && seekBar.getProgress() == 0) {
                    bellyState.addPoint();
                }
            }
            // Pushes a copy of the state as it is after this drag.
            commitCurrentState();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the state; programmatic setProgress calls, such as those in
            // updateSeekProgress, leave it untouched.
            if (fromUser) {
                applyProgress();
                if (bellyState != null) {
                    viewBinding.textureView.updateBellyInfo(bellyState);
                }
            }
        }
    };

    /**
     * Starts the live state as a copy of the stack's current entry, or as an empty state on the
     * current body when that entry is null; an empty stack then gets its own copy as the base
     * entry that undo can return to.
     */
    private void initHistoryState() {
        bellyState = new BellyState((BellyState) historyManager.getCurrent());
        if (historyManager.isEmpty()) {
            historyManager.push(new BellyState(bellyState));
        }
    }

    private void loadFullImage() {
        // A null region means detection over the whole image.
        loadRegion(null);
    }

    private void loadRegion(Rect region) {
        showLoading(true);
        Bitmap currentBitmap = EditHistory.getInstance().getCurrentBitmap();
        videoWidth = currentBitmap.getWidth();
        videoHeight = currentBitmap.getHeight();
        renderer = new PortraitDetectModule(this);
        // Detection runs from the texture's init callback, which is cleared first so it fires once
        // per load; results are handled back on the main thread and dropped if the activity is
        // finishing or destroyed.
        viewBinding.textureView.setOnTexInitListener((baseTextureView -> {
            viewBinding.textureView.setOnTexInitListener(null);
            // Releases the detector of an earlier load before this one initialises it again.
            renderer.prepare();
            renderer.detectAndStore(getTextureType(), baseTextureView.getId(), ResourceCache.DetectType.BODY, region);
            ThreadUtil.runOnMain(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                facePoints = (float[]) ResourceCache.segmentCache.get(getTextureType());
                // No usable result (null, empty, or a first value of 0 or less) leads to manual
                // area selection unless the manual tab is showing; otherwise the points become
                // selectable body marks.
                if (facePoints == null || facePoints.length == 0 || facePoints[0] <= 0.0f) {
                    updateGuideVisibility((TabBean) tabAdapter.getSelected());
                } else {
                    applyFacePoints();
                }
                showLoading(false);
            });
        }));
    }

    private List<TabBean> createTabs() {
        List<TabBean> list = new ArrayList<>();
        // The auto tab is always marked pro; the manual tab is pro only while the backward plan is
        // off.
        list.add(new TabBean(TAB_BELLY, getString(R.string.layer_auto), R.drawable.ic_body_sculpt_layer_auto, "belly").setPro(true));
        list.add(new TabBean(TAB_MANUAL, getString(R.string.layer_manual), R.drawable.ic_body_sculpt_layer_manual, "manual").setPro(!BackwardPlanManager.isPlanEnabled()));
        return list;
    }

    /**
     * Fixed key under which detection results are stored in and read from ResourceCache.
     */
    private int getTextureType() {
        return 1;
    }

    /**
     * Falls back to the last tab if no manual tab exists; with the two tabs built here it returns
     * 1.
     */
    private int findManualTabIndex() {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id == TAB_MANUAL) {
                return i;
            }
        }
        return tabs.size() - 1;
    }

    /**
     * Lazily built view for drawing a rectangle by hand when detection finds nothing; its callback
     * reruns detection on that rectangle and hides itself.
     */
    private CropView getAreaSelectView() {
        if (areaSelectView != null) {
            return areaSelectView;
        }
        areaSelectView = new TextDetectLayout(this);
        areaSelectView.setBanOutsideTouch(true);
        areaSelectView.setCallback(rectF -> {
            // convert the selection to texture coordinates and clamp it to the visible image
            RectF adjusted = new RectF(rectF.left - viewBinding.textureView.offsetX, rectF.top - viewBinding.textureView.offsetY, rectF.right - viewBinding.textureView.offsetX, rectF.bottom - viewBinding.textureView.offsetY);
            // Example: offsetX 20, view width 1000, a drag from 10 to 1200 gives adjusted -10 and
            // 1180, clamped to x0 = 0 and x1 = 960 (1000 minus 40); the +1 keeps the rectangle at
            // least one pixel wide even for a zero-size drag.
            int x0 = Math.max((int) adjusted.left, 0);
            int x1 = Math.max(x0 + 1, Math.min((int) adjusted.right, (int) (viewBinding.textureView.getViewWidth() - viewBinding.textureView.offsetX * 2.0f)));
            int y0 = Math.max((int) adjusted.top, 0);
            int y1 = Math.max(y0 + 1, Math.min((int) adjusted.bottom, (int) (viewBinding.textureView.getViewHeight() - viewBinding.textureView.offsetY * 2.0f)));
            loadRegion(new Rect(x0, y0, x1, y1));
            areaSelectView.setVisibility(View.INVISIBLE);
        });
        areaSelectView.setVisibility(View.INVISIBLE);
        viewBinding.topLayout.addView(areaSelectView);
        return areaSelectView;
    }

    /**
     * Lazily adds the body-selection overlay, limited to the image area inside the offsets and
     * hidden until shown.
     */
    private MultiHumanMarkView getHumanMarkView() {
        if (humanMarkView == null) {
            humanMarkView = new MultiHumanMarkView(this);
            humanMarkView.setHumanSelectListener(humanSelectListener);
            humanMarkView.setLimitRect(new RectF(viewBinding.textureView.offsetX, viewBinding.textureView.offsetY, viewBinding.textureView.getViewWidth() - viewBinding.textureView.offsetX, viewBinding.textureView.getViewHeight() - viewBinding.textureView.offsetY));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
            humanMarkView.setVisibility(View.GONE);
            humanMarkView.setDiffColor(true);
            humanMarkView.setFace(false);
            viewBinding.frameLayout.addView(humanMarkView, lp);
        }
        return humanMarkView;
    }

    private String createStickerCachePath() {
        // Timestamp file name under sticker_cache, where applyPickedImage writes the returned
        // sticker image as PNG.
        String name = System.currentTimeMillis() + ".png";
        return DirectoryManager.getChildFile("sticker_cache/" + name).getAbsolutePath();
    }

    private void initHistoryManager() {
        historyManager = new HistoryStack();
    }

    private void createGuideView() {
        if (guideView != null) {
            return;
        }
        guideView = new OperateView(this);
        guideView.setOperateListener(operateListener);
        guideView.setVisibility(View.INVISIBLE);
        guideView.setShowGuidelines(true);
        // -1 is MATCH_PARENT for both sizes, so the guide covers the whole top layout.
        viewBinding.topLayout.addView(guideView, -1, -1);
    }

    private boolean isBellyTabSelected() {
        TabBean tab = (TabBean) tabAdapter.getSelected();
        return tab != null && tab.id == TAB_BELLY;
    }

    private boolean isManualTabSelected() {
        TabBean tab = (TabBean) tabAdapter.getSelected();
        return tab != null && tab.id == TAB_MANUAL;
    }

    /**
     * Spreads the tabs across the screen: spacing is the width left after the tabs and both
     * paddings, divided by the tab count, but never below 6 px. Example: screen 1080 px, tabs 150
     * px, padding 51 px and 2 tabs give (1080 - 300 - 102) / 2 = 339 spacing and 51 + 169 = 220 px
     * at each side.
     */
    private void addTabSpacing(int count) {
        int tabWidth = DensityUtil.dpToPx(50.0f);
        int screenWidth = DebugViewHelper.getScreenWidth();
        int layoutPadding = DensityUtil.dpToPx(17.0f);
        int itemSpacing = Math.max(6, (screenWidth - tabWidth * count - layoutPadding * 2) / count);
        int leftPadding = layoutPadding + itemSpacing / 2;
        viewBinding.recyclerView.addItemDecoration(new HorizontalDecoration(itemSpacing, leftPadding, leftPadding));
    }

    /**
     * Converts a view-space width to a fraction of the drawn image width, the unit stored in
     * BellyPoint.size.
     */
    private float scaleWidthToImage(float widthInView) {
        return widthInView / (viewBinding.textureView.getWidth() - viewBinding.textureView.offsetX * 2.0f);
    }

    /**
     * Maps a view x to 0..1 across the image. Example: width 1000, offset 100, x 550 gives 450 /
     * 800 = 0.5625; toImageY does the same vertically.
     */
    private float toImageX(float x) {
        float width = viewBinding.textureView.getWidth();
        float offset = viewBinding.textureView.offsetX;
        return (x - offset) / (width - 2.0f * offset);
    }

    private float toImageY(float y) {
        float height = viewBinding.textureView.getHeight();
        float offset = viewBinding.textureView.offsetY;
        return (y - offset) / (height - 2.0f * offset);
    }

    private void applyFacePoints() {
        // Rectangles are built only when the first detected value is above 1; the undo and redo
        // buttons are refreshed either way.
        if (facePoints != null && facePoints[0] > 1.0f) {
            getHumanMarkView().setRects(FaceRectUtil.landmarksToRects(facePoints));
            getHumanMarkView().setVisibility(View.GONE);
        }
        updateUndoRedo();
    }

    private void refreshTabs() {
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pushes a deep copy, not bellyState itself, so later edits to the live state leave the pushed
     * entry alone; with no state nothing is pushed.
     */
    void commitCurrentState() {
        if (bellyState == null) {
            return;
        }
        BellyState state = new BellyState(bellyState);
        historyManager.push(state);
        updateUndoRedo();
    }

    /**
     * Order matters: the sticker path is set before resetEffects copies it into the state, and the
     * reset happens before commitCurrentState, so the new entry holds the sticker with no
     * strengths or points. The PNG is written on a worker thread and the texture redraws only
     * after that write.
     */
    private void applyPickedImage(Bitmap bitmap, int requestCode) {
        if (!BitmapUtil.isBitmapValid(bitmap)) {
            return;
        }
        viewBinding.textureView.drawBitmapPreview(bitmap);
        String cachePath = stickerPath = createStickerCachePath();
        viewBinding.seekBar.setProgress(0);
        resetEffects();
        commitCurrentState();
        updateProLock();
        showLoadingDialog();
        ThreadUtil.runOnWorker(() -> {
            FileUtils.savePngFile(bitmap, cachePath);
            ThreadUtil.runOnMain(() -> {
                hideLoadingDialog();
                viewBinding.textureView.updateBellyInfo(bellyState);
            });
        });
    }

    /**
     * An empty id leaves the recorded pack unchanged; updateUnlockPath receives the id passed in,
     * not the field that may have kept the VIP pack.
     */
    private void updateVipPack(String packId) {
        if (TextUtils.isEmpty(packId)) {
            return;
        }
        // once the VIP pack has been used it stays the recorded pack
        if (TextUtils.equals(packId, "com.welnolix.perfectme.vippack") || TextUtils.equals(this.packId, "com.welnolix.perfectme.vippack")) {
            this.packId = "com.welnolix.perfectme.vippack";
        } else {
            this.packId = packId;
        }
        updateUnlockPath(packId);
    }

    private void showHumanMark() {
        getHumanMarkView().setVisibility(View.VISIBLE);
        getHumanMarkView().setSelectRect(RedactStatus.selectedBody);
    }

    /**
     * The same index does nothing. Otherwise the toast shows a 1-based number (index 0 shows as
     * 1), and the marks appear for 500 ms with switching disabled and the body button hidden, then
     * both are restored.
     */
    private void switchBody(int index) {
        if (RedactStatus.selectedBody == index) {
            return;
        }
        RedactStatus.selectedBody = index;
        ToastUtil.showText(String.format(getString(R.string.select_human_tip), RedactStatus.selectedBody + 1));
        getHumanMarkView().setSelectRect(index);
        getHumanMarkView().setCanSwitchHuman(false);
        getHumanMarkView().setVisibility(View.VISIBLE);
        viewBinding.imageFifth.setVisibility(View.INVISIBLE);
        getHumanMarkView().postDelayed(() -> {
            getHumanMarkView().setVisibility(View.INVISIBLE);
            getHumanMarkView().setCanSwitchHuman(true);
            viewBinding.imageFifth.setVisibility(View.VISIBLE);
        }, 500);
    }

    /**
     * The click check passes true, which ignores packId, so for a non-pro user only body strengths
     * or active points (the latter only while the backward plan is off) bring up the dialog;
     * otherwise the sticker editor opens directly.
     */
    private void onAbsClick() {
        EventLogger.logResourceKeyValue("Belly_abs_click", "photoeditor");
        if (!ProManager.isPro() && needsProUnlock(true)) {
            EventLogger.logResourceKeyValue("Belly_abs_pop", "photoeditor");
            new ConfirmDialog(this, getString(R.string.need_more_function), getString(R.string.watch_a_video_to_unlock_it_), new AbsPopListener(this))
                    .setConfirmText(getString(2131886974)).setCancelText(getString(2131886559)).setTextSize(14).show();
        } else {
            openStickerEditor();
        }
    }

    /**
     * The manual tab hides the area selector; any other tab may show it, subject to the detection
     * check in showAreaSelect.
     */
    private void updateGuideVisibility(TabBean tab) {
        if (tab == null) {
            return;
        }
        if (tab.id == TAB_MANUAL) {
            if (areaSelectView != null) {
                areaSelectView.setVisibility(View.INVISIBLE);
            }
        } else {
            showAreaSelect();
        }
    }

    private void updateUndoRedo() {
        // Buttons follow the history cursor: redo when a later entry exists, undo when an earlier
        // one does.
        setRedoEnabled(historyManager.hasNext());
        setUndoEnabled(historyManager.hasPrevious());
    }

    /**
     * The body button is shown on non-manual tabs and hidden on the manual tab, but only when
     * detection gave a first value above 1; otherwise its visibility is left as it was.
     */
    private void updateMaskVisibility(TabBean tab) {
        if (facePoints != null && facePoints.length > 0 && facePoints[0] > 1.0f) {
            viewBinding.imageFifth.setVisibility(tab.id != TAB_MANUAL ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the effects of tabs marked pro: strengths for the auto tab, points for the manual
     * tab. The current sticker path and pack id are copied into the state first, so they remain.
     */
    void applyProStates() {
        boolean hasAutoPro = false;
        boolean hasManualPro = false;
        for (TabBean tab : tabs) {
            if (tab.id == TAB_BELLY && tab.pro) {
                hasAutoPro = true;
            } else if (tab.id == TAB_MANUAL && tab.pro) {
                hasManualPro = true;
            }
        }
        bellyState.stickerPath = stickerPath;
        bellyState.packId = packId;
        if (hasAutoPro) {
            bellyState.clearStrengths();
        }
        if (hasManualPro) {
            bellyState.clearPoints();
        }
    }

    /**
     * Drops all strengths and points whatever the tabs' pro flags, while keeping the sticker path
     * and pack id.
     */
    private void resetEffects() {
        bellyState.stickerPath = stickerPath;
        bellyState.packId = packId;
        bellyState.clearStrengths();
        bellyState.clearPoints();
    }

    /**
     * Reads the guide's position, undoes the texture's zoom and pan with the inverse matrix, then
     * normalises to the image; the size is divided by the view scale first so the stored size
     * doesn't depend on zoom.
     */
    private void fillBellyPoint(BellyPoint point) {
        OperateView.PosInfo posInfo = guideView.getCurrentPos();
        float[] source = new float[]{posInfo.getX(), posInfo.getY()};
        viewBinding.textureView.getInvertMatrix().mapPoints(source);
        point.posX = toImageX(source[0]);
        point.posY = toImageY(source[1]);
        point.size = scaleWidthToImage(posInfo.getScale() / viewBinding.textureView.scale);
    }

    /**
     * Runs before the history and bellyState exist, so the listeners set here check for a null
     * state.
     */
    private void setupViews() {
        refreshTabs();
        viewBinding.textureView.setBellyCallback(new BellyTextureView.PointsProvider() {
            @Override
            public float[] getFaceAnchors() {
                return facePoints;
            }
        });
        viewBinding.seekBar.setSeekBarListener(seekBarListener);
        // Body button: resets the texture transform, hides the guide and shows the body marks with
        // the current selection.
        viewBinding.imageFifth.setOnClickListener((v) -> {
            viewBinding.textureView.resetTransform();
            setOverlayVisible(false);
            showHumanMark();
        });
        tabs = createTabs();
        viewBinding.recyclerView.setLayoutManager(new CenterLinearLayoutManager(this, 0, false));
        viewBinding.recyclerView.setItemAnimator(null);
        tabAdapter = new TabAdapter();
        tabAdapter.setProVisible(!BackwardPlanManager.isPlanEnabled());
        tabAdapter.setOnItemClickListener(tabClickListener);
        tabAdapter.setTabEnableChecker(tabFilter);
        tabAdapter.setItems(tabs);
        // The manual tab starts selected.
        tabAdapter.selectTab(tabs.get(findManualTabIndex()));
        viewBinding.recyclerView.setAdapter(tabAdapter);
        addTabSpacing(tabs.size());
        viewBinding.seekBar.setSeekBarListener(seekBarListener);
        viewBinding.seekBar.setProgress(0);
        viewBinding.firstText.setOnClickListener(v -> {
            onAbsClick();
        });
        // The abs sticker entry is hidden when the profile built from the EditHistory config is
        // male.
        if (autoTabBuilder.isMale()) {
            hideAbsEntry();
        }
    }

    /**
     * The guide is shown only on the manual tab and when asked for; before the guide exists this
     * does nothing.
     */
    private void setOverlayVisible(boolean visible) {
        if (guideView == null) {
            return;
        }
        TabBean tab = (TabBean) tabAdapter.getSelected();
        guideView.setVisibility(tab.id == TAB_MANUAL && visible ? View.VISIBLE : View.INVISIBLE);
    }

    void refreshCurrentTab() {
        updateSeekProgress((TabBean) tabAdapter.getSelected());
    }

    /**
     * Moves the bar to the stored value of the given tab: the selected body's strength for auto,
     * the last point's strength for manual (0 with no points, and no point is created). Example:
     * strength 0.3 with a max of 100 gives progress 30.
     */
    private void updateSeekProgress(TabBean tab) {
        float progress = 0.0f;
        if (bellyState != null) {
            if (tab.id == TAB_BELLY) {
                progress = bellyState.getCurrentStrength();
            } else if (tab.id == TAB_MANUAL) {
                BellyPoint point = bellyState.getOrCreateLastPoint(false);
                progress = point != null ? point.strength : 0.0f;
            }
        }
        viewBinding.seekBar.setProgress((int) (progress * viewBinding.seekBar.getMax()));
    }

    /**
     * Manual mode turns off single-finger moves on the touch view and shows the guide; every other
     * tab turns them back on and hides it.
     */
    private void applyTabMode(TabBean tab) {
        int guideVisibility;
        if (tab.id == TAB_MANUAL) {
            viewBinding.touchView.setCanSingleMove(false);
            guideVisibility = View.VISIBLE;
        } else {
            viewBinding.touchView.setCanSingleMove(true);
            guideVisibility = View.INVISIBLE;
        }
        updateMaskVisibility(tab);
        if (guideView != null && guideVisibility != guideView.getVisibility()) {
            guideView.setVisibility(guideVisibility);
        }
        updateGuideVisibility(tab);
    }

    /**
     * Progress is divided by 100, so 45 becomes 0.45. Auto writes the selected body's strength;
     * manual creates a point if none exists and fills its position and size from the guide before
     * setting its strength.
     */
    private void applyProgress() {
        if (bellyState == null) {
            return;
        }
        float value = viewBinding.seekBar.getProgress() / 100.0f;
        if (isBellyTabSelected()) {
            bellyState.setCurrentStrength(value);
        } else if (isManualTabSelected()) {
            BellyPoint point = bellyState.getOrCreateLastPoint(true);
            fillBellyPoint(point);
            point.strength = value;
        }
    }

    private boolean hasProEffect() {
        return needsProUnlock(false);
    }

    /**
     * True when the state holds pro effects: a manual point with strength while the backward plan
     * is off, any non-zero body strength, or, outside the click check, a recorded pack id.
     * Example: a state with only a pack id gives true for hasProEffect but false for the abs
     * click.
     */
    private boolean needsProUnlock(boolean isClick) {
        return bellyState != null && ((bellyState.hasActivePoint() && !BackwardPlanManager.isPlanEnabled()) || bellyState.hasStrength() || (!isClick && !TextUtils.isEmpty(bellyState.packId)));
    }

    /**
     * Copies the entry into the existing live object, switches to the entry's body, and puts
     * manual-mode progress at 0.
     */
    private void restoreState(BellyState state) {
        bellyState.copyFrom(state);
        switchBody(bellyState.selectedBody2);
        refreshCurrentTab();
        TabBean tab = (TabBean) tabAdapter.getSelected();
        if (tab != null && tab.id == TAB_MANUAL) {
            viewBinding.seekBar.setProgress(0);
        }
    }

    private void hideAbsEntry() {
        viewBinding.firstText.setVisibility(View.GONE);
        viewBinding.underlineView.setSelected(false);
    }

    public void updateProLock() {
        updateUnlockPathIf(hasProEffect(), "only.pro");
    }

    /**
     * Gets the rendered bitmap, puts it into the shared BitmapCache after clearing it, and starts
     * StickerActivity for REQ_STICKER; the loading dialog covers the wait for the bitmap.
     */
    public void openStickerEditor() {
        showLoadingDialog();
        viewBinding.textureView.getBellyBitmap((Consumer<Bitmap>) (bitmap) -> {
            ThreadUtil.runOnMain(() -> {
                hideLoadingDialog();
                BitmapCache.getInstance().clear();
                BitmapCache.getInstance().setImage(bitmap);
                startActivityForResult(new Intent(this, StickerActivity.class)
                        .putExtra("func_id", 2)
                        .putExtra("fromMain", false)
                        .putExtra("subGaHead", "图片_瘦肚子腹肌")
                        .putExtra("forSubFunc", true), REQ_STICKER);
            });
        });
    }

    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_瘦肚子"};
    }

    @Override
    public void onGlViewMissing() {
        setGlView(viewBinding.textureView);
        viewBinding.touchView.setBaseSurface(viewBinding.textureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.BELLY.getType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before setupViews, which reads isMale from it.
        autoTabBuilder = AutoTabBuilder.fromProfile(EditHistory.getInstance().getConfig());
        viewBinding = ActivityGlBellyBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // If OpenCV doesn't load, the screen shows an error and closes before any views or history
        // are set up.
        if (!OpenCVLoader.initDebug()) {
            ToastUtil.showText(getString(R.string.opencv_init_error));
            finish();
            return;
        }
        setupViews();
        initHistoryManager();
        // Resets the shared body selection before the first state reads it.
        RedactStatus.restore();
        showCollegeEntry(TutorialType.BELLY.getType(), null);
        loadFullImage();
        initHistoryState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared selection is reset again on the way out, and the detector is released if a
        // load created one.
        RedactStatus.restore();
        if (renderer != null) {
            renderer.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sticker result with an image changes the state; the cache path, read
        // before the cache is cleared, becomes the pack id.
        if (requestCode == REQ_STICKER && resultCode == RESULT_OK) {
            Bitmap image = BitmapCache.getInstance().getSecondImage();
            if (image != null) {
                EventLogger.logResourceStatus("Belly_abs_done");
                String path = BitmapCache.getInstance().getPath();
                BitmapCache.getInstance().clear();
                updateVipPack(path);
                applyPickedImage(image, requestCode);
            }
        }
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("only.pro");
        refreshTabs();
    }

    @Override
    public void onTouchStart() {
        // Texture input is off while a touch lasts and on again afterwards, each change followed
        // by a redraw request.
        viewBinding.textureView.inputEnabled = false;
        viewBinding.textureView.postFaceUpdate();
    }

    @Override
    public void onTouchEnd() {
        viewBinding.textureView.inputEnabled = true;
        viewBinding.textureView.postFaceUpdate();
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void onEditSaved() {
    }

    @Override
    public void clickBack() {
    }

    protected void showLoading(boolean show) {
        // The overlay is created on the first show only; cancelling it closes the editor, and
        // hiding it before it exists does nothing.
        if (loadingDialog == null && show) {
            loadingDialog = new IdentifyingOverlay(this, new IdentifyingOverlay.IdentifyingCancelListener() {
                @Override
                public void onCancel() {
                    loadingDialog.hide();
                    finish();
                }
            });
        }
        if (show) {
            loadingDialog.show();
        } else if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    protected void showAreaSelect() {
        // Shows the selector only when detection produced an array that is empty or whose first
        // value is not above 0; with no array at all nothing is shown.
        if (facePoints != null && (facePoints.length == 0 || !(facePoints[0] > 0.0f))) {
            getAreaSelectView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clickDone() {
        EventLogger.logResourceKeyValue("Belly_done", "photoeditor");
        if (bellyState != null) {
            if (bellyState.hasStrength()) {
                EventLogger.logResourceKeyValue("Belly_done_auto", "photoeditor");
            }
            if (bellyState.hasActivePoint()) {
                EventLogger.logResourceKeyValue("Belly_done_auto", "photoeditor");
            }
            if (!TextUtils.isEmpty(bellyState.packId)) {
                EventLogger.logResourceKeyValue("Belly_done_abs", "photoeditor");
            }
        }
        // The access check gets "only.pro" only while pro effects remain, with "belly" as the
        // feature name.
        checkProAccess(viewBinding.textureView, hasProEffect() ? "only.pro" : null, new ArrayList<>(Collections.singleton("belly")), 48, null);
    }

    @Override
    protected void clickRedo() {
        // Moves the history cursor forward, copies that entry into the live state, redraws, then
        // refreshes the buttons and the pro lock; clickUndo mirrors this backwards.
        restoreState((BellyState) historyManager.next());
        viewBinding.textureView.updateBellyInfo(bellyState);
        updateUndoRedo();
        updateProLock();
    }

    @Override
    protected void clickUndo() {
        restoreState((BellyState) historyManager.previous());
        viewBinding.textureView.updateBellyInfo(bellyState);
        updateUndoRedo();
        updateProLock();
    }

    /**
     * One manual reshaping point: position as 0..1 fractions of the image, size as a fraction of
     * image width, and strength from the seek bar.
     */
    public static class BellyPoint {
        public float posX;
        public float posY;
        public float size;
        public float strength;

        public BellyPoint copy() {
            BellyPoint point = new BellyPoint();
            point.posX = posX;
            point.posY = posY;
            point.size = size;
            point.strength = strength;
            return point;
        }

        /**
         * A strength within epsilon of zero counts as none.
         */
        public boolean hasStrength() {
            return !GeometryUtils.FloatCompare.equalsEpsilon(strength, 0.0f);
        }
    }

    /**
     * One edit snapshot: selected body, sticker path, pack id, strength per body index, and the
     * manual points.
     */
    public static class BellyState {
        public int selectedBody2;
        public String stickerPath;
        public String packId;
        public Map<Integer, Float> strengths;
        public List<BellyPoint> points;

        /**
         * A null source gives an empty state on the current RedactStatus body; otherwise the map
         * and each point are copied, so the new state shares no mutable object with the source.
         */
        public BellyState(BellyState state) {
            if (state == null) {
                selectedBody2 = RedactStatus.selectedBody;
                strengths = new HashMap<>();
                points = new ArrayList<>();
                return;
            }
            selectedBody2 = state.selectedBody2;
            stickerPath = state.stickerPath;
            packId = state.packId;
            strengths = new HashMap<>(state.strengths);
            points = new ArrayList<>(state.points.size());
            for (BellyPoint point : state.points) {
                points.add(point.copy());
            }
        }

        /**
         * Same deep copy as the constructor, but into an existing object; a null source leaves it
         * unchanged.
         */
        public void copyFrom(BellyState state) {
            if (state == null) {
                return;
            }
            selectedBody2 = state.selectedBody2;
            stickerPath = state.stickerPath;
            packId = state.packId;
            strengths = new HashMap<>(state.strengths);
            points = new ArrayList<>(state.points.size());
            for (BellyPoint point : state.points) {
                points.add(point.copy());
            }
        }

        public void addPoint() {
            points.add(new BellyPoint());
        }

        /**
         * A body without an entry reads as 0.
         */
        public float getStrength(int selectedBody) {
            Float value = strengths.get(selectedBody);
            return value == null ? 0.0f : value;
        }

        public boolean hasStrengthAt(int selectedBody) {
            return !GeometryUtils.FloatCompare.equalsEpsilon(getStrength(selectedBody), 0.0f);
        }

        /**
         * True if any body's strength lies outside epsilon of zero; an empty map gives false.
         */
        public boolean hasStrength() {
            if (strengths.isEmpty()) {
                return false;
            }
            for (Float value : strengths.values()) {
                if (!GeometryUtils.FloatCompare.equalsEpsilon(value, 0.0f)) {
                    return true;
                }
            }
            return false;
        }

        public void setStrength(int selectedBody, float value) {
            strengths.put(selectedBody, value);
        }

        public void setCurrentStrength(float value) {
            setStrength(RedactStatus.selectedBody, value);
        }

        public float getCurrentStrength() {
            return getStrength(RedactStatus.selectedBody);
        }

        /**
         * Returns the last point; on an empty list returns null, or appends and returns a new zero
         * point when asked to create one.
         */
        public BellyPoint getOrCreateLastPoint(boolean createIfMissing) {
            if (points.isEmpty()) {
                if (!createIfMissing) {
                    return null;
                }
                BellyPoint point = new BellyPoint();
                points.add(point);
                return point;
            }
            return points.get(points.size() - 1);
        }

        public void clearPoints() {
            points.clear();
        }

        public void clearStrengths() {
            strengths.clear();
        }

        /**
         * True if any point has a non-zero strength; blank points appended by addPoint don't
         * count.
         */
        public boolean hasActivePoint() {
            for (BellyPoint point : points) {
                if (point.hasStrength()) {
                    return true;
                }
            }
            return false;
        }
    }
}
