/*
 * Binds the effect screen's views into the activity's fields on top of the base edit-screen
 * bindings, and clears them again on unbind. The constructor calls super first so the inherited
 * fields are set, then looks up eight views by id. unbind nulls the same eight fields before
 * handing off to the base class.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.welnolix.perfectme.effect.LayerAdjusterView;
import com.welnolix.perfectme.view.texture.EffectTextureView;
import com.applovin.sdk.R;

public class GLEffectActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {

      /**
       * Set only between construction and unbind; null afterwards marks the bindings as cleared.
       */
      private GLEffectActivity activity;

      @UiThread
  public GLEffectActivity_ViewBinding(GLEffectActivity activity, View view) {
        super(activity, view);


        
    this.activity = activity;

        // Each lookup throws if the id is absent from the layout or the view is not of the given
        // class; the quoted text names the field in that error.
        activity.effectBeanRec = Utils.findRequiredViewAsType(view, R.id.effect_bean_rec, "field 'effectBeanRec'", RecyclerView.class);
        activity.effectGroupRec = Utils.findRequiredViewAsType(view, R.id.effect_group_rec, "field 'effectGroupRec'", RecyclerView.class);
        activity.mEffectTextureView = Utils.findRequiredViewAsType(view, R.id.texture_view, "field 'mEffectTextureView'", EffectTextureView.class);
        activity.adjustContainer = Utils.findRequiredViewAsType(view, R.id.adjust_container, "field 'adjustContainer'", LinearLayout.class);
        activity.rvAdjustTab = Utils.findRequiredViewAsType(view, R.id.rv_adjust_tab, "field 'rvAdjustTab'", RecyclerView.class);
        activity.adjusterView = Utils.findRequiredViewAsType(view, R.id.adjuster_view, "field 'adjusterView'", LayerAdjusterView.class);
        activity.adjusterPanel = Utils.findRequiredViewAsType(view, R.id.adjuster_panel, "field 'adjusterPanel'", ConstraintLayout.class);
        activity.btnAdjustDone = Utils.findRequiredViewAsType(view, R.id.btn_adjust_done, "field 'btnAdjustDone'", ImageView.class);    }

  @Override
  public void unbind() {
    GLEffectActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so a repeated unbind hits the check above instead of running a
    // second time.
    this.activity = null;


        activity.effectBeanRec = null;
        activity.effectGroupRec = null;
        activity.mEffectTextureView = null;
        activity.adjustContainer = null;
        activity.rvAdjustTab = null;
        activity.adjusterView = null;
        activity.adjusterPanel = null;
        activity.btnAdjustDone = null;
    super.unbind();
  }
}
