/*
 * Wraps a ConstraintLayout screen in an object that exposes twenty child views as final public
 * fields, among them a RecyclerView, four MenuView items, FrameLayout and RelativeLayout
 * containers, two plain Views and a constraint Group. The inflate overloads create the tree from a
 * fixed layout resource and delegate to bind, which can also take a tree inflated elsewhere. bind
 * resolves each required ID in a fixed sequence, throws on the first one absent, and otherwise
 * builds the instance through the private constructor, so a binding that is returned never has a
 * null field.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.MenuView;

/**
 * With the constructor private, bind is the only way to create an instance, and that is what backs
 * the non-null annotations below.
 */
public final class ActivityAiToonResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so only View methods are available without a cast; divider is typed the
   * same way.
   */
  @NonNull
  public final View overlayView;

  /**
   * A constraint Group: setting its visibility applies to every view it references.
   */
  @NonNull
  public final Group contentGroup;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView saveButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final View divider;

  /**
   * The four MenuView fields are looked up in ascending ID order rather than in the order their
   * names suggest, so menuThird is checked first among them.
   */
  @NonNull
  public final MenuView menuThird;

  @NonNull
  public final MenuView menuFourth;

  @NonNull
  public final MenuView menuFirst;

  @NonNull
  public final MenuView menuSecond;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final RecyclerView taskList;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView titleText;

  /**
   * Stores each argument unchanged; all must be non-null, which bind checks before calling.
   */
  private ActivityAiToonResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull View overlayView, @NonNull Group contentGroup, @NonNull FrameLayout container,
      @NonNull ImageView backButton, @NonNull ImageView closeButton,
      @NonNull ImageView deleteButton, @NonNull ImageView saveButton,
      @NonNull ImageView shareButton, @NonNull View divider, @NonNull MenuView menuThird,
      @NonNull MenuView menuFourth, @NonNull MenuView menuFirst, @NonNull MenuView menuSecond,
      @NonNull RelativeLayout bottomBar, @NonNull RecyclerView taskList,
      @NonNull TextView countText, @NonNull TextView hintText, @NonNull TextView emptyText,
      @NonNull TextView tipText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.overlayView = overlayView;
    this.contentGroup = contentGroup;
    this.container = container;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.deleteButton = deleteButton;
    this.saveButton = saveButton;
    this.shareButton = shareButton;
    this.divider = divider;
    this.menuThird = menuThird;
    this.menuFourth = menuFourth;
    this.menuFirst = menuFirst;
    this.menuSecond = menuSecond;
    this.bottomBar = bottomBar;
    this.taskList = taskList;
    this.countText = countText;
    this.hintText = hintText;
    this.emptyText = emptyText;
    this.tipText = tipText;
    this.titleText = titleText;
  }

  /**
   * Always the root passed to the constructor; no view is created here.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with no parent and no attachment; the caller must place getRoot() in a
   * hierarchy, and the root's layout parameters are not taken from any parent.
   */
  @NonNull
  public static ActivityAiToonResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true needs a non-null parent, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityAiToonResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when a parent is given, so parent only supplies
    // layout parameters here; attachment happens in the next step.
    View root = inflater.inflate(2131558442, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws for a missing view, a root already added by addView stays in parent.
    return bind(root);
  }

  /**
   * Accepts any tree rooted in a ConstraintLayout that contains all twenty IDs; a missing ID gives
   * NullPointerException, and a wrong root type gives ClassCastException at the final cast.
   */
  @NonNull
  public static ActivityAiToonResultBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block and is reported below.
    int id;
    // A break skips the return, so control reaches the throw with id set to the ID whose lookup
    // failed.
    missingId: {
      // Because lookups follow ascending ID order, a layout missing several required views reports
      // only the first one in this sequence, starting with overlayView.
      id = 2131362055;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = 2131362576;
      Group contentGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentGroup == null) {
        break missingId;
      }

      id = 2131362704;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362754;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131362779;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131362823;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = 2131362870;
      ImageView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = 2131362928;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = 2131362929;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131363128;
      MenuView menuThird = ViewBindings.findChildViewById(rootView, id);
      if (menuThird == null) {
        break missingId;
      }

      id = 2131363140;
      MenuView menuFourth = ViewBindings.findChildViewById(rootView, id);
      if (menuFourth == null) {
        break missingId;
      }

      id = 2131363141;
      MenuView menuFirst = ViewBindings.findChildViewById(rootView, id);
      if (menuFirst == null) {
        break missingId;
      }

      id = 2131363142;
      MenuView menuSecond = ViewBindings.findChildViewById(rootView, id);
      if (menuSecond == null) {
        break missingId;
      }

      id = 2131363327;
      RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = 2131363437;
      RecyclerView taskList = ViewBindings.findChildViewById(rootView, id);
      if (taskList == null) {
        break missingId;
      }

      id = 2131363886;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = 2131363997;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131364003;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131364020;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = 2131364052;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Arguments must keep the constructor's parameter order; several share a type, such as the
      // five ImageView and four MenuView values, so a swap would still compile but wire fields to
      // the wrong views.
      return new ActivityAiToonResultBinding((ConstraintLayout) rootView, overlayView, contentGroup,
          container, backButton, closeButton, deleteButton, saveButton, shareButton, divider,
          menuThird, menuFourth, menuFirst, menuSecond, bottomBar, taskList, countText, hintText,
          emptyText, tipText, titleText);
    }
    // getResourceName gives the package:type/entry form of the failed ID for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
