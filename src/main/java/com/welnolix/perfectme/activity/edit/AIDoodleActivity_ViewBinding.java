/*
 * Binds the doodle screen's views to AIDoodleActivity's fields by resource id and releases them
 * again. The constructor looks up every view in the inflated layout and casts it to the field's
 * type, failing fast when one is missing. unbind nulls the same fields and can run only once per
 * binding. Because the activity's setRedoEnabled and setUndoEnabled check for null, they stay
 * harmless after unbind.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.DoodleSizePreviewView;
import com.welnolix.perfectme.view.mesh.DoodleMeshView;
import com.welnolix.perfectme.view.touch.DoodleTouchView;

/**
 * Implements ButterKnife's Unbinder; ButterKnife.bind(activity) creates it and returns it as the
 * activity's unbinder field.
 */
public class AIDoodleActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity and is cleared by unbind, which is how a second unbind is detected.
   */
  private AIDoodleActivity target;

  @UiThread
  public AIDoodleActivity_ViewBinding(AIDoodleActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent from the layout or
    // the view has another type; the quoted field name appears in that message.
    target.btnRedo = Utils.findRequiredViewAsType(source, R.id.btn_redo, "field 'btnRedo'", ImageView.class);
    target.btnUndo = Utils.findRequiredViewAsType(source, R.id.btn_undo, "field 'btnUndo'", ImageView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", ImageView.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btnDone'", ImageView.class);
    target.btnOrigin = Utils.findRequiredViewAsType(source, R.id.btn_origin, "field 'btnOrigin'", ImageView.class);
    target.meshView = Utils.findRequiredViewAsType(source, R.id.mesh_view, "field 'meshView'", DoodleMeshView.class);
    target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", DoodleTouchView.class);
    target.picOrigin = Utils.findRequiredViewAsType(source, R.id.pic_origin, "field 'picOrigin'", ImageView.class);
    target.picChangeFace = Utils.findRequiredViewAsType(source, R.id.pic_changeface, "field 'picChangeFace'", ImageView.class);
    target.magnifier = Utils.findRequiredViewAsType(source, R.id.magnifier, "field 'magnifier'", ImageView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.llSketch = Utils.findRequiredViewAsType(source, R.id.ll_sketch, "field 'llSketch'", LinearLayout.class);
    target.ivSketch = Utils.findRequiredViewAsType(source, R.id.iv_sketch, "field 'ivSketch'", ImageView.class);
    // viewSketch, viewMask, viewColor and maskBottom are plain View fields, so they are looked up
    // without a cast.
    target.viewSketch = Utils.findRequiredView(source, R.id.view_sketch, "field 'viewSketch'");
    target.eraserSketch = Utils.findRequiredViewAsType(source, R.id.eraser_sketch, "field 'eraserSketch'", ImageView.class);
    target.tvSketch = Utils.findRequiredViewAsType(source, R.id.tv_sketch, "field 'tvSketch'", TextView.class);
    target.llMask = Utils.findRequiredViewAsType(source, R.id.ll_mask, "field 'llMask'", LinearLayout.class);
    target.ivMask = Utils.findRequiredViewAsType(source, R.id.iv_mask, "field 'ivMask'", ImageView.class);
    target.viewMask = Utils.findRequiredView(source, R.id.view_mask, "field 'viewMask'");
    target.eraserMask = Utils.findRequiredViewAsType(source, R.id.eraser_mask, "field 'eraserMask'", ImageView.class);
    target.tvMask = Utils.findRequiredViewAsType(source, R.id.tv_mask, "field 'tvMask'", TextView.class);
    target.llColor = Utils.findRequiredViewAsType(source, R.id.ll_color, "field 'llColor'", LinearLayout.class);
    target.ivColor = Utils.findRequiredViewAsType(source, R.id.iv_color, "field 'ivColor'", ImageView.class);
    target.viewColor = Utils.findRequiredView(source, R.id.view_color, "field 'viewColor'");
    target.eraserColor = Utils.findRequiredViewAsType(source, R.id.eraser_color, "field 'eraserColor'", ImageView.class);
    target.tvColor = Utils.findRequiredViewAsType(source, R.id.tv_color, "field 'tvColor'", TextView.class);
    target.btChange = Utils.findRequiredViewAsType(source, R.id.bt_change, "field 'btChange'", LinearLayout.class);
    target.btColorPlate = Utils.findRequiredViewAsType(source, R.id.bt_color_plate, "field 'btColorPlate'", ImageView.class);
    target.weightBar = Utils.findRequiredViewAsType(source, R.id.weight_bar, "field 'weightBar'", SeekBar.class);
    target.recyclerColor = Utils.findRequiredViewAsType(source, R.id.recycler_color, "field 'recyclerColor'", RecyclerView.class);
    target.btReEdit = Utils.findRequiredViewAsType(source, R.id.bt_re_edit, "field 'btReEdit'", LinearLayout.class);
    target.maskBottom = Utils.findRequiredView(source, R.id.mask_bottom, "field 'maskBottom'");
    target.sizePreview = Utils.findRequiredViewAsType(source, R.id.size_preivew, "field 'sizePreview'", DoodleSizePreviewView.class);
    target.btCourse = Utils.findRequiredViewAsType(source, R.id.bt_course, "field 'btCourse'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AIDoodleActivity target = this.target;
    // A second call fails here, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // activity.
    this.target = null;

    // Each field bound in the constructor is set to null, so the views can be collected along with
    // the activity.
    target.btnRedo = null;
    target.btnUndo = null;
    target.btnCancel = null;
    target.btnDone = null;
    target.btnOrigin = null;
    target.meshView = null;
    target.touchView = null;
    target.picOrigin = null;
    target.picChangeFace = null;
    target.magnifier = null;
    target.tvTip = null;
    target.llSketch = null;
    target.ivSketch = null;
    target.viewSketch = null;
    target.eraserSketch = null;
    target.tvSketch = null;
    target.llMask = null;
    target.ivMask = null;
    target.viewMask = null;
    target.eraserMask = null;
    target.tvMask = null;
    target.llColor = null;
    target.ivColor = null;
    target.viewColor = null;
    target.eraserColor = null;
    target.tvColor = null;
    target.btChange = null;
    target.btColorPlate = null;
    target.weightBar = null;
    target.recyclerColor = null;
    target.btReEdit = null;
    target.maskBottom = null;
    target.sizePreview = null;
    target.btCourse = null;
  }
}
