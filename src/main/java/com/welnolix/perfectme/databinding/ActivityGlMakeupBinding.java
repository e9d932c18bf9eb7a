/*
 * Wraps one inflated screen layout so callers reach its child views through typed fields instead
 * of repeated ID lookups. Control enters through either inflate overload, which inflates
 * R.layout.activity_gl_makeup and passes the resulting root to bind. bind resolves each required
 * child by ID, stops at the first one that is absent, and calls the private constructor only when
 * all of them are present. Every field is final and assigned once. getRoot returns the same view
 * that bind received, which must be a RelativeLayout.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welnolix.perfectme.view.MakeupMenuView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.MakeupTextureView;
import com.weltetec.moledetect.R;

/**
 * Implements ViewBinding, so getRoot supplies the view that a caller places on screen; instances
 * come only from the static factories because the constructor is private.
 */
public final class ActivityGlMakeupBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; it is the view handed to bind itself, not one
   * found by ID.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView bottomBgBot;

  @NonNull
  public final ImageView bottomBgTop;

  /**
   * The four MakeupMenuView fields come from the distinct IDs btn_beautify, btn_filter, btn_makeup
   * and btn_reshape.
   */
  @NonNull
  public final MakeupMenuView btnBeautify;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ImageView btnDone;

  @NonNull
  public final MakeupMenuView btnFilter;

  @NonNull
  public final MakeupMenuView btnMakeup;

  @NonNull
  public final ImageView btnOrigin;

  @NonNull
  public final ImageView btnRedo;

  @NonNull
  public final MakeupMenuView btnReshape;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final EditUnlockView editUnlock;

  @NonNull
  public final RelativeLayout editView;

  @NonNull
  public final LinearLayout llUndoRedo;

  @NonNull
  public final LinearLayout paramsContainer;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final RecyclerView rvGroup;

  @NonNull
  public final RecyclerView rvMakeup;

  /**
   * The two seek bars are resolved from the separate IDs seek_bar and seek_bar_debug_size.
   */
  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final BidirectionalSeekBar seekBarDebugSize;

  /**
   * Declared as a plain View, so code that needs a subclass's API must cast it first; vMask below
   * is typed the same way.
   */
  @NonNull
  public final View spanline;

  @NonNull
  public final MakeupTextureView textureView;

  @NonNull
  public final GLFaceTouchView touchView;

  @NonNull
  public final ImageView tvChangeFace;

  @NonNull
  public final TextView tvDebugExport;

  @NonNull
  public final TextView tvDebugPoint;

  @NonNull
  public final TextView tvDebugPointSize;

  @NonNull
  public final TextView tvMultiFace;

  @NonNull
  public final View vMask;

  private ActivityGlMakeupBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView bottomBgBot,
      @NonNull ImageView bottomBgTop, @NonNull MakeupMenuView btnBeautify,
      @NonNull ImageView btnCancel, @NonNull ImageView btnDone, @NonNull MakeupMenuView btnFilter,
      @NonNull MakeupMenuView btnMakeup, @NonNull ImageView btnOrigin,
      @NonNull ImageView btnRedo, @NonNull MakeupMenuView btnReshape,
      @NonNull ImageView btnUndo, @NonNull RelativeLayout container,
      @NonNull EditUnlockView editUnlock, @NonNull RelativeLayout editView,
      @NonNull LinearLayout llUndoRedo, @NonNull LinearLayout paramsContainer,
      @NonNull ItemFaceDetectOnlineBinding binding,
      @NonNull RelativeLayout rlRoot, @NonNull RecyclerView rvGroup,
      @NonNull RecyclerView rvMakeup, @NonNull BidirectionalSeekBar seekBar,
      @NonNull BidirectionalSeekBar seekBarDebugSize, @NonNull View spanline,
      @NonNull MakeupTextureView textureView, @NonNull GLFaceTouchView touchView,
      @NonNull ImageView tvChangeFace, @NonNull TextView tvDebugExport,
      @NonNull TextView tvDebugPoint, @NonNull TextView tvDebugPointSize,
      @NonNull TextView tvMultiFace, @NonNull View vMask) {
    // The root is stored as given; bind performs the RelativeLayout cast before calling here.
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.bottomBgBot = bottomBgBot;
    this.bottomBgTop = bottomBgTop;
    this.btnBeautify = btnBeautify;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.btnFilter = btnFilter;
    this.btnMakeup = btnMakeup;
    this.btnOrigin = btnOrigin;
    this.btnRedo = btnRedo;
    this.btnReshape = btnReshape;
    this.btnUndo = btnUndo;
    this.container = container;
    this.editUnlock = editUnlock;
    this.editView = editView;
    this.llUndoRedo = llUndoRedo;
    this.paramsContainer = paramsContainer;
    this.rlRoot = rlRoot;
    this.rvGroup = rvGroup;
    this.rvMakeup = rvMakeup;
    this.seekBar = seekBar;
    this.seekBarDebugSize = seekBarDebugSize;
    this.spanline = spanline;
    this.textureView = textureView;
    this.touchView = touchView;
    this.tvChangeFace = tvChangeFace;
    this.tvDebugExport = tvDebugExport;
    this.tvDebugPoint = tvDebugPoint;
    this.tvDebugPointSize = tvDebugPointSize;
    this.tvMultiFace = tvMultiFace;
    this.vMask = vMask;
  }

  /**
   * Narrows the ViewBinding return type from View to RelativeLayout through a covariant override,
   * so callers get the concrete type without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for a standalone screen: no parent is supplied and nothing is attached, so
   * the layout root's own layout parameters are not applied against any container.
   */
  @NonNull
  public static ActivityGlMakeupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlMakeupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the inflater returns the layout's own root and
    // not the parent. Attaching is done explicitly below, so the view passed to bind is the layout
    // root either way.
    View root = inflater.inflate(R.layout.activity_gl_makeup, parent, false);
    // parent is used only on this branch. A null parent is therefore accepted when attachToParent
    // is false, but it must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child is reported only after the root has already
    // been added to the parent.
    return bind(root);
  }

  /**
   * Checks the required IDs in a fixed order and returns a binding only if every lookup succeeds;
   * findViewById searches rootView and all of its descendants.
   */
  @NonNull
  public static ActivityGlMakeupBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is named in the exception.
    String missingId;
    // The labeled block lets each failed check jump straight to the throw after it, with missingId
    // still holding the name set just before that lookup. Control never falls off the end of the
    // block, because its last statement is a return.
    missing: {
      // Each name is assigned before its lookup. For example, if bottom_bar is found but
      // bottom_bg_bot is not, missingId was last set to "bottomBgBot" when the break happens.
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

      missingId = "btnBeautify";
      MakeupMenuView btnBeautify = rootView.findViewById(R.id.btn_beautify);
      if (btnBeautify == null) {
        break missing;
      }

      missingId = "btnCancel";
      ImageView btnCancel = rootView.findViewById(R.id.btn_cancel);
      if (btnCancel == null) {
        break missing;
      }

      missingId = "btnDone";
      ImageView btnDone = rootView.findViewById(R.id.btn_done);
      if (btnDone == null) {
        break missing;
      }

      missingId = "btnFilter";
      MakeupMenuView btnFilter = rootView.findViewById(R.id.btn_filter);
      if (btnFilter == null) {
        break missing;
      }

      missingId = "btnMakeup";
      MakeupMenuView btnMakeup = rootView.findViewById(R.id.btn_makeup);
      if (btnMakeup == null) {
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

      missingId = "btnReshape";
      MakeupMenuView btnReshape = rootView.findViewById(R.id.btn_reshape);
      if (btnReshape == null) {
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

      missingId = "llUndoRedo";
      LinearLayout llUndoRedo = rootView.findViewById(R.id.ll_undo_redo);
      if (llUndoRedo == null) {
        break missing;
      }

      missingId = "paramsContainer";
      LinearLayout paramsContainer = rootView.findViewById(R.id.params_container);
      if (paramsContainer == null) {
        break missing;
      }

      // Unlike the other checks, this view is held only as a plain View and is not kept in a field
      // of its own. It is handed on to the nested layout's own binding class instead.
      missingId = "rlDetectOnline";
      View rlDetectOnline = rootView.findViewById(R.id.rl_detect_online);
      if (rlDetectOnline == null) {
        break missing;
      }
      // Called only after the null check above, so the nested bind always receives a non-null
      // view. Any exception it throws leaves this method directly and does not reach the
      // NullPointerException at the end.
      ItemFaceDetectOnlineBinding binding = ItemFaceDetectOnlineBinding.bind(rlDetectOnline);

      missingId = "rlRoot";
      RelativeLayout rlRoot = rootView.findViewById(R.id.rl_root);
      if (rlRoot == null) {
        break missing;
      }

      missingId = "rvGroup";
      RecyclerView rvGroup = rootView.findViewById(R.id.rv_group);
      if (rvGroup == null) {
        break missing;
      }

      missingId = "rvMakeup";
      RecyclerView rvMakeup = rootView.findViewById(R.id.rv_makeup);
      if (rvMakeup == null) {
        break missing;
      }

      missingId = "seekBar";
      BidirectionalSeekBar seekBar = rootView.findViewById(R.id.seek_bar);
      if (seekBar == null) {
        break missing;
      }

      missingId = "seekBarDebugSize";
      BidirectionalSeekBar seekBarDebugSize = rootView.findViewById(R.id.seek_bar_debug_size);
      if (seekBarDebugSize == null) {
        break missing;
      }

      missingId = "spanline";
      View spanline = rootView.findViewById(R.id.spanline);
      if (spanline == null) {
        break missing;
      }

      missingId = "textureView";
      // This lookup takes its ID from a different R class than the surrounding lookups, so it
      // finds a view only if that class's texture_view value matches the ID used in the inflated
      // layout.
      MakeupTextureView textureView = rootView.findViewById(com.applovin.sdk.R.id.texture_view);
      if (textureView == null) {
        break missing;
      }

      missingId = "touchView";
      GLFaceTouchView touchView = rootView.findViewById(R.id.touch_view);
      if (touchView == null) {
        break missing;
      }

      missingId = "tvChangeFace";
      ImageView tvChangeFace = rootView.findViewById(R.id.tv_change_face);
      if (tvChangeFace == null) {
        break missing;
      }

      missingId = "tvDebugExport";
      TextView tvDebugExport = rootView.findViewById(R.id.tv_debug_export);
      if (tvDebugExport == null) {
        break missing;
      }

      missingId = "tvDebugPoint";
      TextView tvDebugPoint = rootView.findViewById(R.id.tv_debug_point);
      if (tvDebugPoint == null) {
        break missing;
      }

      missingId = "tvDebugPointSize";
      TextView tvDebugPointSize = rootView.findViewById(R.id.tv_debug_point_size);
      if (tvDebugPointSize == null) {
        break missing;
      }

      missingId = "tvMultiFace";
      TextView tvMultiFace = rootView.findViewById(R.id.tv_multi_face);
      if (tvMultiFace == null) {
        break missing;
      }

      missingId = "vMask";
      View vMask = rootView.findViewById(R.id.v_mask);
      if (vMask == null) {
        break missing;
      }

      // The cast requires the layout's root to be a RelativeLayout. Any other root type makes this
      // line throw ClassCastException even though every child was found.
      return new ActivityGlMakeupBinding((RelativeLayout) rootView, bottomBar, bottomBgBot,
          bottomBgTop, btnBeautify, btnCancel, btnDone, btnFilter, btnMakeup, btnOrigin, btnRedo,
          btnReshape, btnUndo, container, editUnlock, editView, llUndoRedo, paramsContainer,
          binding, rlRoot, rvGroup, rvMakeup, seekBar, seekBarDebugSize, spanline, textureView,
          touchView, tvChangeFace, tvDebugExport, tvDebugPoint, tvDebugPointSize,
          tvMultiFace, vMask);
    }
    // Reached only through a break. The message joins the fixed prefix with the field-style name
    // rather than the resource ID; for example, a missing R.id.bottom_bar yields "Missing required
    // view with ID: bottomBar".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
