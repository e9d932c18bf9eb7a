/*
 * Zoom-blur dispersion plate: it inflates its stub, gives a DispersionPanel the root view and two
 * slider items, radius and strength, and shows or hides the panel with the plate. Tone parameters
 * arrive through setDispersionData, and step changes and applied steps are forwarded only while
 * the plate is visible. The tone renderer is marked as touched from finger down to finger up.
 */
package app.redact.plate;

import android.view.MotionEvent;

import app.curve3.ToneSubParams;
import app.panel.DispersionPanel;
import app.subfunc.SubFuncUiItem;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.tone.vm.DispersionVM;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.plate.BasePlate;
import com.welnolix.video.redact.step.BasicsRedactStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DispersionPlate extends BasePlate {
    private final DispersionPanel dispersionHelper;

    public DispersionPlate(RedactActivity activity) {
        super(activity);
        dispersionHelper = new DispersionPanel(activity, activity.getString(R.string.subf_name_zoom_blur), activity.getViewModelProvider().get(DispersionVM.class));
    }

    @Override
    protected int getStubId() {
        return R.id.plate_tone_curve_dispersion;
    }

    @Override
    protected void buildCircleTexture() {
        super.buildCircleTexture();
        dispersionHelper.initViews(rootView);
        // Both items start at 0 with the same flag. The list is copied into an ArrayList because
        // Arrays.asList returns a fixed-size list, so setItems gets one that can be resized.
        List<SubFuncUiItem> list = Arrays.asList(
                new SubFuncUiItem("dispersion_radius", R.string.subf_name_radius,
                        0.0F, false, 0.0F),
                new SubFuncUiItem("dispersion_strength", R.string.subf_name_strength,
                        0.0F, false, 0.0F)
        );
        dispersionHelper.setItems(new ArrayList<>(list));
    }

    @Override
    protected int getCancelButtonId() {
        // Returns 0 for both button ids, unlike CurvePlate, which names real buttons; this plate
        // wires no confirm or cancel listeners itself.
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
        dispersionHelper.show(null);
        dispersionHelper.bindLifecycle(activity);
    }


    @Override
    public void onStepChanged(BasicsRedactStep from, BasicsRedactStep to) {
        // Skipped while hidden, because the panel is unbound then.
        if (!isVisible()) {
            return;
        }
        dispersionHelper.onStepChanged();
    }

    @Override
    public void onStepApplied(BasicsRedactStep current) {
        if (!isVisible()) {
            return;
        }
        dispersionHelper.onStepApplied();
    }


    public void setDispersionData(ToneSubParams configValues) {
        dispersionHelper.setParams(configValues);
    }


    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            editor.getToneRenderer().setTouching(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            editor.getToneRenderer().setTouching(false);
        }
    }

    @Override
    protected void unbindViews() {
        // Detaches the activity's observers from the DispersionVM instance that the provider
        // returns, which is the same instance the panel was built with, and then hides the panel.
        activity.getViewModelProvider().get(DispersionVM.class).removeObservers(activity);
        dispersionHelper.hide(null);
    }
}
