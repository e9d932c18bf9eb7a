/*
 * Wraps the views of the activity_glauto_reshape layout as typed, non-null fields, so callers can
 * reach them without repeated lookups. Either inflate overload creates the view tree and hands its
 * root to bind. bind looks up each required child by ID in a fixed order and builds the binding
 * only when every one is present. A missing child stops binding with a NullPointerException that
 * names it. The fields are final and set once by the private constructor, so a binding always
 * reflects the tree it was built from.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.AutoReshapeTextureView;
import com.weltetec.moledetect.R;

public final class ActivityGlautoReshapeBinding implements ViewBinding {
  /**
   * The layout's top view, typed as RelativeLayout by the cast in bind and exposed only through
   * getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView bottomBgBot;

  @NonNull
  public final ImageView bottomBgTop;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ImageView btnDone;

  @NonNull
  public final ImageView btnMulBody;

  @NonNull
  public final ImageView btnOrigin;

  @NonNull
  public final ImageView btnRedo;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final EditUnlockView editUnlock;

  @NonNull
  public final RelativeLayout editView;

  @NonNull
  public final FrameLayout flControl;

  @NonNull
  public final LinearLayout llUndoRedo;

  @NonNull
  public final RecyclerView rec;

  /**
   * A child found by R.id.rl_root. It is distinct from rootView, which is the view passed to bind.
   */
  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final View spanline;

  /**
   * The view under R.id.texture_view must be this class or a subclass, or the implicit cast from
   * findViewById throws ClassCastException in bind.
   */
  @NonNull
  public final AutoReshapeTextureView textureView;

  @NonNull
  public final GLFaceTouchView touchView;

  @NonNull
  public final TextView tvMultiBody;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final View viewMask;

  /**
   * Private, so instances come only from bind, after every required view has been found and
   * checked for null. It stores each view exactly as given.
   */
  private ActivityGlautoReshapeBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView bottomBgBot,
      @NonNull ImageView bottomBgTop, @NonNull ImageView btnCancel, @NonNull ImageView btnDone,
      @NonNull ImageView btnMulBody, @NonNull ImageView btnOrigin, @NonNull ImageView btnRedo,
      @NonNull ImageView btnUndo, @NonNull RelativeLayout container,
      @NonNull EditUnlockView editUnlock, @NonNull RelativeLayout editView,
      @NonNull FrameLayout flControl, @NonNull LinearLayout llUndoRedo, @NonNull RecyclerView rec,
      @NonNull ItemFaceDetectOnlineBinding binding, @NonNull RelativeLayout rlRoot,
      @NonNull BidirectionalSeekBar seekBar, @NonNull View spanline,
      @NonNull AutoReshapeTextureView textureView, @NonNull GLFaceTouchView touchView,
      @NonNull TextView tvMultiBody, @NonNull TextView tvTip, @NonNull View viewMask) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.bottomBgBot = bottomBgBot;
    this.bottomBgTop = bottomBgTop;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.btnMulBody = btnMulBody;
    this.btnOrigin = btnOrigin;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.container = container;
    this.editUnlock = editUnlock;
    this.editView = editView;
    this.flControl = flControl;
    this.llUndoRedo = llUndoRedo;
    this.rec = rec;
    this.rlRoot = rlRoot;
    this.seekBar = seekBar;
    this.spanline = spanline;
    this.textureView = textureView;
    this.touchView = touchView;
    this.tvMultiBody = tvMultiBody;
    this.tvTip = tvTip;
    this.viewMask = viewMask;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view that was passed to bind, so the binding and its caller share one view
    // tree.
    return rootView;
  }

  @NonNull
  public static ActivityGlautoReshapeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from the XML have no parent to
    // resolve against, and the tree is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlautoReshapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root afterward, so the returned root
    // is the layout's own top view rather than the parent. When attachToParent is true, parent
    // must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_glauto_reshape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a failed lookup still leaves the root added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityGlautoReshapeBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingId;
    // Each lookup sets missingId first, then breaks out of this labeled block on null. Falling out
    // of the block reaches the throw below, while a complete pass returns from inside it. Because
    // the lookups run in a fixed order, only the first absent view is reported.
    missing: {
      missingId = "bottomBar";
      ConstraintLayout bottomBar = rootView.findViewById(R.id.bottom_bar);
      if (bottomBar == null) {
        break missing;
      }

      missingId = "bottomBgBot";
      ImageView bottomBgBot = rootView.findViewById(R.id.bottom_bg_bot);
      if (bottomBgBot == null) {
        break missing;
      }

      missingId = "bottomBgTop";
      ImageView bottomBgTop = rootView.findViewById(R.id.bottom_bg_top);
      if (bottomBgTop == null) {
        break missing;
      }

      missingId = "btnCancel";
      ImageView btnCancel = rootView.findViewById(R.id.btn_cancel);
      if (btnCancel == null) {
        break missing;
      }

      // Example: if btn_done is absent but the five views looked up before it exist, missingId is
      // "btnDone" when the break runs, and the message reads "Missing required view with ID:
      // btnDone".
      missingId = "btnDone";
      ImageView btnDone = rootView.findViewById(R.id.btn_done);
      if (btnDone == null) {
        break missing;
      }

      missingId = "btnMulBody";
      ImageView btnMulBody = rootView.findViewById(R.id.btn_mul_body);
      if (btnMulBody == null) {
        break missing;
      }

      missingId = "btnOrigin";
      ImageView btnOrigin = rootView.findViewById(R.id.btn_origin);
      if (btnOrigin == null) {
        break missing;
      }

      missingId = "btnRedo";
      ImageView btnRedo = rootView.findViewById(R.id.btn_redo);
      if (btnRedo == null) {
        break missing;
      }

      missingId = "btnUndo";
      ImageView btnUndo = rootView.findViewById(R.id.btn_undo);
      if (btnUndo == null) {
        break missing;
      }

      missingId = "container";
      RelativeLayout container = rootView.findViewById(R.id.container);
      if (container == null) {
        break missing;
      }

      missingId = "editUnlock";
      EditUnlockView editUnlock = rootView.findViewById(R.id.edit_unlock);
      if (editUnlock == null) {
        break missing;
      }

      missingId = "editView";
      RelativeLayout editView = rootView.findViewById(R.id.edit_view);
      if (editView == null) {
        break missing;
      }

      missingId = "flControl";
      FrameLayout flControl = rootView.findViewById(R.id.fl_control);
      if (flControl == null) {
        break missing;
      }

      missingId = "llUndoRedo";
      LinearLayout llUndoRedo = rootView.findViewById(R.id.ll_undo_redo);
      if (llUndoRedo == null) {
        break missing;
      }

      missingId = "rec";
      RecyclerView rec = rootView.findViewById(R.id.rec);
      if (rec == null) {
        break missing;
      }

      missingId = "rlDetectOnline";
      // Found as a plain View because it is the root of a nested layout. Its children are bound by
      // ItemFaceDetectOnlineBinding.bind, and that binding is passed to the constructor.
      View rlDetectOnline = rootView.findViewById(R.id.rl_detect_online);
      if (rlDetectOnline == null) {
        break missing;
      }
      ItemFaceDetectOnlineBinding binding = ItemFaceDetectOnlineBinding.bind(rlDetectOnline);

      missingId = "rlRoot";
      RelativeLayout rlRoot = rootView.findViewById(R.id.rl_root);
      if (rlRoot == null) {
        break missing;
      }

      // The reported name follows the sb_weight ID, not the seekBar field it fills, so a missing
      // slider is reported as "sbWeight".
      missingId = "sbWeight";
      BidirectionalSeekBar seekBar = rootView.findViewById(R.id.sb_weight);
      if (seekBar == null) {
        break missing;
      }

      missingId = "spanline";
      View spanline = rootView.findViewById(R.id.spanline);
      if (spanline == null) {
        break missing;
      }

      missingId = "textureView";
      AutoReshapeTextureView textureView = rootView.findViewById(R.id.texture_view);
      if (textureView == null) {
        break missing;
      }

      missingId = "touchView";
      // This ID resource is already camel case, so missingId matches it directly, unlike the
      // converted snake_case IDs elsewhere.
      GLFaceTouchView touchView = rootView.findViewById(R.id.touchView);
      if (touchView == null) {
        break missing;
      }

      missingId = "tvMultiBody";
      TextView tvMultiBody = rootView.findViewById(R.id.tv_multi_body);
      if (tvMultiBody == null) {
        break missing;
      }

      missingId = "tvTip";
      TextView tvTip = rootView.findViewById(R.id.tv_tip);
      if (tvTip == null) {
        break missing;
      }

      missingId = "viewMask";
      View viewMask = rootView.findViewById(R.id.view_mask);
      if (viewMask == null) {
        break missing;
      }

      // The cast of rootView to RelativeLayout happens only here, after all lookups succeed. A
      // root of another type throws ClassCastException instead of the missing-view error.
      return new ActivityGlautoReshapeBinding((RelativeLayout) rootView, bottomBar, bottomBgBot,
          bottomBgTop, btnCancel, btnDone, btnMulBody, btnOrigin, btnRedo, btnUndo, container,
          editUnlock, editView, flControl, llUndoRedo, rec, binding, rlRoot, seekBar, spanline,
          textureView, touchView, tvMultiBody, tvTip, viewMask);
    }
    // Reached only through a break, so missingId always holds the name set just before the failed
    // lookup. That also keeps concat from receiving null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
