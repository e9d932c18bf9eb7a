/*
 * Drives the shrink editing screen, where two seek bars feed a ShrinkTextureView and a
 * GLShrinkTouchView holds the editable circle together with undo and redo stacks. Seek bar
 * progress in [-100, 100] is turned into a ratio in [0, 1] and set as the texture's scale or
 * offset. The end of each drag snapshots the circle, matrix, both progress values and the texture
 * id into a ShrinkHistoryBean. Snapshot, undo and redo work is posted to the texture's render
 * thread, and results come back to the UI thread through runOnUiThread. The undo stack's size
 * decides whether an unlock path is set, and Done passes that path on to checkProAccess.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;
import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.bean.ShrinkHistoryBean;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLShrinkTouchView;
import com.welnolix.perfectme.view.texture.ShrinkTextureView;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;

public class GLShrinkActivity extends GLBasicsEditActivity implements ActivityTag {

    @BindView(R.id.texture_view)
    public ShrinkTextureView textureView;
    @BindView(R.id.touch_view)
    GLShrinkTouchView touchView;

    @BindView(R.id.iv_shrink)
    ImageView ivShrink;
    @BindView(R.id.tv_shrink)
    TextView tvShrink;

    @BindView(R.id.iv_neck)
    ImageView ivNeck;
    @BindView(R.id.tv_neck)
    TextView tvNeck;

    @BindView(R.id.seek_bar)
    BidirectionalSeekBar mSbScale;
    @BindView(2131363680)
    BidirectionalSeekBar mSbHeight;

    /**
     * Starts at -1, matching neither mode, so the early-return checks in the two select methods
     * let the first selection through.
     */
    private int editMode = -1;

    /**
     * Highlights the neck button and label and swaps the bars so only the height bar shows.
     * INVISIBLE rather than GONE keeps the layout from shifting when the bars swap.
     */
    private void selectNeckMode() {
        if (editMode == 1) {
            return;
        }
        ivNeck.setSelected(true);
        tvNeck.setSelected(true);
        ivShrink.setSelected(false);
        tvShrink.setSelected(false);

        mSbScale.setVisibility(View.INVISIBLE);
        mSbHeight.setVisibility(View.VISIBLE);
    }

    private void selectShrinkMode() {
        if (editMode == 0) {
            return;
        }
        ivNeck.setSelected(false);
        tvNeck.setSelected(false);
        ivShrink.setSelected(true);
        tvShrink.setSelected(true);

        mSbScale.setVisibility(View.VISIBLE);
        mSbHeight.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies the touch view's circle into the texture view. This runs before a snapshot and after
     * a restore so that both views describe the same circle.
     */
    private void syncCenterAndRadius() {
        textureView.setCenter(touchView.getCenter());
        textureView.setRadius(touchView.getRadius());
    }

    // maps the seek bar range [-100, 100] to [0, 1]
    private void applyHeightOffset() {
        float progress = mSbHeight.getProgress();
        float ratio = (progress + 100) / 200;
        textureView.setOffset(ratio);
    }


    /**
     * Uses the same mapping as the height offset but sends the result to setScale. Progress -100
     * gives 0, 0 gives 0.5, and 60 gives (60 + 100) / 200 = 0.8.
     */
    private void applyScaleOffset() {
        float progress = mSbScale.getProgress();
        float ratio = (progress + 100) / 200;
        textureView.setScale(ratio);
    }

    /**
     * Sets the unlock path only while the undo stack holds at least one edit, and clears it to
     * null otherwise.
     */
    public void goNext() {
        if (touchView.undoStack.size() > 0) {
            updateUnlockPath("com.welnolix.perfectme.faceretouch");
        } else {
            updateUnlockPath(null);
        }
    }


    /**
     * Both progress values are read here on the UI thread and captured by the lambda, so the
     * snapshot uses the values at the moment of the call rather than at render time.
     */
    public void pushHistory() {
        syncCenterAndRadius();

        int scaleProgress = mSbScale.getProgress();
        int heightProgress = mSbHeight.getProgress();

        textureView.postToRenderThread(() -> {
            ShrinkHistoryBean historyBean;
            // With no change or an empty undo stack, the snapshot is recorded as it is. Otherwise
            // the current circle also becomes the new savedCenter and defaultRadius before
            // recording.
            if (!touchView.hasChanged() || touchView.undoStack.size() <= 0) {
                textureView.releaseHistory(false, true);
                // The center is copied into a new PointF so later moves of the circle do not alter
                // the recorded snapshot.
                touchView.recordHistory(
                        new ShrinkHistoryBean(
                                new PointF(touchView.center.x, touchView.center.y),
                                touchView.radius,
                                textureView.scale,
                                textureView.matrix,
                                heightProgress,
                                scaleProgress,
                                textureView.getTextureId()));
            } else {
                historyBean = new ShrinkHistoryBean(
                        new PointF(touchView.center.x, touchView.center.y),
                        touchView.radius,
                        textureView.scale,
                        textureView.matrix,
                        heightProgress,
                        scaleProgress,
                        textureView.getTextureId());
                touchView.savedCenter = new PointF(touchView.center.x, touchView.center.y);
                touchView.defaultRadius = touchView.radius;
                textureView.releaseHistory(false, true);
                touchView.recordHistory(historyBean);
            }
            // The stack sizes changed on the render thread, so the undo, redo and unlock state is
            // refreshed back on the UI thread.
            runOnUiThread(this::refreshUndoState);
        });
    }

    /**
     * Zeroes both bars after a 100 ms delay. On the render thread it adopts the drawn texture as
     * the base texture when any edit exists. Scale and offset are then set to 0.5, the ratio that
     * progress 0 maps to.
     */
    public void resetProgress() {
        mSbScale.postDelayed(() -> {
            mSbScale.setProgress(0);
            mSbHeight.setProgress(0);
        }, 100);

        textureView.postToRenderThread(() -> {
            if (touchView.undoStack.size() > 0) {
                textureView.setTextureId(textureView.getDrawTextureId());
            }

            runOnUiThread(() -> {
                textureView.setScale(0.5F);
                textureView.setOffset(0.5F);
            });
        });
    }

    /**
     * Enables redo and undo only when the matching stack is non-empty, after updating the unlock
     * path.
     */
    public void refreshUndoState() {
        goNext();
        setRedoEnabled(touchView.redoStack.size() > 0);
        setUndoEnabled(touchView.undoStack.size() > 0);
    }

    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList<String>(Collections.singleton(PurchaseItem.SHRINK.getName())));
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("Shrink_back");
    }

    @Override
    public void clickDone() {
        checkProAccess(textureView, touchView.undoStack.size() > 0 ? "com.welnolix.perfectme.faceretouch" : null, new ArrayList<String>(Collections.singleton(PurchaseItem.SHRINK.getName())), 45,
                Collections.singletonList(TutorialType.SHRINK.getType()));
    }

    @Override
    protected void clickRedo() {
        // Builds a snapshot of the current state on the render thread, hands it to touchView.redo,
        // and restores whatever bean comes back on the UI thread. A null result only refreshes the
        // buttons.
        textureView.postToRenderThread(() -> {
            ShrinkHistoryBean shrinkHistoryBean = touchView.redo(
                    new ShrinkHistoryBean(
                            new PointF(touchView.center.x, touchView.center.y),
                            touchView.defaultRadius,
                            textureView.scale,
                            textureView.matrix,
                            mSbHeight.getProgress(),
                            mSbScale.getProgress(),
                            textureView.getTextureId()));
            runOnUiThread(() -> restoreHistory(shrinkHistoryBean));
        });
    }

    @Override
    protected void clickUndo() {
        textureView.postToRenderThread(() -> {
            // Follows the same flow as clickRedo but goes through touchView.undo, and the snapshot
            // takes the current radius.
            ShrinkHistoryBean shrinkHistoryBean = touchView.undo(
                    new ShrinkHistoryBean(
                            new PointF(touchView.center.x, touchView.center.y),
                            touchView.radius,
                            textureView.scale,
                            textureView.matrix,
                            mSbHeight.getProgress(),
                            mSbScale.getProgress(),
                            textureView.getTextureId()));
            runOnUiThread(() -> restoreHistory(shrinkHistoryBean));
        });
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        refreshUndoRedo(textureView);
    }

    @Override
    public void onEditSaved() {
        // The done event is logged only when at least one edit was made, while the save flag and
        // the album event are set every time.
        if (touchView.undoStack.size() > 0) {
            EventLogger.logResourceUse("Shrink_done");
        }
        SaveEvent.SHRINK.setSave(true);
        logEvent("album_model_shrink_done");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and the fields bound before super.onCreate, so the bound views
        // are already set when the base class's onCreate runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(2131558475);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        touchView.setBaseSurface(textureView);
        logEvent("album_model_shrink");
        EventLogger.logResourceUse("Shrink_enter");
        EventLogger.logConcatenated("FaceEdit", "faceedit_shrink_enter");
        clickDebounceMs = 500;
        mSbScale.setProgress(0);
        textureView.setShrinkTouchView(touchView);
        // Both bar listeners follow one pattern. Touch start shows the circle and stores its
        // center and radius as the baseline, each progress change reapplies the ratio, and touch
        // end hides the circle and records a snapshot.
        mSbScale.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                applyScaleOffset();
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                onEditStart();
                touchView.setVisibility(View.VISIBLE);
                touchView.savedCenter = new PointF(touchView.center.x, touchView.center.y);
                touchView.defaultRadius = touchView.radius;
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                touchView.setVisibility(View.INVISIBLE);
                pushHistory();
            }
        });
        mSbHeight.setProgress(0);
        mSbHeight.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                applyHeightOffset();
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                onEditStart();
                touchView.setVisibility(View.VISIBLE);
                touchView.savedCenter = new PointF(touchView.center.x, touchView.center.y);
                touchView.defaultRadius = touchView.radius;
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                touchView.setVisibility(View.INVISIBLE);
                pushHistory();
            }
        });

        touchView.setShrinkActivity(this);
        ivShrink.setOnClickListener((v) -> selectShrinkMode());
        ivNeck.setOnClickListener((v) -> selectNeckMode());

        // Fires the shrink button's listener so the screen opens in shrink mode with only the
        // scale bar visible.
        ivShrink.callOnClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (touchView != null) {
            touchView.recycleBitmap();
        }
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{"图片_手动缩头"};
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.SHRINK.getType());
        showCollegeEntry(TutorialType.SHRINK.getType(), null);
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
    }

    /**
     * While a touch is held, showEdited is cleared, one frame is redrawn on the render thread and
     * the circle is hidden; onTouchEnd below sets them back.
     */
    @Override
    public void onTouchStart() {
        textureView.showEdited = false;
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
        touchView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTouchEnd() {
        textureView.showEdited = true;
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
        touchView.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters here. The texture and circle come from the bean first, then the bars, and only
     * then are the circle and both ratios pushed to the texture view, so it ends up matching the
     * bean. A null bean skips all of that and only refreshes the buttons.
     */
    public void restoreHistory(ShrinkHistoryBean shrinkHistoryBean) {
        if (shrinkHistoryBean != null) {
            textureView.setTextureId(shrinkHistoryBean.getTextureId());
            touchView.setData(shrinkHistoryBean);
            mSbHeight.setProgress((int) shrinkHistoryBean.getProgressHeight());
            mSbScale.setProgress((int) shrinkHistoryBean.getProgressScale());
            syncCenterAndRadius();
            applyScaleOffset();
            applyHeightOffset();
        }
        refreshUndoState();
    }
}
