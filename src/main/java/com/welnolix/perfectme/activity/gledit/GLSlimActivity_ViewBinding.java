/*
 * Wires fourteen views in GLSlimActivity's layout to its click handlers, and binds no fields. The
 * constructor looks up each view by id, which must exist, and attaches a debouncing listener that
 * calls one handler. unbind reverses this by removing each listener and dropping each view
 * reference.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class GLSlimActivity_ViewBinding implements Unbinder {
  /**
   * Nulled in unbind; a null here means the bindings were already released.
   */
  private GLSlimActivity target;
  /**
   * Each view is kept only so unbind can remove its listener.
   */
  private View reshapeView;
  private View adjustView;
  private View autoView;
  private View freezeView;
  private View freezeEraserView;
  private View freezeBackView;
  private View freezeHelpView;
  private View eraserAddView;
  private View eraserView;
  private View segView;
  private View eraserFillView;
  private View eraserClearView;
  private View mulBodyView;
  private View absView;

  @UiThread
  public GLSlimActivity_ViewBinding(final GLSlimActivity target, View source) {
    this.target = target;

    // The description string names the handler, so a missing id fails with an error that says
    // which method needed it.
    reshapeView = Utils.findRequiredView(source, R.id.ll_reshape, "method 'onReshape'");
    // Debouncing listeners ignore a tap that comes too soon after another, so a fast double tap
    // runs the handler once.
    reshapeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReshape();
      }
    });
    adjustView = Utils.findRequiredView(source, R.id.ll_adjust, "method 'onAdjust'");
    adjustView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdjust();
      }
    });
    autoView = Utils.findRequiredView(source, R.id.ll_auto, "method 'onToAuto'");
    autoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToAuto();
      }
    });
    // The four freeze controls (icon, eraser icon, back and indicator) each get their own handler;
    // the indicator goes to onFreezeHelp.
    freezeView = Utils.findRequiredView(source, R.id.iv_freeze, "method 'onFreezeIcon'");
    freezeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreezeIcon();
      }
    });
    freezeEraserView = Utils.findRequiredView(source, R.id.iv_freeze_eraser, "method 'onFreezeEraserIcon'");
    freezeEraserView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreezeEraserIcon();
      }
    });
    freezeBackView = Utils.findRequiredView(source, R.id.iv_freeze_back, "method 'onFreezeBack'");
    freezeBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreezeBack();
      }
    });
    freezeHelpView = Utils.findRequiredView(source, R.id.iv_freeze_indicator, "method 'onFreezeHelp'");
    freezeHelpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreezeHelp();
      }
    });
    // The eraser controls follow: add, eraser, segment, fill and clear.
    eraserAddView = Utils.findRequiredView(source, R.id.iv_eraser_add, "method 'onEraserAdd'");
    eraserAddView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraserAdd();
      }
    });
    eraserView = Utils.findRequiredView(source, R.id.iv_eraser, "method 'onEraser'");
    eraserView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraser();
      }
    });
    segView = Utils.findRequiredView(source, R.id.ll_segment, "method 'onSeg'");
    segView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeg();
      }
    });
    eraserFillView = Utils.findRequiredView(source, R.id.ll_eraser_fill, "method 'onEraserFill'");
    eraserFillView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraserFill();
      }
    });
    eraserClearView = Utils.findRequiredView(source, R.id.fl_ll_eraser_clear, "method 'onEraserClear'");
    eraserClearView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraserClear();
      }
    });
    // Uses the same body button id as the skin texture binding, routed to this activity's own
    // onClickMulBody.
    mulBodyView = Utils.findRequiredView(source, R.id.iv_body, "method 'onClickMulBody'");
    mulBodyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMulBody();
      }
    });
    absView = Utils.findRequiredView(source, R.id.abView, "method 'onClickAbs'");
    absView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbs();
      }
    });
  }

  @Override
  public void unbind() {
    GLSlimActivity target = this.target;
    // Throws on a second call, because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The anonymous listeners capture target, so clearing them releases the views' hold on the
    // activity.
    reshapeView.setOnClickListener(null);
    reshapeView = null;
    adjustView.setOnClickListener(null);
    adjustView = null;
    autoView.setOnClickListener(null);
    autoView = null;
    freezeView.setOnClickListener(null);
    freezeView = null;
    freezeEraserView.setOnClickListener(null);
    freezeEraserView = null;
    freezeBackView.setOnClickListener(null);
    freezeBackView = null;
    freezeHelpView.setOnClickListener(null);
    freezeHelpView = null;
    eraserAddView.setOnClickListener(null);
    eraserAddView = null;
    eraserView.setOnClickListener(null);
    eraserView = null;
    segView.setOnClickListener(null);
    segView = null;
    eraserFillView.setOnClickListener(null);
    eraserFillView = null;
    eraserClearView.setOnClickListener(null);
    eraserClearView = null;
    mulBodyView.setOnClickListener(null);
    mulBodyView = null;
    absView.setOnClickListener(null);
    // Unlike the skin texture binding there is no parent binding, so nothing further is unbound.
    absView = null;
  }
}
