/*
 * Runs a manual brush screen where the user paints and erases a mask over a GL texture, with
 * sliders for brush size and effect strength. onCreate inflates the view binding, then wires the
 * tabs, the touch view and the sliders in that order. The touch view draws its paths onto the
 * texture view it is given as base surface. The number of paths in the touch view decides the
 * unlock path, the done handling and the exit analytics, and MANUAL_EVEN is the item offered for
 * unlock.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.databinding.ActivityGlEvenManualBinding;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLEvenManualActivity extends GLBasicsEraseActivity implements ActivityTag {

    private ActivityGlEvenManualBinding binding;

    /**
     * Tab views in index order: 0 is paint and 1 is eraser, matching the index passed to selectTab
     * and stored in eraseMode.
     */
    private List<View> tabViews;


    private void initTabs() {
        // The list is built only once even if this runs again, while the click listeners are
        // reattached on every call.
        if (this.tabViews == null) {
            this.tabViews = new ArrayList();
            this.tabViews.add(this.binding.llPaint);
            this.tabViews.add(this.binding.llEraser);
        }
        this.binding.llPaint.setOnClickListener(view -> selectTab(0));
        this.binding.llEraser.setOnClickListener(view -> selectTab(1));
    }

    private void initSeekBars() {
        this.binding.radiusBar.setProgress(30);
        this.binding.radiusBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLEvenManualActivity.this.onOffsetChanged((float) progress, seekBar.getMax());
                    // The cursor is shown only while the slider is dragged, so the brush size is
                    // visible; onTouchEnd hides it again.
                    GLEvenManualActivity.this.binding.touchView.showCursor = true;
                    // Brush radius in dp derived from the slider position
                    float radius = ((int) ((((float) progress) * 0.5f + 30.0f) / 2.5f)) * 0.8f;
                    GLEvenManualActivity.this.binding.touchView.setRadius(DensityUtil.dp2px(radius));
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                GLEvenManualActivity.this.onUnlockChanged();
                if (GLEvenManualActivity.this.binding.touchView.showCursor) {
                    GLEvenManualActivity.this.binding.touchView.showCursor = false;
                    // Redraws only when the cursor was showing, to take it off the screen.
                    GLEvenManualActivity.this.binding.touchView.invalidate();
                }
            }
        });
        this.binding.strengthBar.setProgress(100);
        this.binding.strengthBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                GLEvenManualActivity.this.onUnlockChanged();
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLEvenManualActivity.this.onOffsetChanged((float) progress, seekBar.getMax());
                    // Progress 100, the starting value, gives strength 1.0, and 50 gives 0.5.
                    GLEvenManualActivity.this.binding.textureView.setStrength(((float) progress) / 100.0f);
                }
            }
        });
    }


    private void initTouchView() {
        this.binding.touchView.setBaseSurface(this.binding.textureView);
        this.binding.touchView.mSavedPath = "com.welnolix.perfectme.faceretouch";
        // Deferred with post so initialize runs on a later UI-thread pass, after layout, when the
        // touch view's width and height are known rather than zero.
        this.binding.touchView.post(() -> {
            ActivityGlEvenManualBinding binding1 = binding;
            binding1.touchView.initialize(this, binding1.textureView, 2.0f, binding.touchView.getWidth(), binding.touchView.getHeight());
        });
        // Starting brush radius is 55 dp converted to pixels, divided by 2.5 and scaled by 0.8,
        // about 17.6 dp, truncated to whole pixels.
        this.binding.touchView.setRadius((int) ((DensityUtil.dp2px(55.0f) / 2.5f) * 0.8f));
        // Each erase stroke marks the retouch path as one that needs unlocking.
        this.binding.touchView.setEraseListener(() -> updateUnlockPath("com.welnolix.perfectme.faceretouch"));
        this.binding.touchView.scaleFactor = 0.9f;
        this.binding.touchView.showMagnifier = true;
        // The bitmap reaches the touch view through runOnUiThread, so the view is only updated on
        // the UI thread whichever thread delivers the callback.
        this.binding.textureView.setMagnifierCallback(bitmap -> runOnUiThread(() -> binding.touchView.setMagnifierImage(bitmap)));
    }

    /**
     * Returns whether any path has been drawn and sets the unlock path to match; passing null
     * clears it.
     */
    public boolean updateDoneState() {
        if (this.binding.touchView.mPaths.size() > 0) {
            updateUnlockPath("com.welnolix.perfectme.faceretouch");
            return true;
        }
        updateUnlockPath(null);
        return false;
    }

    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList<String>(Collections.singleton(PurchaseItem.MANUAL_EVEN.getName())));
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("even_back");
    }

    @Override
    public void clickDone() {
        String manualFace = null;
        if (this.binding.touchView.mPaths.size() > 0) {
            manualFace = "com.welnolix.perfectme.faceretouch";
        }

        // The path is passed only when something was drawn; an untouched edit sends null along
        // with the MANUAL_EVEN item.
        checkProAccess(binding.textureView, manualFace, new ArrayList(Collections.singleton(PurchaseItem.MANUAL_EVEN.getName())), 37, null);
        updateDoneState();
        // The save flag and the edit event are set only when paths exist, while the plain done
        // event is logged in every case.
        if (this.binding.touchView.mPaths.size() > 0) {
            EventLogger.logResourceUse("even_donewithedit");
            SaveEvent.EVEN_MANUAL.setSave(true);
        }
        EventLogger.logResourceUse("even_done");
    }

    @Override
    protected void clickRedo() {
        this.binding.touchView.redo();
        updateDoneState();
    }

    @Override
    protected void clickUndo() {
        this.binding.touchView.undo();
        this.binding.touchView.updateDrawMode();
        // Once every path is undone, the screen switches back to the paint tab.
        if (this.binding.touchView.mPaths.size() == 0) {
            selectTab(0);
        }
        updateDoneState();
    }

    @Override
    protected List<String> getUnlockTags() {
        List<String> tags = new ArrayList<>();
        if (this.unlockRequested) {
            tags.add("paypage_pop_even_unlock");
        } else {
            tags.add("paypage_even_unlock");
        }
        return tags;
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        // The mask refresh runs 200 ms later on the texture view's queue, after the unlock check
        // above.
        this.binding.textureView.postDelayed(() -> GLEvenManualActivity.this.binding.touchView.refreshMask(), 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enable hardware acceleration
        getWindow().setFlags(16777216, 16777216);
        // The views are bound before super.onCreate, so the base class setup runs with them
        // already in place.
        this.binding = ActivityGlEvenManualBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // Order matters: selectTab reads tabViews, which initTabs fills, and the slider listeners
        // act on the touch and texture views configured just before.
        initTabs();
        initTouchView();
        initSeekBars();
        selectTab(this.eraseMode);
        setEraseEnabled(false);
        EventLogger.logResourceUse("even_enter");
    }

    @Override
    protected void onFirstFocus() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled after the base class has finished its own teardown.
        GLBaseEraseTouchView glBaseEraseTouchView = this.binding.touchView;
        if (glBaseEraseTouchView != null) {
            glBaseEraseTouchView.recycleBitmap();
        }
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{"图片_手动匀肤"};
    }

    @Override
    public void onGlViewMissing() {
        setGlView(this.binding.textureView);
    }

    @Override
    public void onTouchStart() {
        this.binding.textureView.setShowEdited(true);
    }

    @Override
    public void onTouchEnd() {
        this.binding.textureView.setShowEdited(false);
    }

    public void selectTab(int tab) {
        this.eraseMode = tab;
        // Only the view at index tab is marked selected; an index outside 0..1 leaves both tabs
        // deselected.
        for (int i = 0; i < this.tabViews.size(); i++) {
            View view = this.tabViews.get(i);
            boolean selected = true;
            if (i != tab) {
                selected = false;
            }
            view.setSelected(selected);
        }
        // The left icon uses one drawable for tab 0 and another for any other tab.
        ImageView imageView = this.binding.iconLeft;
        int iconRes = 2131231108;
        if (tab != 0) {
            iconRes = 2131231110;
        }
        imageView.setImageResource(iconRes);
        GLBaseEraseTouchView glBaseTouchView = this.binding.touchView;
        // Every tab change sets blinking and redraws the touch view.
        glBaseTouchView.blinking = true;
        glBaseTouchView.invalidate();
    }

    @Override
    public void onEraseToggled(boolean erase) {
        // INVISIBLE rather than GONE keeps the layout space, so the other controls do not shift
        // when erase is toggled.
        this.binding.llEraser.setVisibility(erase ? View.VISIBLE : View.INVISIBLE);
        this.binding.rlStrength.setVisibility(!erase ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected List<String> getUnlockFeatures() {
        List<String> tags = new ArrayList<>();
        // unlockRequested selects the pop variant of the tag, the same split that getUnlockTags
        // makes.
        if (this.unlockRequested) {
            tags.add("paypage_pop_even_enter");
        } else {
            tags.add("paypage_even_enter");
        }
        return tags;
    }

    @Override
    public void onEditSaved() {
    }
}
