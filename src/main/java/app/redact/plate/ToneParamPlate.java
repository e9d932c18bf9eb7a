/*
 * HSL tone-parameter plate: it inflates its stub, hands the root view to an HslPanel, and binds or
 * unbinds that panel as the plate is shown or hidden. Values and a change listener pass straight
 * through to the panel, and step events reach it only while the plate is visible. Touch down and
 * touch up switch the tone renderer's touching flag.
 */
package app.redact.plate;

import android.view.MotionEvent;

import app.curve3.CurveValues;
import app.panel.HslPanel;
import app.panel.PanelBase;

import com.welnolix.perfectme.R;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.plate.BasePlate;
import com.welnolix.video.redact.step.BasicsRedactStep;

public class ToneParamPlate extends BasePlate {

    private final HslPanel paramHelper;

    public ToneParamPlate(RedactActivity activity) {
        super(activity);
        paramHelper = new HslPanel(activity, activity.getViewModelProvider());
    }

    @Override
    protected int getStubId() {
        return R.id.plate_tone_param;
    }

    @Override
    protected void buildCircleTexture() {
        super.buildCircleTexture();
        paramHelper.initViews(rootView);
    }

    @Override
    protected int getCancelButtonId() {
        // Returns 0 for both button ids; the plate wires no confirm or cancel buttons itself.
        return 0;
    }

    @Override
    protected int getConfirmButtonId() {
        return 0;
    }

    @Override
    protected int getStepType() {
        return 0;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            inflateView();
        }
        // rootView is still null when the plate is hidden before its first show, so nothing is
        // unbound then.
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
        // The lifecycle is bound before show, and unbindViews reverses this by hiding and then
        // unbinding, which is the opposite order from CurvePlate.
        paramHelper.bindLifecycle(activity);
        paramHelper.show(null);
    }


    @Override
    public void onStepChanged(BasicsRedactStep from, BasicsRedactStep to) {
        if (!isVisible()) {
            return;
        }
        paramHelper.onStepChanged();
    }

    @Override
    public void onStepApplied(BasicsRedactStep current) {
        if (!isVisible()) {
            return;
        }
        paramHelper.onStepApplied();
    }

    public void setStrengthData(CurveValues configValues) {
        paramHelper.setValues(configValues);
    }

    public void setStrengthListener(PanelBase.Listener listener) {
        paramHelper.setListener(listener);
    }


    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        // ACTION_UP clears the flag; other actions, including CANCEL, leave it set.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            editor.getToneRenderer().setTouching(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            editor.getToneRenderer().setTouching(false);
        }
    }

    @Override
    protected void unbindViews() {
        paramHelper.hide(null);
        paramHelper.unbindLifecycle(activity);
    }
}
