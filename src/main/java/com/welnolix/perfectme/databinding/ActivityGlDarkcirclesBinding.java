/*
 * Maps the views of the activity_gl_darkcircles layout onto typed final fields, so callers can
 * reach them without making their own findViewById calls. Either inflate overload loads the layout
 * and passes the new root to bind. bind looks up all thirty-two required children by id in a fixed
 * order and builds the binding only if every lookup succeeds. The first missing child stops it
 * with a NullPointerException that names that resource. Callers read views from the public fields
 * and show getRoot(); the object holds nothing but these references, all set once in the private
 * constructor.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.UnderlineView;
import com.welnolix.perfectme.view.gltouch.GLOperateView;
import com.welnolix.perfectme.view.texture.DarkCirclesTextureView;

/**
 * Every field is final and assigned only in the private constructor, and instances come only from
 * bind, directly or through inflate. So once a caller holds a binding, every view reference in it
 * is non-null and never changes.
 */
public final class ActivityGlDarkcirclesBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, as the ViewBinding interface expects, so
   * callers cannot replace or bypass the root that bind checked.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BidirectionalSeekBar strengthSeekBar;

  @NonNull
  public final TextView valueText;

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
  public final ImageView doneIcon;

  @NonNull
  public final ImageView undoIcon;

  @NonNull
  public final ImageView zoomInIcon;

  @NonNull
  public final ImageView zoomOutIcon;

  @NonNull
  public final ConstraintLayout bottomPanel;

  @NonNull
  public final ConstraintLayout sliderPanel;

  @NonNull
  public final RelativeLayout maskPanel;

  @NonNull
  public final EditUnlockView unlockView;

  @NonNull
  public final RelativeLayout unlockPanel;

  @NonNull
  public final ImageView presetIcon1;

  @NonNull
  public final ImageView presetIcon2;

  @NonNull
  public final ImageView presetIcon3;

  @NonNull
  public final ImageView presetIcon4;

  @NonNull
  public final RelativeLayout leftPanel;

  @NonNull
  public final RelativeLayout rightPanel;

  @NonNull
  public final LinearLayout controlBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final BidirectionalSeekBar radiusSeekBar;

  /**
   * A ConstraintLayout Group applies its own visibility and elevation to the views it references.
   * Changing it therefore shows or hides that whole set together instead of one view at a time.
   */
  @NonNull
  public final Group adjustGroup;

  @NonNull
  public final View dividerView;

  @NonNull
  public final BidirectionalSeekBar softnessSeekBar;

  @NonNull
  public final DarkCirclesTextureView textureView;

  @NonNull
  public final GLOperateView glOperateView;

  @NonNull
  public final UnderlineView underlineView;

  @NonNull
  public final View bottomDivider;

  /**
   * Private so that only bind can create an instance, and only after each lookup has returned
   * non-null. The parameter order must match the call in bind exactly. Many neighbouring
   * parameters share a type, such as the run of ImageViews, so swapping two would still compile
   * but would wire the wrong views to the fields.
   */
  private ActivityGlDarkcirclesBinding(@NonNull RelativeLayout rootView,
      @NonNull BidirectionalSeekBar strengthSeekBar, @NonNull TextView valueText,
      @NonNull ConstraintLayout toolbarLayout, @NonNull ImageView backIcon,
      @NonNull ImageView compareIcon, @NonNull ImageView previewIcon, @NonNull ImageView redoIcon,
      @NonNull ImageView doneIcon, @NonNull ImageView undoIcon, @NonNull ImageView zoomInIcon,
      @NonNull ImageView zoomOutIcon, @NonNull ConstraintLayout bottomPanel,
      @NonNull ConstraintLayout sliderPanel, @NonNull RelativeLayout maskPanel,
      @NonNull EditUnlockView unlockView, @NonNull RelativeLayout unlockPanel,
      @NonNull ImageView presetIcon1, @NonNull ImageView presetIcon2,
      @NonNull ImageView presetIcon3, @NonNull ImageView presetIcon4,
      @NonNull RelativeLayout leftPanel, @NonNull RelativeLayout rightPanel,
      @NonNull LinearLayout controlBar, @NonNull TextView titleText,
      @NonNull BidirectionalSeekBar radiusSeekBar, @NonNull Group adjustGroup,
      @NonNull View dividerView, @NonNull BidirectionalSeekBar softnessSeekBar,
      @NonNull DarkCirclesTextureView textureView, @NonNull GLOperateView glOperateView,
      @NonNull UnderlineView underlineView, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.strengthSeekBar = strengthSeekBar;
    this.valueText = valueText;
    this.toolbarLayout = toolbarLayout;
    this.backIcon = backIcon;
    this.compareIcon = compareIcon;
    this.previewIcon = previewIcon;
    this.redoIcon = redoIcon;
    this.doneIcon = doneIcon;
    this.undoIcon = undoIcon;
    this.zoomInIcon = zoomInIcon;
    this.zoomOutIcon = zoomOutIcon;
    this.bottomPanel = bottomPanel;
    this.sliderPanel = sliderPanel;
    this.maskPanel = maskPanel;
    this.unlockView = unlockView;
    this.unlockPanel = unlockPanel;
    this.presetIcon1 = presetIcon1;
    this.presetIcon2 = presetIcon2;
    this.presetIcon3 = presetIcon3;
    this.presetIcon4 = presetIcon4;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.controlBar = controlBar;
    this.titleText = titleText;
    this.radiusSeekBar = radiusSeekBar;
    this.adjustGroup = adjustGroup;
    this.dividerView = dividerView;
    this.softnessSeekBar = softnessSeekBar;
    this.textureView = textureView;
    this.glOperateView = glOperateView;
    this.underlineView = underlineView;
    this.bottomDivider = bottomDivider;
  }

  /**
   * Narrows the View return type of ViewBinding to the concrete RelativeLayout. Callers can then
   * pass it straight to setContentView or add it to a container without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for a screen that shows the layout on its own: it passes no parent and does not
   * attach. The caller places getRoot() itself, for example with setContentView.
   */
  @NonNull
  public static ActivityGlDarkcirclesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout under an optional parent and then binds it. Any failure from bind, a
   * missing id or a root of the wrong type, surfaces from this call.
   */
  @NonNull
  public static ActivityGlDarkcirclesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false here even when a parent is given. The parent can still supply the
    // root's layout params, but inflate returns the layout's own root instead of the parent. That
    // root is what bind needs, and attaching is then done by hand just below.
    View root = inflater.inflate(R.layout.activity_gl_darkcircles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each required id in a fixed order and stops at the first one not
   * found. rootView must be the layout's own root, because the lookups look among its descendants
   * and the root is cast to RelativeLayout at the end.
   */
  @NonNull
  public static ActivityGlDarkcirclesBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the id whose lookup
    // failed. The error message after the block needs that id.
    int id;
    // Each null check breaks out of this block instead of throwing on the spot. The break skips
    // the return, so every failure reaches the single throw below with id already set.
    missingId: {
      // Worked case: if this first lookup returns null, id is still 2131362006 when control
      // reaches the throw, so the message names that resource. Each later step reassigns id before
      // its own lookup for the same reason.
      id = 2131362006;
      BidirectionalSeekBar strengthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (strengthSeekBar == null) {
        break missingId;
      }

      id = 2131362007;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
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

      id = 2131362148;
      ImageView doneIcon = ViewBindings.findChildViewById(rootView, id);
      if (doneIcon == null) {
        break missingId;
      }

      id = 2131362152;
      ImageView undoIcon = ViewBindings.findChildViewById(rootView, id);
      if (undoIcon == null) {
        break missingId;
      }

      id = 2131362168;
      ImageView zoomInIcon = ViewBindings.findChildViewById(rootView, id);
      if (zoomInIcon == null) {
        break missingId;
      }

      id = 2131362191;
      ImageView zoomOutIcon = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutIcon == null) {
        break missingId;
      }

      id = 2131362241;
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = 2131362269;
      ConstraintLayout sliderPanel = ViewBindings.findChildViewById(rootView, id);
      if (sliderPanel == null) {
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
      RelativeLayout unlockPanel = ViewBindings.findChildViewById(rootView, id);
      if (unlockPanel == null) {
        break missingId;
      }

      id = 2131362452;
      ImageView presetIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (presetIcon1 == null) {
        break missingId;
      }

      id = 2131362681;
      ImageView presetIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (presetIcon2 == null) {
        break missingId;
      }

      id = 2131362794;
      ImageView presetIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (presetIcon3 == null) {
        break missingId;
      }

      id = 2131362871;
      ImageView presetIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (presetIcon4 == null) {
        break missingId;
      }

      id = 2131363013;
      RelativeLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = 2131363043;
      RelativeLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = 2131363068;
      LinearLayout controlBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBar == null) {
        break missingId;
      }

      id = 2131363116;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363289;
      BidirectionalSeekBar radiusSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (radiusSeekBar == null) {
        break missingId;
      }

      id = 2131363375;
      Group adjustGroup = ViewBindings.findChildViewById(rootView, id);
      if (adjustGroup == null) {
        break missingId;
      }

      id = 2131363602;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131363637;
      BidirectionalSeekBar softnessSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (softnessSeekBar == null) {
        break missingId;
      }

      id = 2131363745;
      // findChildViewById has a generic return type, so the found view is cast to
      // DarkCirclesTextureView when it is assigned. If a view of a different class sits under this
      // id, a ClassCastException is thrown instead of the missing-view error. The same holds for
      // every typed lookup in this method.
      DarkCirclesTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = 2131363790;
      GLOperateView glOperateView = ViewBindings.findChildViewById(rootView, id);
      if (glOperateView == null) {
        break missingId;
      }

      id = 2131364101;
      UnderlineView underlineView = ViewBindings.findChildViewById(rootView, id);
      if (underlineView == null) {
        break missingId;
      }

      id = 2131364114;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root cast is checked only at run time and
      // throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ActivityGlDarkcirclesBinding((RelativeLayout) rootView, strengthSeekBar,
          valueText, toolbarLayout, backIcon, compareIcon, previewIcon, redoIcon, doneIcon,
          undoIcon, zoomInIcon, zoomOutIcon, bottomPanel, sliderPanel, maskPanel, unlockView,
          unlockPanel, presetIcon1, presetIcon2, presetIcon3, presetIcon4, leftPanel, rightPanel,
          controlBar, titleText, radiusSeekBar, adjustGroup, dividerView, softnessSeekBar,
          textureView, glOperateView, underlineView, bottomDivider);
    }
    // getResourceName turns the failing numeric id into its readable resource name, so the message
    // shows something more useful than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // No partially filled binding is ever returned. A missing required view always ends here with
    // a NullPointerException, whichever view it was.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
