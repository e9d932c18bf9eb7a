/*
 * Manual teeth-whitening editor in which the user paints or erases a mask on a touch view that
 * draws over a teeth texture view. One slider sets the brush radius and a second sets the
 * whitening strength. The selected menu index (0 paint, 1 eraser) is stored in the inherited
 * eraseMode and mirrored in the menu views. Undo, redo and the eraser's visibility all depend on
 * the touch view's recorded paths. The touch view's own initialisation is posted until after
 * layout.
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
import app.beauty2.TutorialType;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.texture.TeethTextureView;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLTeethActivity extends GLBasicsEraseActivity implements ActivityTag {
    @BindView(R.id.texture_view)
    TeethTextureView textureView;
    @BindView(R.id.touch_view)
    GLBaseEraseTouchView touchView;
    @BindView(R.id.seek_bar)
    BidirectionalSeekBar seekBar;
    @BindView(R.id.ll_eraser)
    View mLlEraser;
    @BindView(R.id.iv_weight_icon)
    ImageView ivWeightIcon;
    @BindView(R.id.strength_bar)
    BidirectionalSeekBar strengthBar;
    @BindView(R.id.rl_strength)
    View rlStrength;

    @BindViews({R.id.ll_paint, R.id.ll_eraser})
    List<View> menuList;

    @Override
    public void prepareUpgrade() {
        // Teeth is the only item offered for unlocking.
        ArrayList<String> purchaseList = new ArrayList<>(Collections.singleton(PurchaseItem.TEETH.getName()));
        setUnlockItems(purchaseList);
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("faceedit_teeth_back");
    }

    @Override
    public void clickDone() {
        // The retouch path is passed only when at least one stroke exists, so an untouched image
        // asks for no unlock path.
        String pathItem = touchView.mPaths.size() > 0 ? "com.welnolix.perfectme.faceretouch" : null;
        List<String> purchaseList = new ArrayList<>(Collections.singleton(PurchaseItem.TEETH.getName()));

        // Hands the texture view, the optional path, the purchase list and the teeth tutorial type
        // to the inherited pro-access check.
        checkProAccess(textureView, pathItem, purchaseList,
                38, Collections.singletonList(TutorialType.TEETH.getType()));
    }

    @OnClick(R.id.ll_eraser)
    public void clickEraser() {
        // Index 1 is the eraser, matching its second position in menuList.
        setSelectedMenu(1);
    }

    @OnClick(R.id.ll_paint)
    public void clickPaint() {
        // Index 0 is paint, the first view bound into menuList.
        setSelectedMenu(0);
    }

    @Override
    protected void clickRedo() {
        touchView.redo();
    }

    @Override
    protected void clickUndo() {
        touchView.undo();
        // The draw mode is refreshed after undo because the stroke set it depends on has just
        // changed.
        touchView.updateDrawMode();

        // Once undo has removed every stroke there is nothing left to erase, so the mode returns
        // to paint.
        if (touchView.mPaths.size() == 0) {
            setSelectedMenu(0);
        }
    }

    @Override
    public void onEraseToggled(boolean enabled) {
        // Face retouch is applied only while strokes exist.
        applyFaceRetouch(touchView.mPaths.size() > 0);
        // INVISIBLE rather than GONE hides the eraser and strength rows but keeps their space, so
        // the layout does not shift when erasing is toggled.
        mLlEraser.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        rlStrength.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        // The mask refresh is delayed 200 ms on the texture view's queue so that it runs after the
        // unlock state has been rechecked.
        textureView.postDelayed(() -> touchView.refreshMask(), 200L);
    }

    @Override
    public void onEditSaved() {
        EventLogger.logConcatenated("Face_Edit", "save_with_teeth");

        if (touchView.mPaths.size() > 0) {
            EventLogger.logResourceUse("faceedit_teeth_done");
        }

        logEvent("album_model_teeth_done");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested on the window before any content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_edit_teeth);
        // Binding must follow setContentView, because it looks up the views in the layout that was
        // just inflated.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        touchView.setBaseSurface(textureView);
        touchView.mSavedPath = "com.welnolix.perfectme.faceretouch";

        logEvent("album_model_teeth");
        EventLogger.logConcatenated("FaceEdit", "faceedit_teeth_enter");

        // Posted so that the touch view's width and height are read after layout, instead of
        // during onCreate when they are still zero.
        touchView.post(() -> touchView.initialize(this, textureView, 2.0F,
                touchView.getWidth(), touchView.getHeight()));

        seekBar.setProgress(30);
        strengthBar.setProgress(100);

        // Initial radius, computed in pixels: dp2px(55) scaled by 0.8/2.5, which is about the size
        // the slider gives at progress 50.
        touchView.setRadius((int) ((DensityUtil.dp2px(55.0F) / 2.5F * 0.8F)));
        touchView.scaleFactor = 0.9F;
        touchView.showMagnifier = true;

        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                onUnlockChanged();
                if (touchView.showCursor) {
                    touchView.showCursor = false;
                    touchView.invalidate();
                }
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onOffsetChanged(progress, seekBar.getMax());
                    touchView.showCursor = true;
                    // Maps progress to a radius in dp, truncated before the 0.8 factor. Example:
                    // progress 30 gives 30+15=45, 45/2.5=18, 18*0.8=14.4 dp; progress 0 gives 9.6
                    // dp.
                    float adjustedSize = (int) ((30.0F + progress * 0.5F) / 2.5F) * 0.8F;
                    touchView.setRadius(DensityUtil.dp2px(adjustedSize));
                }
            }
        });
        strengthBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                onUnlockChanged();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onOffsetChanged(progress, seekBar.getMax());
                    // Strength is normalised to 0..1, so the initial progress of 100 means full
                    // strength.
                    textureView.setStrength(progress / 100.0F);
                }
            }
        });
        // The magnifier bitmap is moved to the UI thread before the touch view uses it.
        textureView.setMagnifierCallback(bitmap -> runOnUiThread(() -> touchView.setMagnifierImage(bitmap)));
        // Restores the inherited erase mode into the menu selection, then starts with erasing
        // disabled.
        setSelectedMenu(eraseMode);
        setEraseEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks for null because unbind clears this field once the bindings have been released.
        if (touchView != null) {
            touchView.recycleBitmap();
        }
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{"图片_手动白牙"};
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.TEETH.getType());
        showCollegeEntry(TutorialType.TEETH.getType(), null);
    }

    @Override
    public void onTouchStart() {
        // While a finger is down the unedited image is shown; lifting it switches back to the
        // edited result.
        textureView.setShowEdited(false);
    }

    @Override
    public void onTouchEnd() {
        textureView.setShowEdited(true);
    }

    /**
     * Stores the mode, marks only the menu view at that index as selected, swaps the weight icon
     * and redraws the touch view with blinking on. Any index other than 0 shows the eraser icon.
     */
    public void setSelectedMenu(int index) {
        eraseMode = index;

        for (int i = 0; i < menuList.size(); i++) {
            menuList.get(i).setSelected(i == index);
        }

        ivWeightIcon.setImageResource(index == 0 ? R.drawable.icon_bottom_paint1 : R.drawable.icon_bottom_eraser);
        touchView.blinking = true;
        touchView.invalidate();
    }
}
