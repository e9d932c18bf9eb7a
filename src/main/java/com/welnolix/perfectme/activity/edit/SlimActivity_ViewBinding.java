/*
 * Connects SlimActivity's annotated fields and click handlers to the inflated layout in
 * ButterKnife's generated style. The constructor looks up each required view by id, assigns it to
 * the activity, and attaches debouncing listeners that forward clicks to the activity's methods.
 * It keeps those views so unbind can detach them. unbind nulls the fields, removes the listeners
 * and then defers to the base binding; it must run once, because a second call throws.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.touch.FreezeTouchView;
import com.weltetec.moledetect.R;

public class SlimActivity_ViewBinding extends BasicsFreezeActivity_ViewBinding {
  /**
   * Becomes null in unbind, and that null marks the bindings as released.
   */
  private SlimActivity target;

  /**
   * These views carry click listeners set here and are kept so unbind can remove them.
   */
  private View viewAdjust;

  private View viewHelp;

  private View viewAdjustHelp;

  private View viewFreezeBack;

  private View viewFreezeRedo;

  private View viewFreezeUndo;

  private View viewFreezeHelp;

  @UiThread
  public SlimActivity_ViewBinding(SlimActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mLlFreezeEditView = Utils.findRequiredViewAsType(source, R.id.ll_freeze_edit_view, "field 'mLlFreezeEditView'", LinearLayout.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", BidirectionalSeekBar.class);
    target.mSbRadius = Utils.findRequiredViewAsType(source, R.id.sb_radius, "field 'mSbRadius'", BidirectionalSeekBar.class);
    target.freezeTouchView = Utils.findRequiredViewAsType(source, R.id.freezeTouchView, "field 'freezeTouchView'", FreezeTouchView.class);
    target.mLlEditView = Utils.findRequiredViewAsType(source, R.id.ll_edit_view, "field 'mLlEditView'", LinearLayout.class);
    target.mLlReshape = Utils.findRequiredViewAsType(source, R.id.ll_reshape, "field 'mLlReshape'", LinearLayout.class);
    // One lookup feeds both the mLlAdjust field and the clickAdjust listener.
    view = Utils.findRequiredView(source, R.id.ll_adjust, "field 'mLlAdjust' and method 'clickAdjust'");
    target.mLlAdjust = Utils.castView(view, R.id.ll_adjust, "field 'mLlAdjust'", LinearLayout.class);
    viewAdjust = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap triggers clickAdjust
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAdjust();
      }
    });
    target.mRlFreezeEditView = Utils.findRequiredViewAsType(source, R.id.rl_freeze_edit_view, "field 'mRlFreezeEditView'", ConstraintLayout.class);
    target.mCvFreezed = Utils.findRequiredViewAsType(source, R.id.cv_freezed, "field 'mCvFreezed'", CircleView.class);
    target.mIvLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'mIvLock'", ImageView.class);
    target.mTvFreeNow = Utils.findRequiredView(source, R.id.tv_free_now, "field 'mTvFreeNow'");
    view = Utils.findRequiredView(source, R.id.iv_help, "field 'help' and method 'clickHelp'");
    target.help = view;
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.adjust_help, "field 'adjustHelp' and method 'clickAdjustBack'");
    target.adjustHelp = view;
    viewAdjustHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAdjustBack();
      }
    });
    // iv_back and the freeze help, undo and redo buttons are bound only for their click methods,
    // with no field on the activity.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFreezeBack'");
    viewFreezeBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFreezeBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_freeze_help, "method 'clickFreezeHelp'");
    viewFreezeHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFreezeHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_freeze_undo, "method 'clickFreezeUndo'");
    viewFreezeUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFreezeUndo();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_freeze_redo, "method 'clickFreezeRedo'");
    viewFreezeRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFreezeRedo();
      }
    });
    // List order defines the tab indexes that SlimActivity.switchTab compares against. ll_reshape
    // and fl_waist_freeze get their click handlers in SlimActivity.initViews7, not here.
    target.viewList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.ll_reshape, "field 'viewList'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.ll_adjust, "field 'viewList'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.fl_waist_freeze, "field 'viewList'", LinearLayout.class));
    // List order defines selectFreezeMenu's indexes: paint, erase, auto, manual.
    target.freezeMenuList = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.tv_freeze_paint, "field 'freezeMenuList'"), Utils.findRequiredView(source, R.id.tv_freeze_erase, "field 'freezeMenuList'"), Utils.findRequiredView(source, R.id.tv_freeze_auto, "field 'freezeMenuList'"), Utils.findRequiredView(source, R.id.tv_freeze_manual, "field 'freezeMenuList'"));
  }

  @Override
  public void unbind() {
    SlimActivity target = this.target;
    // The target is cleared before anything else, so a repeated unbind hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlFreezeEditView = null;
    target.seekBar = null;
    target.mSbRadius = null;
    target.freezeTouchView = null;
    target.mLlEditView = null;
    target.mLlReshape = null;
    target.mLlAdjust = null;
    target.mRlFreezeEditView = null;
    target.mCvFreezed = null;
    target.mIvLock = null;
    target.mTvFreeNow = null;
    target.help = null;
    target.adjustHelp = null;
    target.viewList = null;
    target.freezeMenuList = null;

    // Each listener is removed before its view reference is dropped.
    viewAdjust.setOnClickListener(null);
    viewAdjust = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewAdjustHelp.setOnClickListener(null);
    viewAdjustHelp = null;
    viewFreezeBack.setOnClickListener(null);
    viewFreezeBack = null;
    viewFreezeHelp.setOnClickListener(null);
    viewFreezeHelp = null;
    viewFreezeUndo.setOnClickListener(null);
    viewFreezeUndo = null;
    viewFreezeRedo.setOnClickListener(null);
    viewFreezeRedo = null;

    // The base binding is released last, after this class's fields are cleared.
    super.unbind();
  }
}
