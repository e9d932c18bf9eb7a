/*
 * Binds the views of the activity_camera layout to typed fields, so callers reach them without
 * doing their own lookups. A caller can inflate the layout through either inflate method, or pass
 * an already inflated root to bind. Both paths end in bind, which finds each required child by id
 * and hands them all to the private constructor. If any child is absent, bind stops at that lookup
 * and throws a NullPointerException naming the resource, so a binding object exists only when
 * every field is filled. The object holds no other state, and its fields are final.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.view.CameraAlbumView;
import com.welnolix.perfectme.camera.view.CameraModeView;
import com.welnolix.perfectme.camera.view.CameraZoomView;
import com.welnolix.perfectme.camera.view.ShutterView;
import com.welnolix.perfectme.camera.view.XConstraintLayout;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.MenuView;

/**
 * Every public field is final and set once in the constructor. The root is kept privately and
 * returned by getRoot, while cameraRoot is that same root object exposed under a public name.
 */
public final class ActivityCameraBinding implements ViewBinding {
  /**
   * This is the bound root, cast to XConstraintLayout in bind, so a layout whose root has any
   * other type cannot be bound by this class.
   */
  @NonNull
  private final XConstraintLayout rootView;

  @NonNull
  public final ImageView albumButton;

  @NonNull
  public final CameraAlbumView albumView;

  /**
   * This field is not found by id: bind fills it by casting the root view, so it and getRoot()
   * return the same object.
   */
  @NonNull
  public final XConstraintLayout cameraRoot;

  @NonNull
  public final CameraModeView modeView;

  /**
   * A Barrier is a ConstraintLayout helper but still a view with its own id, so bind looks it up
   * and requires it like any other child.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final ImageView iconFive;

  @NonNull
  public final ImageView iconSix;

  @NonNull
  public final ImageView iconSeven;

  @NonNull
  public final ImageView iconEight;

  @NonNull
  public final SurfaceView previewSurface;

  @NonNull
  public final MenuView menuOne;

  @NonNull
  public final MenuView menuTwo;

  @NonNull
  public final MenuView menuThree;

  @NonNull
  public final MenuView menuFour;

  @NonNull
  public final MenuView menuFive;

  @NonNull
  public final MenuView menuSix;

  @NonNull
  public final ConstraintLayout topPanel;

  @NonNull
  public final ConstraintLayout middlePanel;

  @NonNull
  public final ConstraintLayout bottomPanel;

  @NonNull
  public final ImageView backButton;

  /**
   * The Group helpers are looked up like ordinary views. Like every other field they are required,
   * so a layout without one of them fails to bind.
   */
  @NonNull
  public final Group groupOne;

  @NonNull
  public final Group groupTwo;

  @NonNull
  public final Group groupThree;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final BidirectionalSeekBar seekBar;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ShutterView shutterView;

  @NonNull
  public final View surfaceOverlay;

  @NonNull
  public final View spaceView;

  @NonNull
  public final View shutterBackground;

  @NonNull
  public final CameraZoomView zoomView;

  @NonNull
  public final View topMenu;

  @NonNull
  public final View topTips;

  @NonNull
  public final View bottomTips;

  @NonNull
  public final ImageView ivFuncParam;

  @NonNull
  public final View slideGuideAnchor;

  /**
   * The constructor is private, so instances come only from bind, which has already checked each
   * argument for null. The constructor just stores the references and does no checks of its own.
   */
  private ActivityCameraBinding(@NonNull XConstraintLayout rootView,
      @NonNull ImageView albumButton, @NonNull CameraAlbumView albumView,
      @NonNull XConstraintLayout cameraRoot, @NonNull CameraModeView modeView,
      @NonNull Barrier barrier, @NonNull ImageView iconOne, @NonNull ImageView iconTwo,
      @NonNull ImageView iconThree, @NonNull ImageView iconFour, @NonNull ImageView iconFive,
      @NonNull ImageView iconSix, @NonNull ImageView iconSeven, @NonNull ImageView iconEight,
      @NonNull SurfaceView previewSurface, @NonNull MenuView menuOne, @NonNull MenuView menuTwo,
      @NonNull MenuView menuThree, @NonNull MenuView menuFour, @NonNull MenuView menuFive,
      @NonNull MenuView menuSix, @NonNull ConstraintLayout topPanel,
      @NonNull ConstraintLayout middlePanel, @NonNull ConstraintLayout bottomPanel,
      @NonNull ImageView backButton, @NonNull Group groupOne, @NonNull Group groupTwo,
      @NonNull Group groupThree, @NonNull TextView labelOne, @NonNull TextView labelTwo,
      @NonNull TextView labelThree, @NonNull TextView labelFour,
      @NonNull BidirectionalSeekBar seekBar, @NonNull TextView statusText,
      @NonNull ShutterView shutterView, @NonNull View surfaceOverlay, @NonNull View spaceView,
      @NonNull View shutterBackground, @NonNull CameraZoomView zoomView,
      @NonNull View topMenu, @NonNull View topTips, @NonNull View bottomTips,
      @NonNull ImageView ivFuncParam, @NonNull View slideGuideAnchor) {
    this.rootView = rootView;
    this.albumButton = albumButton;
    this.albumView = albumView;
    this.cameraRoot = cameraRoot;
    this.modeView = modeView;
    this.barrier = barrier;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.iconSix = iconSix;
    this.iconSeven = iconSeven;
    this.iconEight = iconEight;
    this.previewSurface = previewSurface;
    this.menuOne = menuOne;
    this.menuTwo = menuTwo;
    this.menuThree = menuThree;
    this.menuFour = menuFour;
    this.menuFive = menuFive;
    this.menuSix = menuSix;
    this.topPanel = topPanel;
    this.middlePanel = middlePanel;
    this.bottomPanel = bottomPanel;
    this.backButton = backButton;
    this.groupOne = groupOne;
    this.groupTwo = groupTwo;
    this.groupThree = groupThree;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.seekBar = seekBar;
    this.statusText = statusText;
    this.shutterView = shutterView;
    this.surfaceOverlay = surfaceOverlay;
    this.spaceView = spaceView;
    this.shutterBackground = shutterBackground;
    this.zoomView = zoomView;
    this.topMenu = topMenu;
    this.topTips = topTips;
    this.bottomTips = bottomTips;
    this.ivFuncParam = ivFuncParam;
    this.slideGuideAnchor = slideGuideAnchor;
  }

  /**
   * Satisfies ViewBinding with a narrowed return type, so callers get the XConstraintLayout
   * without casting.
   */
  @Override
  @NonNull
  public XConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root gets no layout params from a
   * container and is attached nowhere, so the caller must place getRoot() itself.
   */
  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls parent.addView.
   */
  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so that it can supply the root's layout params, but attachToRoot is fixed
    // to false. When LayoutInflater attaches, it returns the parent instead of the inflated root,
    // so attaching separately below keeps the layout's own root for bind.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    // addView appends the root as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds every required id, not only on one just inflated here.
   * Lookups run in a fixed order that differs from the field order, and that order only decides
   * which id is reported when several are missing.
   */
  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so the error can name the missing one.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path
    // after the block. The block's only other exit is the return at its end, so reaching the code
    // after the block always means a lookup failed.
    missingId: {
      id = R.id.barrier;
      // findChildViewById searches below rootView for the id and yields null when nothing matches.
      // Each null ends binding at once, so later lookups never run.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.labelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.seekBar;
      BidirectionalSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.albumButton;
      ImageView albumButton = ViewBindings.findChildViewById(rootView, id);
      if (albumButton == null) {
        break missingId;
      }

      id = R.id.topPanel;
      ConstraintLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.middlePanel;
      ConstraintLayout middlePanel = ViewBindings.findChildViewById(rootView, id);
      if (middlePanel == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      // The root itself is cast here rather than looked up, so this line throws ClassCastException
      // if the root is not an XConstraintLayout. Because the cast runs after the first seven
      // lookups, a wrong-typed root that also lacks, for example, topPanel reports the missing id
      // instead of the cast failure.
      XConstraintLayout cameraRoot = (XConstraintLayout) rootView;

      id = R.id.albumView;
      CameraAlbumView albumView = ViewBindings.findChildViewById(rootView, id);
      if (albumView == null) {
        break missingId;
      }

      id = R.id.iconOne;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      // If both menuOne and labelTwo were absent, the error would name menuOne, because this
      // lookup comes before the one for labelTwo further down.
      id = R.id.menuOne;
      MenuView menuOne = ViewBindings.findChildViewById(rootView, id);
      if (menuOne == null) {
        break missingId;
      }

      id = R.id.iconTwo;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.menuTwo;
      MenuView menuTwo = ViewBindings.findChildViewById(rootView, id);
      if (menuTwo == null) {
        break missingId;
      }

      id = R.id.menuThree;
      MenuView menuThree = ViewBindings.findChildViewById(rootView, id);
      if (menuThree == null) {
        break missingId;
      }

      id = R.id.menuFour;
      MenuView menuFour = ViewBindings.findChildViewById(rootView, id);
      if (menuFour == null) {
        break missingId;
      }

      id = R.id.iconThree;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.iconFour;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, id);
      if (iconFour == null) {
        break missingId;
      }

      id = R.id.menuFive;
      MenuView menuFive = ViewBindings.findChildViewById(rootView, id);
      if (menuFive == null) {
        break missingId;
      }

      id = R.id.iconFive;
      ImageView iconFive = ViewBindings.findChildViewById(rootView, id);
      if (iconFive == null) {
        break missingId;
      }

      id = R.id.menuSix;
      MenuView menuSix = ViewBindings.findChildViewById(rootView, id);
      if (menuSix == null) {
        break missingId;
      }

      id = R.id.iconSix;
      ImageView iconSix = ViewBindings.findChildViewById(rootView, id);
      if (iconSix == null) {
        break missingId;
      }

      id = R.id.iconSeven;
      ImageView iconSeven = ViewBindings.findChildViewById(rootView, id);
      if (iconSeven == null) {
        break missingId;
      }

      id = R.id.iconEight;
      ImageView iconEight = ViewBindings.findChildViewById(rootView, id);
      if (iconEight == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.surfaceOverlay;
      View surfaceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (surfaceOverlay == null) {
        break missingId;
      }

      id = R.id.previewSurface;
      SurfaceView previewSurface = ViewBindings.findChildViewById(rootView, id);
      if (previewSurface == null) {
        break missingId;
      }

      id = R.id.labelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.labelThree;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.labelFour;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.modeView;
      CameraModeView modeView = ViewBindings.findChildViewById(rootView, id);
      if (modeView == null) {
        break missingId;
      }

      // The three Group lookups follow the same null check as visible views, even though a Group
      // only controls other views.
      id = R.id.groupOne;
      Group groupOne = ViewBindings.findChildViewById(rootView, id);
      if (groupOne == null) {
        break missingId;
      }

      id = R.id.groupTwo;
      Group groupTwo = ViewBindings.findChildViewById(rootView, id);
      if (groupTwo == null) {
        break missingId;
      }

      id = R.id.groupThree;
      Group groupThree = ViewBindings.findChildViewById(rootView, id);
      if (groupThree == null) {
        break missingId;
      }

      id = R.id.spaceView;
      View spaceView = ViewBindings.findChildViewById(rootView, id);
      if (spaceView == null) {
        break missingId;
      }

      id = R.id.shutterView;
      ShutterView shutterView = ViewBindings.findChildViewById(rootView, id);
      if (shutterView == null) {
        break missingId;
      }

      id = R.id.shutterBackground;
      View shutterBackground = ViewBindings.findChildViewById(rootView, id);
      if (shutterBackground == null) {
        break missingId;
      }

      id = R.id.zoomView;
      CameraZoomView zoomView = ViewBindings.findChildViewById(rootView, id);
      if (zoomView == null) {
        break missingId;
      }

      id = R.id.topMenu;
      View topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      id = R.id.topTips;
      View topTips = ViewBindings.findChildViewById(rootView, id);
      if (topTips == null) {
        break missingId;
      }

      id = R.id.bottomTips;
      View bottomTips = ViewBindings.findChildViewById(rootView, id);
      if (bottomTips == null) {
        break missingId;
      }

      id = R.id.ivFuncParam;
      ImageView ivFuncParam = ViewBindings.findChildViewById(rootView, id);
      if (ivFuncParam == null) {
        break missingId;
      }

      // Once past this check, every field except cameraRoot has come from a successful lookup and
      // is non-null.
      id = R.id.slideGuideAnchor;
      View slideGuideAnchor = ViewBindings.findChildViewById(rootView, id);
      if (slideGuideAnchor == null) {
        break missingId;
      }

      // Casting the root again for the private rootView field cannot fail, because the same object
      // passed the earlier cast. The arguments follow the constructor's parameter order, not the
      // lookup order, so adding a view needs matching edits to the fields, the constructor, a
      // lookup and this call.
      return new ActivityCameraBinding((XConstraintLayout) rootView, albumButton, albumView,
          cameraRoot, modeView, barrier, iconOne, iconTwo, iconThree, iconFour, iconFive, iconSix,
          iconSeven, iconEight, previewSurface, menuOne, menuTwo, menuThree, menuFour, menuFive,
          menuSix, topPanel, middlePanel, bottomPanel, backButton, groupOne, groupTwo, groupThree,
          labelOne, labelTwo, labelThree, labelFour, seekBar, statusText, shutterView,
          surfaceOverlay, spaceView, shutterBackground, zoomView, topMenu, topTips, bottomTips,
          ivFuncParam, slideGuideAnchor);
    }
    // Reached only through a break, with id still holding the failed lookup's id. getResourceName
    // turns that int into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so callers of bind and of both inflate methods always
    // get a fully filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
