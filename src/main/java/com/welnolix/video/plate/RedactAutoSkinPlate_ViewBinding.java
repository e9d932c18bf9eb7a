/*
 * Connects a RedactAutoSkinPlate to its layout. The constructor assigns thirteen required views to
 * the plate's fields and routes touches on the cl_title view to the plate's onTouchTitle. A
 * missing or mistyped view fails with an exception. unbind nulls the fields, detaches the touch
 * listener and clears its target, and a second call throws IllegalStateException.
 */
package com.welnolix.video.plate;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.video.view.skin.VideoAutoSkinColorPalette;

public class RedactAutoSkinPlate_ViewBinding implements Unbinder {
  private RedactAutoSkinPlate target;

  /**
   * Held only so unbind can remove the listener set on it.
   */
  private View titleTouchView;

  /**
   * Lint flags touch listeners that never call performClick, and this suppression covers the
   * listener set below.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public RedactAutoSkinPlate_ViewBinding(RedactAutoSkinPlate target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.skinBtnSelectedNone = Utils.findRequiredViewAsType(source, R.id.skin_btn_selected_none, "field 'skinBtnSelectedNone'", ImageView.class);
    target.skinBtnNone = Utils.findRequiredViewAsType(source, R.id.skin_btn_none, "field 'skinBtnNone'", ImageView.class);
    target.skinBtnColor = Utils.findRequiredViewAsType(source, R.id.skin_btn_color, "field 'skinBtnColor'", ImageView.class);
    target.skinBtnSelectedColor = Utils.findRequiredViewAsType(source, R.id.skin_btn_selected_color, "field 'skinBtnSelectedColor'", ImageView.class);
    target.iconLockColor = Utils.findRequiredViewAsType(source, R.id.icon_lock_color, "field 'iconLockColor'", ImageView.class);
    target.mColorPalette = Utils.findRequiredViewAsType(source, R.id.color_palette, "field 'mColorPalette'", VideoAutoSkinColorPalette.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout_face, "field 'controlLayout'", FrameLayout.class);
    target.contrastIv = Utils.findRequiredViewAsType(source, R.id.contrast_iv, "field 'contrastIv'", ImageView.class);
    target.undoIv = Utils.findRequiredViewAsType(source, R.id.undo_iv, "field 'undoIv'", ImageView.class);
    target.redoIv = Utils.findRequiredViewAsType(source, R.id.redo_iv, "field 'redoIv'", ImageView.class);
    target.playIv = Utils.findRequiredViewAsType(source, R.id.play_iv, "field 'playIv'", ImageView.class);
    target.iconLuency = Utils.findRequiredViewAsType(source, R.id.icon_luency, "field 'iconLuency'", ImageView.class);
    // This view is looked up only to attach a listener and is not stored in the plate; the quoted
    // text names the method in the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.cl_title, "method 'onTouchTitle'");
    titleTouchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The plate's return value decides whether the touch is consumed.
        return target.onTouchTitle(v, event);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RedactAutoSkinPlate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind fails at the check above.
    this.target = null;

    target.mRecyclerView = null;
    target.skinBtnSelectedNone = null;
    target.skinBtnNone = null;
    target.skinBtnColor = null;
    target.skinBtnSelectedColor = null;
    target.iconLockColor = null;
    target.mColorPalette = null;
    target.controlLayout = null;
    target.contrastIv = null;
    target.undoIv = null;
    target.redoIv = null;
    target.playIv = null;
    target.iconLuency = null;

    // Removing the listener drops the view's path to the plate through the anonymous class, which
    // captured the target.
    titleTouchView.setOnTouchListener(null);
    titleTouchView = null;
  }
}
