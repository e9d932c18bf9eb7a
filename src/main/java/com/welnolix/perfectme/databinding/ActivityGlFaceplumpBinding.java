/*
 * Maps the views of the activity_gl_faceplump layout onto typed final fields. inflate loads the
 * layout and passes its root to bind. bind finds each required child by id in a fixed order, wraps
 * one child in its own ItemFaceDetectOnlineBinding, and builds this binding only when all lookups
 * succeed. Otherwise it throws a NullPointerException that names the first missing resource. The
 * object holds only these references, set once in the private constructor, and getRoot gives the
 * caller the root to display.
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
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.AutoEnhanceView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.gltouch.FaceTouchMaskView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.FacePlumpTextureView;

/**
 * Instances can only be built by bind or the inflate overloads that call it. So every field of a
 * binding a caller holds has already been checked as non-null.
 */
public final class ActivityGlFaceplumpBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. bind casts it to RelativeLayout just before
   * construction.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoEnhanceView autoEnhanceView;

  @NonNull
  public final ConstraintLayout toolbarLayout;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView compareIcon;

  @NonNull
  public final ImageView previewIcon;

  @NonNull
  public final ImageView redoIcon;

  @NonNull
  public final ImageView undoIcon;

  @NonNull
  public final ImageView helpIcon;

  @NonNull
  public final ImageView saveIcon;

  @NonNull
  public final RelativeLayout maskPanel;

  @NonNull
  public final EditUnlockView unlockView;

  @NonNull
  public final RelativeLayout bottomPanel;

  @NonNull
  public final FaceTouchMaskView faceTouchMaskView;

  @NonNull
  public final ImageView eyeIcon;

  @NonNull
  public final LinearLayout controlBar;

  /**
   * This field holds a nested binding rather than a view. It is built in bind from the child view
   * found at its id, so that section's views are reached through this object's own fields.
   */
  @NonNull
  public final ItemFaceDetectOnlineBinding faceDetectItem;

  @NonNull
  public final RelativeLayout listPanel;

  /**
   * No adapter or layout manager is set in this code. The caller has to supply both before the
   * list can show any rows.
   */
  @NonNull
  public final RecyclerView effectList;

  @NonNull
  public final BidirectionalSeekBar strengthSeekBar;

  @NonNull
  public final View dividerView;

  @NonNull
  public final FacePlumpTextureView textureView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final GLFaceTouchView glFaceTouchView;

  @NonNull
  public final ImageView resetIcon;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final View bottomDivider;

  /**
   * Private so that construction happens only after bind's checks. The argument order in bind's
   * call must match this list exactly. Many adjacent parameters share a type, such as the
   * ImageViews and RelativeLayouts, so a swap would compile but would point fields at the wrong
   * views.
   */
  private ActivityGlFaceplumpBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoEnhanceView autoEnhanceView, @NonNull ConstraintLayout toolbarLayout,
      @NonNull ImageView backIcon, @NonNull ImageView compareIcon, @NonNull ImageView previewIcon,
      @NonNull ImageView redoIcon, @NonNull ImageView undoIcon, @NonNull ImageView helpIcon,
      @NonNull ImageView saveIcon, @NonNull RelativeLayout maskPanel,
      @NonNull EditUnlockView unlockView, @NonNull RelativeLayout bottomPanel,
      @NonNull FaceTouchMaskView faceTouchMaskView, @NonNull ImageView eyeIcon,
      @NonNull LinearLayout controlBar, @NonNull ItemFaceDetectOnlineBinding faceDetectItem,
      @NonNull RelativeLayout listPanel, @NonNull RecyclerView effectList,
      @NonNull BidirectionalSeekBar strengthSeekBar, @NonNull View dividerView,
      @NonNull FacePlumpTextureView textureView, @NonNull TextView titleText,
      @NonNull GLFaceTouchView glFaceTouchView, @NonNull ImageView resetIcon,
      @NonNull TextView valueText, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.autoEnhanceView = autoEnhanceView;
    this.toolbarLayout = toolbarLayout;
    this.backIcon = backIcon;
    this.compareIcon = compareIcon;
    this.previewIcon = previewIcon;
    this.redoIcon = redoIcon;
    this.undoIcon = undoIcon;
    this.helpIcon = helpIcon;
    this.saveIcon = saveIcon;
    this.maskPanel = maskPanel;
    this.unlockView = unlockView;
    this.bottomPanel = bottomPanel;
    this.faceTouchMaskView = faceTouchMaskView;
    this.eyeIcon = eyeIcon;
    this.controlBar = controlBar;
    this.faceDetectItem = faceDetectItem;
    this.listPanel = listPanel;
    this.effectList = effectList;
    this.strengthSeekBar = strengthSeekBar;
    this.dividerView = dividerView;
    this.textureView = textureView;
    this.titleText = titleText;
    this.glFaceTouchView = glFaceTouchView;
    this.resetIcon = resetIcon;
    this.valueText = valueText;
    this.bottomDivider = bottomDivider;
  }

  /**
   * Returns the root as RelativeLayout instead of plain View, so callers can use it without
   * casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No-parent form for showing the layout by itself. Nothing is attached, and the caller installs
   * getRoot() where it is needed.
   */
  @NonNull
  public static ActivityGlFaceplumpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlFaceplumpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params here, because attach is forced to false.
    // inflate then returns the layout's own root, which bind needs, and the explicit addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.activity_gl_faceplump, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required ids one by one below rootView and gives up at the first one missing.
   * rootView must be the layout's own root for the lookups and the final cast to succeed.
   */
  @NonNull
  public static ActivityGlFaceplumpBinding bind(@NonNull View rootView) {
    // Lives outside the labelled block so that after a break it still holds the failing id for the
    // message below.
    int id;
    // A null lookup breaks out of this block, skipping the return and landing on the single throw
    // after it.
    missingId: {
      // Worked case: if this first lookup fails, id is still 2131361972 at the throw and the
      // message names that resource. Each later step overwrites id before looking up its own view.
      id = 2131361972;
      AutoEnhanceView autoEnhanceView = ViewBindings.findChildViewById(rootView, id);
      if (autoEnhanceView == null) {
        break missingId;
      }

      id = 2131362076;
      ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = 2131362081;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = 2131362082;
      ImageView compareIcon = ViewBindings.findChildViewById(rootView, id);
      if (compareIcon == null) {
        break missingId;
      }

      id = 2131362128;
      ImageView previewIcon = ViewBindings.findChildViewById(rootView, id);
      if (previewIcon == null) {
        break missingId;
      }

      id = 2131362137;
      ImageView redoIcon = ViewBindings.findChildViewById(rootView, id);
      if (redoIcon == null) {
        break missingId;
      }

      id = 2131362152;
      ImageView undoIcon = ViewBindings.findChildViewById(rootView, id);
      if (undoIcon == null) {
        break missingId;
      }

      id = 2131362168;
      ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpIcon == null) {
        break missingId;
      }

      id = 2131362191;
      ImageView saveIcon = ViewBindings.findChildViewById(rootView, id);
      if (saveIcon == null) {
        break missingId;
      }

      id = 2131362317;
      RelativeLayout maskPanel = ViewBindings.findChildViewById(rootView, id);
      if (maskPanel == null) {
        break missingId;
      }

      id = 2131362428;
      EditUnlockView unlockView = ViewBindings.findChildViewById(rootView, id);
      if (unlockView == null) {
        break missingId;
      }

      id = 2131362430;
      RelativeLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = 2131362484;
      FaceTouchMaskView faceTouchMaskView = ViewBindings.findChildViewById(rootView, id);
      if (faceTouchMaskView == null) {
        break missingId;
      }

      id = 2131362822;
      ImageView eyeIcon = ViewBindings.findChildViewById(rootView, id);
      if (eyeIcon == null) {
        break missingId;
      }

      id = 2131363068;
      LinearLayout controlBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBar == null) {
        break missingId;
      }

      // Fetched as a plain View because it is handed to another binding class instead of being
      // stored directly. The null check here covers only this child itself.
      id = 2131363346;
      View faceDetectView = ViewBindings.findChildViewById(rootView, id);
      if (faceDetectView == null) {
        break missingId;
      }
      // Runs before the remaining lookups. Any exception thrown inside the nested bind propagates
      // straight out of this method without passing through the missing-id throw below, and before
      // any later missing view in this layout could be reported.
      ItemFaceDetectOnlineBinding faceDetectItem = ItemFaceDetectOnlineBinding.bind(faceDetectView);

      id = 2131363372;
      RelativeLayout listPanel = ViewBindings.findChildViewById(rootView, id);
      if (listPanel == null) {
        break missingId;
      }

      id = 2131363418;
      RecyclerView effectList = ViewBindings.findChildViewById(rootView, id);
      if (effectList == null) {
        break missingId;
      }

      id = 2131363506;
      BidirectionalSeekBar strengthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (strengthSeekBar == null) {
        break missingId;
      }

      id = 2131363602;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131363745;
      // The generic lookup result is cast to FacePlumpTextureView on assignment. A view of a
      // different class under this id therefore fails with ClassCastException rather than the
      // missing-view error.
      FacePlumpTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = 2131363753;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363790;
      GLFaceTouchView glFaceTouchView = ViewBindings.findChildViewById(rootView, id);
      if (glFaceTouchView == null) {
        break missingId;
      }

      id = 2131363835;
      ImageView resetIcon = ViewBindings.findChildViewById(rootView, id);
      if (resetIcon == null) {
        break missingId;
      }

      id = 2131363944;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = 2131364111;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // Reached only if every lookup, including the nested binding, succeeded. The root cast
      // throws ClassCastException when the layout's root is not a RelativeLayout.
      return new ActivityGlFaceplumpBinding((RelativeLayout) rootView, autoEnhanceView,
          toolbarLayout, backIcon, compareIcon, previewIcon, redoIcon, undoIcon, helpIcon,
          saveIcon, maskPanel, unlockView, bottomPanel, faceTouchMaskView, eyeIcon, controlBar,
          faceDetectItem, listPanel, effectList, strengthSeekBar, dividerView, textureView,
          titleText, glFaceTouchView, resetIcon, valueText, bottomDivider);
    }
    // Converts the id left over from the failed step into its resource name, so the error points
    // at a named view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view never yields a partial binding. Every such failure ends here as a
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
