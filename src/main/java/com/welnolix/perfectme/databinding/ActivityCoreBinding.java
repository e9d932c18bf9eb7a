/*
 * Connects the views of the activity_core layout to typed fields, so callers reach them without
 * doing their own lookups. Either inflate overload builds the layout and passes its root to bind.
 * bind finds each required child by ID in a fixed order and stops at the first one that is absent,
 * throwing a NullPointerException that names it. The pro_tip child is wrapped in its own
 * LayoutProTipBinding instead of being kept as a plain view. A successful bind yields an object
 * whose final fields all refer to views in the one tree.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.editplate.plate.ImageCorePlate;
import com.welnolix.perfectme.view.gltouch.GLBaseTouchView;
import com.welnolix.perfectme.view.texture.CoreTextureView;
import com.weltetec.moledetect.R;

public final class ActivityCoreBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot; bind fills it by
   * casting the view it was given.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnOrigins;

  @NonNull
  public final ImageView btnRedo;

  @NonNull
  public final ImageView btnSave;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageCorePlate corePlate;

  @NonNull
  public final GLBaseTouchView glTouchView;

  /**
   * Holds a nested binding built from the pro_tip view, not the view itself.
   */
  @NonNull
  public final LayoutProTipBinding proTip;

  @NonNull
  public final RelativeLayout rlMain;

  @NonNull
  public final CoreTextureView textureView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * Arguments are positional and several share the ImageView type, so a swapped order would still
   * compile.
   */
  private ActivityCoreBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout bottomBar,
      @NonNull ImageView btnBack, @NonNull ImageView btnOrigins, @NonNull ImageView btnRedo,
      @NonNull ImageView btnSave, @NonNull ImageView btnUndo, @NonNull RelativeLayout container,
      @NonNull ImageCorePlate corePlate, @NonNull GLBaseTouchView glTouchView,
      @NonNull LayoutProTipBinding proTip, @NonNull RelativeLayout rlMain,
      @NonNull CoreTextureView textureView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnOrigins = btnOrigins;
    this.btnRedo = btnRedo;
    this.btnSave = btnSave;
    this.btnUndo = btnUndo;
    this.container = container;
    this.corePlate = corePlate;
    this.glTouchView = glTouchView;
    this.proTip = proTip;
    this.rlMain = rlMain;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a binding whose root has no parent, so the caller must add getRoot() to a container or
   * set it as content itself.
   */
  @NonNull
  public static ActivityCoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned View is the layout root itself
    // rather than parent; attaching happens separately below. When parent is non-null it still
    // supplies the layout parameters.
    View root = inflater.inflate(R.layout.activity_core, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree whose root is a RelativeLayout; findViewById searches the
   * whole subtree, not just the direct children.
   */
  @NonNull
  public static ActivityCoreBinding bind(@NonNull View rootView) {
    int id;
    // Assigned only on the break paths, which is what lets the final throw read it under Java's
    // definite-assignment rule.
    String missingId;
    // Leaves the block with the name of the first view that is missing.
    missingId: {
      id = R.id.bottomBar;
      RelativeLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        missingId = "bottomBar";
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        missingId = "btnBack";
        break missingId;
      }

      id = R.id.btn_origins;
      ImageView btnOrigins = rootView.findViewById(id);
      if (btnOrigins == null) {
        missingId = "btnOrigins";
        break missingId;
      }

      id = R.id.btnRedo;
      ImageView btnRedo = rootView.findViewById(id);
      if (btnRedo == null) {
        missingId = "btnRedo";
        break missingId;
      }

      id = R.id.btnSave;
      ImageView btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        missingId = "btnSave";
        break missingId;
      }

      id = R.id.btnUndo;
      ImageView btnUndo = rootView.findViewById(id);
      if (btnUndo == null) {
        missingId = "btnUndo";
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        missingId = "container";
        break missingId;
      }

      id = R.id.core_plate;
      ImageCorePlate corePlate = rootView.findViewById(id);
      if (corePlate == null) {
        missingId = "corePlate";
        break missingId;
      }

      id = R.id.glTouchView;
      GLBaseTouchView glTouchView = rootView.findViewById(id);
      if (glTouchView == null) {
        missingId = "glTouchView";
        break missingId;
      }

      // Fetched as a plain View because it is handed to LayoutProTipBinding.bind below instead of
      // being stored directly.
      id = R.id.pro_tip;
      View proTip = rootView.findViewById(id);
      if (proTip == null) {
        missingId = "proTip";
        break missingId;
      }
      LayoutProTipBinding binding_proTip = LayoutProTipBinding.bind(proTip);

      id = R.id.rlMain;
      RelativeLayout rlMain = rootView.findViewById(id);
      if (rlMain == null) {
        missingId = "rlMain";
        break missingId;
      }

      id = com.applovin.sdk.R.id.texture_view;
      CoreTextureView textureView = rootView.findViewById(id);
      if (textureView == null) {
        missingId = "textureView";
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new ActivityCoreBinding((RelativeLayout) rootView, bottomBar, btnBack, btnOrigins,
          btnRedo, btnSave, btnUndo, container, corePlate, glTouchView, binding_proTip, rlMain,
          textureView);
    }
    // Reached only through a break. For example, if btn_back is absent the message reads "Missing
    // required view with ID: btnBack", and the views after it are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
