/*
 * Binds the activity_gl_auto_body layout to typed fields for its seek bar, buttons, frame layouts,
 * surface view, text views, mask views and a ViewStub placeholder. The inflate overloads build the
 * layout and hand its root to bind. bind looks up each required view by ID, and only when all are
 * found does it call the private constructor, which copies them into final fields. The first
 * missing ID aborts the bind with a NullPointerException naming the field. Every layout and ID
 * constant comes from the R class imported from the butterknife package.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import butterknife.R;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.TransformView;
import com.welnolix.video.view.surface.SimpleSurfaceView;

public final class ActivityGlMeldeVexBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot and typed as ConstraintLayout because bind casts the
   * passed root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BidirectionalSeekBar adjustSb;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView bottomBgBot;

  @NonNull
  public final ImageView bottomBgTop;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ImageView btnContrast;

  @NonNull
  public final ImageView btnDone;

  @NonNull
  public final ImageView btnMulBody;

  @NonNull
  public final ImageView btnMulFace;

  @NonNull
  public final ImageView btnRedo;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final EditUnlockView editUnlock;

  @NonNull
  public final FrameLayout flControl;

  @NonNull
  public final FrameLayout flOverlay;

  @NonNull
  public final FrameLayout flSv;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final LinearLayout llEdit;

  @NonNull
  public final View spanline;

  /**
   * Holds the stub, not the layout it stands for. Once ViewStub.inflate runs, the stub removes
   * itself from the tree, so this reference no longer points at an attached view, and a fresh bind
   * on that tree would stop at this ID.
   */
  @NonNull
  public final ViewStub stubMeldeVexPanel;

  @NonNull
  public final SimpleSurfaceView svRender;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvToast;

  /**
   * vMask1 through vMask5 map to the IDs v_mask1 through v_mask5 in the same numeric order.
   */
  @NonNull
  public final View vMask1;

  @NonNull
  public final View vMask2;

  @NonNull
  public final View vMask3;

  @NonNull
  public final View vMask4;

  @NonNull
  public final View vMask5;

  @NonNull
  public final View viewRootH;

  @NonNull
  public final View viewSvMask;

  @NonNull
  public final TransformView viewTransform;

  /**
   * maskView and the fields after it are declared in the same order as the trailing constructor
   * parameters and the trailing lookups in bind. Keep all three in step when adding a view.
   */
  @NonNull
  public final View maskView;

  @NonNull
  public final View topMaskView;

  @NonNull
  public final View bottomMaskView;

  @NonNull
  public final TextView humanSelectTip;

  @NonNull
  public final ImageView humanSelectIcon;

  @NonNull
  public final ImageView humanSelectDone;

  @NonNull
  public final ImageView humanSelectCancel;

  /**
   * Typed as plain View, so bind accepts any widget that carries the bottom_layout ID.
   */
  @NonNull
  public final View bottomLayout;

  /**
   * Private, so every instance goes through bind. Arguments are positional and many share the
   * ImageView, View or TextView type, so a reordering compiles but assigns views to the wrong
   * fields.
   */
  private ActivityGlMeldeVexBinding(@NonNull ConstraintLayout rootView,
      @NonNull BidirectionalSeekBar adjustSb, @NonNull ConstraintLayout bottomBar,
      @NonNull ImageView bottomBgBot, @NonNull ImageView bottomBgTop, @NonNull ImageView btnCancel,
      @NonNull ImageView btnContrast, @NonNull ImageView btnDone, @NonNull ImageView btnMulBody,
      @NonNull ImageView btnMulFace, @NonNull ImageView btnRedo, @NonNull ImageView btnUndo,
      @NonNull EditUnlockView editUnlock, @NonNull FrameLayout flControl,
      @NonNull FrameLayout flOverlay, @NonNull FrameLayout flSv, @NonNull ImageView ivHelp,
      @NonNull LinearLayout llEdit, @NonNull View spanline, @NonNull ViewStub stubMeldeVexPanel,
      @NonNull SimpleSurfaceView svRender, @NonNull TextView title, @NonNull TextView tvTip,
      @NonNull TextView tvToast, @NonNull View vMask1, @NonNull View vMask2, @NonNull View vMask3,
      @NonNull View vMask4, @NonNull View vMask5, @NonNull View viewRootH,
      @NonNull View viewSvMask, @NonNull TransformView viewTransform, @NonNull View maskView, @NonNull View topMaskView, @NonNull View bottomMaskView, @NonNull TextView humanSelectTip, @NonNull ImageView humanSelectIcon, @NonNull ImageView humanSelectDone, @NonNull ImageView humanSelectCancel, @NonNull View bottomLayout) {
    // Only stores references and sets up no listeners or state, so callers configure the views
    // after binding.
    this.rootView = rootView;
    this.adjustSb = adjustSb;
    this.bottomBar = bottomBar;
    this.bottomBgBot = bottomBgBot;
    this.bottomBgTop = bottomBgTop;
    this.btnCancel = btnCancel;
    this.btnContrast = btnContrast;
    this.btnDone = btnDone;
    this.btnMulBody = btnMulBody;
    this.btnMulFace = btnMulFace;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.editUnlock = editUnlock;
    this.flControl = flControl;
    this.flOverlay = flOverlay;
    this.flSv = flSv;
    this.ivHelp = ivHelp;
    this.llEdit = llEdit;
    this.spanline = spanline;
    this.stubMeldeVexPanel = stubMeldeVexPanel;
    this.svRender = svRender;
    this.title = title;
    this.tvTip = tvTip;
    this.tvToast = tvToast;
    this.vMask1 = vMask1;
    this.vMask2 = vMask2;
    this.vMask3 = vMask3;
    this.vMask4 = vMask4;
    this.vMask5 = vMask5;
    this.viewRootH = viewRootH;
    this.viewSvMask = viewSvMask;
    this.viewTransform = viewTransform;
    this.maskView = maskView;
    this.topMaskView = topMaskView;
    this.bottomMaskView = bottomMaskView;
    this.humanSelectTip = humanSelectTip;
    this.humanSelectIcon = humanSelectIcon;
    this.humanSelectDone = humanSelectDone;
    this.humanSelectCancel = humanSelectCancel;
    this.bottomLayout = bottomLayout;
  }

  /**
   * Return type is narrowed from ViewBinding's View to ConstraintLayout, so callers can use the
   * root without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a detached root; the caller is responsible for placing getRoot() into a window or
   * parent.
   */
  @NonNull
  public static ActivityGlMeldeVexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlMeldeVexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so LayoutInflater returns the inflated root instead of parent,
    // which bind needs; parent, when given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_gl_auto_body, parent, false);
    // addView on a null parent throws, so passing attachToParent as true requires a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere, as long as it is a ConstraintLayout containing every
   * required ID; lookups cover the whole subtree.
   */
  @NonNull
  public static ActivityGlMeldeVexBinding bind(@NonNull View rootView) {
    int id;
    // Definitely assigned only on the break paths, which is what lets the final throw read it.
    String missingId;
    // Leaves the block with the name of the first view that is missing.
    missingId: {
      // Lookups run in the order the fields are declared. The reported name is therefore the
      // earliest declared view that is missing, not a list of every missing one.
      id = R.id.adjust_sb;
      BidirectionalSeekBar adjustSb = rootView.findViewById(id);
      if (adjustSb == null) {
        missingId = "adjustSb";
        break missingId;
      }

      id = R.id.bottomBar;
      ConstraintLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        missingId = "bottomBar";
        break missingId;
      }

      id = R.id.bottomBgBot;
      ImageView bottomBgBot = rootView.findViewById(id);
      if (bottomBgBot == null) {
        missingId = "bottomBgBot";
        break missingId;
      }

      id = R.id.bottomBgTop;
      ImageView bottomBgTop = rootView.findViewById(id);
      if (bottomBgTop == null) {
        missingId = "bottomBgTop";
        break missingId;
      }

      id = R.id.btnCancel;
      ImageView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        missingId = "btnCancel";
        break missingId;
      }

      id = R.id.btnContrast;
      ImageView btnContrast = rootView.findViewById(id);
      if (btnContrast == null) {
        missingId = "btnContrast";
        break missingId;
      }

      id = R.id.btnDone;
      ImageView btnDone = rootView.findViewById(id);
      if (btnDone == null) {
        missingId = "btnDone";
        break missingId;
      }

      id = R.id.btnMulBody;
      ImageView btnMulBody = rootView.findViewById(id);
      if (btnMulBody == null) {
        missingId = "btnMulBody";
        break missingId;
      }

      id = R.id.btnMulFace;
      ImageView btnMulFace = rootView.findViewById(id);
      if (btnMulFace == null) {
        missingId = "btnMulFace";
        break missingId;
      }

      id = R.id.btnRedo;
      ImageView btnRedo = rootView.findViewById(id);
      if (btnRedo == null) {
        missingId = "btnRedo";
        break missingId;
      }

      id = R.id.btnUndo;
      ImageView btnUndo = rootView.findViewById(id);
      if (btnUndo == null) {
        missingId = "btnUndo";
        break missingId;
      }

      id = R.id.editUnlock;
      EditUnlockView editUnlock = rootView.findViewById(id);
      if (editUnlock == null) {
        missingId = "editUnlock";
        break missingId;
      }

      id = R.id.fl_control;
      FrameLayout flControl = rootView.findViewById(id);
      if (flControl == null) {
        missingId = "flControl";
        break missingId;
      }

      id = R.id.fl_overlay;
      FrameLayout flOverlay = rootView.findViewById(id);
      if (flOverlay == null) {
        missingId = "flOverlay";
        break missingId;
      }

      id = R.id.fl_sv;
      FrameLayout flSv = rootView.findViewById(id);
      if (flSv == null) {
        missingId = "flSv";
        break missingId;
      }

      id = R.id.iv_help;
      ImageView ivHelp = rootView.findViewById(id);
      if (ivHelp == null) {
        missingId = "ivHelp";
        break missingId;
      }

      id = R.id.ll_edit;
      LinearLayout llEdit = rootView.findViewById(id);
      if (llEdit == null) {
        missingId = "llEdit";
        break missingId;
      }

      id = R.id.spanline;
      View spanline = rootView.findViewById(id);
      if (spanline == null) {
        missingId = "spanline";
        break missingId;
      }

      // The stub is found under stub_auto_body_panel but stored as stubMeldeVexPanel, and the
      // error text for this step uses the field name.
      id = R.id.stub_auto_body_panel;
      ViewStub stubMeldeVexPanel = rootView.findViewById(id);
      if (stubMeldeVexPanel == null) {
        missingId = "stubMeldeVexPanel";
        break missingId;
      }

      id = R.id.sv_render;
      SimpleSurfaceView svRender = rootView.findViewById(id);
      if (svRender == null) {
        missingId = "svRender";
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        missingId = "title";
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = rootView.findViewById(id);
      if (tvTip == null) {
        missingId = "tvTip";
        break missingId;
      }

      id = R.id.tvToast;
      TextView tvToast = rootView.findViewById(id);
      if (tvToast == null) {
        missingId = "tvToast";
        break missingId;
      }

      id = R.id.v_mask1;
      View vMask1 = rootView.findViewById(id);
      if (vMask1 == null) {
        missingId = "vMask1";
        break missingId;
      }

      id = R.id.v_mask2;
      View vMask2 = rootView.findViewById(id);
      if (vMask2 == null) {
        missingId = "vMask2";
        break missingId;
      }

      id = R.id.v_mask3;
      View vMask3 = rootView.findViewById(id);
      if (vMask3 == null) {
        missingId = "vMask3";
        break missingId;
      }

      id = R.id.v_mask4;
      View vMask4 = rootView.findViewById(id);
      if (vMask4 == null) {
        missingId = "vMask4";
        break missingId;
      }

      id = R.id.v_mask5;
      View vMask5 = rootView.findViewById(id);
      if (vMask5 == null) {
        missingId = "vMask5";
        break missingId;
      }

      id = R.id.viewRootH;
      View viewRootH = rootView.findViewById(id);
      if (viewRootH == null) {
        missingId = "viewRootH";
        break missingId;
      }

      id = R.id.viewSvMask;
      View viewSvMask = rootView.findViewById(id);
      if (viewSvMask == null) {
        missingId = "viewSvMask";
        break missingId;
      }

      id = R.id.viewTransform;
      TransformView viewTransform = rootView.findViewById(id);
      if (viewTransform == null) {
        missingId = "viewTransform";
        break missingId;
      }

      // Resource names in snake_case map to camelCase field names, e.g. top_mask_view to
      // topMaskView, and the field name is what appears in the error.
      id = R.id.mask_view;
      View maskView = rootView.findViewById(id);
      if (maskView == null) {
        missingId = "maskView";
        break missingId;
      }

      id = R.id.top_mask_view;
      View topMaskView = rootView.findViewById(id);
      if (topMaskView == null) {
        missingId = "topMaskView";
        break missingId;
      }

      id = R.id.bottom_mask_view;
      View bottomMaskView = rootView.findViewById(id);
      if (bottomMaskView == null) {
        missingId = "bottomMaskView";
        break missingId;
      }

      id = R.id.human_select_tip;
      TextView humanSelectTip = rootView.findViewById(id);
      if (humanSelectTip == null) {
        missingId = "humanSelectTip";
        break missingId;
      }

      id = R.id.human_select_icon;
      ImageView humanSelectIcon = rootView.findViewById(id);
      if (humanSelectIcon == null) {
        missingId = "humanSelectIcon";
        break missingId;
      }

      id = R.id.human_select_done;
      ImageView humanSelectDone = rootView.findViewById(id);
      if (humanSelectDone == null) {
        missingId = "humanSelectDone";
        break missingId;
      }

      id = R.id.human_select_cancel;
      ImageView humanSelectCancel = rootView.findViewById(id);
      if (humanSelectCancel == null) {
        missingId = "humanSelectCancel";
        break missingId;
      }

      // This is the last lookup. If it alone fails, the message is "Missing required view with ID:
      // bottomLayout".
      id = R.id.bottom_layout;
      View bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        missingId = "bottomLayout";
        break missingId;
      }

      // Reached only after all 39 lookups succeed; the ConstraintLayout cast throws
      // ClassCastException for any other root type.
      return new ActivityGlMeldeVexBinding((ConstraintLayout) rootView, adjustSb, bottomBar,
          bottomBgBot, bottomBgTop, btnCancel, btnContrast, btnDone, btnMulBody, btnMulFace,
          btnRedo, btnUndo, editUnlock, flControl, flOverlay, flSv, ivHelp, llEdit, spanline,
          stubMeldeVexPanel, svRender, title, tvTip, tvToast, vMask1, vMask2, vMask3, vMask4,
          vMask5, viewRootH, viewSvMask, viewTransform, maskView, topMaskView, bottomMaskView, humanSelectTip, humanSelectIcon, humanSelectDone, humanSelectCancel, bottomLayout);
    }
    // Runs only after a break. NullPointerException is unchecked, so inflate passes it on to its
    // caller without declaring it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
