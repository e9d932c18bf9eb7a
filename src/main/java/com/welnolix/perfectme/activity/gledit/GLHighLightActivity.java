/*
 * Runs a brush-based highlight edit in which the user paints or erases a mask on a touch view laid
 * over a GL texture view, with one seek bar for brush size and one for effect strength. onCreate
 * binds the views, links the touch view to the texture, installs both bar listeners and ends with
 * selectMenu. selectMenu records paint or erase mode and resyncs both bars from the touch view's
 * radius and the texture's strength. During a stroke the strength is saved and zeroed, then
 * restored when the touch ends. Undo, save and done consult the touch view's path list and pass
 * the result to the base class's unlock and pro-access checks.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import analytics.events.EventLogger;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.activity.edit.BasicsActivity;
import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.gltouch.GLHighLightTouchView;
import com.welnolix.perfectme.view.texture.HighLightTextureView;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLHighLightActivity extends GLBasicsEraseActivity implements ActivityTag {
    /**
     * Holds the strength saved by onTouchStart for onTouchEnd to restore; 0.7 is used if a touch
     * ends without a matching start.
     */
    private float lastStrength = 0.7f;
    @BindView(R.id.texture_view)
    HighLightTextureView textureView;
    @BindView(2131363373)
    GLHighLightTouchView touchView;
    @BindView(2131362940)
    BidirectionalSeekBar seekBar;
    @BindView(2131363243)
    BidirectionalSeekBar weightBar;
    /**
     * Index 0 is the paint row and 1 the eraser row, the order selectMenu relies on.
     */
    @BindViews({2131362712, 2131362690})
    List<View> menuList;
    @BindView(2131362440)
    ImageView mIvLeft;
    @BindView(2131362690)
    View mLlEraser;
    @BindView(2131363034)
    View mRlStrength;

    @OnClick({2131362690})
    public void clickEraser() {
        selectMenu(1);
    }

    @OnClick({2131362712})
    public void clickPaint() {
        selectMenu(0);
    }

    @Override
    protected void clickRedo() {
        this.touchView.redo();
    }

    @Override
    protected void clickUndo() {
        this.touchView.undo();
        this.touchView.updateDrawMode();
        // When undo leaves no painted paths, the screen goes back to paint mode.
        if (this.touchView.mPaths.size() == 0) {
            selectMenu(0);
        }
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        // Returns one fixed log key for entering this screen.
        return new String[]{"图片_手动高光"};
    }

    @Override
    public void onEditSaved() {
        EventLogger.logEvent("FaceEdit", "faceedit_highlighter_done");
        SaveEvent.HIGH_LIGHT.setSave(true);
        logEvent("album_model_highlighter_done");
    }

    @Override
    public void onGlViewMissing() {
        setGlView(this.textureView);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        getWindow().setFlags(16777216, 16777216);
        setContentView(com.welnolix.perfectme.R.layout.activity_gl_highlight);
        // Views are bound before super.onCreate, so the fields, including the textureView handed
        // out by onGlViewMissing, are already set if the base class reaches them there.
        ButterKnife.bind(this);
        super.onCreate(bundle);
        this.touchView.setBaseSurface(this.textureView);
        logEvent("album_model_highlighter");
        EventLogger.logEvent("FaceEdit", "faceedit_highlighter_enter");
        // Initialization is posted to the view's queue so it runs after layout; calling it
        // directly here would read a width and height of 0.
        this.touchView.post(() -> {
            GLHighLightTouchView view = this.touchView;
            view.initialize(this, this.textureView, 2.0f, view.getWidth(), this.touchView.getHeight());
        });
        // This value, like weightBar's 80 below, is overwritten by the selectMenu call at the end
        // of onCreate, which reads the actual radius and strength.
        this.seekBar.setProgress(30);
        this.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    BasicsActivity activity = GLHighLightActivity.this;
                    float value = progress;
                    activity.onOffsetChanged(value, bar.getMax());
                    GLBaseEraseTouchView touchView = GLHighLightActivity.this.touchView;
                    // showCursor makes the touch view show the brush while the bar is dragged;
                    // onTouchEnd clears it and redraws.
                    touchView.showCursor = true;
                    // Progress maps to a radius in dp of (int)(progress * 0.7 + 50) / 2.5:
                    // progress 0 gives 20 dp and 30 gives 71 / 2.5 = 28.4 dp; the int cast drops
                    // fractions, so progress 1 still gives 20 dp.
                    touchView.setRadius(ScreenUtil.dpToPx((int) (value * 0.7f + 50.0f) / 2.5f));
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                GLHighLightActivity.this.onUnlockChanged();
                GLHighLightTouchView touchView = GLHighLightActivity.this.touchView;
                // Redraws only when the cursor was actually shown, so a bar touch without a user
                // progress change causes no invalidate.
                if (touchView.showCursor) {
                    touchView.showCursor = false;
                    touchView.invalidate();
                }
            }
        });
        this.weightBar.setProgress(80);
        this.weightBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLHighLightActivity activity = GLHighLightActivity.this;
                    float value = progress;
                    activity.onOffsetChanged(value, activity.weightBar.getMax());
                    // Progress becomes strength divided by 100, so progress 80 gives strength 0.8.
                    GLHighLightActivity.this.textureView.setStrength(value / 100.0f);
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                GLHighLightActivity.this.onUnlockChanged();
            }
        });
        // Runs last so both bars are reset from the current brush radius and strength once their
        // listeners are in place.
        selectMenu(this.eraseMode);
        setEraseEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLBaseEraseTouchView touchView = this.touchView;
        // unbind nulls touchView, so the field may already be null once super.onDestroy has run.
        if (touchView != null) {
            touchView.recycleBitmap();
        }
    }

    @Override
    public void onEraseToggled(boolean visible) {
        // Tells the base class whether any stroke exists, the same test clickDone uses to decide
        // whether the retouch unlock path is checked.
        applyFaceRetouch(this.touchView.mPaths.size() > 0);
        this.mRlStrength.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.mLlEraser.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.HIGH_LIGHT.getType());
        showCollegeEntry(TutorialType.HIGH_LIGHT.getType(), null);
    }

    @Override
    public void onTouchEnd() {
        this.textureView.setStrength(this.lastStrength);
    }

    @Override
    public void onTouchStart() {
        // Saves the current strength and shows the effect at zero while the finger is down;
        // onTouchEnd puts the saved value back, so the two calls must arrive in pairs.
        this.lastStrength = this.textureView.getStrength();
        this.textureView.setStrength(0.0f);
    }

    @Override
    public void prepareUpgrade() {
        // Only the highlight purchase item is offered for unlocking.
        setUnlockItems(new ArrayList<String>(Collections.singleton(PurchaseItem.HIGHLIGHT.getName())));
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        // After the unlock path check, the touch view's mask is refreshed 200 ms later on the UI
        // thread.
        this.textureView.postDelayed(() -> this.touchView.refreshMask(), 200L);
    }

    // index 0 selects the paint menu, 1 the eraser
    public void selectMenu(int index) {
        this.eraseMode = index;
        // Only the row whose position equals index is selected; an index outside 0 to 1 leaves
        // both rows unselected.
        for (int i = 0; i < this.menuList.size(); i++) {
            View view = this.menuList.get(i);
            boolean selected = true;
            if (i != index) {
                selected = false;
            }
            view.setSelected(selected);
        }
        // Opposite of the brush-size mapping in the seekBar listener: radius 28.4 dp gives progress 30.
        this.seekBar.setProgress(Math.round((this.touchView.getRadius() / getResources().getDisplayMetrics().density * 2.5f - 50.0f) / 0.7f));
        // Strength 0.75 becomes progress 75; the int cast truncates, so 0.759 also gives 75.
        this.weightBar.setProgress((int) (this.textureView.getStrength() * 100.0f));
        // The bar's icon follows the mode: one image for paint (0) and another for any other
        // index.
        this.mIvLeft.setImageResource(index == 0 ? 2131231108 : 2131231110);
        GLHighLightTouchView touchView = this.touchView;
        // Setting blinking and invalidating makes the touch view redraw with its blinking state
        // after the mode change.
        touchView.blinking = true;
        touchView.invalidate();
    }

    @Override
    public void clickDone() {
        // The retouch unlock path is supplied only when at least one stroke exists, so an
        // untouched image skips that check; the highlight purchase item and tutorial type are
        // passed in every case.
        checkProAccess(this.textureView, this.touchView.mPaths.size() > 0 ? "com.welnolix.perfectme.faceretouch" : null, new ArrayList<String>(Collections.singleton(PurchaseItem.HIGHLIGHT.getName())), 41, Collections.singletonList(TutorialType.HIGH_LIGHT.getType()));
    }

    @Override
    public void clickBack() {
        // Back only logs a statistic here.
        EventLogger.logStat("FaceEditfaceedit_highlighter_back");
    }
}
