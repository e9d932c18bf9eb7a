/*
 * Lets the user blur the page's working image and saves the result back to PageCache. onCreate
 * builds a BlurRenderer over PageCache's processed bitmap and delivers its output to blurMeshView
 * through renderCallback; every setting lives in the shared BlurParams singleton, held here as
 * blurConfig. On first window focus, initOnce shows the guide and asks MaskDetector for a mask.
 * Either that result or the guide's dismissal reaches applyAutoBlur, which runs at most once and
 * sets the starting type, mode and base history entry. Adapters, seek bars and buttons change
 * blurConfig, call renderBlur and push snapshots that undo and redo replay through restoreState.
 * clickDone either opens the upgrade page or builds the result on a pool thread and finishes on
 * the UI thread.
 */
package com.welnolix.perfectme.activity.edit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.backdrop.BackdropStroke;
import com.welnolix.perfectme.blur.BlurData;
import com.welnolix.perfectme.blur.BlurParams;
import com.welnolix.perfectme.blur.BlurTypes;
import com.welnolix.perfectme.blur.adapter.BlurModeAdapter;
import com.welnolix.perfectme.blur.adapter.BokehModeAdapter;
import com.welnolix.perfectme.blur.adapter.ShapeModeAdapter;
import com.welnolix.perfectme.blur.gl.BlurRenderer;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ActivityBlurBinding;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import app.blur.MaskDetector;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.StackBlur;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.ThreadPoolManager;
import com.welnolix.perfectme.util.ToastHelper;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.guide.GuideOverlay;
import com.welnolix.perfectme.view.mesh.BlurMeshView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 模糊编辑页。
 */
public class BlurActivity extends BasicsEditActivity {

    private ActivityBlurBinding binding;
    private BlurRenderer blurRenderer;
    /**
     * Assigned from BlurParams.getInstance() in onCreate, so it is the same object that other
     * methods reach through getInstance(), and writes through either reference are seen by both.
     */
    private BlurParams blurConfig;
    /**
     * pushHistory appends snapshots here; clickUndo and clickRedo move through it with previous
     * and next, and updateUndoRedoState mirrors hasPrevious and hasNext onto the buttons.
     */
    private final HistoryStack<BlurData> history = new HistoryStack<>();

    private BlurModeAdapter blurModeAdapter;
    private ShapeModeAdapter shapeModeAdapter;
    private BokehModeAdapter bokehModeAdapter;

    /**
     * onWindowFocusChanged fires on every focus change, so this flag limits initOnce to its first
     * call.
     */
    private boolean initDone;
    /**
     * Both the detection result and the guide dismissal call applyAutoBlur, so this flag makes
     * only the first of them take effect.
     */
    private boolean autoBlurStarted;
    /**
     * Blur type from the launching intent, or -1 when absent; -1 makes applyAutoBlur fall back to
     * 22097 and allows getBlurTypes to add the background tutorial.
     */
    private int initialBlurType;

    /**
     * 模糊强度拖拽。
     */
    private final BidirectionalSeekBar.SeekBarListener strengthSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress is scaled by 1/100, so progress 45 stores a radial strength of 0.45.
                float radial = progress / 100.0f;
                BlurParams.getInstance().setRadialStrength(radial);
                // For type 22102 nothing is rendered during the drag; onTouchEnd renders once on
                // release.
                if (BlurParams.getInstance().getBlurType() != 22102) {
                    renderBlur();
                }
            }
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // One render and one history entry per drag, not one per progress step.
            renderBlur();
            pushHistory();
        }
    };

    /**
     * 模糊半径拖拽。
     */
    private final BidirectionalSeekBar.SeekBarListener radiusSeekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Same 1/100 scaling as the strength bar; the touch view is refreshed before the
                // re-render.
                blurConfig.setStrength(progress / 100.0f);
                binding.blurTouchView.refresh();
                renderBlur();
            }
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            binding.blurTouchView.setAdjustingRadius(true);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            binding.blurTouchView.setAdjustingRadius(false);
        }
    };

    /**
     * 模糊结果回调。
     */
    private final BlurRenderer.BlurCallback renderCallback = new BlurRenderer.BlurCallback() {
        @Override
        public void onResult(Bitmap bitmap) {
            // The result may arrive off the UI thread, so it is posted there and dropped if the
            // activity is finishing or destroyed, which keeps a dead page's views untouched.
            MainThreadExecutor.runOnUiThread(() -> {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                binding.blurMeshView.setMaskBitmap(bitmap);
                binding.blurMeshView.setBlurBitmap(bitmap);   // the strokes of area mode reveal it
            });
        }
    };

    /**
     * Set when the guide is dismissed before detection returns; the next detection callback clears
     * it and neither applies its result nor reports its failure.
     */
    private boolean skipAutoBlur;

    /**
     * 处理“模糊区域”点击。
     */
    private void applyBlurAreaMode() {
        // Area mode is offered only when the current type is not a shape type; otherwise the user
        // gets an "unavailable" toast and the mode is unchanged.
        if (blurConfig.isNotShape()) {
            EventLogger.logResource("blurarea_click");
            showTutorial(TutorialType.BLUR_BACKGROUND.getType());
            enableAreaMode();
            return;
        }
        ToastUtil.showToast(getString(R.string.unavailable));
    }

    /**
     * 处理“背景模式”点击。
     */
    private void onBackgroundModeClicked() {
        disableAreaMode();
    }

    /**
     * 完成时需要标记的模糊 tutorial 列表。
     */
    private List<String> getBlurTypes() {
        List<String> blurTypes = new ArrayList<>();
        // The background tutorial is marked only when CollegeActivity's depth is positive and the
        // intent carried no type.
        if (CollegeActivity.activityDepth > 0 && initialBlurType == -1) {
            blurTypes.add(TutorialType.BLUR_BACKGROUND.getType());
        }
        // At most one of shape or bokeh is added: the shape check uses the current type, while the
        // bokeh check uses the type the page was opened with.
        if (BlurParams.getInstance().getBlurType() == 22099) {
            blurTypes.add(TutorialType.BLUR_SHAPE.getType());
        } else if (initialBlurType == 22102) {
            blurTypes.add(TutorialType.BLUR_BOKEH.getType());
        }
        return blurTypes;
    }

    private List<BackdropStroke> getWidthPaths() {
        return binding.blurMeshView.getWidthPaths();
    }

    @Override
    protected void onGuideDismiss() {
        super.onGuideDismiss();
        // The flag tells the still-running detection to discard its callback, because the default
        // setup with a null mask is applied right away.
        skipAutoBlur = true;
        applyAutoBlur(null);
    }

    /**
     * 请求自动模糊。
     */
    public void requestAutoBlur() {
        // Detection runs asynchronously on PageCache's processed bitmap; both callbacks move to
        // the UI thread before touching any state.
        MaskDetector.getInstance().detectAsync(
                PageCache.getInstance().getProcessedBitmap(),
                PageCache.getInstance().getProcessedBitmap().getWidth(),
                PageCache.getInstance().getProcessedBitmap().getHeight(),
                new StackBlur.BlurCallback() {
                    @Override
                    public void onFailure() {
                        BlurActivity.this.runOnUiThread(() -> {
                            if (BlurActivity.this.isDestroyed()) {
                                return;
                            }
                            // The guide was already dismissed and the default setup applied, so
                            // the failure stays silent and the flag is reset for later calls.
                            if (BlurActivity.this.skipAutoBlur) {
                                BlurActivity.this.skipAutoBlur = false;
                                return;
                            }
                            // The failure is shown as a network error, and the guide is closed so
                            // the user can go on editing without a mask.
                            ToastHelper.instance.showText(BlurActivity.this.getString(com.weltetec.moledetect.R.string.network_error));
                            BlurActivity.this.dismissGuide();
                        });
                    }

                    @Override
                    public void onFinish(Bitmap result) {
                        BlurActivity.this.onAutoBlurResult(result);
                    }
                });
    }

    /**
     * 自动模糊结果处理。
     */
    public void onAutoBlurResult(Bitmap result) {
        runOnUiThread(() -> {
            if (isDestroyed()) {
                return;
            }
            // When skipAutoBlur is set, applyAutoBlur has already run from onGuideDismiss, so the
            // mask is ignored; the guide is dismissed and the flag cleared in both cases.
            if (!skipAutoBlur) {
                EventLogger.logResourceUse("BlurEditblur_auto_success");
                applyAutoBlur(result);
            }
            dismissGuide();
            skipAutoBlur = false;
        });
    }

    /**
     * 获得焦点时初始化一次页面。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // initOnce acts only on the first call; showAreaGuide returns early once its preference
        // has been stored.
        initOnce();
        showAreaGuide();
    }

    @Override
    protected void clickDone() {
        // 保存最终结果，并刷新分析埋点。
        if (needsProUnlock(blurConfig.getBlurType()) && ProManager.needsUnlock()) {
            UpgradeProActivity.launchWithTypes(this, "type",
                new ArrayList<>(Collections.singletonList("blur")),
                intent -> intent.putExtra("enterLogs2", new String[]{"图片_模糊"}));
            return;
        }
        EventLogger.logConcatenated("BlurEdit", "Blur_done");
        // Computed before the asynchronous save, so the list reflects the blur type as it was when
        // Done was tapped.
        List<String> blurTypes = getBlurTypes();
        SaveEvent.BLUR.setSave(true);
        showLoadingDialog();
        // Directional types are recorded with the "only.pro" tag; all other types are recorded
        // with none.
        addSaveBean(BlurTypes.isDirectional(blurConfig.getBlurType()) ? "only.pro" : null, 18);
        initUnlockTitles();
        logEvent("album_model_blur_done");
        // Resets targetMeshView to no offset and a scale of 1 before the result bitmap is built.
        binding.targetMeshView.translate(0.0f, 0.0f);
        binding.targetMeshView.setScale2(1.0f);
        if (BlurParams.getInstance().isShape()) {
            EventLogger.logResourceUseNamed("done", "shape", "", String.valueOf(shapeModeAdapter.getSelectedIndex()));
        }
        EventLogger.logResource("blur_" + BlurTypes.toName(BlurParams.getInstance().getBlurType()) + "_apply");
        List<BackdropStroke> paths = binding.blurMeshView.getWidthPaths();
        if (paths != null && paths.size() > 0) {
            EventLogger.logResource("blurarea_donewithedit");
        }
        // The bitmap is built on a pool thread; if isVertsChanged returns null, the backup bitmap
        // is stored instead. The dialog, finish and unlock marks run back on the UI thread.
        ThreadPoolManager.getInstance().getExecutor().submit(() -> {
            Bitmap bitmap = binding.blurMeshView.isVertsChanged();
            PageCache.getInstance().updateBitmap(bitmap == null ? PageCache.getInstance().getBackupBitmap() : bitmap, true);
            runOnUiThread(() -> {
                hideLoadingDialog();
                checkSaveAndFinish();
                markUnlocked(blurTypes);
            });
        });
    }

    @Override
    protected void clickRedo() {
        // 重做当前历史状态。
        if (history.hasNext()) {
            // After next(), peek() returns the entry just restored, so the background/area flag of
            // that entry is reapplied.
            BlurData nextData = history.next();
            restoreState(nextData);
            blurConfig.setEnabled(history.peek().type);
            updateModeViews();
        }
        updateUndoRedoState();
    }

    @Override
    protected void clickUndo() {
        // 撤销到上一份状态。
        if (history.hasPrevious()) {
            // The flag is read from the entry being left, before previous() moves the cursor, so
            // after undo the mode is the one of the undone step.
            int type = history.peek().type;
            BlurData prevData = history.previous();
            restoreState(prevData);
            blurConfig.setEnabled(type);
            updateModeViews();
        }
        updateUndoRedoState();
    }

    @Override
    protected void clickBack() {
        EventLogger.logResourceUse("BlurEditBlur_back");
    }

    /**
     * 首次进入时打开初始 tutorial，并尝试自动开始。
     */
    private void initOnce() {
        if (initDone) {
            return;
        }
        initDone = true;
        showGuide();
        // Posted through the view's queue, so detection starts after this focus callback has
        // returned.
        binding.blurMeshView.post(this::requestAutoBlur);
    }

    /**
     * 初始化三个 adapter，以及它们之间需要的联动回调。
     */
    private void initAdapters() {
        blurModeAdapter = new BlurModeAdapter(this);
        blurModeAdapter.setListener(new BlurModeAdapter.BlurModeListener() {
            @Override
            public void onItemClick(int blurType) {
                // Tapping the type that is already selected switches to area mode instead of
                // reapplying the type.
                if (blurType == BlurParams.getInstance().getBlurType()) {
                    applyBlurAreaMode();
                    return;
                }
                // A new type is applied, its tutorial is shown, and one history entry is recorded.
                EventLogger.logResource("blur_" + BlurTypes.toName(blurType) + "_click");
                applyBlurType(blurType, true);
                updateTypeHint(blurType);
                pushHistory();
            }

            @Override
            public void onItemSelected(int blurType, boolean fromClick) {
                if (fromClick) {
                    binding.recyclerView.smoothScrollToPosition(blurType);
                }
            }
        });
        binding.recyclerView.setLayoutManager(new CenterLinearLayoutManager(this, 0, false));
        binding.recyclerView.setAdapter(blurModeAdapter);

        shapeModeAdapter = new ShapeModeAdapter(this);
        shapeModeAdapter.setListener(new ShapeModeAdapter.ShapeModeListener() {
            @Override
            public void onItemClick(int mode) {
                applyShapeType(mode, true);
                pushHistory();
            }

            @Override
            public void onItemSelected(int mode, boolean fromClick) {
                if (fromClick) {
                    binding.recyclerView3.smoothScrollToPosition(mode);
                }
            }
        });
        // Starts from the mode in the shared params; passing false selects the item without a
        // click-driven scroll.
        shapeModeAdapter.selectById(blurConfig.getMode(), false);
        binding.recyclerView3.setLayoutManager(new CenterLinearLayoutManager(this, 0, false));
        binding.recyclerView3.addItemDecoration(new HorizontalDecoration(
                ScreenUtil.dpToPx(10.0f),
                ScreenUtil.dpToPx(10.0f),
                ScreenUtil.dpToPx(10.0f)));
        binding.recyclerView3.setAdapter(shapeModeAdapter);

        bokehModeAdapter = new BokehModeAdapter(this);
        bokehModeAdapter.setListener(new ShapeModeAdapter.ShapeModeListener() {
            @Override
            public void onItemClick(int mode) {
                applyBokehType(mode, true);
                pushHistory();
            }

            @Override
            public void onItemSelected(int mode, boolean fromClick) {
                if (fromClick) {
                    binding.recyclerView2.smoothScrollToPosition(mode);
                }
            }
        });
        binding.recyclerView2.setAdapter(bokehModeAdapter);
        binding.recyclerView2.setLayoutManager(new CenterLinearLayoutManager(this, 0, false));
        binding.recyclerView2.addItemDecoration(new HorizontalDecoration(
                ScreenUtil.dpToPx(10.0f),
                ScreenUtil.dpToPx(10.0f),
                ScreenUtil.dpToPx(10.0f)));

        // Item animators are disabled on all three lists.
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView3.setItemAnimator(null);
        binding.recyclerView2.setItemAnimator(null);
    }

    /**
     * 初始化一次性 UI 绑定。
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        // Read before anything else, because applyAutoBlur and getBlurTypes depend on it.
        initialBlurType = getIntent().getIntExtra(CollegeActivity.EXTRA_TYPE, -1);
        // The shared params are reset before initAdapters, which reads blurConfig.getMode() for
        // the shape list's initial selection.
        blurConfig.reset();
        initAdapters();
        binding.targetMeshView.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        // blurMeshView receives pushHistory as its step callback, so its own edits land in the
        // same undo stack.
        binding.blurMeshView.setToPushStep(this::pushHistory);
        binding.blurTouchView.bind(binding.blurMeshView, binding.targetMeshView);
        binding.blurTouchView.setTargetMeshView(binding.targetMeshView);
        binding.textView2.setOnClickListener(v -> onBackgroundModeClicked());
        binding.textView.setOnClickListener(v -> applyBlurAreaMode());
        // Ids 343, 344 and 342 match the cases in updateSelectedTools: motion, bokeh and standard
        // strength.
        binding.imageView10.setOnClickListener(v -> selectToolType(343));
        binding.imageView11.setOnClickListener(v -> selectToolType(344));
        binding.imageView13.setOnClickListener(v -> selectToolType(342));
        binding.seekBar2.setSeekBarListener(strengthSeekListener);
        binding.seekBar.setSeekBarListener(radiusSeekListener);
        // Holding imageView5 hides the editing overlays, and releasing it shows them again;
        // returning true keeps the gesture so the up event arrives.
        binding.imageView5.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                enterPreviewMode();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                exitPreviewMode();
            }
            return true;
        });
    }

    /**
     * 更新方向模糊参数的选中状态。
     */
    private void updateSelectedTools() {
        binding.imageView13.setSelected(false);
        binding.textView5.setSelected(false);
        binding.imageView10.setSelected(false);
        binding.textView3.setSelected(false);
        binding.imageView11.setSelected(false);
        binding.textView4.setSelected(false);
        // All three tool pairs are cleared, then the pair for the active parameter is selected and
        // that parameter's strength is loaded into seekBar, e.g. motion strength 0.3 shows as 30.
        // An unknown value leaves everything unselected and the bar unchanged.
        switch (blurConfig.getActiveParam()) {
            case 342:
                binding.imageView13.setSelected(true);
                binding.textView5.setSelected(true);
                binding.seekBar.setProgress((int) (blurConfig.getStandardStrength() * 100.0f));
                return;
            case 343:
                binding.imageView10.setSelected(true);
                binding.textView3.setSelected(true);
                binding.seekBar.setProgress((int) (blurConfig.getMotionStrength() * 100.0f));
                return;
            case 344:
                binding.imageView11.setSelected(true);
                binding.textView4.setSelected(true);
                binding.seekBar.setProgress((int) (blurConfig.getBokehStrength() * 100.0f));
                return;
            default:
        }
    }

    /**
     * 模糊类型变化后，刷新所有相关 UI 和 mesh。
     */
    private void refreshUi() {
        int activeBlurType = blurConfig.getBlurType();
        // frameLayout2 is shown only for type 22099 and frameLayout only for 22102.
        binding.frameLayout2.setVisibility(activeBlurType == 22099 ? View.VISIBLE : View.INVISIBLE);
        binding.frameLayout.setVisibility(activeBlurType == 22102 ? View.VISIBLE : View.INVISIBLE);
        // Type 22099 reloads the mask resource and rebuilds both meshes; 22102 only re-renders.
        if (activeBlurType == 22099) {
            resetBlurMesh();
            resetMeshes();
        } else if (activeBlurType == 22102) {
            updateBlurRender();
        }
        if (needsProUnlock(activeBlurType)) {
            updateUnlockPath("only.pro");
        } else {
            updateUnlockPath(null);
        }
        updateStrengthBar();
        showModeHint(activeBlurType);
        // Renders for every type, so 22102 renders twice per refresh.
        renderBlur();
        binding.blurMeshView.invalidate();
    }

    /**
     * 更新当前模糊类型的渲染。
     */
    private void updateBlurRender() {
        renderBlur();
    }

    /**
     * 重新构建当前形状模式使用的 mesh。
     */
    private void resetBlurMesh() {
        binding.blurMeshView.loadMaskResource();
    }

    /**
     * 切换背景模式 / 区域模式时的顶部 UI。
     */
    private void updateModeViews() {
        // Enabled 0 is background mode: it shows the type group and shows frameLayout only for
        // type 22102, and frameLayout2 is left as it was. Any other value shows the tool row,
        // hides both frames and syncs the tool selection.
        if (blurConfig.getEnabled() == 0) {
            binding.underlineView2.setVisibility(View.VISIBLE);
            binding.underlineView.setVisibility(View.INVISIBLE);
            binding.textView2.setSelected(true);
            binding.textView.setSelected(false);
            binding.group.setVisibility(View.VISIBLE);
            binding.relativeLayout2.setVisibility(View.INVISIBLE);
            if (blurConfig.getBlurType() == 22102) {
                binding.frameLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                binding.frameLayout.setVisibility(View.INVISIBLE);
                return;
            }
        }
        binding.underlineView2.setVisibility(View.INVISIBLE);
        binding.underlineView.setVisibility(View.VISIBLE);
        binding.textView2.setSelected(false);
        binding.textView.setSelected(true);
        binding.relativeLayout2.setVisibility(View.VISIBLE);
        binding.group.setVisibility(View.INVISIBLE);
        binding.frameLayout.setVisibility(View.INVISIBLE);
        binding.frameLayout2.setVisibility(View.INVISIBLE);
        updateSelectedTools();
    }

    /**
     * 把当前模糊配置写入撤销栈。
     */
    private void pushHistory() {
        // Field mapping, which restoreState reads back: width holds the blur type, sampleCount the
        // mode, strength the radial strength, height the bokeh shape, type the enabled flag,
        // layers the current strokes, values the center and angle the angle.
        BlurData historyState = new BlurData();
        historyState.width = blurConfig.getBlurType();
        historyState.sampleCount = blurConfig.getMode();
        historyState.strength = blurConfig.getRadialStrength();
        blurConfig.getActiveParam();
        historyState.height = blurConfig.getBokehShape();
        blurConfig.getStrength();
        historyState.type = blurConfig.getEnabled();
        historyState.layers = getWidthPaths();
        blurConfig.getBokehStrength();
        blurConfig.getMotionStrength();
        blurConfig.getStandardStrength();
        // The center array is cloned, so later center changes do not alter this stored entry.
        historyState.values = blurConfig.getCenter().clone();
        historyState.angle = blurConfig.getAngle();
        history.push(historyState);
        updateUndoRedoState();
    }

    /**
     * 更新强度条显示状态。
     */
    private void updateStrengthBar() {
        // The bar is hidden for type 22096 and in area mode, but its progress is synced in every
        // case, so it shows the right value when it reappears.
        if (blurConfig.getBlurType() == 22096 || blurConfig.getEnabled() != 0) {
            binding.seekBar2.setVisibility(View.INVISIBLE);
        } else {
            binding.seekBar2.setVisibility(View.VISIBLE);
        }
        binding.seekBar2.setProgress((int) (blurConfig.getRadialStrength() * 100.0f));
    }

    /**
     * 更新顶部撤销/重做按钮可用状态。
     */
    private void updateUndoRedoState() {
        setUndoEnabled(history.hasPrevious());
        setRedoEnabled(history.hasNext());
    }

    /**
     * 触发当前模糊算法渲染。
     */
    private void renderBlur() {
        BlurRenderer renderer = blurRenderer;
        if (renderer != null) {
            // Renders with blurConfig's effective type and the current radial strength; nothing
            // happens before the renderer exists.
            renderer.requestBlur(blurConfig.getEffectiveType(), blurConfig.getRadialStrength());
        }
    }

    /**
     * 重新构建目标图和 mask 的网格数据。
     */
    private void resetMeshes() {
        binding.targetMeshView.resetMesh();
        binding.blurMeshView.buildMesh();
    }

    /**
     * 切换到“区域模式”。
     */
    private void enableAreaMode() {
        // Changes the same object as blurConfig, then redraws the top mode UI.
        BlurParams.getInstance().setEnabled(1);
        updateModeViews();
    }

    /**
     * 切换回“背景模式”。
     */
    private void disableAreaMode() {
        BlurParams.getInstance().setEnabled(0);
        updateModeViews();
    }

    /**
     * 长按预览时隐藏交互层。
     */
    protected void enterPreviewMode() {
        BlurMeshView view = binding.blurMeshView;
        // Both flags are set together and undone together in exitPreviewMode.
        view.hideEdit = true;
        view.hidden = true;
        view.invalidate();
    }

    /**
     * 松手后恢复交互层。
     */
    protected void exitPreviewMode() {
        BlurMeshView view = binding.blurMeshView;
        view.hideEdit = false;
        view.hidden = false;
        view.invalidate();
    }

    /**
     * 把自动识别的蒙版应用到画布（只执行一次）。
     */
    private void applyAutoBlur(Bitmap result) {
        if (autoBlurStarted) {
            return;
        }
        autoBlurStarted = true;
        binding.blurMeshView.post(() -> {
            // Uses the type from the intent if there was one, otherwise 22097.
            int type = initialBlurType >= 0 ? initialBlurType : 22097;
            // The mask's validity is checked before the meshes are rebuilt; only a valid mask is
            // installed, and otherwise the mask is cleared.
            boolean success = hasTransparentPixels(result);
            binding.blurMeshView.buildMesh();
            binding.targetMeshView.initMesh();
            if (success) {
                binding.blurMeshView.setMaskBitmap(result);
            } else {
                binding.blurMeshView.setMaskBitmap(null);
            }
            applyBlurType(type, true);
            selectToolType(342);
            updateTypeHint(type);
            // The page always starts in background mode; it switches to area mode, with a toast,
            // only when the mask failed and the type is not 22099.
            disableAreaMode();
            // 蒙版无效且不是形状模式时，提示并切到区域模式。
            if (type != 22099 && !success) {
                ToastUtil.showResToast(R.string.computing_tips_bubble);
                enableAreaMode();
            }
            BitmapUtils.recycleBitmap(result);
            // Records the starting state as the base entry of the history.
            pushHistory();
        });
    }

    /**
     * 统计蒙版是否有足够透明区域。
     */
    private boolean hasTransparentPixels(Bitmap mask) {
        if (!BitmapUtils.isBitmapValid(mask)) {
            return false;
        }

        // Reads every pixel into one array. Pixels with alpha below 20 count as transparent, and
        // the mask passes when their count is above 1% of all pixels. For example, a 1000×800 mask
        // has 800000 pixels, so minTransparent is 8000 and at least 8001 transparent pixels are
        // needed.
        int pixelCount = mask.getWidth() * mask.getHeight();
        int[] pixels = new int[pixelCount];
        // 约 1% 的透明像素作为判定阈值
        int minTransparent = (int) (mask.getWidth() * mask.getHeight() * 0.01f);
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        int transparentCount = 0;
        for (int pixel: pixels) {
            if (Color.alpha(pixel) < 20) {
                transparentCount++;
            }
        }
        return transparentCount > minTransparent;
    }

    /**
     * 设置蒙版视图的宽度路径。
     */
    private void applyWidthPaths(List<BackdropStroke> paths) {
        binding.blurMeshView.setWidthPaths(paths);
    }

    /**
     * 方向模糊下切换活动参数。
     */
    private void selectToolType(int param) {
        blurConfig.setActiveParam(param);
        updateSelectedTools();
    }

    /**
     * 切换活动模糊类型。
     */
    private void applyBlurType(int blurType, boolean fromClick) {
        // An unchanged type is a no-op, so restoreState triggers refreshUi only when the type
        // actually differs.
        if (blurConfig.getBlurType() == blurType) {
            return;
        }
        blurConfig.setBlurType(blurType);
        blurModeAdapter.selectById(blurType, fromClick);
        refreshUi();
    }

    /**
     * 切换模糊类型后，展示对应二级 tutorial。
     */
    private void updateTypeHint(int blurType) {
        if (blurType == 22099) {
            showTutorial(TutorialType.BLUR_SHAPE.getType());
        } else if (blurType == 22102) {
            showTutorial(TutorialType.BLUR_BOKEH.getType());
        }
    }

    /**
     * 切换散景形状。
     */
    private void applyBokehType(int bokehType, boolean fromClick) {
        // An unchanged shape returns early; otherwise the selection moves and the image is
        // re-rendered.
        if (blurConfig.getBokehShape() == bokehType) {
            return;
        }
        blurConfig.setBokehShape(bokehType);
        bokehModeAdapter.selectById(bokehType, fromClick);
        updateBlurRender();
    }

    /**
     * 切换轮廓模式。
     */
    private void applyShapeType(int mode, boolean fromClick) {
        // An unchanged mode returns early; otherwise the mask resource is reloaded for the new
        // mode.
        if (blurConfig.getMode() == mode) {
            return;
        }
        blurConfig.setMode(mode);
        shapeModeAdapter.selectById(mode, fromClick);
        resetBlurMesh();
    }

    /**
     * 根据当前模糊类型展示顶部 hint。
     */
    private void showModeHint(int blurType) {
        if (blurType == 22099) {
            showCollegeEntry(TutorialType.BLUR_SHAPE.getType(), null);
        } else if (blurType == 22102) {
            showCollegeEntry(TutorialType.BLUR_BOKEH.getType(), null);
        } else {
            showCollegeEntry(TutorialType.BLUR_BACKGROUND.getType(), null);
        }
    }

    /**
     * 当前模糊类型是否需要 Pro 解锁。
     */
    private boolean needsProUnlock(int blurType) {
        // A type needs an unlock only when it is directional and there is no paid plan.
        return BlurTypes.isDirectional(blurType) && !ProPriceManager.hasAnyPaidPlan();
    }

    /**
     * 恢复历史记录指向的模糊状态。
     */
    private void restoreState(BlurData data) {
        // The type is applied first because applyBlurType may rebuild meshes through refreshUi;
        // the other fields are then applied on top of it. Each apply method skips values that have
        // not changed, and the overlay is refreshed once at the end.
        applyBlurType(data.width, false);
        applyBokehType(data.height, false);
        blurConfig.setRadialStrength(data.strength);
        renderBlur();
        updateStrengthBar();
        applyWidthPaths(data.layers);
        applyShapeType(data.sampleCount, false);
        blurConfig.setAngle(data.angle);
        // The stored center holds at least two entries, x and y, taken from blurConfig.getCenter()
        // in pushHistory.
        blurConfig.setCenter(data.values[0], data.values[1]);
        binding.blurMeshView.updateOverlay();
    }

    @Override
    protected void onFirstFocus() {
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void refreshUnlockState() {
        // Rebinds the type list so that it picks up a changed unlock state.
        blurModeAdapter.notifyDataSetChanged();
    }

    /**
     * 绑定模糊页入口。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested on the window before any content is attached.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        binding = ActivityBlurBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        // The content view is set before super.onCreate; the renderer and blurConfig are created
        // before setupViews, which uses both.
        super.onCreate(savedInstanceState);
        blurRenderer = new BlurRenderer(
                PageCache.getInstance().getProcessedBitmap(),
                renderCallback);
        blurConfig = BlurParams.getInstance();
        bindViews();
        setupViews();
        EventLogger.logResourceUse("blur_clicktimes");
        logEvent("album_model_blur");
    }

    @Override
    protected void onDestroy() {
        try {
            binding.blurMeshView.recycleBitmaps();
            binding.targetMeshView.recycleBitmaps();
            blurRenderer.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * “模糊区域”首次引导。
     */
    private void showAreaGuide() {
        // The area guide is shown once per install; the preference is written only when the
        // delayed runnable runs.
        if (PerfectMePrefs.preferences.getBoolean("showed_blur_area_guide", false)) {
            return;
        }
        // Waits 200 ms before highlighting textView, the area-mode entry, with a repeating
        // animated rectangle and a tip.
        binding.textView.postDelayed(() -> {
            PerfectMePrefs.preferences.edit().putBoolean("showed_blur_area_guide", true).apply();
            TextView target = binding.textView;
            String message = getString(R.string.blur_area_mode_guide);
            GuideOverlay.Builder guideBuilder = new GuideOverlay.Builder();
            guideBuilder.setTarget(target, GuideOverlay.HighlightShape.Rectangle);
            guideBuilder.setHorizontalPadding(2.0f);
            guideBuilder.setVerticalPadding(2.0f);
            guideBuilder.setAnimated();
            guideBuilder.setRepeatAnimation(true);
            guideBuilder.setAnimationDuration(1800L);
            GuideOverlay.HighlightTarget highlightTarget = guideBuilder.build();
            GuideOverlay overlay = new GuideOverlay(this);
            overlay.addHighlight(highlightTarget);
            overlay.setTip(message, 2, target);
            overlay.setTipTextSize(2, 15.0f);
            overlay.setOnOutsideTouch((touchX, touchY) -> true);
            overlay.show();
        }, 200L);
    }

}
