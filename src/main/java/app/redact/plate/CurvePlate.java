/*
 * Tone-curve plate for the redact screen: it inflates its stub, wires a CurvePanel to its views
 * and to the confirm and cancel buttons, and shows or hides that panel as the plate's visibility
 * changes. While bound, it observes the CurveVM curve and flags the plate as a pro overlay when a
 * non-pro user sets a non-identity curve, sending that state to the activity. Back cancels the
 * view model's edit and done confirms it, and touches tell the tone renderer when a finger is
 * down.
 */
package app.redact.plate;

import android.view.MotionEvent;

import app.curve3.CurveSet;
import app.panel.CurvePanel;
import app.util2.ProChecker;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.tone.vm.CurveVM;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.plate.BasePlate;
import com.welnolix.video.redact.step.BasicsRedactStep;

import java.util.List;

public class CurvePlate extends BasePlate {
    private final CurvePanel curveHelper;
    private final CurveVM curveVm;

    /**
     * True while a non-pro user has a non-identity curve; it drives isOverlay and the pro state
     * sent to the activity.
     */
    private boolean curveApplied;

    public CurvePlate(RedactActivity activity) {
        super(activity);
        curveHelper = new CurvePanel(activity, activity, activity.getViewModelProvider());
        curveVm = activity.getViewModelProvider().get(CurveVM.class);
    }

    @Override
    protected int getStubId() {
        return R.id.plate_tone_curve;
    }

    @Override
    protected void buildCircleTexture() {
        super.buildCircleTexture();
        curveHelper.initViews(rootView);
        okButton.setOnClickListener(v -> activity.onPlateConfirm());
        cancelButton.setOnClickListener(v -> activity.onPlateCancel());
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // If the user is pro on return, the flag no longer applies, so it is cleared and the
        // activity's pro state is switched off.
        if (curveApplied && ProChecker.isPro()) {
            curveApplied = false;
            activity.updateProState(100100, false, true, false);
        }
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.plate_curve_cancel_btn;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.plate_curve_confirm_btn;
    }

    @Override
    public boolean isOverlay() {
        return curveApplied;
    }

    @Override
    protected int getStepType() {
        return 0;
    }

    @Override
    public void setVisible(boolean visible) {
        // Inflating before the null check lets the first show create rootView; hiding never
        // inflates, so hiding before any show does nothing.
        if (visible) {
            inflateView();
        }
        if (rootView != null) {
            if (visible) {
                bindViews();
            } else {
                unbindViews();
            }
        }
    }

    @Override
    protected void bindViews() {
        curveHelper.show(null);
        curveHelper.bindLifecycle(activity);
        curveVm.getCurveLiveData().observe(activity, curve -> {
            // a non-identity curve is a pro feature for non-pro users
            curveApplied = !curve.isIdentity() && !ProChecker.isPro();
            activity.updateProState(100100, curveApplied, true, false);
        });
    }


    @Override
    public void onStepChanged(BasicsRedactStep from, BasicsRedactStep to) {
        if (!isVisible()) {
            return;
        }
        curveHelper.onStepChanged();
    }

    @Override
    public void onStepApplied(BasicsRedactStep current) {
        if (!isVisible()) {
            return;
        }
        curveHelper.onStepApplied();
    }

    @Override
    public boolean onBack() {
        // Returns true so the back press counts as handled once the curve edit has been discarded.
        curveVm.cancel();
        return true;
    }

    public void setCurveData(CurveSet configValues) {
        curveHelper.setCurveSet(configValues);
    }


    @Override
    public void onDone() {
        curveVm.confirm();
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        // Only DOWN and UP change the flag; MOVE and CANCEL leave it as it is.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            editor.getToneRenderer().setTouching(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            editor.getToneRenderer().setTouching(false);
        }
    }

    @Override
    protected void unbindViews() {
        curveHelper.unbindLifecycle(activity);
        curveHelper.hide(null);
    }

    @Override
    public String[] buildLabels(List firstList, List secondList, boolean flag) {
        return new String[]{"视频_曲线"};
    }


}
