/*
 * Connects GLSkinTexActivity's fields to its layout views and sends clicks on the eraser, paint
 * and body buttons to the activity through debouncing listeners. unbind reverses the setup,
 * clearing the fields, removing the listeners, then letting the parent clear its own bindings.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLSkinTexTouchView;
import com.welnolix.perfectme.view.texture.SkinTexTextureView;

/**
 * Binds the activity's fields and click handlers to views in its layout, on top of the parent's
 * top bar bindings. Each found view is required, so a missing id fails at bind time.
 */
public class GLSkinTexActivity_ViewBinding extends GLBasicsEditActivity_ViewBinding {
  /**
   * Set to null in unbind, which is how a second unbind is detected.
   */
  private GLSkinTexActivity target;
  private View eraserView;
  private View paintView;
  private View mulBodyView;

  @UiThread
  public GLSkinTexActivity_ViewBinding(final GLSkinTexActivity target, View source) {
    super(target, source);
    this.target = target;

    View view;
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", SkinTexTextureView.class);
    target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLSkinTexTouchView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.bidirectionalSeekBar, "field 'seekBar'", BidirectionalSeekBar.class);
    target.weightBar = Utils.findRequiredViewAsType(source, R.id.bidirectionalSeekBarThree, "field 'weightBar'", BidirectionalSeekBar.class);
    target.mIvLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'mIvLeft'", ImageView.class);
    target.mRlStrength = Utils.findRequiredView(source, R.id.rl_strength, "field 'mRlStrength'");
    // The eraser view is both a field and a click target, so it is looked up once, cast, and kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.ll_eraser, "field 'mLlEraser' and method 'clickEraser'");
    target.mLlEraser = Utils.castView(view, R.id.ll_eraser, "field 'mLlEraser'", RelativeLayout.class);
    eraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEraser();
      }
    });
    paintView = Utils.findRequiredView(source, R.id.ll_paint, "method 'clickPaint'");
    paintView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPaint();
      }
    });
    mulBodyView = Utils.findRequiredView(source, R.id.iv_body, "method 'onClickMulBody'");
    mulBodyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMulBody();
      }
    });
    // menuList keeps paint then eraser in that order, which selectMenu uses to match list
    // positions to tools.
    target.menuList = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.ll_paint, "field 'menuList'"), Utils.findRequiredView(source, R.id.ll_eraser, "field 'menuList'"));
  }

  @Override
  public void unbind() {
    GLSkinTexActivity target = this.target;
    // A second call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textureView = null;
    target.touchView = null;
    target.seekBar = null;
    target.weightBar = null;
    target.mIvLeft = null;
    target.mRlStrength = null;
    target.mLlEraser = null;
    target.menuList = null;

    // The anonymous listeners capture target, so removing them stops the views from holding on to
    // the activity.
    eraserView.setOnClickListener(null);
    eraserView = null;
    paintView.setOnClickListener(null);
    paintView = null;
    mulBodyView.setOnClickListener(null);
    mulBodyView = null;
    // The parent's top bar bindings are cleared after this class's own bindings.
    super.unbind();
  }
}
