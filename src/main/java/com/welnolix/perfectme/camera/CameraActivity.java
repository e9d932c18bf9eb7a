/*
 * Hosts the beauty camera screen. It builds a fixed set of camera modules and option panels, wires
 * them to a CameraWindow preview, and passes camera, lifecycle and UI events out to all of them.
 * Panels are keyed by the view that toggles them. Tabbed panels also slide a middle sheet up,
 * shrink the shutter and become the selected panel that receives slider levels. A counter of
 * touch-intercept requests blocks the camera root during start-up and animations. onCreate must
 * inflate the binding, create modules, then panels, then start the camera; onDestroy saves the
 * parameter snapshot and release is guarded so it runs at most once.
 */
package com.welnolix.perfectme.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;
import androidx.core.view.WindowInsetsCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;
import app.camera.CameraListener;
import app.camera.CameraWindow;
import app.util7.ClickThrottle;
import app.util2.DeviceTier;
import app.util2.ViewAnimations;
import app.util2.ViewGeometry;
import app.util2.WindowInsetsHelper;
import camera.control.CameraLauncher;
import app.filter.base.LifecycleDispatcher;
import app.camera.panel.BasePanel;
import app.camera.panel.BeautyPanel;
import app.camera.panel.CameraEffectPanel;
import app.camera.panel.CameraSettingPanel;
import app.camera.panel.CameraStylePanel;
import app.camera.panel.EffectPanelHost;
import app.camera.panel.FadePanel;
import app.camera.panel.IntensityControl;
import app.camera.panel.TabbedPanel;
import app.camera.state.CameraParamManager;
import app.camera.state.ParamStore;
import app.media2.SkinResources;
import app.storage2.DirectoryManager;
import app.util7.DensityUtil;
import app.util6.FileUtils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.camera.data.CameraConfigData;
import com.welnolix.perfectme.camera.data.CameraSaveInfo;
import com.welnolix.perfectme.camera.module.BaseCameraModule;
import com.welnolix.perfectme.camera.module.CameraFuncParamModule;
import com.welnolix.perfectme.camera.module.CameraShotModule;
import com.welnolix.perfectme.camera.module.CameraTouchModule;
import com.welnolix.perfectme.camera.module.FaceGuideModule;
import com.welnolix.perfectme.camera.module.OverlayModule;
import com.welnolix.perfectme.camera.module.PermissionModule;
import com.welnolix.perfectme.camera.panel.CameraRatioPanel;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityCameraBinding;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.permission.PermissionHelper;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.BasicsActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements IntensityControl by forwarding max, progress, visibility, bidirectional mode and
 * listener calls to the shared seek bar.
 */
public class CameraActivity extends BasicsActivity implements IntensityControl {
    private CameraWindow cameraController;
    public ActivityCameraBinding binding;
    /**
     * Maps each toggle view to its panel. ArrayMap orders entries by key hash, so loops over
     * panels do not follow insertion order.
     */
    private final Map<View, BasePanel> panels = new ArrayMap<>(5);
    /**
     * Filled once by createModules. Lookups by exact class return the first match.
     */
    private final List<BaseCameraModule> modules = new ArrayList<>(5);
    /**
     * Last observed pro status. It starts false, so a user who is already pro triggers one panel
     * refresh on the first onResume.
     */
    private boolean lastState;
    /**
     * Set when the activity is recreated from saved state. startCamera then does nothing, because
     * the activity is already finishing.
     */
    private boolean restoring;
    private boolean pending;
    private TabbedPanel selectedPanel;
    private CameraEditManager editManager;

    /**
     * Last preview width and height reported by CameraEventListener, used to ignore repeated
     * identical sizes.
     */
    final int[] previewSize = new int[2];
    // number of pending requests to block touches on the camera root
    private int touchDepth = 0;
    /**
     * The EffectPanelHost panel, kept so slider levels reach it when no tabbed panel is selected.
     */
    private EffectPanelHost sliderPanel;
    /**
     * Guards release so the camera and modules are torn down at most once.
     */
    private boolean released;

    private final CameraListener eventListener = new CameraEventListener(this);

    /**
     * Creates the camera window and attaches the preview surface and listener, then hands the
     * controller to panels and modules. Panels received a null controller during initPanels, so
     * this second pass is what gives them a live one. The saved ratio is applied after layout via
     * restoreRatio.
     */
    private void startCamera() {
        if (restoring) {
            return;
        }
        cameraController = new CameraWindow();
        cameraController.attachSurfaceView(binding.previewSurface);
        cameraController.setListener(eventListener);
        cameraController.initCamera(this, this);
        cameraController.setTargetSize(DeviceTier.getDefaultPreviewSize());

        notifyPanelsCamera();

        notifyModulesCamera();
        restoreRatio();
    }

    /**
     * Ignores clicks within 400 ms of the previous one. It toggles the panel bound to the clicked
     * view only while a controller exists, isRecording reports true and the view is enabled.
     */
    private final View.OnClickListener clickListener = v -> {
        if (!ClickThrottle.isIntervalElapsed(400L)) {
            return;
        }
        if (cameraController != null && cameraController.isRecording() && v.isEnabled()) {
            BasePanel panel = panels.get(v);
            if (panel == null) {
                return;
            }
            panel.setShown(!panel.isShown());
        }
    };

    private void bindClickListeners() {
        for (View it : panels.keySet()) {
            it.setOnClickListener(clickListener);
        }
    }

    /**
     * Moves the shutter so its centre lands 26dp above the bottom of the camera root while scaling
     * it to 0.6, or moves it back. Example: shutter top 1500 px and height 200 px give fromY 1600;
     * root height 2000 px with 26dp = 78 px gives toY 322, so the centre ends at 1922 = 2000 - 78.
     * Touch interception is held for the whole animation and released in the end callback.
     */
    private void animatePanel(boolean show) {
        float fromY = binding.shutterView.getTop() + binding.shutterView.getHeight() * .5f;
        float toY = binding.cameraRoot.getHeight() - DensityUtil.dp(26.0f) - fromY;
        setIntercept(true);
        Consumer<Void> run = v -> setIntercept(false);
        if (show) {
            float[] from = {0.0f, toY};
            float[] to = {1.0f, 0.6f};
            animateTranslate(binding.shutterView, from, to, run);
        } else {
            float[] from = {toY, 0.0f};
            float[] to = {0.6f, 1.0f};
            animateTranslate(binding.shutterView, from, to, run);
        }
    }

    private void hideAllPanels() {
        for (final BasePanel value : panels.values()) {
            value.setShown(false);
        }
    }

    /**
     * Saves the parameter snapshot first, then unbinds every panel's views.
     */
    private void releasePanels() {
        saveCameraInfo();
        for (final BasePanel value : panels.values()) {
            value.unbindViews();
        }
    }

    /**
     * Forwards one controller flag to every module and then to every panel. The four setters below
     * follow the same pattern, each pairing a differently named module callback with a panel
     * callback.
     */
    final void setPreviewVisible(boolean visible) {
        for (BaseCameraModule module : modules) {
            module.onShown(visible);
        }
        for (BasePanel value : panels.values()) {
            value.onCompareChanged(visible);
        }
    }

    final void setPanelsHidden(boolean hidden) {
        for (BaseCameraModule module : modules) {
            module.onFocusChanged(hidden);
        }
        for (BasePanel value : panels.values()) {
            value.onVisibilityChanged(hidden);
        }
    }

    final void setFaceVisible(boolean visible) {
        for (BaseCameraModule module : modules) {
            module.onHiddenChanged(visible);
        }
        for (BasePanel value : panels.values()) {
            value.onEditModeChanged(visible);
        }
    }

    final void setSlimVisible(boolean visible) {
        for (BaseCameraModule module : modules) {
            module.onVisibleChanged(visible);
        }
        for (BasePanel value : panels.values()) {
            value.onLoadingChanged(visible);
        }
    }

    final void setFilterVisible(boolean visible) {
        for (BaseCameraModule module : modules) {
            module.onCaptureChanged(visible);
        }
        for (BasePanel value : panels.values()) {
            value.onTouchModeChanged(visible);
        }
    }

    private void resetPanels() {
        for (BasePanel value : panels.values()) {
            value.onRestart();
        }
    }

    /**
     * Refreshes all panels and the pro badge only when ProManager's status differs from the last
     * one seen. It is skipped once the activity is finishing or destroyed.
     */
    private void checkSubscriptionChange() {
        if (isGone()) {
            return;
        }
        if (lastState != ProManager.isPro()) {
            lastState = ProManager.isPro();
            for (BasePanel value : panels.values()) {
                value.onRefresh();
            }
            updateProBadge();
        }
    }

    private void stopModules() {
        for (BaseCameraModule module : modules) {
            module.onStop();
        }
        for (BasePanel panel : panels.values()) {
            panel.onStop();
        }
    }

    /**
     * Display-cutout insets become margins on the album button, fourth icon and pro badge. The top
     * panel, middle panel, zoom view and back button also take navigation bar and mandatory
     * gesture insets.
     */
    private void setupWindowInsets() {
        int navAndCutout = WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.mandatorySystemGestures() | WindowInsetsCompat.Type.displayCutout();
        WindowInsetsHelper.applyMarginInsets(binding.albumButton, WindowInsetsCompat.Type.displayCutout(), false, true, false, false, false, true);
        WindowInsetsHelper.applyMarginInsets(binding.iconFour, WindowInsetsCompat.Type.displayCutout(), false, true, false, false, false, true);
        WindowInsetsHelper.applyMarginInsets(binding.bottomPanel, WindowInsetsCompat.Type.displayCutout(), false, true, false, false, false, true);
        WindowInsetsHelper.applyMarginInsets(binding.topPanel, navAndCutout, false, false, false, true, false, false);
        WindowInsetsHelper.applyMarginInsets(binding.middlePanel, navAndCutout, false, false, false, true, false, false);
        WindowInsetsHelper.applyMarginInsets(binding.zoomView, navAndCutout, false, false, false, true, false, false);
        WindowInsetsHelper.applyMarginInsets(binding.backButton, navAndCutout, false, false, false, true, false, false);
    }

    private void refreshLayout() {
        updateSideBar();
        updateShotState();
    }

    /**
     * Releases one touch-intercept request and hides the countdown label if it is showing.
     */
    final void hideCountdown() {
        setIntercept(false);
        if (binding.labelOne.getVisibility() == View.VISIBLE) {
            binding.labelOne.setVisibility(View.GONE);
        }
    }

    /**
     * Resets panels for the newly opened camera and records that setup is pending.
     */
    final void onCameraReady() {
        resetPanels();
        pending = true;
    }

    /**
     * Returns the first shown TabbedPanel in ArrayMap order, or null. hidePanel uses it to pick
     * the next selected panel after closing one.
     */
    private TabbedPanel findActivePanel() {
        for (BasePanel panel : panels.values()) {
            if (panel.isShown() && panel instanceof TabbedPanel) {
                return (TabbedPanel) panel;
            }
        }
        return null;
    }

    /**
     * Matches on exact runtime class, so subclasses of kind are not found. It returns null when
     * absent, and the typed getters below cast that result.
     */
    private BaseCameraModule findModule(Class<? extends BaseCameraModule> kind) {
        for (int i = 0, size = modules.size(); i < size; i++) {
            BaseCameraModule module = modules.get(i);
            if (module.getClass() == kind) {
                return module;
            }
        }
        return null;
    }

    /**
     * For camera config type 1, the effect menu is dimmed and disabled, the mode and album views
     * are hidden and disabled, and the filter module is turned off. updateVisibility later removes
     * the disabled views from their groups, so this must run first.
     */
    private void updateSwitchState() {
        if (CameraLauncher.getCameraConfig().getType() == 1) {
            binding.menuTwo.setEnabled(false);
            binding.menuTwo.setAlpha(0.3f);
            binding.modeView.setVisibility(View.INVISIBLE);
            binding.modeView.setEnabled(false);
            binding.albumButton.setImageResource(R.drawable.album);
            binding.albumView.setVisibility(View.GONE);
            binding.albumView.setEnabled(false);
            getFilterModule().setEnabled(false);
        }
    }

    /**
     * Stops modules and panels and detaches the listener before releasing the controller, so no
     * further callbacks reach this activity. It then deletes the camera cache and releases the
     * project save thread.
     */
    private void release() {
        if (released) {
            return;
        }
        released = true;

        stopModules();
        CameraWindow controller = cameraController;
        if (controller != null) {
            controller.setListener(null);
            cameraController.releaseAll();
            cameraController = null;
        }
        clearCameraCache();
        ProjectManager.getInstance().releaseSaveThread();
    }

    /**
     * Logs entry, plus a second event that depends on whether the device has at least 6 GB of RAM.
     */
    private void logEnter() {
        EventLogger.logBeautyCamera("美颜相机_进入");
        if (DeviceTier.hasAtLeast6GbRam()) {
            EventLogger.logBeautyCamera("美颜相机_进入_完整版");
        } else {
            EventLogger.logBeautyCamera("美颜相机_进入_阉割版");
        }
    }

    /**
     * Logs one event for each parameter group that currently uses a pro item.
     */
    private void logPurchaseEntries() {
        ParamStore store = CameraParamManager.getInstance().getStore();
        if (store.makeup.isPro()) {
            EventLogger.logBeautyCamera("美颜相机_美妆_内购进入");
        }
        if (store.effect.isPro()) {
            EventLogger.logBeautyCamera("美颜相机_特效_内购进入");
        }
        if (store.beauty.hasProFeature()) {
            EventLogger.logBeautyCamera("美颜相机_美颜_内购进入");
        }
        if (store.filter.isPro()) {
            EventLogger.logBeautyCamera("美颜相机_滤镜_内购进入");
        }
    }

    /**
     * Drives translationY and uniform scale from one 0–1 animator over 400 ms, interpolating
     * linearly between the given pairs; for scale 1 to 0.6, a fraction of 0.5 gives 0.8. Listeners
     * are removed at the end before the callback runs.
     */
    private void animateTranslate(View view, float[] from, float[] scale, Consumer<Void> end) {
        float beginY = from[0];
        float endY = from[1];
        final float beginScale = scale[0];
        final float endScale = scale[1];
        ValueAnimator temp = ValueAnimator.ofFloat(0.0f, 1.0f);
        temp.setDuration(400L);
        temp.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            float s = beginScale + fraction * (endScale - beginScale);
            view.setTranslationY(beginY + fraction * (endY - beginY));
            view.setScaleX(s);
            view.setScaleY(s);
        });
        temp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                temp.removeAllListeners();
                temp.removeAllUpdateListeners();
                if (end != null) {
                    end.accept(null);
                }
            }
        });
        temp.start();
    }

    private void notifyModulesCamera() {
        for (BaseCameraModule module : modules) {
            module.setSettings(cameraController);
        }
    }

    private void notifyPanelsCamera() {
        for (BasePanel panel : panels.values()) {
            panel.setController(cameraController);
        }
    }

    /**
     * The back button shows only while a tabbed panel is selected. The ratio panel then recomputes
     * its bottom margin.
     */
    private void updateSideBar() {
        if (selectedPanel == null) {
            binding.backButton.setVisibility(View.GONE);
        } else {
            binding.backButton.setVisibility(View.VISIBLE);
        }
        refreshRatioPanel();
    }

    private void refreshRatioPanel() {
        // findPanel throws if no CameraRatioPanel was registered.
        CameraRatioPanel panel = (CameraRatioPanel) findPanel(CameraRatioPanel.class);
        panel.refreshBottomMargin();
    }

    /**
     * Creates the six modules in a fixed order, which is also the order in which every broadcast
     * reaches them. Each module is initialised only after all six are constructed.
     */
    private void createModules() {
        modules.add(new CameraShotModule(this));
        modules.add(new CameraTouchModule(this));
        modules.add(new PermissionModule(this));
        modules.add(new FaceGuideModule(this));
        modules.add(new CameraFuncParamModule(this));
        modules.add(new OverlayModule(this));
        for (BaseCameraModule module : modules) {
            module.init();
        }
    }

    /**
     * Registers six panels keyed by their toggle views and hands them the current controller,
     * which is null until startCamera. It then attaches the shared click listener and starts with
     * every panel hidden.
     */
    private void initPanels() {
        View ratioButton = findViewById(R.id.iconThree);
        panels.put(ratioButton, new CameraRatioPanel(this));
        View settingButton = findViewById(R.id.iconTwo);
        panels.put(settingButton, new CameraSettingPanel(this));
        View iconHost = findViewById(R.id.iconOne);
        sliderPanel = new EffectPanelHost(this);
        panels.put(iconHost, sliderPanel);
        View iconFour = findViewById(R.id.iconFour);
        panels.put(iconFour, new CameraStylePanel(this));
        View menuTwo = findViewById(R.id.menuTwo);
        panels.put(menuTwo, new CameraEffectPanel(this));
        View menuOne = findViewById(R.id.menuOne);
        panels.put(menuOne, new BeautyPanel(this));
        notifyPanelsCamera();
        bindClickListeners();
        hideAllPanels();
    }

    /**
     * Posted to the camera root so the saved ratio is applied after the view has been laid out. It
     * is skipped if the activity is already finishing or destroyed.
     */
    private void restoreRatio() {
        binding.cameraRoot.post(() -> {
            if (isGone()) {
                return;
            }
            int ratio = CameraConfigData.getRatio();
            CameraRatioPanel panel = (CameraRatioPanel) findPanel(CameraRatioPanel.class);
            panel.applyRatio(ratio, false);
        });
    }

    /**
     * Touches on the back button are routed to onPreviewTouch, which always consumes them.
     */
    private void setupTouch() {
        binding.backButton.setOnTouchListener((v, event) -> onPreviewTouch(event));
    }

    /**
     * Opens the first touch-intercept request before building anything. Modules must exist before
     * panels and before updateSwitchState and updateBottomButtons, which look modules up.
     */
    private void initViews() {
        setIntercept(true);
        createModules();
        initPanels();
        setupTouch();
        updateSwitchState();
        updateVisibility();
        updateProBadge();
        updateBottomButtons();
    }

    /**
     * Devices with at least 6 GB of RAM list five controls in groupOne; others list two and hide
     * three menus. Views disabled by updateSwitchState are then removed from their groups.
     */
    public void updateVisibility() {
        if (DeviceTier.hasAtLeast6GbRam()) {
            binding.groupOne.setReferencedIds(new int[]{R.id.menuThree, R.id.iconOne, R.id.menuTwo, R.id.iconFour, R.id.menuOne});
        } else {
            binding.groupOne.setReferencedIds(new int[]{R.id.menuThree, R.id.iconOne});
            binding.menuFour.setVisibility(View.INVISIBLE);
            binding.menuTwo.setVisibility(View.INVISIBLE);
            binding.menuOne.setVisibility(View.INVISIBLE);
        }
        if (!binding.modeView.isEnabled()) {
            binding.groupOne.removeView(binding.modeView);
        }
        if (!binding.albumView.isEnabled()) {
            binding.groupTwo.removeView(binding.albumView);
        }
    }

    public boolean isActivityFront() {
        return isFront;
    }

    public void resumeModules() {
        for (BaseCameraModule module : modules) {
            module.onResume();
        }
    }

    public void setCameraFacing(int facing) {
        for (BaseCameraModule module : modules) {
            module.onModeChanged(facing);
        }
        for (BasePanel value : panels.values()) {
            value.onProgressChanged(facing);
        }
    }

    /**
     * Calls onSaveClick on every TabbedPanel, not only the selected one.
     */
    public void finishShot() {
        for (BasePanel value : panels.values()) {
            if (value instanceof TabbedPanel) {
                ((TabbedPanel) value).onSaveClick();
            }
        }
    }

    /**
     * Sends the level to the selected tabbed panel, or to the slider host when none is selected.
     */
    public void setBeautyLevel(int level) {
        if (selectedPanel != null) {
            selectedPanel.onStateChange(level);
        } else if (sliderPanel != null) {
            sliderPanel.onStateChange(level);
        }
    }

    public void pauseAll() {
        for (BasePanel value : panels.values()) {
            value.onPause();
        }
        for (BaseCameraModule module : modules) {
            module.onPause();
        }
    }

    public void setFilterLevel(int level) {
        for (BasePanel value : panels.values()) {
            value.onItemSelected(level);
        }
    }

    public void setSlimLevel(int level) {
        for (BasePanel value : panels.values()) {
            value.onPageChanged(level);
        }
    }

    /**
     * Closes each shown FadePanel when the touch lies outside both its toggle view and the panel's
     * own area. Other panel types are left untouched.
     */
    public void dispatchTouchToPanels(MotionEvent event) {
        for (Map.Entry<View, BasePanel> entry : panels.entrySet()) {
            if (!(entry.getValue() instanceof FadePanel)) {
                continue;
            }
            FadePanel panel = (FadePanel) entry.getValue();
            if (!panel.isShown()) {
                continue;
            }
            if (!ViewGeometry.isOutside(entry.getKey(), event.getX(), event.getY())) {
                continue;
            }
            if (!panel.isOutside(event.getX(), event.getY())) {
                continue;
            }
            panel.setShown(false);
        }
    }

    /**
     * The filter thumbnail shows only when no tabbed panel is selected and the shot module is in
     * photo mode or actively recording video.
     */
    public void updateShotState() {
        getFilterModule().setThumbVisible(selectedPanel == null
                && (!getShotModule().isVideoMode() || getShotModule().isVideoRecording()));
    }

    /**
     * A non-null saved state means the activity was recreated. It is finished at once, and
     * restoring makes startCamera skip opening the camera.
     */
    protected void checkRestoreState(Bundle savedInstanceState) {
        restoring = savedInstanceState != null;
        if (savedInstanceState != null) {
            finish();
        }
    }

    /**
     * Returns false when no pro parameter is in use. Otherwise it logs which groups are pro, opens
     * the upgrade page and returns true.
     */
    public boolean checkProFeatures() {
        ParamStore store = CameraParamManager.getInstance().getStore();
        boolean pro = store.hasAnyPro();
        if (!pro) {
            return false;
        }
        logPurchaseEntries();
        UpgradeProActivity.launchVipPage(this, v -> {

        });
        return true;
    }

    /**
     * For a tabbed panel, the shutter animates back and the middle sheet slides down 200dp. Only
     * when that slide ends is the panel hidden, the selection recomputed from panels still shown
     * and the layout refreshed. The top bar, saved snapshot, button dots and the panel's reset all
     * happen right away, before the slide finishes.
     */
    public void hidePanel(final BasePanel panel) {
        if (panel instanceof TabbedPanel) {
            animatePanel(false);
            ViewAnimations.slideVertical(binding.middlePanel, 0.0f, DensityUtil.dp(200.0f), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    binding.middlePanel.setVisibility(View.GONE);
                    panel.setShown(false);
                    selectedPanel = findActivePanel();
                    refreshLayout();
                }
            });
            binding.topPanel.setVisibility(View.VISIBLE);
            saveCameraInfo();
            updateBottomButtons();
            ((TabbedPanel) panel).resetAll();
        } else {
            panel.setShown(false);
            refreshLayout();
        }
    }

    @Override
    public void setSeekProgress(int progress) {
        binding.seekBar.setProgress(progress);
    }

    @Override
    protected boolean needTransparentStatusBar() {
        return false;
    }

    @Override
    protected boolean needCompatResource() {
        return true;
    }

    /**
     * Deletes the camera child directory, which getCacheFilePath also writes under.
     */
    public void clearCameraCache() {
        File cameraDir = DirectoryManager.getChildFile("camera");
        FileUtils.deleteRecursively(cameraDir);
    }

    /**
     * Marks the panel shown first. A tabbed panel also shrinks the shutter, slides the middle
     * sheet up from 200dp, hides the top bar and becomes the selected panel.
     */
    public void showPanel(BasePanel panel) {
        panel.setShown(true);
        if (panel instanceof TabbedPanel) {
            animatePanel(true);
            binding.middlePanel.setVisibility(View.VISIBLE);
            ViewAnimations.slideVertical(binding.middlePanel, DensityUtil.dp(200.0f), 0.0f);
            binding.topPanel.setVisibility(View.INVISIBLE);
            selectedPanel = (TabbedPanel) panel;
            refreshLayout();
        }

    }

    @Override
    public void hide() {
        binding.seekBar.setVisibility(View.GONE);
    }

    /**
     * Enables the LUT while a finger is down and disables it on up or cancel. It always returns
     * true, so the rest of the gesture keeps being delivered.
     */
    public boolean onPreviewTouch(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            cameraController.setLutEnabled(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            cameraController.setLutEnabled(false);
        }
        return true;
    }

    @Override
    public void show() {
        binding.seekBar.setVisibility(View.VISIBLE);
    }

    public void pauseCamera() {
        if (cameraController != null) {
            cameraController.pauseCamera();
        }
    }

    /**
     * The event is logged even when the click is throttled; only the edit entry is guarded.
     */
    @OnClick(R.id.albumView)
    void clickAlbum() {
        EventLogger.logBeautyCamera("美颜相机_相册");
        if (ClickThrottle.isClickAllowed()) {
            EnterEditManager.getInstance().setMultiSelect(false);
            EnterEditManager.getInstance().enterEditByName("None", null);
        }
    }

    @OnClick(R.id.modeView)
    void clickHome() {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        EventLogger.logBeautyCamera("美颜相机_主页");
        closeActivity();
    }

    @OnClick(R.id.bottomPanel)
    void clickPro() {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        UpgradeProActivity.launchVipPage(this, v -> {
        });
    }

    public boolean isGone() {
        return isDestroyed() || isFinishing();
    }

    /**
     * Reopens the camera only with CAMERA permission and a live controller. Direction 0 is passed
     * as front-facing and quality 1 as high.
     */
    public void updateCameraParams() {
        if (!PermissionHelper.isPermissionGranted(this, "CAMERA") || cameraController == null) {
            return;
        }
        boolean front = CameraConfigData.getDirection() == 0;
        boolean high = CameraConfigData.getQuality() == 1;
        cameraController.openCamera(front, high);
    }

    /**
     * Matches the exact class, and throws a RuntimeException rather than returning null when no
     * such panel exists.
     */
    public BasePanel findPanel(Class<? extends BasePanel> kind) {
        for (BasePanel panel : panels.values()) {
            if (panel.getClass() == kind) {
                return panel;
            }
        }
        throw new RuntimeException("?");
    }

    @Override
    public void setSeekBarListener(BidirectionalSeekBar.SeekBarListener listener) {
        binding.seekBar.setSeekBarListener(listener);
    }

    /**
     * Keeps the snapshot as the edit manager's backup and also saves it asynchronously.
     */
    public void saveCameraInfo() {
        CameraSaveInfo info = CameraParamManager.getInstance().snapshot();
        getEditManager().setBackup(info);
        ProjectManager.getInstance().saveCameraInfoAsync(info);
    }

    @Override
    public void setSeekEnabled(boolean bidirectional) {
        binding.seekBar.setBidirectional(bidirectional);
    }

    /**
     * Returns the absolute path under the camera child directory even when creating the file
     * fails; the failure is only printed.
     */
    public String getCacheFilePath(String fileName) {
        File path = DirectoryManager.getChildFile("camera/" + fileName);
        try {
            // keeps the IOException handler valid
            if (false) {
                throw (IOException) null;
            }
            FileUtils.createFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path.getAbsolutePath();
    }

    /**
     * Keeps a counter so nested requests stack: start-up gives 1, a panel animation raises it to
     * 2, and the animation's end drops it back to 1. Extra releases clamp at 0, and the root
     * intercepts while the count is non-zero.
     */
    public void setIntercept(boolean intercept) {
        if (intercept) {
            touchDepth++;
        } else {
            touchDepth--;
        }
        if (touchDepth < 0) {
            touchDepth = 0;
        }
        binding.cameraRoot.setIntercept(touchDepth != 0);
    }

    /**
     * True while any touch-intercept request is open (start-up, panel animation, a capture).
     */
    public boolean isBusy() {
        return touchDepth != 0;
    }

    @Override
    public int getMax() {
        return binding.seekBar.getMax();
    }

    public CameraFuncParamModule getFilterModule() {
        return (CameraFuncParamModule) findModule(CameraFuncParamModule.class);
    }

    public FaceGuideModule getFaceModule () {
        return (FaceGuideModule) findModule(FaceGuideModule.class);
    }

    public PermissionModule getPermissionModule () {
        return (PermissionModule) findModule(PermissionModule.class);
    }

    public OverlayModule getOverlayModule () {
        return (OverlayModule) findModule(OverlayModule.class);
    }

    /**
     * Each menu shows its dot only when the face guide is inactive and that parameter group is not
     * active.
     */
    public void updateBottomButtons() {
        ParamStore store = CameraParamManager.getInstance().getStore();
        boolean guide = getFaceModule().isGuideActive();
        binding.menuTwo.setDotVisible(!guide && !store.effect.isActive());
        binding.menuFour.setDotVisible(!guide && !store.makeup.isActive());
        binding.menuOne.setDotVisible(!guide && !store.beauty.isActive());
        binding.menuThree.setDotVisible(!guide && !store.filter.isActive());
    }

    /**
     * Loads the saved camera project asynchronously, then disables skin resources and loads the
     * parameters before launching. onDestroy re-enables skin resources.
     */
    public static void start(Activity activity) {
        ProjectManager.getInstance().loadCameraProject(info -> {
            SkinResources.getInstance().setEnabled(false);
            CameraParamManager.getInstance().load(info);
            activity.startActivity(new Intent(activity, CameraActivity.class));
        });
    }

    /**
     * The status bar is made transparent before super.onCreate. checkRestoreState must run before
     * initViews and startCamera so that a recreated activity skips opening the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowInsetsHelper.makeStatusBarTransparent(getWindow());
        super.onCreate(savedInstanceState);
        binding = ActivityCameraBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupWindowInsets();
        unbinder = ButterKnife.bind(this);
        logEnter();
        checkRestoreState(savedInstanceState);
        initViews();
        startCamera();

    }

    /**
     * Panels save the snapshot and unbind before release stops modules and frees the controller.
     * Skin resources are then re-enabled, and LifecycleDispatcher detaches everything last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePanels();
        release();
        SkinResources.getInstance().setEnabled(true);
        LifecycleDispatcher.detachAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getPermissionModule().onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Rebinds the edit-entry manager to this activity, resumes modules and refreshes panels if pro
     * status changed while the activity was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EnterEditManager.getInstance().bindActivity(this);
        resumeModules();
        checkSubscriptionChange();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowInsetsHelper.makeStatusBarTransparent(getWindow());
        }
    }

    public CameraShotModule getShotModule() {
        return (CameraShotModule) findModule(CameraShotModule.class);
    }

    public CameraTouchModule getTouchModule() {
        return (CameraTouchModule) findModule(CameraTouchModule.class);
    }

    /**
     * Shows the pro badge when a pro item is in use and the badge is not already shown
     * (View.isShown also requires visible ancestors). It hides the badge when no pro item is in
     * use.
     */
    public void updateProBadge() {
        ParamStore store = CameraParamManager.getInstance().getStore();
        boolean pro = store.hasAnyPro();
        boolean shown = binding.bottomPanel.isShown();
        if (pro && !shown) {
            binding.bottomPanel.setVisibility(View.VISIBLE);
        } else if (!pro) {
            binding.bottomPanel.setVisibility(View.GONE);
        }
    }

    public TabbedPanel getSelectedPanel() {
        return selectedPanel;
    }

    /**
     * Created lazily on first use, so saveCameraInfo works whenever it is first called.
     */
    public CameraEditManager getEditManager() {
        if (editManager == null) {
            editManager = new CameraEditManager(this);
        }
        return editManager;
    }

    /**
     * Closes every shown panel. If none was open and hideOnly is false, the tap is passed to the
     * shot module and its result returned.
     */
    public boolean dismissPanels(boolean hideOnly) {
        boolean closed = false;
        for (BasePanel panel : panels.values()) {
            if (panel.isShown()) {
                panel.setShown(false);
                closed = true;
            }
        }
        if (!closed && !hideOnly) {
            return getShotModule().handleTapTake();
        }
        return closed;
    }

    public void closeActivity() {
        finish();
    }

    public void hideControls() {
        if (!DeviceTier.hasAtLeast6GbRam()) {
            binding.menuFour.setVisibility(View.INVISIBLE);
            binding.menuTwo.setVisibility(View.INVISIBLE);
            binding.menuOne.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The overlay gets the first chance, then the selected tabbed panel. Otherwise this behaves
     * like the home button, including its click throttle.
     */
    @Override
    public void onBackPressed() {
        if (getOverlayModule().dismissOverlay()) {
            return;
        }
        if (selectedPanel != null && selectedPanel.tryHide()) {
            return;
        }
        clickHome();
    }

    public void closeOpenPanels() {
        for (BasePanel value : panels.values()) {
            if (value.isShown()) {
                value.setShown(false);
            }
        }
    }
}
