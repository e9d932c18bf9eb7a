/*
 * Runs a brush-based manual smoothing edit in which the user paints or erases a mask on a touch
 * view over a GL texture view. onCreate binds the views, links the touch view to the texture and
 * installs listeners for a brush-size bar and a strength bar. It then calls selectMenu, which
 * syncs both bars from the touch view's radius and the texture's strength, and it starts with the
 * strength and eraser rows hidden. The touch view itself is initialized only in onFirstFocus.
 * While a finger is down the strength is saved and set to zero, and it is restored when the touch
 * ends.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import analytics.events.EventLogger;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.activity.edit.BasicsActivity;
import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLManualSmoothTouchView;
import com.welnolix.perfectme.view.texture.ManualSmoothTextureView;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLManualSmoothActivity extends GLBasicsEditActivity implements ActivityTag {

    /**
     * Strength saved by onTouchStart and put back by onTouchEnd; 0.7 applies if an end arrives
     * without a start.
     */
    private float lastStrength = 0.7f;

    /**
     * Current menu, 0 for paint and 1 for eraser; onCreate passes its initial 0 to selectMenu.
     */
    public int menuIndex = 0;
    @BindView(R.id.texture_view)
    ManualSmoothTextureView textureView;
    @BindView(2131363373)
    GLManualSmoothTouchView touchView;
    @BindView(2131362940)
    BidirectionalSeekBar seekBar;
    @BindView(2131363243)
    BidirectionalSeekBar weightBar;
    /**
     * Index order paint 0, eraser 1 is what selectMenu and menuIndex use.
     */
    @BindViews({2131362712, 2131362690})
    List<View> menuList;
    @BindView(2131362440)
    ImageView mIvLeft;
    @BindView(2131362690)
    RelativeLayout mLlEraser;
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
        this.touchView.undo();   // the touch view's undo and redo names are swapped
    }

    @Override
    protected void clickUndo() {
        this.touchView.redo();
        this.touchView.updateAddMode();
        // If undo leaves no paths, the menu goes back to paint.
        if (this.touchView.paths.size() == 0) {
            selectMenu(0);
        }
    }

    @Override
    public void onEditSaved() {
        EventLogger.logEvent("FaceEdit", "smooth_free_done");
        logEvent("album_model_smooth_done");
        SaveEvent.MANUAL_SMOOTH.setSave(true);
    }

    @Override
    public void onGlViewMissing() {
        setGlView(this.textureView);
    }

    public void updateStrengthVisibility(boolean visible) {
        // Both rows share one flag; INVISIBLE keeps their layout space, unlike GONE.
        this.mRlStrength.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.mLlEraser.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets no unlock items, consistent with clickDone passing an empty purchase list.
     */
    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void refreshUnlockState() {
        // Redraws the touch view's mask 200 ms later on the UI thread.
        this.textureView.postDelayed(() -> this.touchView.redrawMask(), 200L);
    }

    // index 0 selects the paint menu, 1 the eraser
    public void selectMenu(int index) {
        this.menuIndex = index;
        for (int i = 0; i < this.menuList.size(); i++) {
            View view = this.menuList.get(i);
            boolean selected = true;
            if (i != index) {
                selected = false;
            }
            view.setSelected(selected);
        }
        // Inverse of the bar's radius = progress + 15 mapping: a radius of 45 gives progress 30,
        // and the int cast drops fractions, so 45.9 also gives 30.
        this.seekBar.setProgress(((int) this.touchView.getRadius()) - 15);
        // Strength 0.5 becomes progress 50.
        this.weightBar.setProgress((int) (this.textureView.getStrength() * 100.0f));
        this.mIvLeft.setImageResource(index == 0 ? 2131231108 : 2131231110);
        GLManualSmoothTouchView touchView = this.touchView;
        // Setting animating and invalidating makes the touch view redraw with its animation state
        // after a mode change.
        touchView.animating = true;
        touchView.invalidate();
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.MANUAL_SMOOTH.getType());
        showCollegeEntry(TutorialType.MANUAL_SMOOTH.getType(), null);
        // The touch view is initialized here rather than in onCreate, so it waits until the window
        // first gains focus.
        this.touchView.init(this, this.textureView);
    }

    @Override
    public void clickBack() {
        EventLogger.logStat("FaceEditsmooth_free_back");
    }

    @Override
    public void clickDone() {
        // The pro-access check gets no unlock path, an empty purchase list and -1; only the
        // tutorial type is specific to this screen.
        checkProAccess(this.textureView, null, new ArrayList<String>(), -1, Collections.singletonList(TutorialType.MANUAL_SMOOTH.getType()));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        getWindow().setFlags(16777216, 16777216);
        setContentView(2131558468);
        // Binding precedes super.onCreate so the view fields are set if the base class reaches
        // them, for example through onGlViewMissing.
        ButterKnife.bind(this);
        super.onCreate(bundle);
        this.touchView.setBaseSurface(this.textureView);
        EventLogger.logEvent("FaceEdit", "smooth_free_enter");
        logEvent("album_model_smooth");
        // Overwritten by selectMenu at the end of onCreate, which reads the actual radius.
        this.seekBar.setProgress(30);
        this.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLManualSmoothActivity.this.onOffsetChanged(progress, bar.getMax());
                    GLManualSmoothTouchView touchView = GLManualSmoothActivity.this.touchView;
                    touchView.showCircle = true;
                    // Radius is progress plus 15, so progress 0 gives 15 and progress 30 gives 45.
                    touchView.setRadius(progress + 15);
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                GLManualSmoothActivity.this.onUnlockChanged();
                GLManualSmoothTouchView touchView = GLManualSmoothActivity.this.touchView;
                if (touchView.showCircle) {
                    touchView.showCircle = false;
                    touchView.invalidate();
                }
            }
        });
        // weightBar gets no initial progress here; selectMenu below sets it from the texture's
        // strength.
        this.weightBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    BasicsActivity activity = GLManualSmoothActivity.this;
                    float value = progress;
                    activity.onOffsetChanged(value, bar.getMax());
                    // Progress 60 gives strength 0.6.
                    GLManualSmoothActivity.this.textureView.setStrength(value / 100.0f);
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                GLManualSmoothActivity.this.onUnlockChanged();
            }
        });
        selectMenu(this.menuIndex);
        // The strength and eraser rows begin hidden until updateStrengthVisibility is called with
        // true.
        updateStrengthVisibility(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTouchEnd() {
        this.textureView.setStrength(this.lastStrength);
    }

    @Override
    public void onTouchStart() {
        // Saves and zeroes the strength while the finger is down; onTouchEnd restores it, so
        // starts and ends must come in pairs.
        this.lastStrength = this.textureView.getStrength();
        this.textureView.setStrength(0.0f);
    }
}
