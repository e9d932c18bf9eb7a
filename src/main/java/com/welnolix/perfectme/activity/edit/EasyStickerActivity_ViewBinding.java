/*
 * Wires the sticker editing screen's views into fields of an EasyStickerActivity and later
 * releases them. The constructor looks up each view under the given source root and assigns it to
 * the matching activity field, and unbind sets every one of those fields back to null. The two
 * calls must come in that order, and unbind may run only once, because the held target reference
 * is what marks the bindings as live.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.StickerGuideView;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;

public class EasyStickerActivity_ViewBinding implements Unbinder {
  private EasyStickerActivity target;

  /**
   * Must be called on the UI thread with a source view whose hierarchy holds every listed id. Each
   * lookup throws as soon as an id is missing or the view has another type, and the message names
   * the field. A layout change that drops or retypes a view therefore fails here instead of
   * surfacing later as a null field.
   */
  @UiThread
  public EasyStickerActivity_ViewBinding(EasyStickerActivity target, View source) {
    this.target = target;

    // The quoted description is used only in the error message, so it should follow the field name
    // if the field is renamed.
    target.mRvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'mRvMenu'", RecyclerView.class);
    target.mRvSticker = Utils.findRequiredViewAsType(source, 2131363239, "field 'mRvSticker'", RecyclerView.class);
    target.mRlEdit = Utils.findRequiredViewAsType(source, R.id.rl_edit, "field 'mRlEdit'", RelativeLayout.class);
    target.opacityBar = Utils.findRequiredViewAsType(source, R.id.opacity_bar, "field 'opacityBar'", BidirectionalSeekBar.class);
    target.iconLeft = Utils.findRequiredViewAsType(source, R.id.icon_left, "field 'iconLeft'", ImageView.class);
    target.sbGradient = Utils.findRequiredViewAsType(source, 2131363123, "field 'sbGradient'", BidirectionalSeekBar.class);
    target.ivRestore = Utils.findRequiredViewAsType(source, R.id.iv_restore, "field 'ivRestore'", ImageView.class);
    target.tvRestore = Utils.findRequiredViewAsType(source, R.id.tv_restore, "field 'tvRestore'", TextView.class);
    target.ivHue = Utils.findRequiredViewAsType(source, R.id.iv_hue, "field 'ivHue'", ImageView.class);
    target.tvHue = Utils.findRequiredViewAsType(source, R.id.tv_hue, "field 'tvHue'", TextView.class);
    target.btnEraser = Utils.findRequiredViewAsType(source, 2131362025, "field 'btnEraser'", ImageView.class);
    target.btnEraserUndo = Utils.findRequiredViewAsType(source, 2131362027, "field 'btnEraserUndo'", ImageView.class);
    // Bound without a type check, so any View class in the layout satisfies this field; the same
    // holds for bottomBarMain, bottomBarSub, subCancel and rlOpacity.
    target.eraserLine = Utils.findRequiredView(source, R.id.eraser_line, "field 'eraserLine'");
    target.txtEraser = Utils.findRequiredViewAsType(source, R.id.txt_eraser, "field 'txtEraser'", TextView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", ImageView.class);
    target.bottomBarMain = Utils.findRequiredView(source, R.id.bottomBarMain, "field 'bottomBarMain'");
    target.bottomBarSub = Utils.findRequiredView(source, R.id.bottomBarSub, "field 'bottomBarSub'");
    target.txtHueBar = Utils.findRequiredViewAsType(source, R.id.txt_hue_bar, "field 'txtHueBar'", ImageView.class);
    target.hueBar = Utils.findRequiredViewAsType(source, R.id.hue_bar, "field 'hueBar'", HSVSeekBar.class);
    target.txtEraserBar = Utils.findRequiredViewAsType(source, R.id.txt_eraser_bar, "field 'txtEraserBar'", ImageView.class);
    target.eraserBar = Utils.findRequiredViewAsType(source, R.id.eraser_bar, "field 'eraserBar'", BidirectionalSeekBar.class);
    target.btnReshape = Utils.findRequiredViewAsType(source, R.id.btn_reshape, "field 'btnReshape'", ImageView.class);
    target.txtReshape = Utils.findRequiredViewAsType(source, R.id.txt_reshape, "field 'txtReshape'", TextView.class);
    target.subCancel = Utils.findRequiredView(source, R.id.subCancel, "field 'subCancel'");
    target.rlGradient = Utils.findRequiredViewAsType(source, R.id.rlGradient, "field 'rlGradient'", RelativeLayout.class);
    target.rlOpacity = Utils.findRequiredView(source, R.id.rlOpacity, "field 'rlOpacity'");
    target.guideView = Utils.findRequiredViewAsType(source, R.id.guide_view, "field 'guideView'", StickerGuideView.class);
  }

  /**
   * Releases the activity's view references so the old view hierarchy is no longer reachable
   * through the activity fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    EasyStickerActivity target = this.target;
    // A second call fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the check above even though the local copy
    // is still used below.
    this.target = null;

    // Each field bound in the constructor is reset here; a field added there without a matching
    // line here would keep its view alive after unbind.
    target.mRvMenu = null;
    target.mRvSticker = null;
    target.mRlEdit = null;
    target.opacityBar = null;
    target.iconLeft = null;
    target.sbGradient = null;
    target.ivRestore = null;
    target.tvRestore = null;
    target.ivHue = null;
    target.tvHue = null;
    target.btnEraser = null;
    target.btnEraserUndo = null;
    target.eraserLine = null;
    target.txtEraser = null;
    target.btnAdd = null;
    target.bottomBarMain = null;
    target.bottomBarSub = null;
    target.txtHueBar = null;
    target.hueBar = null;
    target.txtEraserBar = null;
    target.eraserBar = null;
    target.btnReshape = null;
    target.txtReshape = null;
    target.subCancel = null;
    target.rlGradient = null;
    target.rlOpacity = null;
    target.guideView = null;
  }
}
