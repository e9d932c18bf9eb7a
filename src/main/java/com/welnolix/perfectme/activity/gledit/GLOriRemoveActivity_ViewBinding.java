/*
 * Populates the removal screen's view fields after the base binding has done its own. Each
 * required lookup uses ButterKnife's findRequired helpers, which throw if the id is missing or has
 * the wrong type. unbind nulls the fields and can run only once.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLOriRemoveTouchView;
import com.welnolix.perfectme.view.texture.RemoveTextureView;

public class GLOriRemoveActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLOriRemoveActivity target;

    @UiThread
    public GLOriRemoveActivity_ViewBinding(GLOriRemoveActivity target, View source) {
        super(target, source);
        this.target = target;

        target.adjustSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar_adjust, "field 'adjustSeekbar'", BidirectionalSeekBar.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", RemoveTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLOriRemoveTouchView.class);
        target.tvApply = Utils.findRequiredViewAsType(source, R.id.tv_apply, "field 'tvApply'", RelativeLayout.class);
        target.tipContainer = Utils.findRequiredViewAsType(source, R.id.tip_container, "field 'tipContainer'", RelativeLayout.class);
        target.updateModel = Utils.findRequiredViewAsType(source, R.id.update_model, "field 'updateModel'", ImageView.class);
        // The order of these four lookups defines the mode numbers 0–3 used by the activity.
        target.viewList = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.tv_remove, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.tv_remove_back, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.tv_mask, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.tv_mask_back, "field 'viewList'"));
    }

    @Override
    public void unbind() {
        GLOriRemoveActivity target = this.target;
        // A second unbind call fails here because target was cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared before the base unbind, the reverse of the constructor's order.
        target.adjustSeekbar = null;
        target.textureView = null;
        target.touchView = null;
        target.tvApply = null;
        target.tipContainer = null;
        target.updateModel = null;
        target.viewList = null;
        super.unbind();
    }
}
