/*
 * Binds GLAdjustActivity's views: the constructor looks up each required view by id, stores it in
 * the activity field, and attaches debounced click listeners that call the activity's click
 * methods. unbind reverses all of it. The superclass binder handles the inherited base-activity
 * views first, and unbind calls it last.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.texture.MeshTextureView;
import com.welnolix.perfectme.view.touch.FreezeTouchView;

public class GLAdjustActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
  /**
   * Holds the activity until unbind; a null value means the bindings were already cleared.
   */
  private GLAdjustActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener.
   */
  private View viewEnhancer;

  private View viewFreeze;

  private View viewFreezeUndo;

  private View viewFreezeRedo;

  private View viewHelp;

  private View viewFreezeHelp;

  private View viewBack;

  @UiThread
  public GLAdjustActivity_ViewBinding(final GLAdjustActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // ButterKnife's findRequiredViewAsType fails with an exception if the id is absent from the
    // layout or the view has another type; the string names the field for that message.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", BidirectionalSeekBar.class);
    target.freezeUndoRedo = Utils.findRequiredViewAsType(source, R.id.ll_freeze_edit_view, "field 'freezeUndoRedo'", LinearLayout.class);
    target.mLlEditView = Utils.findRequiredViewAsType(source, R.id.ll_edit_view, "field 'mLlEditView'", LinearLayout.class);
    target.freezeTouchView = Utils.findRequiredViewAsType(source, R.id.freeze_touch_view, "field 'freezeTouchView'", FreezeTouchView.class);
    // The description names both the field and the click method, so a missing view reports both.
    view = Utils.findRequiredView(source, R.id.ll_enhancer, "field 'mLlEnhancer' and method 'clickEnhancer'");
    target.mLlEnhancer = Utils.castView(view, R.id.ll_enhancer, "field 'mLlEnhancer'", LinearLayout.class);
    viewEnhancer = view;
    // ButterKnife's debouncing listener suppresses rapid repeated clicks before calling the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEnhancer();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_freeze, "field 'mRlFreeze' and method 'clickFreeze'");
    target.mRlFreeze = Utils.castView(view, R.id.ll_freeze, "field 'mRlFreeze'", LinearLayout.class);
    viewFreeze = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFreeze();
      }
    });
    target.mCvFreezed = Utils.findRequiredViewAsType(source, R.id.cv_red, "field 'mCvFreezed'", CircleView.class);
    view = Utils.findRequiredView(source, R.id.iv_freeze_undo, "field 'mIvFreezeUndo' and method 'clickFreezeUndo'");
    target.mIvFreezeUndo = Utils.castView(view, R.id.iv_freeze_undo, "field 'mIvFreezeUndo'", ImageView.class);
    viewFreezeUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFreezeUndo();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_freeze_redo, "field 'mIvFreezeRedo' and method 'clickFreezeRedo'");
    target.mIvFreezeRedo = Utils.castView(view, R.id.iv_freeze_redo, "field 'mIvFreezeRedo'", ImageView.class);
    viewFreezeRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFreezeRedo();
      }
    });
    target.mTvFreeNow = Utils.findRequiredView(source, R.id.free_now, "field 'mTvFreeNow'");
    target.freezeSubMenu = Utils.findRequiredViewAsType(source, R.id.bottom_bar_sub, "field 'freezeSubMenu'", ConstraintLayout.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", MeshTextureView.class);
    // Only a click method is bound to the help icon; it has no activity field.
    view = Utils.findRequiredView(source, R.id.iv_help, "method 'clickHelp'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_freeze_help, "method 'clickFreezeHelp'");
    viewFreezeHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFreezeHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFreezeBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFreezeBack();
      }
    });
    // The list order (freeze, unfreeze, fill, clear) gives selectFreezeMenu its indices 0 to 3.
    // Because each view is required and lookups throw when one is absent, all four are present.
    target.freezeMenuList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.ll_sub_freeze, "field 'freezeMenuList'"), 
        Utils.findRequiredView(source, R.id.ll_unfreeze, "field 'freezeMenuList'"), 
        Utils.findRequiredView(source, R.id.ll_fill, "field 'freezeMenuList'"), 
        Utils.findRequiredView(source, R.id.ll_clear, "field 'freezeMenuList'"));
  }

  @Override
  public void unbind() {
    GLAdjustActivity target = this.target;
    // A second unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.freezeUndoRedo = null;
    target.mLlEditView = null;
    target.freezeTouchView = null;
    target.mLlEnhancer = null;
    target.mRlFreeze = null;
    target.mCvFreezed = null;
    target.mIvFreezeUndo = null;
    target.mIvFreezeRedo = null;
    target.mTvFreeNow = null;
    target.freezeSubMenu = null;
    target.textureView = null;
    target.freezeMenuList = null;

    // Removing the listeners stops the views from keeping references that lead back to the
    // activity.
    viewEnhancer.setOnClickListener(null);
    viewEnhancer = null;
    viewFreeze.setOnClickListener(null);
    viewFreeze = null;
    viewFreezeUndo.setOnClickListener(null);
    viewFreezeUndo = null;
    viewFreezeRedo.setOnClickListener(null);
    viewFreezeRedo = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewFreezeHelp.setOnClickListener(null);
    viewFreezeHelp = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    // The inherited bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}
