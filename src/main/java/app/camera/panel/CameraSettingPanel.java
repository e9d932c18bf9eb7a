/*
 * Shows a fading settings panel for the camera whose menu items, tagged 0 to 4, display and cycle
 * flash, timer, grid, tap-to-take and quality values stored in CameraConfigData. onViewCreated
 * binds the layout, tags the MenuViews and wires their clicks. A click that passes the 500 ms
 * throttle logs an event, advances the stored value, pushes any effect to the controller or the
 * preview, and then refreshMenu redraws the icons from storage. The grid overlay is a view
 * inserted just above previewSurface in cameraRoot, added or removed to follow the stored grid
 * flag. Flash is reapplied after progress changes and, 50 ms later, after compare changes.
 */
package app.camera.panel;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import analytics.events.EventLogger;

import app.camera.guide.GridOverlayView;

import app.util6.Assertions;
import app.util6.ThreadUtil;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.CameraConfigData;
import com.welnolix.perfectme.databinding.PanelCameraSettingBinding;
import com.welnolix.perfectme.view.MenuView;

import app.util7.ClickThrottle;

public class CameraSettingPanel extends FadePanel {

    /**
     * Null until onViewCreated binds the panel root, which is why refreshMenu checks it first.
     */
    private PanelCameraSettingBinding settingBinding;
    /**
     * Non-null only while the overlay is attached to cameraRoot; addGridView and removeGridView
     * keep this in step.
     */
    private GridOverlayView gridView;

    public CameraSettingPanel(CameraActivity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_camera_setting;
    }

    @DrawableRes
    private int getIconRes(int index) {
        // Maps a menu index to the icon for its current stored value. Flash values 1 and 3 share
        // one icon, and an unknown index yields 0.
        switch (index) {
            case 0: {
                final int value = CameraConfigData.getFlash();
                if (value == 1) {
                    return R.drawable.stat_flash_open;
                } else if (value == 2) {
                    return R.drawable.stat_flash_on;
                } else if (value == 3) {
                    return R.drawable.stat_flash_open;
                } else {
                    return R.drawable.stat_flash_off;
                }
            }
            case 1: {
                final int value = CameraConfigData.getTimer();
                if (value == 1) {
                    return R.drawable.stat_count_3;
                } else if (value == 2) {
                    return R.drawable.stat_count_5;
                } else if (value == 3) {
                    return R.drawable.stat_count_10;
                } else {
                    return R.drawable.stat_count_off;
                }
            }
            case 2: {
                return CameraConfigData.getGrid() ? R.drawable.item_stat_grid_open : R.drawable.item_stat_grid_close;
            }
            case 3: {
                return CameraConfigData.getTapTake() ? R.drawable.stat_take_on : R.drawable.stat_take_off;
            }
            case 4: {
                return CameraConfigData.getQuality() == 0 ? R.drawable.stat_hd : R.drawable.stat_ud;
            }
            default: return 0;
        }
    }

    /**
     * Picks the flash values allowed for the stored mode and camera facing, then returns the value
     * after current, wrapping around. In mode 0 with the back camera, current 2 is found at k=2
     * and (2+1)%3=0 gives 0. Any mode other than 0, 1 or 2 always gives 0.
     */
    private int nextFlashMode(int current) {
        final int mode = CameraConfigData.getMode();
        final int[] modes;
        if (mode == 0) {
            if (controller.isFrontCamera()) {
                modes = new int[] {
                        0,
                        1,
                };
            } else {
                modes = new int[]{
                        0,
                        1,
                        2,
                };
            }
        } else if (mode == 2) {
            modes = new int[]{
                    0,
                    1
            };
        } else if (mode == 1) {
            modes = new int[]{
                    0,
                    1
            };
        } else {
            return 0;
        }

        for (int k = 0; k < modes.length; k++) {
            final int m = modes[k];
            if (m == current) {
                return modes[(k + 1) % modes.length];
            }
        }
        // A current value missing from the list, such as 3 in mode 1, restarts the cycle at the
        // first entry.
        return modes[0];
    }

    /**
     * Alternates between 0 and 1. Any other stored value resets to 0.
     */
    private int nextQuality(int current) {
        final int[] modes = {0, 1};
        for (int k = 0; k < modes.length; k++) {
            final int m = modes[k];
            if (m == current) {
                return modes[(k + 1) % modes.length];
            }
        }
        return modes[0];
    }

    /**
     * Cycles 0→1→2→3→0. An out-of-range value restarts at 0.
     */
    private int nextTimer(int current) {
        final int[] modes = {
                0,
                1,
                2,
                3
        };
        for (int k = 0; k < modes.length; k++) {
            final int m = modes[k];
            if (m == current) {
                return modes[(k + 1) % modes.length];
            }
        }
        return modes[0];
    }

    // ---------- 菜单事件 ----------

    private int getMenuIndex(MenuView itemView) {
        // Tags are set by bindMenuTags. A non-Integer tag is reported and falls back to index 0,
        // so the view acts as flash.
        final Object tag = itemView.getTag();

        if (tag instanceof Integer) {
            return (int) tag;
        } else {
            Assertions.reportThrowable(new Throwable("tag不符合类型： " + tag));
        }

        return 0;
    }

    // Tag = menu index: 0 flash, 1 timer, 2 grid, 3 tap take, 4 quality
    private void bindMenuTags() {
        // The view names do not follow index order, so the tag rather than the layout position
        // decides which setting a view controls.
        settingBinding.secondMenu.setTag(0);
        settingBinding.firstMenu.setTag(1);
        settingBinding.thirdMenu.setTag(2);
        settingBinding.fifthMenu.setTag(3);
        settingBinding.fourthMenu.setTag(4);
    }

    private void initMenu() {
        // Tags are assigned first so that later getMenuIndex calls from clicks and refreshMenu
        // find Integer tags.
        bindMenuTags();
        setMenuClickListeners();
        alignIndicator();
    }

    private void forEachMenuView(Consumer<MenuView> consumer) {
        // Only direct children of itemLayout that are MenuViews are visited; other children are
        // skipped.
        for (int i = 0; i < settingBinding.itemLayout.getChildCount(); i++) {
            final View child = settingBinding.itemLayout.getChildAt(i);
            if (child instanceof MenuView) {
                consumer.accept((MenuView) child);
            }
        }
    }

    private void setMenuClickListeners() {
        forEachMenuView(itemView -> {
            // The index is read from the tag at click time, not captured when the listener is set.
            itemView.setOnClickListener(v -> onMenuItemClick(getMenuIndex(itemView)));
        });
    }

    private void alignIndicator() {
        final ImageView ivIndicator = (ImageView) findView(R.id.iv_camera_stat_indicator);
        // Posting waits for layout, so getLeft and getWidth return measured values. For example,
        // iconTwo at left 300 with width 100 gives cx 350; with root left 20 and indicator width
        // 40, tx = 350-20-20 = 310, centring the indicator under iconTwo.
        ivIndicator.post(() -> {
            final View view = binding.iconTwo;
            final float cx = view.getLeft() + view.getWidth() * 0.5f;
            final float tx = cx - root.getLeft() - ivIndicator.getWidth() * 0.5f;
            ivIndicator.setTranslationX(tx);
        });
    }

    private void toggleFlash() {
        EventLogger.logBeautyCamera("美颜相机_设置_闪光");

        // applyFlashMode may overwrite the value just stored, for example turning 2 into 3 in mode
        // 2.
        final int nextFlash = nextFlashMode(CameraConfigData.getFlash());
        CameraConfigData.setFlash(nextFlash);
        applyFlashMode();
    }

    private void toggleGrid() {
        EventLogger.logBeautyCamera("美颜相机_设置_网格线");

        // The grid flag is flipped in storage first, because updateGrid reads it back to decide
        // whether to add or remove the overlay.
        CameraConfigData.setGrid(!CameraConfigData.getGrid());
        updateGrid();
    }

    private boolean onMenuItemClick(int index) {
        // Clicks within 500 ms of the last accepted one are swallowed without changing or
        // redrawing anything.
        if (!ClickThrottle.isIntervalElapsed(500L)) {
            return true;
        }

        switch (index) {
            case 0: toggleFlash(); break;
            case 1: cycleTimer(); break;
            case 2: toggleGrid(); break;
            case 3:
                toggleTapTake();
                break;
            case 4:
                toggleQuality();
                break;
        }

        // Icons are redrawn after every accepted click, so they show any value that applyFlashMode
        // normalised.
        refreshMenu();
        return true;
    }

    private void toggleQuality() {
        EventLogger.logBeautyCamera("美颜相机_设置_画质");

        final int nextQuality = nextQuality(CameraConfigData.getQuality());
        CameraConfigData.setQuality(nextQuality);
        // Quality 1 is the high-resolution setting passed to the controller.
        controller.setHighRes(nextQuality == 1);
    }

    private void toggleTapTake() {
        EventLogger.logBeautyCamera("美颜相机_设置_触屏拍照");

        // Only the stored flag changes here; no view or controller is updated in this method.
        CameraConfigData.setTapTake(!CameraConfigData.getTapTake());
    }

    private void cycleTimer() {
        EventLogger.logBeautyCamera("美颜相机_设置_倒计时");
        CameraConfigData.setTimer(nextTimer(CameraConfigData.getTimer()));
    }

    private void removeGridView() {
        if (gridView != null) {
            binding.cameraRoot.removeView(gridView);
            gridView = null;
        }
    }

    private void addGridView() {
        // Guards against stacking a second overlay when the grid is already shown.
        if (gridView != null) {
            return;
        }

        // The overlay goes at index + 1, so it draws directly above the preview and below the
        // siblings that follow it.
        final int index = binding.cameraRoot.indexOfChild(binding.previewSurface);
        gridView = new GridOverlayView(activity);

        // A 0×0 size with all four edges tied to previewSurface makes the overlay match the
        // preview's bounds.
        final ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.startToStart = binding.previewSurface.getId();
        lp.endToEnd = binding.previewSurface.getId();
        lp.topToTop = binding.previewSurface.getId();
        lp.bottomToBottom = binding.previewSurface.getId();

        binding.cameraRoot.addView(gridView, index + 1, lp);
    }

    /**
     * Translates the stored flash value into a controller flash mode for the current mode and
     * camera, sometimes rewriting the stored value. With the front camera in any mode except 2, a
     * nonzero value is stored as 1 without a controller call. Mode 2 stores 3 and sends 1 only on
     * the back camera. In mode 0 on the back camera, 2 maps to 3 while 1 and 3 both map to 2.
     * Other modes on the back camera send 1 and store 3.
     */
    private void applyFlashMode() {
        final int flash = CameraConfigData.getFlash();
        final int mode = CameraConfigData.getMode();
        if (mode == 0) {
            if (controller.isFrontCamera()) {
                if (flash == 0) {
                    controller.setFlashMode(0);
                } else if (flash == 1 || flash == 3 || flash == 2) {
                    CameraConfigData.setFlash(1);
                }
            } else {
                if (flash == 0) {
                    controller.setFlashMode(0);
                } else if (flash == 2) {
                    controller.setFlashMode(3);
                } else if (flash == 1) {
                    controller.setFlashMode(2);
                } else if (flash == 3) {
                    controller.setFlashMode(2);
                }
            }
        } else if (mode == 2) {
            if (flash == 0) {
                controller.setFlashMode(0);
            } else if (flash == 1 || flash == 3 || flash == 2) {
                CameraConfigData.setFlash(3);
                if (!controller.isFrontCamera()) {
                    controller.setFlashMode(1);
                }
            }
        } else  {
            if (controller.isFrontCamera()) {
                if (flash == 0) {
                    controller.setFlashMode(0);
                } else if (flash == 1 || flash == 3 || flash == 2) {
                    CameraConfigData.setFlash(1);
                }
            } else {
                if (flash == 0) {
                    controller.setFlashMode(0);
                } else if (flash == 1 || flash == 2 || flash == 3) {
                    controller.setFlashMode(1);
                    CameraConfigData.setFlash(3);
                }
            }
        }
    }

    private void reapplyFlashMode() {
        applyFlashMode();
    }

    private void updateGrid() {
        if (CameraConfigData.getGrid()) {
            addGridView();
        } else {
            removeGridView();
        }
    }


    // ---------- 生命周期 ----------

    private void refreshMenu() {
        // refreshMenu can run before onViewCreated has bound the panel, in which case there is
        // nothing to redraw.
        if (settingBinding == null) {
            return;
        }

        // Index 4 (quality) is hidden when the controller cannot switch quality.
        final boolean hasLongMode = controller.supportsQualitySwitch();
        settingBinding.fourthMenu.setVisibility(hasLongMode ? View.VISIBLE : View.GONE);

        forEachMenuView(itemView -> {
            final int index = getMenuIndex(itemView);
            itemView.setDrawable(getIconRes(index));
        });
    }

    @Override
    protected void onShow() {
        EventLogger.logBeautyCamera("美颜相机_设置");

        // The refresh runs after super.onShow so the icons match storage each time the panel
        // appears.
        super.onShow();
        refreshMenu();
    }

    @Override
    protected void attachToContainer() {
        // The panel spans the parent's width below iconTwo, inset on both sides by offset.
        final ConstraintLayout.LayoutParams lp =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        lp.topToBottom = binding.iconTwo.getId();
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftMargin = lp.rightMargin = offset;

        binding.cameraRoot.addView(root, lp);
    }

    @Override
    public void onRefresh() {
        // Re-syncs the grid overlay with the stored flag.
        updateGrid();
    }

    @Override
    public void onProgressChanged(int progress) {
        // The progress value is ignored; only the flash mode is reapplied.
        reapplyFlashMode();
    }

    @Override
    public void onCompareChanged(boolean compare) {
        // The 50 ms delay defers the reapply, and the destroyed check stops it from touching the
        // controller after the activity is gone.
        ThreadUtil.postOnMainDelayed(() -> {
            if (isActivityDestroyed()) {
                return;
            }

            reapplyFlashMode();
        }, 50L);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Binding must come before initMenu, because every menu helper reads settingBinding.
        settingBinding = PanelCameraSettingBinding.bind(root);
        initMenu();
    }
}
