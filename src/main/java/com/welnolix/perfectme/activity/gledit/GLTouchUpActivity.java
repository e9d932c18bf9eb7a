/*
 * Face touch-up editor in which a horizontal menu chooses one TouchUpMask and a single slider
 * edits that mask's weight. Slider progress (0..100) is written to the texture view's intensities
 * array and, divided by 100, into the mask's value; the texture view then redraws on its render
 * thread. Undo history uses FaceHistoryBean entries. One is added when a slider drag starts, its
 * target value is filled in when the drag ends, and undo and redo return the index to select.
 * selectedIndex is the mask being edited, and savedIndex is the index last committed.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.adapter.TouchUpMenuAdapter;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.ReshapeType;
import com.welnolix.perfectme.dialog.FullScreenDialog;
import com.welnolix.perfectme.edit.EditCategory;
import com.welnolix.perfectme.edit.TouchUpMask;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.TouchUpTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GLTouchUpActivity extends GLBasicsFaceActivity {
    private TouchUpMenuAdapter menuAdapter;
    @BindView(R.id.texture_view)
    TouchUpTextureView textureView;
    @BindView(R.id.touch_view)
    GLFaceTouchView touchView;
    @BindView(R.id.rv_edit)
    RecyclerView mRvEdit;
    @BindView(R.id.sb_weight)
    BidirectionalSeekBar mSbWeight;

    /**
     * Ordinal of the TouchUpMask the slider currently edits; it also indexes
     * textureView.intensities.
     */
    public int selectedIndex;
    /**
     * Index last committed by a slider drag, used to build the history bean for undo and redo.
     */
    private int savedIndex;
    /**
     * Seven indexes, one for each menu entry that startFaceDetect builds.
     */
    private List<Integer> menuIndexes = Arrays.asList(0, 1, 2, 3, 4, 5, 6);

    private void initMenu() {
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvEdit.setLayoutManager(layoutManager);
        // The callback guards the index against the mask enum's range before selecting.
        menuAdapter = new TouchUpMenuAdapter(this, startFaceDetect(), index -> {
            if (index < 0 || index >= TouchUpMask.values().length) {
                return;
            }
            TouchUpMask mask = TouchUpMask.values()[index];
            EventLogger.logResourceUse("touch_up_" + mask.getName());
            logEvent("album_model_" + mask.getName());
            selectMenuItem(index);
            syncSeekBarProgress();
            mRvEdit.smoothScrollToPosition(index);
        });
        mRvEdit.setAdapter(menuAdapter);
    }

    private void initSeekBar() {
        mSbWeight.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
                // Despite its name, this records a history entry at the start of a drag, so the
                // drag can be undone.
                showFaceDetectTutorial();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                // Completes the history entry opened at the start of the drag.
                commitWeight();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    setWeight(progress);
                    // A new frame is requested only when face landmarks exist, since there is
                    // nothing to reshape without them.
                    if (textureView.landmarks != null) {
                        textureView.postToRenderThread(textureView::onFrameUpdate);
                    }
                }
            }
        });

        faceIcon.setOnClickListener(view -> {
            onFaceSelected(textureView, touchView);
            // Choosing a face resets the slider to 0.
            mSbWeight.setProgress(0);
        });
        // Undo and redo icons start hidden.
        mIvRedo.setVisibility(View.GONE);
        mIvUndo.setVisibility(View.GONE);
    }

    private void syncSeekBarProgress() {
        // Example: a mask value of 0.35 sets progress 35; the cast truncates any fraction.
        mSbWeight.setProgress((int) (TouchUpMask.values()[selectedIndex].getValue() * 100.0F));
    }

    @Override
    public void setupFaceEditor() {
        hintText.setVisibility(View.VISIBLE);
        textureView.resetTransform();
    }

    public void setWeight(float weight) {
        onOffsetChanged(weight, mSbWeight.getMax());
        // The used state is sampled before the write so that a change can be detected afterwards.
        boolean wasUsed = TouchUpMask.isUsed(selectedIndex);
        textureView.intensities[selectedIndex] = weight;
        TouchUpMask.values()[selectedIndex].setValue(weight / 100.0F);

        if (selectedIndex == TouchUpMask.AUTO.ordinal()) {
            // Moving the AUTO slider also applies the automatic values, which can change other
            // masks.
            TouchUpMask.setValueAsAuto();
        }

        // The menu is refreshed only when the used state flips. For AUTO the whole list is
        // refreshed because other masks may have changed; otherwise only that item. Example: index
        // 2 moved from 0 to 20 sets intensities[2]=20 and the mask value to 0.2.
        if (wasUsed != TouchUpMask.isUsed(selectedIndex)) {
            if (selectedIndex == TouchUpMask.AUTO.ordinal()) {
                menuAdapter.notifyDataSetChanged();
            } else {
                menuAdapter.notifyItemChanged(selectedIndex);
            }
        }
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean faceInfo) {
        // The inherited landmark application returns the menu index to select for the chosen face.
        int activeIndex = applyFaceLandmark(faceInfo, textureView, touchView);
        selectMenuItem(activeIndex);
    }

    @Override
    public void clickDone() {
        // Touch-up passes no unlock path and an empty purchase list to the pro-access check.
        checkProAccess(textureView, null, new ArrayList<>(), 36, null);
        logEvent("album_model_" + TouchUpMask.values()[selectedIndex].getName() + "_done");
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void clickBack() {
    }

    @Override
    protected void clickRedo() {
        // result[0] is the index to select after the step; -1 leaves the selection alone.
        int[] result = redoFaceEdit(textureView,
                new FaceHistoryBean(TouchUpMask.values()[savedIndex].getValue(),
                        savedIndex, savedIndex, savedIndex, menuIndexes));
        savedIndex = result[0];
        if (savedIndex != -1) {
            selectMenuItem(savedIndex);
        }
    }

    @Override
    protected void clickUndo() {
        int[] result = undoFaceEdit(textureView,
                new FaceHistoryBean(TouchUpMask.values()[savedIndex].getValue(),
                        savedIndex, savedIndex, savedIndex, menuIndexes));
        savedIndex = result[0];
        if (savedIndex != -1) {
            selectMenuItem(savedIndex);
        }
    }

    @Override
    protected void onFirstFocus() {
    }

    public void selectMenuItem(int index) {
        try {
            // When the tip dialog is due, selecting AUTO only opens it and returns; the dialog's
            // OK applies auto values and selects AUTO again.
            if (index == TouchUpMask.AUTO.ordinal() && TouchUpMask.showTipDialog()) {
                showAutoTipDialog();
                return;
            }
            // An out-of-range index throws at this lookup before any field changes, and the catch
            // below swallows it.
            EventLogger.logResourceUse("touchup_" + TouchUpMask.values()[index].getName());
            menuAdapter.selectedIndex = index;
            selectedIndex = index;
            menuAdapter.notifyDataSetChanged();
            syncSeekBarProgress();
            EventLogger.logResourceUse("touch_up_" + TouchUpMask.values()[selectedIndex].getName());
            logEvent("album_model_" + TouchUpMask.values()[selectedIndex].getName());
            // The texture view's touchUpEnabled flag is on only while AUTO is selected.
            textureView.touchUpEnabled = index == TouchUpMask.AUTO.ordinal();
            textureView.postToRenderThread(() -> textureView.onFrameUpdate());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPauseCleanup() {
        if (textureView != null) {
            textureView.saveHistoryTo(BaseTextureView.frameCount);
        }
    }

    @Override
    public void refreshUnlockState() {
        refreshUndoRedo(textureView);
    }

    @Override
    public void onEditSaved() {
        logEvent("album_model_touch_up_done");
        EventLogger.logResourceUse("done_touchup");
        EventLogger.logResourceUse("done_" + TouchUpMask.values()[selectedIndex].getName());
        // save_auto is logged whenever the AUTO mask ended with a non-zero value.
        if (TouchUpMask.AUTO.getValue() != 0.0D) {
            EventLogger.logResourceUse("save_auto");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_edit_touch_up);
        ButterKnife.bind(this);
        // Views are bound before the superclass setup runs.
        super.onCreate(bundle);

        // A stored result with more than one face is discarded so that detection runs again.
        if (FaceDetectState.getInstance().getFaces() != null && FaceDetectState.getInstance().getFaces().size() > 1) {
            FaceDetectState.getInstance().setFaces(null);
        }
        detectOptions.withFlag(true);

        // All reshape values are zeroed so that other edits do not carry into touch-up.
        ReshapeType.setValue(new float[ReshapeType.values().length]);
        touchView.setBaseSurface(textureView);
        textureView.beautyMode = EditCategory.TOUCH_UP;
        // Masks are reset before the slider and menu are built, so both start from the reset
        // values.
        TouchUpMask.reset();

        if (FaceDetectState.getInstance().getFaces() != null && FaceDetectState.getInstance().getFaces().size() > 1) {
            FaceDetectState.getInstance().setFaces(null);
        }

        EventLogger.logResourceUse("touchup_clicktimes");
        logEvent("album_model_touch_up");
        logEvent("album_model_" + TouchUpMask.values()[0].getName());
        initSeekBar();
        initMenu();
        syncSeekBarProgress();

        selectMenuItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isFaceViewReady() {
        return false;
    }

    /**
     * Builds the seven menu entries. Their order must match the TouchUpMask ordinals, because a
     * clicked position is used directly as a mask index.
     */
    public List<CommonBean> startFaceDetect() {
        List<CommonBean> menuList = new ArrayList<>();
        menuList.add(new CommonBean(getString(R.string.auto), R.drawable.selector_fast_edit_auto));
        menuList.add(new CommonBean(getString(R.string.face), R.drawable.selector_fast_edit_face));
        menuList.add(new CommonBean(getString(R.string.lip), R.drawable.selector_fast_edit_lip));
        menuList.add(new CommonBean(getString(R.string.eye), R.drawable.selector_fast_edit_eye));
        menuList.add(new CommonBean(getString(R.string.teeth), R.drawable.selector_fast_edit_teeth));
        menuList.add(new CommonBean(getString(R.string.nose), R.drawable.selector_fast_edit_nose));
        menuList.add(new CommonBean(getString(R.string.brow), R.drawable.selector_fast_edit_brow));
        return menuList;
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    public void resetFaceEditor() {
    }

    public void showFaceDetectTutorial() {
        int index = selectedIndex;
        // The bean captures the current value as its start value; commitWeight later sets its end
        // value.
        textureView.addHistory(new FaceHistoryBean(TouchUpMask.values()[selectedIndex].getValue(),
                index, index, index, menuIndexes));
        refreshUndoRedo(textureView);
    }

    public void commitWeight() {
        // The committed index is what later undo and redo beans are built from.
        savedIndex = selectedIndex;
        // Only the newest history entry is updated, and only if one exists.
        if (textureView.historyList.size() > 0) {
            ((FaceHistoryBean) textureView.historyList.get(textureView.historyList.size() - 1))
                    .setToValue(TouchUpMask.values()[selectedIndex].getValue());
        }
        onUnlockChanged();
    }

    public void showAutoTipDialog() {
        new FullScreenDialog(this, getString(R.string.auto_tip), getString(R.string.touch_up_auto_tip), isOk -> {
            if (isOk) {
                TouchUpMask.setValueAsAuto();
                selectMenuItem(TouchUpMask.AUTO.ordinal());
            }
        }).show();
    }

    @Override
    public void onTouchStart() {
        // While a finger is down the original frame is rendered; lifting it shows the edit again.
        textureView.showEdited = false;
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
    }

    @Override
    public void onTouchEnd() {
        textureView.showEdited = true;
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
    }

    @Override
    public void showFaces(List<FaceInfoBean> faces) {
        onFacesReceived(faces, textureView, touchView);
        // Multiple faces are logged only after the inherited handler has received the list.
        if (faces.size() > 1) {
            EventLogger.logResource("touchup_multiple");
        }
    }
}
