/*
 * Runs a stretch edit on the current image through a mesh. Two seek bars, shown one at a time by a
 * two-button mode switch, send user strength changes to a LengthenTouchView that is bound to the
 * mesh view. The touch-start handlers commit the pending edit to the mesh history whenever the
 * user moves from one control to another. Undo and redo reset both bars after moving through that
 * history. On done, the mesh bitmap replaces the image in PageCache and the screen finishes.
 */
package com.welnolix.perfectme.activity.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import analytics.events.EventLogger;

import com.weltetec.moledetect.R;
import com.welnolix.perfectme.data.PageCache;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.LengthenTouchView;

import java.util.Collections;

public class LengthenActivity extends BasicsEditActivity {

    private BidirectionalSeekBar primarySeekBar;
    private BidirectionalSeekBar secondarySeekBar;
    private TargetMeshView backMeshView;
    private TargetMeshView meshView;
    private LengthenTouchView lengthenTouchView;
    private View modeOneButton;
    private View modeTwoButton;
    private View modeOneIndicator;
    private View modeTwoIndicator;
    /**
     * Set when a touch on that bar ends. The other bar's touch start reads it to decide whether to
     * commit history and reset this bar to 0.
     */
    private boolean primaryTouched;
    private boolean secondaryTouched;
    public static float meshLeft;
    public static float meshTop;

    /**
     * Only the primary bar is shown. INVISIBLE rather than GONE keeps the hidden bar's space, so
     * the layout does not shift when switching modes.
     */
    private void selectFirstMode() {
        modeTwoIndicator.setSelected(false);
        modeOneIndicator.setSelected(true);

        primarySeekBar.setVisibility(View.VISIBLE);
        secondarySeekBar.setVisibility(View.INVISIBLE);
    }

    private void selectSecondMode() {
        modeTwoIndicator.setSelected(true);
        modeOneIndicator.setSelected(false);

        primarySeekBar.setVisibility(View.INVISIBLE);
        secondarySeekBar.setVisibility(View.VISIBLE);
    }

    private void initViews15() {
        primarySeekBar = findViewById(2131363680);
        secondarySeekBar = findViewById(2131363681);
        backMeshView = findViewById(2131362919);
        meshView = findViewById(R.id.mesh_view);
        // The mesh starts from the backup bitmap held by PageCache, not from a bitmap passed to
        // this activity.
        meshView.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        lengthenTouchView = findViewById(2131363373);
        // init mode switch
        modeOneButton = findViewById(2131362464);
        modeTwoButton = findViewById(2131362468);
        modeOneIndicator = findViewById(2131362703);
        modeTwoIndicator = findViewById(2131362733);
        modeOneButton.setOnClickListener(v -> selectFirstMode());
        modeTwoButton.setOnClickListener(v -> selectSecondMode());
        // Called once here so the indicators and bars start in mode one before any click.
        selectFirstMode();
        lengthenTouchView.bindViews(meshView, primarySeekBar, secondarySeekBar);

        primarySeekBar.setProgress(0);
        primarySeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
                // Only user drags change the strength. Progress is divided by 100, so 35 becomes
                // 0.35; the second argument is true here and false for the secondary bar.
                if (fromUser) {
                    float ratio = progress / 100f;
                    lengthenTouchView.setStrength(ratio, true);
                    lengthenTouchView.setStrength(ratio, true);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                hideMeshView();
                if (meshView != null) {
                    // An earlier edit from dragging or from the secondary bar is committed as one
                    // history step before this bar starts a new one, and the secondary bar returns
                    // to 0. Because primaryTouched is not checked here, repeated touches of this
                    // bar add no step and merge into one.
                    if (lengthenTouchView.dragging || secondaryTouched) {
                        if (secondaryTouched) {
                            secondarySeekBar.setProgress(0);
                        }
                        lengthenTouchView.dragging = false;
                        secondaryTouched = false;
                        meshView.saveHistory();
                    }
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                showMeshView();
                // Marks this bar as the last one used, so the next secondary-bar touch commits its
                // result.
                primaryTouched = true;
            }
        });
        secondarySeekBar.setProgress(0);
        secondarySeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    lengthenTouchView.setStrength(progress / 100f, false);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                hideMeshView();
                if (meshView != null) {
                    // Mirrors the primary bar's rule: a pending drag or primary-bar edit is saved
                    // first, and the primary bar is reset to 0.
                    if (lengthenTouchView.dragging || primaryTouched) {
                        if (primaryTouched) {
                            primarySeekBar.setProgress(0);
                        }
                        primaryTouched = false;
                        lengthenTouchView.dragging = false;
                        meshView.saveHistory();
                    }
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                showMeshView();
                // Unlike the primary bar, ending a touch here also makes the touch view visible.
                lengthenTouchView.setVisibility(View.VISIBLE);
                secondaryTouched = true;
            }
        });
    }

    @Override
    protected void clickBack() {
        EventLogger.logResourceUse("BodyEditHeight_back");
    }


    @Override
    public void clickCancel() {
        super.clickCancel();
    }

    @Override
    protected void clickDone() {
        // Saves the edit, then resets the mesh view's translation and scale before taking the mesh
        // bitmap, which replaces the page image. Step-count slot 1 is set, and the LEG tutorial
        // type is marked unlocked.
        saveEdit(null);
        initUnlockTitles();
        EventLogger.logConcatenated("BodyEdit", "Height_done");
        logEvent("album_model_height_done");
        meshView.translate(0f, 0f);
        meshView.setScale2(1f);
        PageCache.getInstance().stepCounts[1] = 1;

        Bitmap newBitmap = meshView.getMeshBitmap(true);
        meshView.translate(0f, 0f);
        PageCache.getInstance().updateBitmap(newBitmap, true);
        checkSaveAndFinish();
        markUnlocked(Collections.singletonList(TutorialType.LEG.getType()));
    }

    @Override
    protected void clickRedo() {
        // Undo and redo both keep the back mesh view at the restored mesh's scale and offset. They
        // zero the bars, since the bar values applied to the previous state, and set dragging, so
        // the next bar touch saves the restored state as a history step.
        if (meshView.canRedo()) {
            meshView.redo();
            backMeshView.resetTransform(meshView.scale, meshView.offsetX, meshView.offsetY);
            primarySeekBar.setProgress(0);
            secondarySeekBar.setProgress(0);
            lengthenTouchView.dragging = true;
            lengthenTouchView.restoreRanges();
        }
    }

    @Override
    protected void clickUndo() {
        if (meshView.canUndo()) {
            meshView.undo();
            backMeshView.resetTransform(meshView.scale, meshView.offsetX, meshView.offsetY);
            primarySeekBar.setProgress(0);
            secondarySeekBar.setProgress(0);
            lengthenTouchView.dragging = true;
            lengthenTouchView.restoreRanges();
        }
    }

    public void onTouchStart() {
    }

    public void onTouchEnd() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_height);
        // The layout is set before super.onCreate, so the base class's onCreate already sees the
        // inflated views; initViews15 then runs before bindViews.
        super.onCreate(savedInstanceState);
        initViews15();
        bindViews();
        EventLogger.logRaw("save_page", "BodyEDIT_Height");
        logEvent("album_model_height");
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void refreshUnlockState() {
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.LEG.getType());
        showCollegeEntry(TutorialType.LEG.getType(), null);
    }


    @Override
    protected void onDestroy() {
        // Each view is checked for null so destroy still works if onCreate stopped before finding
        // it.
        super.onDestroy();
        if (lengthenTouchView != null) {
            lengthenTouchView.recycleBitmaps();
        }
        if (meshView != null) {
            meshView.recycleBitmaps();
        }
        if (backMeshView != null) {
            backMeshView.recycleBitmaps();
        }
    }
}
