/*
 * ButterKnife view binding for GLRemoveActivity: after the base class binds its views, the
 * constructor looks up each required view by id in the source view and assigns it to the matching
 * activity field. unbind nulls those fields before handing off to the base unbind.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLRemoveTouchView;
import com.welnolix.perfectme.view.texture.RemoveTextureView;
import com.applovin.sdk.R;

public class GLRemoveActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
    private GLRemoveActivity target;

    @UiThread
    public GLRemoveActivity_ViewBinding(GLRemoveActivity target, View source) {
        super(target, source);

        this.target = target;

        target.adjustSeekbar = Utils.findRequiredViewAsType(source, R.id.adjust_seekbar, "field 'adjustSeekbar'", BidirectionalSeekBar.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", RemoveTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLRemoveTouchView.class);
        target.tvApply = Utils.findRequiredViewAsType(source, R.id.tv_apply, "field 'tvApply'", RelativeLayout.class);
        // The buttons are listed in the order remove, remove-erase, keep, keep-erase, so each list
        // index equals the matching MODE_ constant used by GLRemoveActivity.
        target.viewList = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.btn_remove, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.btn_remove_erase, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.btn_keep, "field 'viewList'"),
                Utils.findRequiredView(source, R.id.btn_keep_erase, "field 'viewList'")
        );
    }

    @Override
    public void unbind() {
        GLRemoveActivity target = this.target;
        // A second call to unbind throws, because target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adjustSeekbar = null;
        target.textureView = null;
        target.touchView = null;
        target.tvApply = null;
        target.viewList = null;

        super.unbind();
    }
}
