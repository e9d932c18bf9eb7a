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
 * Holds one reference per required view of the AI toon result screen, filled by bind() only after
 * every lookup succeeds.
 */
public final class ActivityAiToonResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View maskView;

  @NonNull
  public final Group contentGroup;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final ImageView saveButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final View divider;

  @NonNull
  public final MenuView saveMenu;

  @NonNull
  public final MenuView shareMenu;

  @NonNull
  public final MenuView editMenu;

  @NonNull
  public final MenuView deleteMenu;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final RecyclerView styleList;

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
   * Private so instances come only from bind(), which checks each view for null before calling it.
   */
  private ActivityAiToonResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull View maskView, @NonNull Group contentGroup, @NonNull FrameLayout container,
      @NonNull ImageView backButton, @NonNull ImageView closeButton,
      @NonNull ImageView editButton, @NonNull ImageView saveButton,
      @NonNull ImageView shareButton, @NonNull View divider, @NonNull MenuView saveMenu,
      @NonNull MenuView shareMenu, @NonNull MenuView editMenu, @NonNull MenuView deleteMenu,
      @NonNull RelativeLayout topBar, @NonNull RecyclerView styleList,
      @NonNull TextView countText, @NonNull TextView hintText, @NonNull TextView emptyText,
      @NonNull TextView tipText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.maskView = maskView;
    this.contentGroup = contentGroup;
    this.container = container;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.editButton = editButton;
    this.saveButton = saveButton;
    this.shareButton = shareButton;
    this.divider = divider;
    this.saveMenu = saveMenu;
    this.shareMenu = shareMenu;
    this.editMenu = editMenu;
    this.deleteMenu = deleteMenu;
    this.topBar = topBar;
    this.styleList = styleList;
    this.countText = countText;
    this.hintText = hintText;
    this.emptyText = emptyText;
    this.tipText = tipText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiToonResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params during inflation; adding the view happens separately
   * and only when attachToParent is true.
   */
  @NonNull
  public static ActivityAiToonResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558442, parent, false);
    // Calling with a null parent and attachToParent true ends in a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks views in the fixed order below and reports only the first missing one, so one run never
   * shows two missing ids.
   */
  @NonNull
  public static ActivityAiToonResultBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block and is reported below.
    int id;
    // On a failed lookup control leaves this block with id still set to that view, and the code
    // after it builds the message.
    missingId: {
      id = 2131362055;
      View maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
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
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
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
      MenuView saveMenu = ViewBindings.findChildViewById(rootView, id);
      if (saveMenu == null) {
        break missingId;
      }

      id = 2131363140;
      MenuView shareMenu = ViewBindings.findChildViewById(rootView, id);
      if (shareMenu == null) {
        break missingId;
      }

      id = 2131363141;
      MenuView editMenu = ViewBindings.findChildViewById(rootView, id);
      if (editMenu == null) {
        break missingId;
      }

      id = 2131363142;
      MenuView deleteMenu = ViewBindings.findChildViewById(rootView, id);
      if (deleteMenu == null) {
        break missingId;
      }

      id = 2131363327;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = 2131363437;
      RecyclerView styleList = ViewBindings.findChildViewById(rootView, id);
      if (styleList == null) {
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

      // Requires the layout root to be a ConstraintLayout, since the cast fails for any other
      // type.
      return new ActivityAiToonResultBinding((ConstraintLayout) rootView, maskView, contentGroup,
          container, backButton, closeButton, editButton, saveButton, shareButton, divider,
          saveMenu, shareMenu, editMenu, deleteMenu, topBar, styleList, countText, hintText,
          emptyText, tipText, titleText);
    }
    // The exception names the resource of the missing view rather than its raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
