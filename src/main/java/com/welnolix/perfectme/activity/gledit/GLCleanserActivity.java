/*
 * Runs the cleanser edit: in manual mode a brush tap cleans a circle of the image, the result is
 * saved to a cache file and shown in the texture view. All edit state lives in cleanserData, which
 * holds the selected index, a SkinItem intensity per index and the image path. Each committed
 * change pushes cleanserData.copy() onto history, and undo/redo feed a snapshot back through
 * restoreState. onCreate inflates the binding and binds views before init, which builds the
 * editor, wires tabs and the seek bar, then starts face detection whose callbacks switch to manual
 * mode. The cache directory is deleted on a worker thread in onDestroy.
 */
package com.welnolix.perfectme.activity.gledit;

import app.beauty2.TutorialType;

import app.brush.BrushCursorView;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.databinding.ActivityCleanserBinding;
import com.welnolix.perfectme.discover.component.BaseDetectComponent;
import com.welnolix.perfectme.discover.component.FaceDetectComponent;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

import app.blur.FaceDetector2;

import analytics.events.EventLogger;

import app.util6.BitmapCleaner;
import app.util6.FileUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;

import app.storage2.DirectoryManager;

import app.ui2.SeekBarPolicy;

import skin.SkinItem;

import cleanser.CleanserInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GLCleanserActivity extends GLBasicsEditActivity {
    /**
     * Filled by the view binding in annotation order; a click on the i-th view calls selectTab(i).
     */
    @BindViews({R.id.icon_auto, R.id.icon_remove, R.id.icon_size, R.id.icon_hardness, R.id.icon_under_eye_bag})
    List<View> touchList;
    ActivityCleanserBinding binding;
    /**
     * The live, mutable edit state; history stores the values returned by copy(), and restoreState
     * copies a snapshot back into this object.
     */
    CleanserInfo cleanserData;
    FaceDetectComponent faceDetector;
    /**
     * Brush overlay attached to operateView only in manual mode; its onApply leads to cleanseAt.
     */
    private BrushCursorView cleanserTouch;
    // Brush radius for each size option
    List radiusList = Arrays.asList(10, 15, 20, 25, 30);
    private HistoryStack history;
    /**
     * Marks the active tab: selectTab sets only the view at the chosen index as selected.
     */
    @BindViews({R.id.icon_new, R.id.text_new, R.id.text_size, R.id.text_hardness, R.id.icon_under_eye_bag})
    List<View> viewList;
    /**
     * Starts at -1 so the first selectTab(2) call from bindListeners is not skipped by its
     * equality guard.
     */
    private int selectedIndex = -1;
    private final BaseDetectComponent.DetectListener detectListener = new CleanserDetectListener(this);
    /**
     * While the brush is active, its magnifier parameters go to the texture view. onApply passes
     * the tap position and radius in view coordinates to cleanseAt.
     */
    private BrushCursorView.BrushListener touchListener = new BrushCursorView.BrushListener() {
        @Override
        public void onActiveChanged(boolean active, int[] params) {
            GLCleanserActivity.this.binding.textureView.setMagnifierParams(params);
            GLCleanserActivity.this.binding.textureView.setDrawMagnifier(active);
        }

        @Override
        public void onApply(float x, float y, float radius) {
            GLCleanserActivity.this.cleanseAt(x, y, radius);
        }
    };

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void onGlViewMissing() {
        // Reattaches the texture view as both the GL view and the surface that operateView draws
        // against.
        setGlView(this.binding.textureView);
        this.binding.operateView.setBaseSurface(this.binding.textureView);
    }

    /**
     * Returns early on the same index so the brush radius is not reset. Otherwise it marks view i
     * as selected and takes the radius from radiusList[i]; selectTab(2) selects the third view and
     * sets radius 20.
     */
    public void selectTab(int index) {
        if (this.selectedIndex == index) {
            return;
        }
        this.selectedIndex = index;
        for (int i = 0; i < this.viewList.size(); i++) {
            this.viewList.get(i).setSelected(index == i);
        }
        this.cleanserTouch.setRadius(((Integer) this.radiusList.get(index)).intValue());
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.CLEANSER.getType());
    }

    @Override
    public void onEditSaved() {
    }

    @Override
    protected void clickBack() {
        EventLogger.logResourceUseSimple("FaceEditFaceEdit_Cleanser_back");
    }

    @Override
    protected void clickDone() {
        checkProAccess(this.binding.textureView, null, null, 9, Collections.singletonList(TutorialType.CLEANSER.getType()));
    }

    @OnClick({R.id.text_help})
    public void clickHelp() {
        CollegeActivity.openFromSetting(this, TutorialType.CLEANSER.getType());
    }

    @Override
    protected void clickRedo() {
        // The history cursor moves first, that snapshot is restored, and then the undo/redo
        // buttons are re-enabled from the new position.
        if (this.history.hasNext()) {
            restoreState((CleanserInfo) this.history.next());
            updateUndoRedo();
        }
    }

    @Override
    protected void clickUndo() {
        if (this.history.hasPrevious()) {
            restoreState((CleanserInfo) this.history.previous());
            updateUndoRedo();
        }
    }


    @Override
    public void onTouchStart() {
        // The original image shows only while the finger is down; onTouchEnd switches back to the
        // edited view.
        this.binding.textureView.showOriginal(true);
    }

    @OnClick({R.id.btn_auto_mode})
    public void onClickAuto() {
        showAutoMode();
    }

    @OnClick({R.id.text_manual_mode})
    public void onClickManual() {
        showManualMode();
    }

    @OnClick({R.id.btn_detect_plicator})
    public void onClickMulBody() {
        // Clears the chosen face, then shows the face marks again when more than one face was
        // detected.
        this.binding.textureView.clearFaceSelection();
        cancelDetect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind needs the content view already set, and init uses both the binding and
        // the bound touchList and viewList, so this order must hold.
        this.binding = ActivityCleanserBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        init();
        EventLogger.logTrimmedEvent("faceeditfaceedit_cleanser");
        logEvent("album_model_cleanser");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cached results from createCachePath stay on disk until the activity is destroyed, and
        // are then removed off the main thread.
        ThreadUtil.runOnWorker(() -> FileUtils.deleteRecursively(cacheDir()));
    }

    @Override
    public void onTouchEnd() {
        this.binding.textureView.showOriginal(false);
    }

    @Override
    public void refreshUnlockState() {
        syncEditor();
    }

    final void refreshFaceInfo() {
        // With several faces, the mark area is the texture view inset by its offsets on each side;
        // a 1080x1920 view with offsets 0 and 240 gives RectF(0, 240, 1080, 1680).
        if (this.faceDetector.hasMultipleFaces()) {
            this.faceDetector.setMarkArea(new RectF(this.binding.textureView.offsetX, this.binding.textureView.offsetY, this.binding.textureView.getViewWidth() - this.binding.textureView.offsetX, this.binding.textureView.getViewHeight() - this.binding.textureView.offsetY), this.binding.getRoot()).setMarksEnabled(true);
        }
        this.binding.textureView.setFaceInfoBeanList(this.faceDetector.getFaces());
    }

    private void init() {
        // initEditor must run first: bindListeners calls selectTab, which sets cleanserTouch's
        // radius, and detection callbacks call showManualMode, which attaches cleanserTouch.
        initEditor();
        bindListeners();
        initFaceDetector();
    }

    private void initEditor() {
        this.cleanserData = new CleanserInfo();
        this.history = new HistoryStack();
        // An initial snapshot of the empty state is pushed so the first edit can be undone.
        this.history.push(this.cleanserData.copy());
        this.cleanserTouch = new BrushCursorView(this.binding.textureView, this.touchListener);
    }

    private void bindListeners() {
        for (int index = 0; index < this.touchList.size(); index++) {
            // The lambda needs an effectively final copy of the loop index.
            int finalIndex = index;
            this.touchList.get(index).setOnClickListener(v -> selectTab(finalIndex));
        }
        this.binding.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {

            @Override
            public boolean allowSeek() {
                return SeekBarPolicy.allowSeek(this);
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                // History is pushed once per drag when the finger lifts, not on every progress
                // change.
                GLCleanserActivity.this.pushHistory();
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from updateSeekBarProgress are ignored here, so
                // restoring a state neither creates a step nor resyncs the editor.
                if (fromUser) {
                    SkinItem currentStep = GLCleanserActivity.this.getOrCreateStep();
                    // Intensity is progress over max; progress 30 of 100 stores 0.3 on the step
                    // for the current index.
                    currentStep.setIntensity(GLCleanserActivity.this.progressRatio(GLCleanserActivity.this.binding.seekBar));
                    GLCleanserActivity.this.syncEditor();
                }
            }

            @Override
            public boolean blockSeek() {
                return SeekBarPolicy.blockSeek(this);
            }

        });

        // Selects the third option by default (radius 20), then sets the mode labels and underline
        // for the initial panel visibility.
        selectTab(2);
        updateCompareLayout();
    }

    /**
     * Detaching the brush means taps in auto mode never reach cleanseAt.
     */
    private void showAutoMode() {
        this.binding.bottomPanel.setVisibility(View.VISIBLE);
        this.binding.middlePanel.setVisibility(View.INVISIBLE);

        this.binding.operateView.setTouchOperate(null);

        refreshModeUi();
    }

    final void showManualMode() {
        this.binding.bottomPanel.setVisibility(View.INVISIBLE);
        this.binding.middlePanel.setVisibility(View.VISIBLE);

        this.binding.operateView.setTouchOperate(this.cleanserTouch);

        refreshModeUi();
    }

    private void refreshModeUi() {
        updateCompareLayout();
        updateLoadingVisibility();
    }

    /**
     * The mode is read back from panel visibility rather than stored, and only showAutoMode and
     * showManualMode change these panels.
     */
    private boolean isAutoMode() {
        return this.binding.bottomPanel.getVisibility() == View.VISIBLE;
    }

    private boolean isManualMode() {
        return this.binding.middlePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Linear scan of the items; returns null when no SkinItem exists yet for the selected index.
     */
    private SkinItem findCurrentStep() {
        for (SkinItem step : (List<SkinItem>) cleanserData.getItems()) {
            if (step.getIndex() == currentStepIndex()) {
                return step;
            }
        }
        return null;
    }

    /**
     * The index is set before copying so the toast compares against the old index. The seek bar
     * and editor are refreshed afterwards from the restored values.
     */
    private void restoreState(CleanserInfo state) {
        setStepIndex(state);
        cleanserData.copyFrom(state);
        updateSeekBarProgress();
        syncEditor();
    }

    // Switches to the state's selected index and tells the user which one is active
    private void setStepIndex(CleanserInfo state) {
        int index;
        // A null state falls back to index 0.
        if (state == null) {
            index = 0;
        } else {
            index = state.getSelectedIndex();
        }
        if (currentStepIndex() == index) {
            return;
        }
        cleanserData.setSelectedIndex(index);
        // The message shows the index 1-based, so index 2 is shown as 3.
        ToastUtil.show(String.format(getString(2131887541), Integer.valueOf(index + 1)));
    }

    final void updateSeekBarProgress() {
        SkinItem step = findCurrentStep();
        // With no step for the index, the bar goes to 0. Otherwise ratio times max is truncated,
        // so 0.456 with max 100 gives 45.
        float ratio = step != null ? step.getIntensity() : 0.0F;
        this.binding.seekBar.setProgress((int) (ratio * this.binding.seekBar.getMax()));
    }

    final int currentStepIndex() {
        return cleanserData.getSelectedIndex();
    }

    /**
     * A step for the current index is created and added lazily, on the first user seek for that
     * index.
     */
    private SkinItem getOrCreateStep() {
        SkinItem step = findCurrentStep();
        if (step == null) {
            step = new SkinItem(currentStepIndex());
            cleanserData.addItem(step);
        }
        return step;
    }

    private float progressRatio(BidirectionalSeekBar bar) {
        // The 1.0F factor forces float division, so progress 50 of 200 gives 0.5 instead of
        // integer 0.
        return bar.getProgress() * 1.0F / bar.getMax();
    }

    private void updateCompareLayout() {
        // Constraining both start and end to the active label centres the underline under it.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.binding.underlineView.getLayoutParams();
        int targetId = isAutoMode() ? this.binding.titleText.getId() : this.binding.actionText.getId();
        params.startToStart = targetId;
        // Applies only to the layout params; setLayoutParams below is needed for the change to
        // take effect.
        params.endToEnd = targetId;
        this.binding.underlineView.setLayoutParams(params);
        this.binding.titleText.setSelected(isAutoMode());
        this.binding.actionText.setSelected(isManualMode());
    }

    private void syncEditor() {
        // Hands the whole current data to the texture view; it is called after every intensity
        // change, restore and unlock refresh.
        this.binding.textureView.setCleanserInfo(this.cleanserData);
    }

    final void pushHistory() {
        // A copy is pushed, not the live cleanserData, which keeps changing after this call.
        this.history.push(cleanserData.copy());
        updateUndoRedo();
    }

    private void updateUndoRedo() {
        setUndoRedoEnabled(history.hasPrevious(), history.hasNext());
    }

    private void cancelDetect() {
        // Does nothing unless detection has run and found more than one face.
        if (!isDetectReady()) {
            return;
        }
        this.faceDetector.showMarkView();
        this.binding.iconFive.setVisibility(View.GONE);
    }

    private boolean isDetectReady() {
        return this.faceDetector != null
                && this.faceDetector.hasMultipleFaces();
    }

    private File cacheDir() {
        return DirectoryManager.getChildFile("cleanser_cache");
    }

    final String createCachePath() {
        File file = cacheDir();
        FileUtils.ensureDir(file.getAbsolutePath());
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // return the same path.
        String fileName = System.currentTimeMillis() + ".jpg";
        return file.getAbsolutePath()
                + File.separator + fileName;
    }

    private void initFaceDetector() {
        this.faceDetector = new FaceDetectComponent(this, new FaceDetector2.DetectOptions(1));
        // Detection runs automatically on the scaled bitmap held by EditHistory, and its results
        // arrive at detectListener.
        this.faceDetector.setListener(this.detectListener).setAutoDetect(true).detectImage(EditHistory.getInstance().getScaledBitmap());
    }

    final void showLoading() {
        this.binding.iconFive.setVisibility(View.VISIBLE);
    }

    private void updateLoadingVisibility() {
        // The indicator is changed only when several faces were found: visible in auto mode, gone
        // in manual mode.
        if (!isDetectReady()) {
            return;
        }
        this.binding.iconFive.setVisibility(isAutoMode() ? View.VISIBLE : View.GONE);
    }

    private void cleanseAt(float x, float y, float radius) {
        // The loading dialog opened here is closed by SaveCallback. The tap is scaled from view
        // content width to bitmap width: a 2000 px bitmap over a 1000 px content width gives ratio
        // 2, so a tap at (150, 300) with radius 20 becomes (300, 600) with radius 40.
        showLoadingDialog();
        this.binding.textureView.requestBitmap(sourceBitmap -> {
            float ratio = sourceBitmap.getWidth() * 1.0F / this.binding.textureView.contentWidth;
            BitmapCleaner.cleanAsync(sourceBitmap, (int) (x * ratio), (int) (y * ratio), (int) (radius * ratio),
                    new SaveCallback(this, sourceBitmap));
        });
    }
}
