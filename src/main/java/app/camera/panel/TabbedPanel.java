/*
 * Serves as the base for tabbed camera panels that share the activity's intensity control, reset
 * button and title hint. Each show logs the tab, makes the reset button visible and binds the
 * close and reset clicks; the reset click opens a dialog whose ResetConfirmListener runs whatever
 * resetAction the subclass set. Hiding logs, clears the bar listener, step navigator and reset
 * action, then calls host.show(). Edits go through the activity's edit manager, keyed by
 * getModeId. The root is placed in the middle container above the save card.
 */
package app.camera.panel;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.FuncParam;
import com.welnolix.perfectme.dialog.ResetDialog;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

import app.util2.ViewAnimations;

import analytics.events.EventLogger;

import app.util7.ClickThrottle;

public abstract class TabbedPanel extends BasePanel {

    protected final IntensityControl host;

    /**
     * Package-private so ResetConfirmListener can read it; it is null from hide until the subclass
     * sets it again.
     */
    MenuAction resetAction;
    private StepNavigator tabListener;
    private TextView title;
    private String tabKey;
    /**
     * Incremented by showHint and fadeOutHint; delayed callbacks compare it with their captured
     * value, so only the latest hint fades. Example: a hint at 0 ms takes 1, another at 500 ms
     * takes 2, and the first callback at 700 ms sees 1 ≠ 2 and does nothing.
     */
    private int hintSequence = 0;

    public TabbedPanel(CameraActivity activity, String tabKey) {
        super(activity);
        this.host = activity;
        this.tabKey = tabKey;
        // The title view is looked up in the activity at construction, so it must already exist in
        // the activity's layout.
        bindTitle();
    }

    private View getResetButton() {
        return binding.iconSix;
    }

    private void bindTitle() {
        title = (TextView) findView(R.id.title);
    }

    private final View.OnClickListener resetClick = v -> {
        // Clicks within 200 ms are dropped, as are clicks while the reset button is disabled.
        if (!ClickThrottle.isIntervalElapsed(200L) || activity == null) return;
        if (!getResetButton().isEnabled()) return;
        if (resetAction != null)
            new ResetDialog(activity, resetAction.getTitle(), new ResetConfirmListener(this)).show();
    };

    private final View.OnClickListener closeClick = v -> {
        // isPanelLocked lets a subclass block closing; by default closing is allowed.
        if (!ClickThrottle.isIntervalElapsed(200L) || isPanelLocked()) return;
        setShown(false);
    };


    private void bindClicks() {
        findView(R.id.closeButton).setOnClickListener(closeClick);
        getResetButton().setOnClickListener(resetClick);
    }

    @Override
    protected void onShow() {
        EventLogger.logBeautyCamera("美颜相机_" + getTabName());
        super.onShow();
        showResetButton();
        // The shared buttons get this panel's listeners again on every show, replacing any set
        // earlier.
        bindClicks();
    }

    @Override
    protected void attachToContainer() {
        // A height of 0 with top tied to the parent and bottom tied to save_card's top makes the
        // root fill the space between them.
        ConstraintLayout.LayoutParams vpLp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        vpLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        vpLp.bottomToTop = R.id.save_card;
        binding.middlePanel.addView(root, vpLp);
    }

    public boolean supportsFunc(FuncParam param) {
        return false;
    }


    protected void requestReset() {
        activity.getEditManager().reset();
    }


    protected final void fadeOutHint() {
        hintSequence += 1;
        final int sequence = hintSequence;
        ViewAnimations.fadeOut(title, 200L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (sequence == hintSequence) title.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void resetAll() {
        // The current edit is undone before the full reset is requested.
        undo();
        requestReset();
    }

    /**
     * 还原当前选项
     */
    protected void undo() {
        activity.getEditManager().undo();
    }

    protected void applyAndSave() {
        // The mode is committed first, then applied; applyEffect does nothing while the panel is
        // unavailable.
        activity.getEditManager().commit(getModeId());
        applyEffect();
    }

    protected boolean isPanelLocked() {
        return false;
    }

    public void onStateChange(int state) {
        if (tabListener != null) {
            // State 2 calls canGoPrevious and state 3 calls canGoNext; other states, or a null
            // navigator, are ignored.
            if (state == 2) {
                tabListener.canGoPrevious();
            } else if (state == 3) {
                tabListener.canGoNext();
            }
        }
    }

    public void onSelected() {
    }

    /**
     * 当前选项卡设置滑动条监听。
     */
    protected final void setBarListener(BidirectionalSeekBar.SeekBarListener listener) {
        host.setSeekBarListener(listener);
    }

    protected final void setTabListener(StepNavigator listener) {
        this.tabListener = listener;
    }


    /**
     * 当前选项卡Reset功能。
     */
    protected final void setResetAction(MenuAction action) {
        resetAction = action;
    }

    protected void applyEffect() {
        if (isUnavailable()) {
            return;
        }
        activity.getEditManager().apply();
    }

    protected void showResetButton() {
        getResetButton().setVisibility(View.VISIBLE);
    }

    public void onSaveClick() {
        // Applying is skipped once this mode is committed; an unavailable panel is never counted
        // as skipped, but applyEffect then returns early anyway.
        if (isSkipped()) {
            return;
        }
        applyEffect();
    }

    protected boolean isSkipped() {
        if (isUnavailable()) {
            return false;
        }
        return activity.getEditManager().isCommitted(getModeId());
    }

    protected final void showHint(String title) {
        hintSequence += 1;
        final int sequence = hintSequence;

        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
        this.title.setAlpha(1.0f);
        // Stopping any running fade and resetting alpha to 1 shows the hint at once; it starts a
        // 200 ms fade-out after 700 ms unless another hint replaces it.
        this.title.clearAnimation();
        this.title.postDelayed(() -> {
            if (sequence == hintSequence) fadeOutHint();
        }, 700L);
    }

    protected void setResetEnabled(boolean enable) {
        if (isUnavailable()) {
            return;
        }
        // The state is left unchanged while the panel is hidden or the activity is finishing.
        getResetButton().setEnabled(enable);
    }

    @Override
    protected void onCleanup() {
        // The exit event is logged before the listeners and reset action are cleared and the host
        // control is shown again.
        EventLogger.logBeautyCamera("美颜相机_" + getTabName() + "_返回");
        super.onCleanup();
        setBarListener(null);
        setTabListener(null);
        setResetAction(null);
        host.show();
    }

    protected abstract String getTabName();

    public abstract int getModeId();
}
