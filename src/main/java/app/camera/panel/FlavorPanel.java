/*
 * Panel hosting a FlavorSelectView built in the constructor instead of an inflated layout:
 * getLayoutId returns -1 and inflateView hands back that view. setCallback and showFlavor forward
 * straight to it.
 */
package app.camera.panel;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.view.effect.FlavorSelectView;

import app.util7.DensityUtil;

public class FlavorPanel extends BasePanel {
    private final FlavorSelectView flavorView;

    public FlavorPanel(CameraActivity activity) {
        super(activity);
        flavorView = new FlavorSelectView(getContext());
    }

    @Override
    protected void attachToContainer() {
        // Width wraps the content, and height 0 lets the view stretch between the parent top plus
        // 50dp and the save view minus 80dp, 17dp from the end edge.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0);
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToTop = R.id.save;
        params.topMargin = DensityUtil.dp(50f);
        params.bottomMargin = DensityUtil.dp(80f);
        params.setMarginEnd(DensityUtil.dp(17f));
        binding.middlePanel.addView(root, params);
    }

    public void setCallback(FlavorSelectView.Callback callback) {
        flavorView.setCallback(callback);
    }

    public void showFlavor(EffectBean effectBean, String filterId) {
        flavorView.show(effectBean, filterId);
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected View inflateView() {
        return flavorView;
    }
}
