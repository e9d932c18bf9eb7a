/*
 * Runs a photo makeup editor screen: makeup groups load on a worker thread and appear in two
 * horizontal lists, one of groups and one of the parts in the chosen group. Taps and seek bar
 * drags change one shared MakeupModel, partData, in place. The texture view is then given partData
 * to draw, and a snapshot of it is pushed onto the texture view's history. Undo and redo move
 * entries between historyList and redoList, and restoreHistory rebuilds partData, the selected
 * group and part, and the active tab from the top entry. Intensities come from a cache keyed by
 * part and tab, falling back to per-look defaults. On done, applied parts are collected from every
 * face's history to decide the pro check and to log events.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.device.MakeupDataLoader;
import app.util2.ClickThrottle;
import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.MakeupAdapter;
import com.welnolix.perfectme.adapter.MakeupGroupAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.makeup.DefParamsModel;
import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.bean.makeup.MakeupPartBeanGroup;
import com.welnolix.perfectme.databinding.ActivityGlMakeupBinding;
import com.welnolix.perfectme.dialog.AnimationOverlay;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.edit.PurchaseItem;
import java.util.HashMap;
import app.util7.DensityUtil;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.texture.MakeupTextureView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.opencv.android.OpenCVLoader;

/**
 * Makeup menu
 */
public class GLMakeupActivity extends GLBasicsFaceActivity {

    /**
     * Inflated at the start of onCreate, before the superclass onCreate runs; every view on the
     * screen is reached through it.
     */
    private ActivityGlMakeupBinding binding;

    // 妆容列表
    private MakeupAdapter makeupAdapter;
    // 妆容类型列表
    private MakeupGroupAdapter makeupGroupAdapter;

    // ==== 妆容数据 ====
    private List<MakeupPartBeanGroup> parts;
    // ==== 当前选中数据 ====
    // 当前选中组
    private MakeupPartBeanGroup selectGroup;
    // 当前选中美妆
    private MakeupPartBean selectPart;
    // 当前选中组对应美妆
    private MakeupModel partData = new MakeupModel();
    // 强度记录
    private HashMap<String, Float> intensityCache;
    // 当前选中的参数调节工具
    private MenuView currentMenu;

    // 首次进入
    private boolean isFirstIn = true;

    // 已应用的美妆，用于统计
    private Set<MakeupPartBean> recordPartList = new HashSet<>();

    /**
     * Maps a tab key stored in history back to its menu button. "makeup", null and any unknown key
     * all select the makeup tab.
     */
    private void selectTab(String tab) {
        if (!"makeup".equals(tab)) {
            if ("beautify".equals(tab)) {
                selectMenu(binding.btnBeautify);
            } else if ("reshape".equals(tab)) {
                selectMenu(binding.btnReshape);
            } else if ("filter".equals(tab)) {
                selectMenu(binding.btnFilter);
            } else {
                selectMenu(binding.btnMakeup);
            }
        } else {
            selectMenu(binding.btnMakeup);
        }
    }

    /**
     * History entry for this screen: a makeup model plus the selected group type, part name and
     * tab key, which restoreHistory uses to rebuild both the model and the list selection.
     */
    public static class MakeupHistory extends FaceHistoryBean {
        public MakeupModel model;
        public int type;
        public String name;
        public String tab;

        public MakeupHistory() {
        }

        public MakeupHistory(MakeupModel model) {
            // A new MakeupModel is built from the one passed in, so the entry is not the same
            // object as partData, which later edits keep changing.
            this.model = new MakeupModel(model);
        }
    }

    /**
     * Needs selectGroup to be non-null. The tab is stored as null when no menu is selected, and
     * selectTab later turns that into the makeup tab.
     */
    private void saveHistory() {
        MakeupHistory history = new MakeupHistory(partData);
        history.type = selectGroup.type;
        history.name = selectPart == null ? null : selectPart.name;
        history.tab = currentMenu != null ? tabKey(currentMenu) : null;
        binding.textureView.addHistory(history);
        refreshUndoRedo(binding.textureView);
    }

    /**
     * Resets every intensity in partData after a look or part is chosen. The four look-level
     * values come from the applied look, and with no look they take the built-in defaults. Parts
     * that came with a look follow makeupIntensity, so one slider scales them all. None parts lose
     * their intensity entry. Every other part takes its own cached or default makeup value.
     * Example: a look without defParams and nothing cached gives beauty 0.5, reshape 1, filter 1,
     * makeup 0.6, and 0.6 for each child part.
     */
    private void applyDefaultIntensities() {
        MakeupModel model = partData;
        MakeupPartBean looksPart = model.looksPartBean;
        model.beautyIntensity = getIntensity(looksPart, "beautify");
        model.reshapeIntensity = getIntensity(looksPart, "reshape");
        model.filterIntensity = getIntensity(looksPart, "filter");
        model.makeupIntensity = getIntensity(looksPart, "makeup");
        for (MakeupPartBean bean : model.partBeanMap.values()) {
            if (bean.isNone()) {
                partData.partIntensityMap.remove(bean.type);
                continue;
            }
            // 特殊处理：妆容单独调强度
            if (bean.looksChildPart) {
                partData.setIntensityByType(bean.type, partData.makeupIntensity);
                continue;
            }
            partData.setIntensityByType(bean.type, getIntensity(bean, "makeup"));
        }
    }

    /**
     * Stores the seek bar position as a fraction under the current tab's key, so choosing the part
     * again restores that strength. Example: progress 40 of max 100 stores 0.4. Nothing is stored
     * for none or missing parts.
     */
    private void cacheIntensity() {
        if (selectPart == null || selectPart.isNone()) {
            return;
        }
        intensityCache.put(cacheKey(selectPart), binding.seekBar.getProgress() * 1.0f / binding.seekBar.getMax());
    }

    /**
     * Each caller runs this just before setMakeupAndDraw, so the hide callback is already
     * registered when that draw finishes. The hide is posted to the main thread.
     */
    private void renderWithLoading() {
        showLoadingDialog();
        binding.textureView.setRenderFinishRun(() -> ThreadUtil.runOnMainThread(this::hideLoadingDialog));
    }

    /**
     * Recomputes the applied parts from all face histories, which also rebuilds recordPartList.
     * The base class then updates the "only.pro" unlock path depending on whether any of those
     * parts is pro.
     */
    public void refreshProState() {
        updateUnlockPathIf(collectAppliedParts(), "only.pro");
    }

    /**
     * The params container shows only while the looks group is selected and a look is applied. The
     * seek bar shows only for a real part, and INVISIBLE keeps its space in the layout. Panel
     * height is recomputed only when the container's visibility actually changes.
     */
    private void updateAdjustViews() {
        // 妆容强度调节按钮
        if (selectGroup.isLooks() && partData.looksPartBean != null) {
            if (binding.paramsContainer.getVisibility() != View.VISIBLE) {
                binding.paramsContainer.setVisibility(View.VISIBLE);
                updatePanelHeight();
            }
        } else {
            if (binding.paramsContainer.getVisibility() == View.VISIBLE) {
                binding.paramsContainer.setVisibility(View.GONE);
                updatePanelHeight();
            }
        }
        // 强度seekbar
        if (selectPart == null || selectPart.isNone()) {
            if (binding.seekBar.getVisibility() == View.VISIBLE) {
                binding.seekBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (binding.seekBar.getVisibility() != View.VISIBLE) {
                binding.seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For the looks group, the bar shows the active tab's value, or 0 with no tab. Otherwise it
     * shows the selected group type's intensity. Example: makeupIntensity 0.6 with max 100 gives
     * 60. The int cast truncates, so 0.655 gives 65. Needs selectGroup to be non-null.
     */
    private void updateSeekBarProgress() {
        if (selectGroup.isLooks()) {
            if (currentMenu == binding.btnMakeup) {
                binding.seekBar.setProgress((int) (partData.makeupIntensity * binding.seekBar.getMax()));
            } else if (currentMenu == binding.btnBeautify) {
                binding.seekBar.setProgress((int) (partData.beautyIntensity * binding.seekBar.getMax()));
            } else if (currentMenu == binding.btnReshape) {
                binding.seekBar.setProgress((int) (partData.reshapeIntensity * binding.seekBar.getMax()));
            } else if (currentMenu == binding.btnFilter) {
                binding.seekBar.setProgress((int) (partData.filterIntensity * binding.seekBar.getMax()));
            } else {
                binding.seekBar.setProgress(0);
            }
        } else {
            binding.seekBar.setProgress((int) (partData.getIntensityByType(selectGroup.type) * binding.seekBar.getMax()));
        }
    }

    /**
     * The bottom bar and mask share one height: 280dp with the params row visible and 230dp
     * without, converted to pixels. Each view gets requestLayout because only its LayoutParams
     * field is changed.
     */
    private void updatePanelHeight() {
        int h = DensityUtil.dpToPx(binding.paramsContainer.getVisibility() == View.VISIBLE ? 280.0f : 230.0f);
        binding.bottomBar.getLayoutParams().height = h;
        binding.bottomBar.requestLayout();
        binding.vMask.getLayoutParams().height = h;
        binding.vMask.requestLayout();
    }

    /**
     * Posted with runOnUiThread, so the view changes happen on the main thread whichever thread
     * the texture view calls from.
     */
    public MakeupTextureView.MakeupCallback makeupCallback = new MakeupTextureView.MakeupCallback() {
        @Override
        public void onMakeupChanged(boolean isOnlyOneFace, boolean hasFaceChanged) {
            runOnUiThread(() -> updateFaceVisibility(isOnlyOneFace, hasFaceChanged));
        }
    };

    /**
     * Null when no tab is selected, which makes cache keys carry no tab suffix.
     */
    private String currentTabKey() {
        return tabKey(currentMenu);
    }

    // 妆容列表监听
    private MakeupAdapter.MakeupListener makeupListener = new MakeupAdapter.MakeupListener() {
        // Ignores a destroyed activity or an out-of-range position. Otherwise it updates partData
        // and then refreshes controls, renders, saves history and refreshes pro state, in that
        // order. A none look clears the whole model. A none single part drops that type's
        // intensity and stores the none bean. A look resets the model and spreads its child parts
        // by type. A single part replaces the part of the selected group's type, and intensities
        // are then recomputed.
        @Override
        public void onPartSelected(MakeupPartBean bean, int position) {
            if (isDestroyed() || position < 0 || position >= makeupAdapter.getItemCount()) {
                return;
            }
            selectPart = bean;
            binding.rvMakeup.smoothScrollToPosition(position);
            if (bean.isNone()) {
                if (bean.isLooks()) { // none妆容
                    partData.resetMakeup();
                } else {
                    partData.partIntensityMap.remove(bean.type);
                    partData.setPartBeanByType(bean.type, bean);
                }
            } else {
                // 选中某个妆容时，以妆容为单位更新
                if (bean.isLooks()) {
                    partData.resetMakeup();
                    partData.looksPartBean = bean;
                    // 子项单独拎出来
                    List<MakeupPartBean> childBeans = bean.parseChildBeans();
                    if (childBeans != null) {
                        for (MakeupPartBean part : childBeans) {
                            partData.setPartBeanByType(part.type, part);
                        }
                    }
                } else {
                    partData.setPartBeanByType(selectGroup.type, bean);
                }
                applyDefaultIntensities();
            }
            // 如果是妆容
            if (selectGroup.isLooks()) {
                // A look opens the makeup tab. A none look deselects every tab, so
                // updateSeekBarProgress then sets 0.
                selectMenu(bean.isNone() ? null : binding.btnMakeup);
            }
            // 显示强度调节按钮
            updateAdjustViews();
            // 强度
            updateSeekBarProgress();
            // 画效果
            renderWithLoading();
            // The model is changed before drawing, and history is saved after, so the saved entry
            // matches what was drawn.
            binding.textureView.setMakeupAndDraw(partData, true);
            // 记录历史
            saveHistory();
            // 刷新按钮样式
            refreshProState();
            // Choosing a none part is not logged as resource use.
            if (!bean.isNone()) {
                EventLogger.logResourceUse(String.format("美妆_%s_%s_点击", MakeupDataLoader.typeName(bean.type), bean.name));
            }
        }

        // Applies a look as a whole, as the look branch of onPartSelected does, but leaves
        // selectPart, the tab and the seek bar unchanged. Only the item at index is refreshed in
        // the adapter, with a payload.
        @Override
        public void onPartApplied(MakeupPartBean bean, int index) {
            partData.resetMakeup();
            partData.looksPartBean = bean;
            // 组合
            List<MakeupPartBean> childBeans = bean.parseChildBeans();
            if (childBeans != null) {
                for (MakeupPartBean part : childBeans) {
                    partData.setPartBeanByType(part.type, part);
                }
            }
            applyDefaultIntensities();
            renderWithLoading();
            binding.textureView.setMakeupAndDraw(partData, true);
            makeupAdapter.notifyItemChanged(index, 3);
            // 记录历史
            saveHistory();
            // 刷新按钮样式
            refreshProState();
        }

        // Nothing is selectable until the texture view has a face list. Outside type 0, choosing
        // none is allowed only if that type now holds a part that did not come with a look.
        // Example: the type's current part has looksChildPart true, so false is returned; an empty
        // type also returns false.
        @Override
        public boolean canSelectPart(MakeupPartBean bean) {
            if (binding.textureView.faceList != null) {
                MakeupPartBean currentPart = partData.getPartBeanByType(selectGroup.type);
                // 想要删除组合类型的单项，判断组合是否可用
                if (bean.isNone() && selectGroup.type != 0) {
                    return currentPart != null && !currentPart.looksChildPart;
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean canApplyPart() {
            return !isDestroyed() && !isFinishing();
        }

        // True only for the look now applied, and only while partData.justLooksPart() is false.
        // Every other bean returns false.
        @Override
        public boolean isPartSelectable(MakeupPartBean bean) {
            if (partData.looksPartBean == bean) {
                return !partData.justLooksPart();
            }
            return false;
        }
    };

    // 类型列表监听
    private MakeupGroupAdapter.GroupListener groupListener = new MakeupGroupAdapter.GroupListener() {
        // Shows the group's parts and selects what partData already holds for it: the applied look
        // for the looks group, otherwise the part of that type. With nothing held and no look, the
        // first item is chosen; otherwise setSelectedPart receives the held value, which may be
        // null. The list is scrolled so the selection starts half the screen width minus 35dp from
        // the left edge. Example: a 1080px screen at density 3 gives 540 − 105 = 435px. Switching
        // groups resets the tab to makeup and records a history entry.
        @Override
        public void onGroupSelected(MakeupPartBeanGroup group, int position) {
            makeupAdapter.setParts(group.makeupPartBeans);

            selectGroup = group;
            // 获取当前selectGroup的selectPart
            MakeupPartBean selectedPart;
            if (selectGroup.isLooks()) {
                selectedPart = partData.looksPartBean;
            } else {
                selectedPart = partData.getPartBeanByType(selectGroup.type);
            }

            if (selectedPart == null && partData.looksPartBean == null) {
                makeupAdapter.setSelectedIndex(0);
            } else {
                makeupAdapter.setSelectedPart(selectedPart);
            }

            selectPart = makeupAdapter.getSelectedPart();
            ((LinearLayoutManager) binding.rvMakeup.getLayoutManager())
                    .scrollToPositionWithOffset(makeupAdapter.getSelectedIndex(), (int) (DensityUtil.screenWidth() / 2.0f - DensityUtil.dpToPx(35.0f)));

            selectMenu(binding.btnMakeup);
            updateSeekBarProgress();
            binding.rvGroup.smoothScrollToPosition(position);
            updateAdjustViews();
            saveHistory();
        }

        @Override
        public boolean canSelectGroup() {
            return !isDestroyed() && !isFinishing();
        }
    };

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        // Only changes flagged fromUser edit the model. setMakeup redraws live without the loading
        // dialog and without saving history, which waits for onTouchEnd.
        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                showProgressTip(progress, binding.seekBar.getMax());
                setIntensity(progress * 1.0f / binding.seekBar.getMax());
                binding.textureView.setMakeup(partData);
            }
        }

        // Only the beautify and makeup tabs log an event when a drag starts.
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            if (currentMenu == binding.btnBeautify) {
                EventLogger.logResourceUse("style_adjust_beautify");
            } else if (currentMenu == binding.btnMakeup) {
                EventLogger.logResourceUse("style_adjust_makeup");
            }
        }

        // History is saved once per drag, on release, not on each progress step. The pro state,
        // the intensity cache and the base class's end-of-adjust handling follow.
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            if (currentMenu == binding.btnMakeup) {
                EventLogger.logResource("style_makeup_adjust");
            } else if (currentMenu == binding.btnBeautify) {
                EventLogger.logResource("style_beautify_adjust");
            } else if (currentMenu == binding.btnReshape) {
                EventLogger.logResource("style_reshape_adjust");
            } else if (currentMenu == binding.btnFilter) {
                EventLogger.logResource("style_filter_adjust");
            }
            saveHistory();
            // 检查是否使用了pro妆容
            refreshProState();
            // 缓存强度
            cacheIntensity();
            onAdjustEnd();
        }
    };

    /**
     * Left empty; this screen needs no reset step of its own.
     */
    @Override
    public void resetFaceEditor() {

    }

    /**
     * Left empty; setup happens in onCreate and the list listeners.
     */
    @Override
    public void setupFaceEditor() {
    }

    @Override
    public void onPauseCleanup() {
    }

    /**
     * Binds views, runs the base onCreate, links the surfaces, builds the lists and toolbar, and
     * starts the group load. The detection options are stored in the base class field. If OpenCV
     * fails to initialise, a toast is shown and the activity finishes before the entry event is
     * logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        binding = ActivityGlMakeupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        super.onCreate(savedInstanceState);

        initBaseSurface();
        initRecyclerViews();
        initToolbar();
        loadGroups();
        initResetButton();

        FaceDetector.DetectOptions detectOptions = new FaceDetector.DetectOptions(2, Arrays.asList(1, 2, 3));
        detectOptions.withFlag(true);
        this.detectOptions = detectOptions;

        if (!OpenCVLoader.initDebug()) {
            ToastUtil.showToast(getString(R.string.file_opencv_error));
            finish();
            return;
        }
        EventLogger.logResourceUse("style_click");
    }

    /**
     * Throttled against repeated taps. It logs one apply event per part left in recordPartList by
     * the most recent collectAppliedParts run, then defers to the base done handling.
     */
    @Override
    @OnClick(R.id.tv_done)
    public void clickBtnDone() {
        if (!ClickThrottle.tryAcquireDefault()) return;
        EventLogger.logResourceUse("style_done");
        if (recordPartList.size() > 0) {
            for (MakeupPartBean part : recordPartList) {
                EventLogger.logResourceUse(String.format("美妆_%s_%s_应用", MakeupDataLoader.typeName(part.type), part.name));
            }
        }
        super.clickBtnDone();
    }

    /**
     * 判断是否有美妆或者妆容应用
     */
    private boolean collectAppliedParts() {
        // Visits every face slot. The slot at index BaseTextureView.frameCount reads the texture
        // view's own history list; the others read each face bean's list. Only a top entry that is
        // a MakeupHistory counts. A look counts if any of its four intensities is above 0. A
        // single part counts if its own intensity is above 0 and it did not come with a look.
        // Returns true if any counted part is pro.
        recordPartList.clear();
        boolean flag = false;
        for (int i = 0; i < binding.textureView.faceBeans.size(); i++) {
            List<FaceHistoryBean> faceHistoryBeans;
            if (i == BaseTextureView.frameCount) {
                faceHistoryBeans = binding.textureView.historyList;
            } else {
                faceHistoryBeans = binding.textureView.faceBeans.get(i).getHistoryList();
            }
            if (faceHistoryBeans.size() > 0 && faceHistoryBeans.get(faceHistoryBeans.size() - 1) instanceof MakeupHistory) {
                MakeupModel model = ((MakeupHistory) faceHistoryBeans.get(faceHistoryBeans.size() - 1)).model;

                if (model.looksPartBean != null) {
                    // 妆容强度不为0
                    if (model.beautyIntensity > 0.0f || model.reshapeIntensity > 0.0f || model.filterIntensity > 0.0f || model.makeupIntensity > 0.0f) {
                        recordPartList.add(model.looksPartBean);
                        // Once flag is true, the short-circuit skips further isProPro calls, but
                        // parts keep being added to recordPartList.
                        flag = flag || model.looksPartBean.isProPro();
                    }
                }

                // 单独美妆
                for (MakeupPartBean bean : model.partBeanMap.values()) {
                    if (model.getIntensityByType(bean.type) > 0.0f && !bean.looksChildPart) {
                        recordPartList.add(bean);
                        flag = flag || bean.isProPro();
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Blocks further done clicks, then runs the pro check with the makeup purchase item. The
     * "only.pro" path is passed only when a pro part is applied. Afterwards it logs, per face, how
     * the final look's four intensities compare with that look's defaults.
     */
    @Override
    public void clickDone() {
        doneClickable = false;
        checkProAccess(binding.textureView, collectAppliedParts() ? "only.pro" : null, new ArrayList<String>(
                        Collections.singleton(PurchaseItem.MAKEUP.getName())),
                31, null);

        for (int i = 0; i < binding.textureView.faceBeans.size(); i++) {
            List<FaceHistoryBean> faceHistoryBeans;
            if (i == BaseTextureView.frameCount) {
                faceHistoryBeans = binding.textureView.historyList;
            } else {
                faceHistoryBeans = binding.textureView.faceBeans.get(i).getHistoryList();
            }
            // Unlike collectAppliedParts, this searches down the list for the latest
            // MakeupHistory, skipping entries of other kinds stacked above it.
            MakeupHistory lastHistory = null;
            int index = faceHistoryBeans.size() - 1;
            while (index >= 0) {
                FaceHistoryBean bean = faceHistoryBeans.get(index);
                if (bean instanceof MakeupHistory) {
                    lastHistory = (MakeupHistory) bean;
                    break;
                }
                index--;
            }
            if (lastHistory != null && lastHistory.model != null) {
                MakeupPartBean looks = lastHistory.model.looksPartBean;
                if (looks != null) {
                    DefParamsModel defParams = looks.defParams;
                    // Missing defParams falls back to the same built-in defaults getIntensity
                    // uses.
                    float makeup = defParams == null ? 0.6f : defParams.makeupIntensity;
                    float reshape = defParams == null ? 1f : defParams.reshapeIntensity;
                    float beauty = defParams == null ? 0.5f : defParams.beautyIntensity;
                    float filter = defParams == null ? 1f : defParams.filterIntensity;

                    // Each value falls into one bucket, checked in order: equal to default, zero,
                    // below default, above default. The floats are compared exactly. Example:
                    // default 0.6 and value 0.59 gives 0todefault. Value 0 with default 0 gives
                    // default, because equality is tested first.
                    if (lastHistory.model.makeupIntensity == makeup) {
                        EventLogger.logResource("style_apply_makeup_default");
                    } else if (lastHistory.model.makeupIntensity == 0) {
                        EventLogger.logResource("style_apply_makeup_zero");
                    } else if (lastHistory.model.makeupIntensity < makeup) {
                        EventLogger.logResource("style_apply_makeup_0todefault");
                    } else if (lastHistory.model.makeupIntensity > makeup) {
                        EventLogger.logResource("style_apply_makeup_defaultto100");
                    }

                    if (lastHistory.model.reshapeIntensity == reshape) {
                        EventLogger.logResource("style_apply_reshape_default");
                    } else if (lastHistory.model.reshapeIntensity == 0) {
                        EventLogger.logResource("style_apply_reshape_zero");
                    } else if (lastHistory.model.reshapeIntensity < reshape) {
                        EventLogger.logResource("style_apply_reshape_0todefault");
                    } else if (lastHistory.model.reshapeIntensity > reshape) {
                        EventLogger.logResource("style_apply_reshape_defaultto100");
                    }
                    if (lastHistory.model.beautyIntensity == beauty) {
                        EventLogger.logResource("style_apply_beautify_default");
                    } else if (lastHistory.model.beautyIntensity == 0) {
                        EventLogger.logResource("style_apply_beautify_zero");
                    } else if (lastHistory.model.beautyIntensity < beauty) {
                        EventLogger.logResource("style_apply_beautify_0todefault");
                    } else if (lastHistory.model.beautyIntensity > beauty) {
                        EventLogger.logResource("style_apply_beautify_defaultto100");
                    }
                    if (lastHistory.model.filterIntensity == filter) {
                        EventLogger.logResource("style_apply_filter_default");
                    } else if (lastHistory.model.filterIntensity == 0) {
                        EventLogger.logResource("style_apply_filter_zero");
                    } else if (lastHistory.model.filterIntensity < filter) {
                        EventLogger.logResource("style_apply_filter_0todefault");
                    } else if (lastHistory.model.filterIntensity > filter) {
                        EventLogger.logResource("style_apply_filter_defaultto100");
                    }
                }
            }
        }

    }

    /**
     * Left empty, so a back click routed here does nothing in this class.
     */
    @Override
    public void clickBack() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The loading dialog is shown here and is not hidden in this method.
     */
    @Override
    public void handleDone() {
        showLoadingDialog();
        clickDone();
    }

    /**
     * The debug controls are hidden but still wired. Export captures the applied look's render to
     * a PNG named after the look. The point toggle passes a size scaled to 0..12 from the size
     * bar. Example: progress 50 of max 100 gives 6.0.
     */
    private void initToolbar() {
        binding.tvDebugExport.setVisibility(View.GONE);
        binding.tvDebugPoint.setVisibility(View.GONE);
        binding.tvDebugPointSize.setVisibility(View.GONE);
        binding.seekBarDebugSize.setProgress(100);
        binding.tvDebugExport.setOnClickListener(v -> {
            // save
            if (partData.looksPartBean != null) {
                loadingDialog.show();
                // The export path is a subfolder of the external files directory. The file is
                // named after the looks.
                String tempPath = getExternalFilesDir("").getAbsolutePath() + "/export/makeup/" +
                        partData.looksPartBean.name + ".png";
                // captureResult is called on the texture view's render thread rather than on the
                // click thread.
                binding.textureView.postToRenderThread(() -> {
                    binding.textureView.captureResult(new ExportBitmapConsumer(this, tempPath));
                });
            }
        });
        binding.tvDebugPoint.setOnClickListener(v -> {
            binding.tvDebugPoint.setSelected(!binding.tvDebugPoint.isSelected());
            binding.textureView.setVisibleState(binding.tvDebugPoint.isSelected(), binding.seekBarDebugSize.getProgress() * 12.0f / binding.seekBarDebugSize.getMax());
        });
        binding.tvDebugPointSize.setOnClickListener(v -> {
            binding.tvDebugPointSize.setSelected(!binding.tvDebugPointSize.isSelected());
            binding.seekBarDebugSize.setVisibility(binding.tvDebugPointSize.isSelected() ? View.VISIBLE : View.GONE);
        });
        binding.seekBarDebugSize.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                binding.textureView.setVisibleState(binding.tvDebugPoint.isSelected(), binding.seekBarDebugSize.getProgress() * 12.0f / binding.seekBarDebugSize.getMax());
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {

            }
        });
    }

    private void initResetButton() {
        // The base class's face icon reapplies the current model, runs face selection again on
        // both views, and hides itself.
        faceIcon.setOnClickListener(v -> {
            binding.textureView.setMakeup(partData);
            onFaceSelected(binding.textureView, binding.touchView);
            faceIcon.setVisibility(View.INVISIBLE);
        });
    }

    private void initBaseSurface() {
        // Runs first in onCreate, before the lists and seek bar are wired.
        binding.touchView.setBaseSurface(binding.textureView);
    }

    /**
     * Both lists scroll horizontally with centring managers, and only the group list gets the 18dp
     * decoration. The seek bar starts invisible until updateAdjustViews sees a real part. Setting
     * the makeup callback here routes face changes to updateFaceVisibility.
     */
    private void initRecyclerViews() {
        binding.touchView.setNeedMoveToCenterWhenSingle(false);
        binding.textureView.setMakeupCallback(makeupCallback);
        LinearLayoutManager llm = new CenterLinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvMakeup.setLayoutManager(llm);
        makeupAdapter = new MakeupAdapter(this);

        makeupAdapter.setListener(makeupListener);
        binding.rvMakeup.setAdapter(makeupAdapter);
        makeupGroupAdapter = new MakeupGroupAdapter(this);
        makeupGroupAdapter.setListener(groupListener);
        CenterLinearLayoutManager llm2 = new CenterLinearLayoutManager(GLMakeupActivity.this);
        llm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvGroup.setAdapter(makeupGroupAdapter);
        binding.rvGroup.setLayoutManager(llm2);
        binding.rvGroup.addItemDecoration(new HorizontalDecoration(DensityUtil.dpToPx(18.0f), 0, 0));
        binding.seekBar.setSeekBarListener(seekBarListener);
        binding.seekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Seeds selectPart from the intent's func_param, or else with a none part of type 0, and keeps
     * it for the first onMenuSelected call. The groups are then loaded on a worker thread. The
     * main-thread step returns early if the activity is closing. On an empty result it leaves
     * selectGroup null; otherwise it shows the first group with its first part selected.
     */
    private void loadGroups() {
        intensityCache = new HashMap<>();
        String funcParam = getIntent().getStringExtra("func_param");
        if (!TextUtils.isEmpty(funcParam)) {
            selectPart = new MakeupPartBean(funcParam);
        } else {
            MakeupPartBean bean = new MakeupPartBean();
            bean.name = "None";
            bean.id = MakeupPartBean.NONE_ID;
            bean.type = 0;
            selectPart = bean;
        }
        ThreadUtil.execute(() -> {
            List<MakeupPartBeanGroup> list = MakeupDataLoader.loadAll();
            runOnUiThread(() -> {
                if (isDestroyed() || isFinishing()) return;
                parts = new ArrayList<>(list);
                makeupGroupAdapter.setGroups(parts);
                if (parts.isEmpty()) {
                    return;
                }
                selectGroup = parts.get(0);
                makeupGroupAdapter.setSelectedGroup(selectGroup);
                makeupAdapter.setParts(selectGroup.makeupPartBeans);
                makeupAdapter.setSelectedPart(selectGroup.makeupPartBeans.get(0));
            });
        });
    }

    // 刷新按钮样式
    @Override
    public void refreshUnlockState() {
        // The adapter is not rebound while the activity is closing, but the unlock path is still
        // checked.
        if (!isDestroyed() && !isFinishing()) {
            makeupAdapter.notifyDataSetChanged();
        }
        checkUnlockPath("only.pro");
    }

    /**
     * Full screen forces the unlock path off; leaving full screen recomputes it from the applied
     * parts.
     */
    @Override
    protected void updateViewVisibility(boolean isFullScreen) {
        super.updateViewVisibility(isFullScreen);
        if (isFullScreen) {
            updateUnlockPathIf(false, "only.pro");
        } else {
            refreshProState();
        }
    }

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void onEditSaved() {

    }

    @Override
    public void onGlViewMissing() {
        // Gives the base class the texture view whenever it reports having no GL view.
        setGlView(binding.textureView);
    }


    @Override
    public void onTouchStart() {
        // showEdited is cleared for the length of a touch and set again in onTouchEnd, and each
        // change is followed by postFaceUpdate.
        binding.textureView.showEdited = false;
        binding.textureView.postFaceUpdate();
    }

    @Override
    public void onTouchEnd() {
        binding.textureView.showEdited = true;
        binding.textureView.postFaceUpdate();
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean bestFacePosition) {
        // The loading dialog is shown only if it is not already up, so repeated calls do not show
        // it twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        applyFaceLandmark(bestFacePosition, binding.textureView, binding.touchView);
    }


    @Override
    protected void onFaceListReady(List<FaceInfoBean> beans) {
        // The base handling runs first, then a detection-success event and one event chosen by the
        // face count.
        super.onFaceListReady(beans);
        EventLogger.logResourceUse("style_detect_success");
        if (beans.size() > 1) {
            EventLogger.logResourceUse("style_detect_single");
        } else {
            EventLogger.logResourceUse("style_detect_multiple");
        }
    }

    @Override
    public void showFaces(List<FaceInfoBean> beans) {
        // One face shows the loading dialog while it is processed; several faces log an event
        // instead. The final call passes isOnlyOneFace as false, so it hides the filter tab until
        // the texture view reports otherwise.
        if (beans.size() == 1) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else if (beans.size() > 1) {
            EventLogger.logResource("style_multiple");
        }
        onFacesReceived(beans, binding.textureView, binding.touchView);
        updateFaceVisibility(false, false);
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{
                "图片_一键美化"
        };
    }

    /**
     * Logs the tab, switches to it and moves the seek bar to that tab's stored value. A tab switch
     * on its own saves no history.
     */
    @OnClick({R.id.tv_remoulding, R.id.tv_beautify, R.id.tv_filter, R.id.tv_makeup})
    public void onClickParamView(View view) {
        if (view == binding.btnMakeup) {
            EventLogger.logResource("style_makeup_click");
        } else if (view == binding.btnBeautify) {
            EventLogger.logResource("style_beautify_click");
        } else if (view == binding.btnReshape) {
            EventLogger.logResource("style_reshape_click");
        } else if (view == binding.btnFilter) {
            EventLogger.logResource("style_filter_click");
        }
        if (view instanceof MenuView) {
            selectMenu((MenuView) view);
            updateSeekBarProgress();
        }
    }

    /**
     * The filter tab shows only when the callback reports a single face and the texture view lists
     * at most one face, or none yet. In every other case it is hidden, and if it was active the
     * makeup tab takes over, so the seek bar never edits a hidden tab.
     */
    private void updateFaceVisibility(boolean isOnlyOneFace, boolean hasFaceChanged) {
        if (binding.textureView.faceList == null || binding.textureView.faceList.size() == 1) {
            if (isOnlyOneFace) {
                binding.btnFilter.setVisibility(View.VISIBLE);
                return;
            }
        }
        binding.btnFilter.setVisibility(View.GONE);
        if (currentMenu == binding.btnFilter) {
            selectMenu(binding.btnMakeup);
        }
    }

    /**
     * Null deselects all four tabs. Only currentMenu and the button states change; callers refresh
     * the seek bar themselves.
     */
    private void selectMenu(@Nullable MenuView menuView) {
        currentMenu = menuView;
        binding.btnBeautify.setSelected(currentMenu == binding.btnBeautify);
        binding.btnReshape.setSelected(currentMenu == binding.btnReshape);
        binding.btnMakeup.setSelected(currentMenu == binding.btnMakeup);
        binding.btnFilter.setSelected(currentMenu == binding.btnFilter);
    }

    /**
     * The reverse of selectTab, giving the key stored in history and appended to cache keys. Any
     * other view, including null, gives null.
     */
    private String tabKey(View view) {
        if (view == binding.btnBeautify) return "beautify";
        if (view == binding.btnFilter) return "filter";
        if (view == binding.btnReshape) return "reshape";
        if (view == binding.btnMakeup) return "makeup";
        return null;
    }

    /**
     * The first call applies the part passed in the intent. It looks the part up in the current
     * list and, if found, selects it through the adapter with an animation on success; with no
     * part passed, the dialogs are simply dismissed. Each later call restores from the history of
     * the slot at frameCount and reinitialises the texture view on its render thread. It then
     * dismisses the dialogs and refreshes pro and undo/redo state on the main thread.
     */
    @Override
    public void onMenuSelected(int menuIndex) {
        if (isFirstIn) {
            isFirstIn = false;
            if (selectPart != null && !selectPart.isNone()) {
                int index = makeupAdapter.indexOfPart(selectPart);
                // A preselected part missing from the current list is skipped, keeping the
                // adapter's own selection.
                if (index < 0) {
                    selectPart = makeupAdapter.getSelectedPart();
                    dismissDialogs();
                    return;
                }
                // The list's own instance replaces the one built from the intent, so later
                // identity checks such as looksPartBean == bean match list items.
                selectPart = makeupAdapter.parts.get(index);
                makeupAdapter.selectAt(index, success -> {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    dismissDialogs();
                    if (success) {
                        new AnimationOverlay(this).playAnimation();
                    }
                });
            } else {
                dismissDialogs();
            }
        } else {
            restoreHistory(binding.textureView.faceBeans.get(BaseTextureView.frameCount).getHistoryList());
            binding.textureView.postToRenderThread(() -> {
                binding.textureView.initView();
                runOnUiThread(() -> {
                    dismissDialogs();
                    // 刷新解锁选中状态
                    refreshProState();
                    refreshUndoRedo(binding.textureView);
                });
            });
        }
    }

    /**
     * Rebuilds partData and the selection from the top entry of the list. An empty list or a top
     * entry of another kind resets the model and selects the first group and part, which needs
     * parts to be loaded. Otherwise the entry's params, tab, group type and part name are
     * restored. The part is null if no name matches, and if no group has the type, the previous
     * group and part stay. The seek bar moves only in this second branch.
     */
    private void restoreHistory(List<FaceHistoryBean> faceHistoryBeans) {
        MakeupHistory lastHistory = null;
        if (!faceHistoryBeans.isEmpty()) {
            FaceHistoryBean bean = faceHistoryBeans.get(faceHistoryBeans.size() - 1);
            if (bean instanceof MakeupHistory) {
                lastHistory = (MakeupHistory) bean;
            }
        }
        if (lastHistory == null) {
            partData.resetMakeup();
            selectMenu(binding.btnMakeup);
            if (!parts.isEmpty()) {
                selectGroup = parts.get(0);
                selectPart = selectGroup.makeupPartBeans.get(0);
            } else {
                selectGroup = null;
                selectPart = null;
            }
        } else {
            partData.setParams(lastHistory.model);
            // 选中tab
            selectTab(lastHistory.tab);
            // selectPart
            for (MakeupPartBeanGroup group : parts) {
                if (group.type != lastHistory.type) {
                    continue;
                }
                selectGroup = group;
                selectPart = null;
                for (MakeupPartBean bean : group.makeupPartBeans) {
                    if (TextUtils.equals(bean.name, lastHistory.name)) {
                        selectPart = bean;
                        break;
                    }
                }
                break;
            }
            // 应用UI变化
            updateSeekBarProgress();
        }
        // Runs for both branches, so the adapters always show the restored selection; a null group
        // hands the adapter a null list.
        makeupAdapter.setParts(selectGroup != null ? selectGroup.makeupPartBeans : null);
        makeupAdapter.setSelectedPart(this.selectPart);
        makeupGroupAdapter.setSelectedGroup(selectGroup);
        updateAdjustViews();

        binding.rvMakeup.smoothScrollToPosition(makeupAdapter.getSelectedIndex());
        binding.rvGroup.smoothScrollToPosition(makeupGroupAdapter.getSelectedIndex());
    }

    /**
     * Moves the top history entry to the redo list and restores from the new top. The look from
     * before the restore is kept, so setMakeupAndDraw's second argument is true only when a
     * different, non-null look is now applied. cacheIntensity runs after the restore and stores
     * whatever seek bar position the restore left.
     */
    @Override
    protected void clickUndo() {
        if (binding.textureView.historyList.size() > 0) {
            FaceHistoryBean bean = (FaceHistoryBean) binding.textureView.historyList.remove(binding.textureView.historyList.size() - 1);
            binding.textureView.redoList.add(bean);
            refreshUndoRedo(binding.textureView);
            MakeupPartBean oldPart = partData.looksPartBean;
            restoreHistory(binding.textureView.historyList);
            refreshProState();
            // 缓存
            cacheIntensity();
            renderWithLoading();
            binding.textureView.setMakeupAndDraw(partData, partData.looksPartBean != oldPart && partData.looksPartBean != null);
        }
    }

    /**
     * Mirrors clickUndo: the top redo entry goes back onto the history list and is the state
     * restored.
     */
    @Override
    protected void clickRedo() {
        if (binding.textureView.redoList.size() > 0) {
            FaceHistoryBean bean = (FaceHistoryBean) binding.textureView.redoList.remove(binding.textureView.redoList.size() - 1);
            binding.textureView.historyList.add(bean);
            refreshUndoRedo(binding.textureView);
            MakeupPartBean oldPart = partData.looksPartBean;
            restoreHistory(binding.textureView.historyList);
            refreshProState();
            // 缓存
            cacheIntensity();
            renderWithLoading();
            binding.textureView.setMakeupAndDraw(partData, partData.looksPartBean != oldPart && partData.looksPartBean != null);
        }
    }

    /**
     * Checks the cache for this part and key first, skipped when the bean is null. Otherwise it
     * uses the part's defParams for that key. When the part or its defParams is null, it uses the
     * built-in values: beautify 0.5, filter 1, reshape 1, makeup 0.6. A null or unknown key gives
     * 0.6. Example: a look with nothing cached and defParams.beautyIntensity 0.3 returns 0.3 for
     * "beautify".
     */
    private float getIntensity(MakeupPartBean bean, String key) {
        Float intensity = null;
        DefParamsModel defaults = null;
        if (bean != null) {
            intensity = intensityCache.get(buildCacheKey(bean, key));
            defaults = bean.defParams;
        }
        if (intensity != null) {
            return intensity;
        }
        if (key != null) {
            if ("beautify".equals(key)) { // 美化：0.5
                return defaults == null ? 0.5f : defaults.beautyIntensity;
            } else if ("filter".equals(key)) { //滤镜：1
                return defaults == null ? 1.0f : defaults.filterIntensity;
            } else if ("reshape".equals(key)) { // 瘦脸：1
                return defaults == null ? 1.0f : defaults.reshapeIntensity;
            } else if ("makeup".equals(key)) {
                return defaults == null ? 0.6f : defaults.makeupIntensity;
            }
        }
        return 0.6f;
    }

    /**
     * Keys on the active tab, so the same part stores a separate value per tab.
     */
    private String cacheKey(MakeupPartBean bean) {
        return buildCacheKey(bean, currentTabKey());
    }

    /**
     * Joins frameCount, type and name with underscores, and adds _key when the key is not empty.
     * Example: frameCount 1, type 2, name "Rose", key "makeup" gives "1_2_Rose_makeup". Parts
     * sharing type and name share one entry.
     */
    private String buildCacheKey(MakeupPartBean bean, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(BaseTextureView.frameCount).append("_")
                .append(bean.type).append("_")
                .append(bean.name);
        if (!TextUtils.isEmpty(key)) {
            sb.append("_").append(key);
        }
        return sb.toString();
    }

    /**
     * Writes a 0..1 slider fraction into partData. For the looks group it goes to the active tab's
     * field, and nothing changes with no tab. The makeup tab also copies it to every part that
     * came with the look, as applyDefaultIntensities does. Outside the looks group it sets the
     * intensity of the selected group's type.
     */
    private void setIntensity(float value) {
        if (selectGroup.isLooks()) {
            if (currentMenu == binding.btnMakeup) {
                partData.makeupIntensity = value;
                for (MakeupPartBean bean : partData.partBeanMap.values()) {
                    if (bean.looksChildPart) {
                        partData.setIntensityByType(bean.type, value);
                    }
                }
            } else if (currentMenu == binding.btnBeautify) {
                partData.beautyIntensity = value;
            } else if (currentMenu == binding.btnReshape) {
                partData.reshapeIntensity = value;
            } else if (currentMenu == binding.btnFilter) {
                partData.filterIntensity = value;
            }
        } else {
            partData.setIntensityByType(selectGroup.type, value);
        }
    }
}
