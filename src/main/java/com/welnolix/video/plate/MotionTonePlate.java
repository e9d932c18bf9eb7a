/*
 * Runs the motion tone panel in the redact screen. The constructor builds the panel with the
 * MotionVM it gets from the activity, buildCircleTexture fills the panel with three adjustment
 * items, and the confirm and cancel buttons call back into the activity. While the panel is
 * visible it watches the view model's motion state, raises a pro overlay flag when any parameter
 * is non-zero for a user who is not pro, and reports that flag to the activity. Step events
 * refresh the panel only while it is visible.
 */
package com.welnolix.video.plate;

import app.util2.ProChecker;

import android.view.MotionEvent;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.tone.vm.MotionVM;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.step.BasicsRedactStep;

import panel.MotionPanel;
import app.subfunc.SubFuncUiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.curve3.ToneSubParams;

public class MotionTonePlate extends BasePlate {
    private final MotionPanel panel;
    private final MotionVM motionVM;
    /**
     * Read by isOverlay and sent through updateProState whenever the observer or onResumeView
     * changes it.
     */
    private boolean motionActive;

    public MotionTonePlate(RedactActivity activity) {
        super(activity);
        this.panel = new MotionPanel(activity, activity.getString(R.string.str_tone_motion), activity.Q0().get(MotionVM.class));
        this.motionVM = activity.Q0().get(MotionVM.class);
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.gl_cancel;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.gl_confirm;
    }

    @Override
    protected int getStubId() {
        return R.id.stub_tone_motion;
    }

    @Override
    protected int getStepType() {
        return 0;
    }

    @Override
    public boolean isOverlay() {
        return motionActive;
    }

    @Override
    protected void buildCircleTexture() {
        super.buildCircleTexture();
        panel.setRootView(rootView);
        // Each item starts at 0 with its flag false, and a new list is built each time the view is
        // built.
        panel.setItems(new ArrayList<>(Arrays.asList(
                new SubFuncUiItem("motion_distance", R.string.motion_distance, 0.0F, false, 0.0F),
                new SubFuncUiItem("motion_enhance", R.string.motion_enhance, 0.0F, false, 0.0F),
                new SubFuncUiItem("motion_angle", R.string.motion_angle, 0.0F, false, 0.0F)
        )));

        okButton.setOnClickListener(view -> activity.t0());
        cancelButton.setOnClickListener(view -> activity.s0());
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Clear the overlay once the user has become pro
        if (motionActive && ProChecker.isPro()) {
            motionActive = false;
            activity.updateProState(100103, motionActive, true, false);
        }
    }

    @Override
    protected void bindObservers() {
        panel.setListener(null);
        panel.setActivity(activity);

        motionVM.getMotionState().observe(activity, toneSubParams -> {
            // Distance at 0.3 for a user who is not pro gives true and shows the overlay, while
            // all-zero parameters give false whether or not the user is pro.
            motionActive = toneSubParams.hasNonZero() && !ProChecker.isPro();
            activity.updateProState(100103, motionActive, true, false);
        });
    }

    @Override
    protected void onHidden() {
        activity.Q0().get(MotionVM.class).detach(activity);

        panel.reset(null);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) inflateView();
        // inflateView runs only when showing, so hiding before the first show finds rootView null
        // and skips onHidden.
        if (rootView == null) return;

        if (visible) {
            // 面板显示
            bindObservers();
        } else {
            // 面板隐藏
            onHidden();
        }
    }

    @Override
    public void onStepChanged(BasicsRedactStep oldStep, BasicsRedactStep newStep) {
        // A hidden panel ignores step events, and the next show rebinds observers instead.
        if (!isVisible()) return;
        panel.refreshSteps();
    }

    @Override
    public void onStepApplied(BasicsRedactStep step) {
        if (!isVisible()) return;
        panel.refresh();
    }

    @Override
    public boolean onBack() {
        motionVM.cancel();
        // Returning true marks back as handled once the view model has cancelled.
        return true;
    }

    @Override
    public void onDone() {
        motionVM.confirm();
    }

    public void updateState(ToneSubParams state) {
        panel.updateState(state);
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        // Only press and release change the editor flag, so MOVE or CANCEL events leave it as it
        // was.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            editor.b0().G(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            editor.b0().G(false);
        }
    }

    @Override
    public String[] buildLabels(List categoryNames,
                                List itemNames,
                                boolean includeOriginal) {
        // All arguments are ignored, and the result is always one fixed label.
        return new String[]{"视频_慢门"};
    }
}
