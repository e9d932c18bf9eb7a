/*
 * Holds typed, final references to every view of the activity_ai_edit layout, including the custom
 * editing surface, area view and loading view, two bidirectional seek bars, and ConstraintLayout
 * Flow and Group helpers. inflate turns the layout into a view tree and hands its root to bind,
 * and bind can also be called directly on a root inflated elsewhere. bind looks up each required
 * view by resource id, stops at the first absent one and throws a NullPointerException naming it;
 * otherwise it builds the binding in one constructor call. The fields are public and final, so
 * callers read them directly and the references never change afterwards.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.surface.view.AiEditSurfaceView;
import com.welnolix.perfectme.view.AigcLoadingView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.ai.AiEditAreaView;

public final class ActivityAiEditBinding implements ViewBinding {
  /**
   * Root the lookups in bind ran against. Every public field below is one of its descendants, and
   * the root itself is reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AiEditSurfaceView surfaceView;

  @NonNull
  public final ImageView compareIcon;

  /**
   * Typed as plain View, as are brushDivider, eraserDivider, maskDivider, previewDivider and
   * footerDivider, so bind accepts any widget class under those ids. Only fields declared with a
   * narrower type constrain what the layout may put there.
   */
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final ImageView brushIcon;

  @NonNull
  public final ImageView cropIcon;

  @NonNull
  public final ImageView eraserIcon;

  @NonNull
  public final ImageView flipIcon;

  @NonNull
  public final ImageView maskIcon;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ConstraintLayout toolPanel;

  @NonNull
  public final ImageView redoButton;

  @NonNull
  public final ImageView undoButton;

  @NonNull
  public final View brushDivider;

  @NonNull
  public final View eraserDivider;

  @NonNull
  public final ImageView resetIcon;

  @NonNull
  public final AiEditAreaView aiEditArea;

  @NonNull
  public final ImageView rotateIcon;

  /**
   * Flow is a ConstraintLayout helper that positions the views it references in a row or grid. It
   * is itself a View child of the layout, so it is located and required here like any other
   * widget.
   */
  @NonNull
  public final Flow topFlow;

  @NonNull
  public final Flow bottomFlow;

  /**
   * Group is a ConstraintLayout helper whose visibility and elevation are applied to every view it
   * references, so changing this field can hide or show several views at once. The same holds for
   * bottomGroup and styleGroup.
   */
  @NonNull
  public final Group topGroup;

  @NonNull
  public final Group bottomGroup;

  /**
   * The numbered tool icons follow the ascending id order used by bind, and bottomPanel falls
   * between toolIcon1 and toolIcon2 in that order, which is why the field sequence interleaves
   * them.
   */
  @NonNull
  public final ImageView toolIcon1;

  @NonNull
  public final ConstraintLayout bottomPanel;

  @NonNull
  public final ImageView toolIcon2;

  @NonNull
  public final ImageView toolIcon3;

  @NonNull
  public final ImageView toolIcon4;

  @NonNull
  public final ImageView toolIcon5;

  @NonNull
  public final ImageView toolIcon6;

  @NonNull
  public final RelativeLayout leftOverlay;

  @NonNull
  public final RelativeLayout rightOverlay;

  @NonNull
  public final AigcLoadingView loadingView;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final View maskDivider;

  @NonNull
  public final ImageView strengthIcon;

  /**
   * One of two BidirectionalSeekBar fields. sliderSeekbar and strengthSeekbar share a type, so
   * swapping their constructor arguments would compile and bind each field to the other view.
   */
  @NonNull
  public final BidirectionalSeekBar sliderSeekbar;

  @NonNull
  public final Group styleGroup;

  /**
   * styleList and styleRecyclerView are separate RecyclerViews under different ids. The binding
   * sets neither an adapter nor a layout manager on them, and a RecyclerView shows nothing until
   * both are set.
   */
  @NonNull
  public final RecyclerView styleList;

  @NonNull
  public final RecyclerView styleRecyclerView;

  @NonNull
  public final View previewDivider;

  @NonNull
  public final BidirectionalSeekBar strengthSeekbar;

  @NonNull
  public final TextView sliderHint;

  /**
   * Declared as TextView, so the layout element under this id must be a TextView or a subclass of
   * it, unlike the View-typed dividers.
   */
  @NonNull
  public final TextView loadingDivider;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final View footerDivider;

  /**
   * Only bind calls this, after every lookup succeeded, so no argument is null. The 46 parameters
   * are positional and many neighbours share a type, such as the runs of ImageView or the View
   * dividers. A reordering here or in bind that keeps the types aligned compiles and silently
   * binds the wrong views, so the call in bind must list its arguments in exactly this order.
   */
  private ActivityAiEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull AiEditSurfaceView surfaceView, @NonNull ImageView compareIcon,
      @NonNull View bottomDivider, @NonNull ImageView brushIcon, @NonNull ImageView cropIcon,
      @NonNull ImageView eraserIcon, @NonNull ImageView flipIcon, @NonNull ImageView maskIcon,
      @NonNull ImageView previewImage, @NonNull ConstraintLayout toolPanel,
      @NonNull ImageView redoButton, @NonNull ImageView undoButton, @NonNull View brushDivider,
      @NonNull View eraserDivider, @NonNull ImageView resetIcon,
      @NonNull AiEditAreaView aiEditArea, @NonNull ImageView rotateIcon, @NonNull Flow topFlow,
      @NonNull Flow bottomFlow, @NonNull Group topGroup, @NonNull Group bottomGroup,
      @NonNull ImageView toolIcon1, @NonNull ConstraintLayout bottomPanel,
      @NonNull ImageView toolIcon2, @NonNull ImageView toolIcon3, @NonNull ImageView toolIcon4,
      @NonNull ImageView toolIcon5, @NonNull ImageView toolIcon6,
      @NonNull RelativeLayout leftOverlay, @NonNull RelativeLayout rightOverlay,
      @NonNull AigcLoadingView loadingView, @NonNull TextView loadingText,
      @NonNull View maskDivider, @NonNull ImageView strengthIcon,
      @NonNull BidirectionalSeekBar sliderSeekbar, @NonNull Group styleGroup,
      @NonNull RecyclerView styleList, @NonNull RecyclerView styleRecyclerView,
      @NonNull View previewDivider, @NonNull BidirectionalSeekBar strengthSeekbar,
      @NonNull TextView sliderHint, @NonNull TextView loadingDivider,
      @NonNull TextView titleText, @NonNull TextView tipText, @NonNull View footerDivider) {
    this.rootView = rootView;
    this.surfaceView = surfaceView;
    this.compareIcon = compareIcon;
    this.bottomDivider = bottomDivider;
    this.brushIcon = brushIcon;
    this.cropIcon = cropIcon;
    this.eraserIcon = eraserIcon;
    this.flipIcon = flipIcon;
    this.maskIcon = maskIcon;
    this.previewImage = previewImage;
    this.toolPanel = toolPanel;
    this.redoButton = redoButton;
    this.undoButton = undoButton;
    this.brushDivider = brushDivider;
    this.eraserDivider = eraserDivider;
    this.resetIcon = resetIcon;
    this.aiEditArea = aiEditArea;
    this.rotateIcon = rotateIcon;
    this.topFlow = topFlow;
    this.bottomFlow = bottomFlow;
    this.topGroup = topGroup;
    this.bottomGroup = bottomGroup;
    this.toolIcon1 = toolIcon1;
    this.bottomPanel = bottomPanel;
    this.toolIcon2 = toolIcon2;
    this.toolIcon3 = toolIcon3;
    this.toolIcon4 = toolIcon4;
    this.toolIcon5 = toolIcon5;
    this.toolIcon6 = toolIcon6;
    this.leftOverlay = leftOverlay;
    this.rightOverlay = rightOverlay;
    this.loadingView = loadingView;
    this.loadingText = loadingText;
    this.maskDivider = maskDivider;
    this.strengthIcon = strengthIcon;
    this.sliderSeekbar = sliderSeekbar;
    this.styleGroup = styleGroup;
    this.styleList = styleList;
    this.styleRecyclerView = styleRecyclerView;
    this.previewDivider = previewDivider;
    this.strengthSeekbar = strengthSeekbar;
    this.sliderHint = sliderHint;
    this.loadingDivider = loadingDivider;
    this.titleText = titleText;
    this.tipText = tipText;
    this.footerDivider = footerDivider;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ConstraintLayout type, so callers can use
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent. The root's own layout_* attributes have no container to be
   * resolved against, and the returned root is not attached anywhere.
   */
  @NonNull
  public static ActivityAiEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater regardless of attachToParent, so the returned view is the
   * layout's own root rather than the parent, which bind needs; a non-null parent still supplies
   * layout parameters. When attachToParent is true the root is added afterwards, and parent must
   * not be null.
   */
  @NonNull
  public static ActivityAiEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ai_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views one by one in ascending id order, starting with surfaceView. A layout missing
   * several views therefore reports only the earliest of them, and fixing that one can reveal the
   * next.
   */
  @NonNull
  public static ActivityAiEditBinding bind(@NonNull View rootView) {
    // Leaves the block with id holding the first view that could not be found.
    int id;
    missingId: {
      id = 2131361880;
      // Null here means no descendant of rootView carries this id. A view that has the id but is
      // of another class never reaches the null check, because the generic return value is cast on
      // assignment and throws ClassCastException.
      AiEditSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = 2131362082;
      ImageView compareIcon = ViewBindings.findChildViewById(rootView, id);
      if (compareIcon == null) {
        break missingId;
      }

      id = 2131362106;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = 2131362128;
      ImageView brushIcon = ViewBindings.findChildViewById(rootView, id);
      if (brushIcon == null) {
        break missingId;
      }

      id = 2131362137;
      ImageView cropIcon = ViewBindings.findChildViewById(rootView, id);
      if (cropIcon == null) {
        break missingId;
      }

      id = 2131362138;
      ImageView eraserIcon = ViewBindings.findChildViewById(rootView, id);
      if (eraserIcon == null) {
        break missingId;
      }

      id = 2131362152;
      ImageView flipIcon = ViewBindings.findChildViewById(rootView, id);
      if (flipIcon == null) {
        break missingId;
      }

      id = 2131362168;
      ImageView maskIcon = ViewBindings.findChildViewById(rootView, id);
      if (maskIcon == null) {
        break missingId;
      }

      id = 2131362191;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = 2131362412;
      ConstraintLayout toolPanel = ViewBindings.findChildViewById(rootView, id);
      if (toolPanel == null) {
        break missingId;
      }

      id = 2131362413;
      ImageView redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = 2131362414;
      ImageView undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      id = 2131362415;
      View brushDivider = ViewBindings.findChildViewById(rootView, id);
      if (brushDivider == null) {
        break missingId;
      }

      id = 2131362416;
      View eraserDivider = ViewBindings.findChildViewById(rootView, id);
      if (eraserDivider == null) {
        break missingId;
      }

      id = 2131362417;
      ImageView resetIcon = ViewBindings.findChildViewById(rootView, id);
      if (resetIcon == null) {
        break missingId;
      }

      id = 2131362418;
      AiEditAreaView aiEditArea = ViewBindings.findChildViewById(rootView, id);
      if (aiEditArea == null) {
        break missingId;
      }

      id = 2131362452;
      ImageView rotateIcon = ViewBindings.findChildViewById(rootView, id);
      if (rotateIcon == null) {
        break missingId;
      }

      id = 2131362535;
      Flow topFlow = ViewBindings.findChildViewById(rootView, id);
      if (topFlow == null) {
        break missingId;
      }

      id = 2131362536;
      Flow bottomFlow = ViewBindings.findChildViewById(rootView, id);
      if (bottomFlow == null) {
        break missingId;
      }

      id = 2131362572;
      Group topGroup = ViewBindings.findChildViewById(rootView, id);
      if (topGroup == null) {
        break missingId;
      }

      id = 2131362573;
      Group bottomGroup = ViewBindings.findChildViewById(rootView, id);
      if (bottomGroup == null) {
        break missingId;
      }

      id = 2131362621;
      ImageView toolIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon1 == null) {
        break missingId;
      }

      id = 2131362623;
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = 2131362681;
      ImageView toolIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon2 == null) {
        break missingId;
      }

      id = 2131362794;
      ImageView toolIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon3 == null) {
        break missingId;
      }

      id = 2131362798;
      ImageView toolIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon4 == null) {
        break missingId;
      }

      id = 2131362860;
      ImageView toolIcon5 = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon5 == null) {
        break missingId;
      }

      id = 2131362871;
      ImageView toolIcon6 = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon6 == null) {
        break missingId;
      }

      id = 2131363013;
      RelativeLayout leftOverlay = ViewBindings.findChildViewById(rootView, id);
      if (leftOverlay == null) {
        break missingId;
      }

      id = 2131363043;
      RelativeLayout rightOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rightOverlay == null) {
        break missingId;
      }

      id = 2131363076;
      AigcLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131363077;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = 2131363119;
      View maskDivider = ViewBindings.findChildViewById(rootView, id);
      if (maskDivider == null) {
        break missingId;
      }

      id = 2131363120;
      ImageView strengthIcon = ViewBindings.findChildViewById(rootView, id);
      if (strengthIcon == null) {
        break missingId;
      }

      id = 2131363289;
      BidirectionalSeekBar sliderSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (sliderSeekbar == null) {
        break missingId;
      }

      id = 2131363375;
      Group styleGroup = ViewBindings.findChildViewById(rootView, id);
      if (styleGroup == null) {
        break missingId;
      }

      id = 2131363425;
      RecyclerView styleList = ViewBindings.findChildViewById(rootView, id);
      if (styleList == null) {
        break missingId;
      }

      id = 2131363429;
      RecyclerView styleRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (styleRecyclerView == null) {
        break missingId;
      }

      id = 2131363602;
      View previewDivider = ViewBindings.findChildViewById(rootView, id);
      if (previewDivider == null) {
        break missingId;
      }

      id = 2131363637;
      BidirectionalSeekBar strengthSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (strengthSeekbar == null) {
        break missingId;
      }

      id = 2131363830;
      TextView sliderHint = ViewBindings.findChildViewById(rootView, id);
      if (sliderHint == null) {
        break missingId;
      }

      id = 2131363831;
      TextView loadingDivider = ViewBindings.findChildViewById(rootView, id);
      if (loadingDivider == null) {
        break missingId;
      }

      id = 2131363902;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131363996;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = 2131364114;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      // Constructed only after all lookups returned views. The cast assumes the root is a
      // ConstraintLayout and throws ClassCastException otherwise, before any field is set.
      return new ActivityAiEditBinding((ConstraintLayout) rootView, surfaceView, compareIcon,
          bottomDivider, brushIcon, cropIcon, eraserIcon, flipIcon, maskIcon, previewImage,
          toolPanel, redoButton, undoButton, brushDivider, eraserDivider, resetIcon, aiEditArea,
          rotateIcon, topFlow, bottomFlow, topGroup, bottomGroup, toolIcon1, bottomPanel,
          toolIcon2, toolIcon3, toolIcon4, toolIcon5, toolIcon6, leftOverlay, rightOverlay,
          loadingView, loadingText, maskDivider, strengthIcon, sliderSeekbar, styleGroup,
          styleList, styleRecyclerView, previewDivider, strengthSeekbar, sliderHint,
          loadingDivider, titleText, tipText, footerDivider);
    }
    // Example: if every view through toolIcon6 is found but leftOverlay is not, id is 2131363013
    // at the break, and getResourceName turns it into the qualified entry name used in the
    // message. An id unknown to these resources makes getResourceName throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
