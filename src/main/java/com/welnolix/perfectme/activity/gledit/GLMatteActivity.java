/*
 * Runs a manual matte editor: the user paints or erases a mask on a GLMatteTouchView laid over a
 * MatteTextureView, which renders the effect at an adjustable strength. onCreate binds the views,
 * links the touch view to the texture, initialises the touch view after layout, and sets up one
 * slider for brush radius and one for effect strength. selectMenuItem switches between paint (0)
 * and eraser (1) and re-syncs both sliders to the current radius and strength. Done, undo, erase
 * toggling and unlock refresh each decide what to do based on whether any paths have been drawn.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.gltouch.GLMatteTouchView;
import com.welnolix.perfectme.view.texture.MatteTextureView;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLMatteActivity extends GLBasicsEraseActivity implements ActivityTag {
    @BindView(2131362440)
    ImageView mIvLeft;
    @BindView(2131362690)
    View mLlEraser;
    @BindView(2131363034)
    View mRlStrength;
    /**
     * The list order is paint then eraser, so a list index equals the eraseMode value that
     * selectMenuItem receives.
     */
    @BindViews({2131362712, 2131362690})
    List<View> menuList;
    @BindView(2131362940)
    BidirectionalSeekBar seekBar;

    @BindView(2131363243)
    BidirectionalSeekBar weightBar;
    @BindView(R.id.texture_view)
    MatteTextureView textureView = null;
    @BindView(2131363373)
    GLMatteTouchView touchView = null;
    /**
     * Holds the strength saved at touch start so onTouchEnd can restore it. Until the first touch
     * it is 0.7.
     */
    private float strengthBackup = 0.7f;

    /**
     * index is stored as eraseMode and marks exactly one menuList entry as selected: 0 is paint
     * and 1 is eraser.
     */
    public void selectMenuItem(int index) {
        this.eraseMode = index;
        for (int i = 0; i < this.menuList.size(); i++) {
            this.menuList.get(i).setSelected(i == index);
        }
        // Reverses the slider mapping: radius in px back to dp, then 0.7 * progress + 50, so a
        // radius of 28.4 dp shows as progress 30.
        float disp = this.touchView.getRadius() / (DensityUtil.dp2px(100.0f) / 100.0f) * 2.5f;
        this.seekBar.setProgress(Math.round((disp - 50.0f) / 0.7f));
        // The 0..1 strength is shown as a truncated percentage, so 0.8 becomes 80.
        this.weightBar.setProgress((int) (this.textureView.getStrength() * 100.0f));
        // The left icon is picked by mode: one resource for paint (0) and another for any other
        // index.
        this.mIvLeft.setImageResource(index == 0 ? 2131231108 : 2131231110);
        GLMatteTouchView matteView = this.touchView;
        // The touch view's blinking flag is set and the view redrawn after every mode change.
        matteView.blinking = true;
        matteView.invalidate();
    }

    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList(Collections.singleton(PurchaseItem.MATTE.getName())));
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("FaceEditfaceedit_matte_back");
    }

    @Override
    public void clickDone() {
        // The face-retouch unlock path is passed only when at least one path exists, and null is
        // passed when the path list is empty. The matte purchase item, 42 and the matte tutorial
        // type are passed through as given.
        checkProAccess(this.textureView, this.touchView.mPaths.size() > 0 ? "com.welnolix.perfectme.faceretouch" : null, new ArrayList(Collections.singleton(PurchaseItem.MATTE.getName())), 42, Collections.singletonList(TutorialType.MATTE.getType()));
    }

    @OnClick(2131362690)
    public void clickEraser() {
        selectMenuItem(1);
    }

    @OnClick(2131362712)
    public void clickPaint() {
        selectMenuItem(0);
    }

    @Override
    protected void clickRedo() {
        this.touchView.redo();
    }

    @Override
    protected void clickUndo() {
        this.touchView.undo();
        // After undo, the draw mode is worked out again from the paths that remain. Once none
        // remain, the paint tool is selected again.
        this.touchView.updateDrawMode();
        if (this.touchView.mPaths.size() == 0) {
            selectMenuItem(0);
        }
    }

    @Override
    public void onEraseToggled(boolean enabled) {
        // Face retouch is applied only when paths exist. The strength row and eraser button use
        // INVISIBLE, so they keep their layout space while erasing is off.
        applyFaceRetouch(this.touchView.mPaths.size() > 0);
        this.mRlStrength.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        this.mLlEraser.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        // The mask refresh is posted on the texture view's handler with a 200 ms delay, so it runs
        // on the UI thread after the unlock check.
        this.textureView.postDelayed(() -> this.touchView.refreshMask(), 200L);
    }

    @Override
    public void onEditSaved() {
        EventLogger.logConcatenated("FaceEdit", "faceedit_matte_done");
        SaveEvent.MATTE.setSave(true);
        logEvent("album_model_matte_done");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The hardware-acceleration window flag is set before the content view is built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(2131558469);
        // Fields are bound before super.onCreate runs, so they are already set when the base
        // class's creation code executes.
        ButterKnife.bind(this);
        super.onCreate(bundle);
        // The touch view is given the texture view as its base surface before any touch input can
        // arrive.
        this.touchView.setBaseSurface(this.textureView);
        logEvent("album_model_matte");
        EventLogger.logConcatenated("FaceEdit", "faceedit_matte_enter");
        // the touch view is sized only after layout
        this.touchView.post(() -> {
            GLMatteTouchView matteView = this.touchView;
            matteView.initialize(this, this.textureView, 2.0f, matteView.getWidth(), this.touchView.getHeight());
        });
        // 30 is the starting slider position. The touch view's radius changes only when the user
        // drags the slider.
        this.seekBar.setProgress(30);
        this.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLMatteActivity.this.touchView.showCursor = true;
                    // Progress maps to 0.7 * progress + 50, truncated to int, then divided by 2.5
                    // to give dp, which is converted to px. For example, 100 gives 120 / 2.5 = 48
                    // dp. showCursor lets the brush outline appear during the drag.
                    GLMatteActivity.this.touchView.setRadius(DensityUtil.dp2px((((int) ((0.7f * progress) + 50.0f)) / 2.5f) / 1.0f));
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                GLMatteTouchView matteView = GLMatteActivity.this.touchView;
                // The touch view is redrawn only if a user drag turned the cursor on, and the flag
                // is cleared so the outline disappears.
                if (matteView.showCursor) {
                    matteView.showCursor = false;
                    matteView.invalidate();
                }
            }
        });
        this.weightBar.setProgress(80);
        this.weightBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The percentage becomes a 0..1 strength, so 80 becomes 0.8. Programmatic
                    // setProgress calls do not reach the texture.
                    GLMatteActivity.this.textureView.setStrength(progress / 100.0f);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
            }
        });
        // The menu and sliders are synced to the inherited eraseMode. Erasing then starts disabled
        // and the source overlay starts off.
        selectMenuItem(this.eraseMode);
        setEraseEnabled(false);
        this.touchView.mShowSource = false;
    }

    @Override
    protected void onDestroy() {
        // The touch view's bitmap is recycled after the base teardown. The null check skips
        // recycling if the field is null at that point.
        super.onDestroy();
        GLBaseEraseTouchView eraseView = this.touchView;
        if (eraseView != null) {
            eraseView.recycleBitmap();
        }
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        // Supplies one entry label, which the base class uses for logging on entry.
        return new String[]{"图片_手动哑光"};
    }

    @Override
    public void onGlViewMissing() {
        // When the base class has no GL view, the matte texture view is supplied.
        setGlView(this.textureView);
    }

    @Override
    protected void onFirstFocus() {
        // The matte tutorial and its help entry are shown the first time the window gains focus.
        showTutorial(TutorialType.MATTE.getType());
        showCollegeEntry(TutorialType.MATTE.getType(), null);
    }

    // show the original while touching, restore the strength afterwards
    @Override
    public void onTouchStart() {
        this.strengthBackup = this.textureView.getStrength();
        this.textureView.setStrength(0.0f);
    }

    @Override
    public void onTouchEnd() {
        this.textureView.setStrength(this.strengthBackup);
    }
}
