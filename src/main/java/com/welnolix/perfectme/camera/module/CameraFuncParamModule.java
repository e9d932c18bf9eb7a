/*
 * Shows one randomly chosen function-parameter thumbnail on the camera screen; tapping it opens
 * the panel that matches the entry's funcType and hands the entry to that panel. init wires the
 * click listener, starts loadParams and shows the view. loadParams reads a JSON list on a worker
 * thread, then on the main thread replaces params and binds a thumbnail through pickRandomThumb. A
 * param from the launcher's camera config is held in pendingParam and applied on the next focus
 * change. The thumbnail needs both the enabled flag and DeviceTier.hasAtLeast6GbRam to pass.
 */
package com.welnolix.perfectme.camera.module;

import android.view.View;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.FuncParam;
import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.type.TypeReference;

import analytics.events.EventLogger;

import camera.control.CameraLauncher;

import app.camera.panel.BasePanel;
import app.camera.panel.CameraEffectPanel;
import app.camera.panel.CameraStylePanel;
import app.camera.panel.EffectPanelHost;
import app.camera.panel.TabbedPanel;

import app.util2.ConfigHelper;
import app.util2.DeviceTier;

import app.util6.Assertions;
import app.util6.FileUtils;
import app.util6.ShaderDownloader;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 功能参数缩略图模块：随机显示一个缩略图，点击后跳转到预设功能面板。
 */
public class CameraFuncParamModule extends BaseCameraModule {

    /**
     * Filled only inside the runOnMain callback of loadParams, and read by pickRandomThumb, so it
     * is only touched from that callback and the lifecycle methods.
     */
    private final List<FuncParam> params = new ArrayList<>();
    private boolean enabled = true;
    /**
     * Entry whose thumbnail is bound to ivFuncParam; null when params is empty, and then a tap
     * does nothing.
     */
    private FuncParam selectedParam;
    /**
     * Set by loadParams before the availability check, so it is kept even when the thumbnail is
     * hidden, and used at most once by applyPending.
     */
    private FuncParam pendingParam;
    /**
     * Together with clickLogged, this limits the show and click events to one log each per module
     * instance, although onResume picks a new thumbnail every time.
     */
    private boolean thumbShown;
    private boolean clickLogged;

    public CameraFuncParamModule(CameraActivity activity) {
        super(activity);
    }

    private void applyPending() {
        FuncParam fp = pendingParam;
        if (fp != null) {
            applyParam(fp);
            // Cleared after applying so later focus changes do not open the panel again.
            pendingParam = null;
        }
    }

    private void applyParam(FuncParam fp) {
        TabbedPanel target;
        // funcType 1 maps to EffectPanelHost, 2 to CameraStylePanel and 4 to CameraEffectPanel;
        // any other value, such as 3, leaves target null and takes the error branch.
        switch (fp.funcType) {
            case 1:
                target = findFunc(EffectPanelHost.class);
                break;
            case 2:
                target = findFunc(CameraStylePanel.class);
                break;
            case 4:
                target = findFunc(CameraEffectPanel.class);
                break;
            default:
                target = null;
                break;
        }
        if (target != null) {
            target.setShown(true);
            // The panel is shown first, and the entry is passed 200 ms later; this is skipped if
            // the panel reports isUnavailable by then.
            ThreadUtil.postOnMainDelayed(() -> {
                if (target.isUnavailable()) {
                    return;
                }
                target.supportsFunc(fp);
            }, 200);
        } else {
            // Used both for unknown types and for a panel that was not found or is not a
            // TabbedPanel.
            Assertions.assertTrueMsg(false, new IllegalAccessException("无可用funcType"));
            ToastUtil.showRes(R.string.render_error);
        }
    }

    private boolean isAvailable() {
        return enabled && DeviceTier.hasAtLeast6GbRam();
    }

    private void onThumbClicked() {
        if (selectedParam == null) return;
        if (!clickLogged) {
            clickLogged = true;
            EventLogger.logBeautyCamera(String.format("特效图标_%s_点击", selectedParam.param));
        }
        applyParam(selectedParam);
    }

    private TabbedPanel findFunc(Class<? extends BasePanel> cls) {
        BasePanel p = activity.findPanel(cls);
        // Returns null when the activity has no panel of that class or the panel is not a
        // TabbedPanel.
        return p instanceof TabbedPanel ? (TabbedPanel) p : null;
    }

    private String thumbUrl(FuncParam fp) {
        // The entry's image value is appended to "camera/func_param_thumb/" and resolved through
        // ConfigHelper.resolveText.
        return ConfigHelper.resolveText("camera/func_param_thumb/" + fp.image);
    }

    private void loadParams() {
        pendingParam = CameraLauncher.getCameraConfig().getParam();
        if (!isAvailable()) {
            return;
        }
        ThreadUtil.runOnWorker(() -> {
            String filePath = "camera_func_param.json";
            String resPath = ShaderDownloader.getResourcePath("camera/config/") + "camera_func_param.json";
            // A null list leaves params and the current thumbnail unchanged.
            List<FuncParam> list = FileUtils.readJsonOrFallback(filePath, resPath, new TypeReference<List<FuncParam>>() {
            });
            ThreadUtil.runOnMain(() -> {
                // The activity may have become invalid while the worker ran, so the UI is not
                // touched then.
                if (!isActivityInvalid() && list != null) {
                    params.clear();
                    params.addAll(list);
                    pickRandomThumb();
                }
            });
        });
    }

    private void pickRandomThumb() {
        if (!params.isEmpty()) {
            // nextInt(size) gives an index from 0 to size-1; with 3 entries it returns 0, 1 or 2.
            int idx = new Random().nextInt(params.size());
            selectedParam = params.get(idx);
        } else {
            selectedParam = null;
        }
        if (selectedParam == null) {
            // Clearing keeps an earlier image from staying on screen once the list is empty.
            Glide.with(activity).clear(binding.ivFuncParam);
        } else {
            Glide.with(activity).load(thumbUrl(selectedParam)).into(binding.ivFuncParam);
            if (!thumbShown) {
                thumbShown = true;
                EventLogger.logBeautyCamera(String.format("特效图标_%s_显示", selectedParam.param));
            }
        }
    }

    public void setThumbVisible(boolean visible) {
        // When unavailable, the view is forced to GONE whatever the caller asked for.
        if (!isAvailable()) {
            binding.ivFuncParam.setVisibility(View.GONE);
            return;
        }
        binding.ivFuncParam.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void init() {
        super.init();
        binding.ivFuncParam.setOnClickListener(v -> onThumbClicked());
        loadParams();
        // The view is shown before loading ends, but stays empty until pickRandomThumb binds an
        // image.
        setThumbVisible(true);
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        applyPending();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume picks a fresh random entry; if this runs before loading ends, params is
        // empty and the image is cleared.
        pickRandomThumb();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setThumbVisible(enabled);
    }
}
