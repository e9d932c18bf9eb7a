/*
 * Hosts a skin texture editor where the user paints or erases a mask, sets an intensity for the
 * current face and a global weight, and switches between a body panel and a face panel. All edits
 * live in one EditState. Each finished gesture pushes a copy onto a HistoryStack, and undo or redo
 * copies a stored state back and resyncs the bars, strokes and texture view. Face detection starts
 * after layout through a FaceDetectComponent whose results return through DetectCallback. onCreate
 * must inflate the binding and bind the views before init, because init reads both.
 */
package com.welnolix.perfectme.activity.gledit;

import analytics.events.EventLogger;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.blur.FaceDetector2;
import app.drawing2.Stroke;
import app.util6.ToastUtil;

import edit.EditState;
import edit.MaskPaths;
import skin.SkinItem;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.databinding.ActivityGlSkintexBinding;
import com.welnolix.perfectme.discover.component.BaseDetectComponent;
import com.welnolix.perfectme.discover.component.FaceDetectComponent;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLSkinTexTouchView;
import com.welnolix.perfectme.view.texture.SkinTexTextureView;

import java.util.ArrayList;
import java.util.List;

public class GLSkinTexActivity extends GLBasicsEditActivity {

    public int menuIndex = 0;  // 0:笔刷, 1:橡皮擦

    @BindView(R.id.touch_view) GLSkinTexTouchView touchView;
    @BindView(R.id.texture_view) SkinTexTextureView textureView;
    @BindView(R.id.bidirectionalSeekBar) BidirectionalSeekBar seekBar;
    @BindView(R.id.bidirectionalSeekBarThree) BidirectionalSeekBar weightBar;
    // 工具栏图标、强度条、橡皮擦按钮
    @BindView(R.id.iv_left) ImageView mIvLeft;
    @BindView(R.id.rl_strength) View mRlStrength;
    @BindView(R.id.ll_eraser) RelativeLayout mLlEraser;
    @BindViews({R.id.ll_paint, R.id.ll_eraser}) List<View> menuList;

    private int eraserStrength = 50; // 橡皮擦强度[0, 100]
    private int paintStrength  = 50; // 笔刷强度[0, 100]

    /**
     * Created only inside the post in startDetection, so it is null until the texture view has
     * laid out; callers check for that.
     */
    FaceDetectComponent detectComponent;
    private final BaseDetectComponent.DetectListener detectCallback = new DetectCallback(this);

    private ActivityGlSkintexBinding binding;

    /**
     * Holds copies of editState; the first entry is the empty state pushed in initEditState, so
     * undo can return to no edits.
     */
    private HistoryStack history;
    /**
     * Package-visible so DetectCallback can set the face index on it.
     */
    EditState editState;
    /**
     * The mask strokes, mirrored from the touch view; whether it is empty decides if the strength
     * bar and eraser button are shown.
     */
    private List maskPaths = new ArrayList<>();

    final int getCurrentIndex() {
        return editState.getIndex();
    }

    /**
     * Returns the item for the current face index, creating and registering one on first use, so
     * applyStrength always has an item to write to.
     */
    private SkinItem getOrCreateCurrentItem() {
        SkinItem item = findItemById();
        if (item == null) {
            item = new SkinItem(getCurrentIndex());
            editState.addItem(item);
        }
        return item;
    }

    /**
     * Turns the bar position into a fraction of its max, e.g. progress 30 with max 100 gives 0.3;
     * with a max of 0, float division gives Infinity or NaN.
     */
    private float getBarRatio(BidirectionalSeekBar bar) {
        return bar.getProgress() * 1.0f / bar.getMax();
    }

    /**
     * Face marks and the reset icon are only used when detection found more than one face.
     */
    private boolean isDetectReady() {
        return detectComponent != null && detectComponent.hasMultipleFaces();
    }

    final void showFaceOverlay() {
        binding.ivFitFaceReset.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the empty starting state so the history has a baseline before any edit.
     */
    private void initEditState() {
        editState = new EditState();
        history = new HistoryStack();
        history.push(editState.copy());
    }

    /**
     * The two panels are told apart by the visibility of their containers; showBodyPanel and
     * showFacePanel make one visible and the other invisible.
     */
    private boolean isBodyPanelShown() {
        return binding.layoutActionbar.getVisibility() == View.VISIBLE;
    }

    private boolean isFacePanelShown() {
        return binding.constraintLayoutThree.getVisibility() == View.VISIBLE;
    }

    /**
     * Writes the strength bar fraction as the intensity of the current face's item.
     */
    private void applyStrength() {
        getOrCreateCurrentItem().setIntensity(getBarRatio(seekBar));
    }

    private void applyWeight() {
        editState.setWeight(getBarRatio(weightBar));
    }

    /**
     * Called from DetectCallback after a non-empty result. The mark area is the texture view inset
     * by its offsets on each side, e.g. a 1080x1440 view with offsets 40 and 60 gives RectF(40,
     * 60, 1040, 1380).
     */
    final void onFacesDetected() {
        if (detectComponent.hasMultipleFaces()) {
            detectComponent.setMarkArea(new RectF(
                            binding.ruddinessSkinTexTextureView.offsetX,
                            binding.ruddinessSkinTexTextureView.offsetY,
                            binding.ruddinessSkinTexTextureView.getViewWidth() - binding.ruddinessSkinTexTextureView.offsetX,
                            binding.ruddinessSkinTexTextureView.getViewHeight() - binding.ruddinessSkinTexTextureView.offsetY),
                            binding.getRoot())
                    .setMarksEnabled(true);
        }
        binding.ruddinessSkinTexTextureView.setFaceInfoBeanList(detectComponent.getFaces());
        updateFaceOverlay();
    }

    /**
     * Re-applies the tab layout, overlay and detection state after a panel switch.
     */
    private void refreshState() {
        updateLayoutParams();
        updateFaceOverlay();
        updateDetectComponent();
    }

    /**
     * oldState only chooses which panel to show. The mask strokes and the index are synced before
     * copyFrom because both compare the target with the still-current state; the toast and the
     * stroke rebuild happen only when those differ.
     */
    private void applyHistoryState(EditState state, EditState oldState) {
        if (oldState != null) {
            if (oldState.isBodyMode()) {
                showBodyPanel();
            } else {
                showFacePanel();
            }
        }
        syncMaskPaths(state);
        applyItemIndex(state);
        editState.copyFrom(state);          // 批量同步所有状态
        refreshControls();
        syncMaskTexture();
    }

    /**
     * Detection resumes while the body panel is visible and is released otherwise.
     */
    private void updateDetectComponent() {
        if (detectComponent == null) {
            return;
        }
        if (isBodyPanelShown()) {
            detectComponent.resume();
        } else {
            detectComponent.release();
        }
    }

    /**
     * Centres the compare label under the selected tab by constraining both its start and end to
     * that tab's id.
     */
    private void updateLayoutParams() {
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.ruddinessTvCompare.getLayoutParams();
        final int targetId = isBodyPanelShown() ? binding.textView.getId() : binding.textViewTwo.getId();
        layoutParams.endToEnd = targetId;
        layoutParams.startToStart = targetId;
        binding.ruddinessTvCompare.setLayoutParams(layoutParams);
        binding.textView.setSelected(isBodyPanelShown());
        binding.textViewTwo.setSelected(isFacePanelShown());
    }

    private void syncMaskTexture() {
        binding.ruddinessSkinTexTextureView.setEditState(editState);
    }

    /**
     * Records the visible panel before copying, so undo can bring the panel back along with the
     * edit.
     */
    final void pushHistory() {
        editState.setBodyMode(isBodyPanelShown());
        history.push(editState.copy());
        updateUndoRedo();
    }

    /**
     * Shows the face marks again and hides the reset icon, but only when several faces were
     * detected.
     */
    private void hideFaceOverlay() {
        if (!isDetectReady()) return;
        detectComponent.showMarkView();
        binding.ivFitFaceReset.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the panel is already shown; otherwise it swaps panels, blocks the touch
     * view's function touches and refreshes the state.
     */
    private void showBodyPanel() {
        if (isBodyPanelShown()) return;
        binding.layoutActionbar.setVisibility(View.VISIBLE);
        binding.constraintLayoutThree.setVisibility(View.INVISIBLE);
        binding.ruddinessTouchView.setBanFuncTouch(true);
        refreshState();
    }

    private void showFacePanel() {
        if (isFacePanelShown()) return;
        binding.layoutActionbar.setVisibility(View.INVISIBLE);
        binding.constraintLayoutThree.setVisibility(View.VISIBLE);
        binding.ruddinessTouchView.setBanFuncTouch(false);
        refreshState();
    }

    final void refreshControls() {
        syncStrengthBar();
        syncWeightBar();
        updateEraserEnabled();
        updateSaveButton();
    }

    /**
     * With no item for the current face the bar goes to 0; otherwise intensity 0.3 with max 100
     * gives progress 30, with the int cast dropping any fraction.
     */
    private void syncStrengthBar() {
        final SkinItem item = findItemById();
        final float strength = item != null ? item.getIntensity() : 0f;
        seekBar.setProgress((int) (strength * seekBar.getMax()));
    }

    private void syncWeightBar() {
        final float weight = editState.getWeight();
        weightBar.setProgress((int) (weight * seekBar.getMax()));
        updateEraserEnabled();
    }

    /**
     * The reset icon is shown only while the body panel is visible, and only when several faces
     * exist.
     */
    private void updateFaceOverlay() {
        if (!isDetectReady()) return;
        binding.ivFitFaceReset.setVisibility(isBodyPanelShown() ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding the tools also switches back to the brush, through setToolsVisible.
     */
    private void updateEraserEnabled() {
        setToolsVisible(!this.maskPaths.isEmpty());
    }

    private void updateUndoRedo() {
        setUndoRedoEnabled(history.hasPrevious(), history.hasNext());
    }

    /**
     * Counts as edited when the state holds any skin item or any mask. This decides the pro path
     * in clickDone and updateSaveButton.
     */
    private boolean hasEdits() {
        return editState != null && (editState.hasSkinItems() || editState.hasMasks());
    }

    /**
     * The state must exist first, because bindListeners calls refreshControls, which reads
     * editState's items.
     */
    private void init() {
        initEditState();

        bindListeners();

        startDetection();
    }

    private void bindListeners() {
        touchView.setBaseSurface(textureView);
        touchView.setCallback(touchCallback);

        seekBar.setProgress(30);
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override public void onTouchStart(BidirectionalSeekBar bar) {
                touchView.setShowCirclePreview(false);
            }

            @Override public void onTouchEnd(BidirectionalSeekBar bar) {
                touchView.setShowCirclePreview(true);
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (GLSkinTexActivity.this.menuIndex == 1) {
                        eraserStrength = bar.getProgress();
                    } else {
                        paintStrength = bar.getProgress();
                    }
                    touchView.invalidate();
                }
            }
        });

        weightBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {

            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {}

            @Override public void onTouchEnd(BidirectionalSeekBar bar) {
                // The snapshot is taken at drag end, so one undo reverts the whole drag.
                pushHistory();
                updateSaveButton();
            }

            // Each user move writes the weight and refreshes the texture for a live preview;
            // history waits for the touch end.
            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyWeight();
                    syncMaskTexture();
                }
            }
        });


        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
                touchView.setShowCirclePreview(false);
            }

            // The brush preview circle is hidden while dragging and shown on release, where one
            // history entry covers the whole drag.
            @Override public void onTouchEnd(BidirectionalSeekBar bar) {
                touchView.setShowCirclePreview(true);
                pushHistory();
                updateSaveButton();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                // Stores the strength for the active tool, then also writes it as the current
                // face's intensity and redraws the texture.
                if (fromUser) {
                    if (GLSkinTexActivity.this.menuIndex == 1) {
                        eraserStrength = bar.getProgress();
                    } else {
                        paintStrength = bar.getProgress();
                    }
                    touchView.invalidate();
                    applyStrength();
                    syncMaskTexture();
                }
            }
        });

        binding.textView.setOnClickListener(v -> showBodyPanel());
        binding.textViewTwo.setOnClickListener(v -> showFacePanel());

        // Starts in brush mode with the tools hidden, then syncs the controls and panels to the
        // fresh state.
        selectMenu(menuIndex);
        setToolsVisible(false);
        refreshControls();
        refreshState();
    }

    /**
     * Takes the snapshot's index, or 0 for a null snapshot, and shows a one-based toast only on
     * change, e.g. index 2 shows 3.
     */
    private void applyItemIndex(EditState state) {
        int index = state == null ? 0 : state.getIndex();
        if (getCurrentIndex() == index) return;
        editState.setIndex(index);
        ToastUtil.showText(String.format(getString(R.string.skin_tex_index), index + 1));
    }

    /**
     * Compares stroke counts between the snapshot and the current state. If the snapshot has more
     * strokes, only the extra ones are appended to the touch view; if it has fewer, the whole list
     * is replaced. Equal counts count as unchanged, so the mask texture is rebuilt only when the
     * count differs. The parameter hides the field, so this.editState is the current state.
     */
    private void syncMaskPaths(EditState editState) {
        if (editState == null || editState.getMaskPaths() == null) return;
        MaskPaths maskPaths = editState.getMaskPaths();
        MaskPaths currentMaskPaths = this.editState.getMaskPaths();
        if (maskPaths.getPaths().size() != currentMaskPaths.getPaths().size()) {
            this.maskPaths.clear();
            this.maskPaths.addAll(maskPaths.getPaths());
            if (maskPaths.getPaths().size() > currentMaskPaths.getPaths().size()) {
                for (int i = currentMaskPaths.getPaths().size(); i < maskPaths.getPaths().size(); i++) {
                    binding.ruddinessTouchView.addPath((Stroke) maskPaths.getPaths().get(i));
                }
            } else {
                binding.ruddinessTouchView.setPaths(this.maskPaths);
            }
            binding.ruddinessSkinTexTextureView.setMaskTexture(binding.ruddinessTouchView.getMaskImage());
        }
    }

    /**
     * Posted so the texture view's size and offsets are known. The crop area uses the same inset
     * rectangle as the mark area, and auto detection runs on EditHistory's scaled bitmap.
     */
    private void startDetection() {
        binding.ruddinessSkinTexTextureView.post(() -> {
            detectComponent = new FaceDetectComponent(this, new FaceDetector2.DetectOptions(1));
            detectComponent.setListener(detectCallback)
                    .setAutoDetect(true)
                    .setCropEnabled(true)
                    .setCropArea(new RectF(
                            binding.ruddinessSkinTexTextureView.offsetX,
                            binding.ruddinessSkinTexTextureView.offsetY,
                            binding.ruddinessSkinTexTextureView.getViewWidth() - binding.ruddinessSkinTexTextureView.offsetX,
                            binding.ruddinessSkinTexTextureView.getViewHeight() - binding.ruddinessSkinTexTextureView.offsetY),
                            binding.relativeLayoutOne)
                    .detectImage(EditHistory.getInstance().getScaledBitmap());
            // Matches resume or release to the visible panel right after creation.
            updateDetectComponent();
        });
    }


    /**
     * Linear search for the current face index; returns null when that face has no item yet.
     */
    private SkinItem findItemById() {
        for (SkinItem skinItem : this.editState.getItems()) {
            if (skinItem.getIndex() == getCurrentIndex()) {
                return skinItem;
            }
        }
        return null;
    }

    @Override public void onEditStart() {}

    @Override
    protected String[] getEnterLogs() {
        return new String[]{"\u56fe\u7247_\u624b\u52a8\u7eb9\u7406"};
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    protected void onFirstFocus() {
        touchView.createMaskEditor();
    }

    /**
     * Hiding the tools also forces brush mode, so the eraser does not stay selected behind a
     * hidden button.
     */
    public void setToolsVisible(boolean visible) {
        mRlStrength.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mLlEraser.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (!visible) {
            selectMenu(0);
        }
    }

    @Override
    public void prepareUpgrade() {}

    /**
     * Highlights by list position: 0 is the paint view and 1 the eraser, in menuList's binding
     * order. The bar shows the strength saved for that tool, and the touch view gets mode 2 for
     * the eraser and 3 otherwise.
     */
    public void selectMenu(int menuIndex) {
        this.menuIndex = menuIndex;

        for (int i = 0; i < menuList.size(); i++)
            menuList.get(i).setSelected(i == menuIndex);

        seekBar.setProgress(this.menuIndex == 0 ? paintStrength : eraserStrength);

        mIvLeft.setImageResource(menuIndex == 0
                ? R.drawable.icon_default_paint_denoise
                : R.drawable.icon_selected_eraser);

        touchView.setMode(this.menuIndex == 1 ? 2 : 3);
        touchView.invalidate();
    }

    @Override
    public void clickDone() {
        EventLogger.logEventPair("save_page", "texture_done");
        // Passes the pro path only when there are edits, and null otherwise.
        checkProAccess(textureView, hasEdits() ? "only.pro" : null, new ArrayList<>(), 63, null);
    }

    @OnClick(R.id.ll_eraser)
    public void clickEraser() {
        selectMenu(1);
    }

    @OnClick(R.id.ll_paint)
    public void clickPaint() {
        selectMenu(0);
    }

    @Override
    protected void clickRedo() {
        if (history.hasNext()) {
            EditState next = (EditState) history.next();
            // For redo the restored state also picks the panel; for undo the current state picks
            // it.
            applyHistoryState(next, next);
            updateUndoRedo();
        }
    }

    @Override
    protected void clickUndo() {
        if (history.hasPrevious()) {
            EditState previous = (EditState) history.previous();
            applyHistoryState(previous, editState);
            updateUndoRedo();
        }
    }

    /**
     * Locks the texture view's input for the length of a touch gesture; onTouchEnd unlocks it.
     */
    @Override public void onTouchStart() {
        binding.ruddinessSkinTexTextureView.setInputLocked(true);
    }

    @OnClick(R.id.iv_body)
    public void onClickMulBody() {
        binding.ruddinessSkinTexTextureView.resetTransform();
        hideFaceOverlay();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init relies on both the data binding and the ButterKnife fields set here, so both come
        // before it.
        binding = ActivityGlSkintexBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        if (touchView != null) touchView.release();
        super.onDestroy();
    }

    @Override public void onTouchEnd() {
        binding.ruddinessSkinTexTextureView.setInputLocked(false);
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("only.pro");
        textureView.postFaceUpdate();
    }

    public void updateSaveButton() {
        // Sets the pro unlock path while there are edits and clears it when there are none.
        updateUnlockPathIf(hasEdits(), "only.pro");
    }


    @Override public void clickBack() {}

    private final GLSkinTexTouchView.EraserCallback touchCallback = new GLSkinTexTouchView.EraserCallback() {

        // Copies the touch view's current strokes into the list and the state, then updates the
        // tools and the save lock and pushes one history entry for each mask change.
        @Override
        public void onMaskChanged() {
            maskPaths.clear();
            maskPaths.addAll(binding.ruddinessTouchView.getCurMaskPath());
            MaskPaths maskPath = new MaskPaths(maskPaths);
            editState.setMaskPaths(maskPath);
            updateEraserEnabled();
            updateSaveButton();
            pushHistory();
        }

        @Override
        public float getEraserSize() {
            // Maps strength 0 to 100 onto a size of 20 to 70, e.g. strength 50 gives 50 / 100 * 50
            // + 20 = 45.
            return (menuIndex == 0 ? paintStrength : eraserStrength) / 100f * 50 + 20;
        }

        @Override
        public void onErase(Bitmap image) {
            // Shows the erased mask image on the texture view straight away.
            textureView.setMaskTexture(image);
        }
    };
}
