/*
 * Binds a camera settings panel whose ConstraintLayout root doubles as the setting layout, holding
 * an icon, an inner item layout, five menu views and a divider. bind casts the root first, then
 * resolves the eight children in order. It passes the root twice to the constructor, so getRoot
 * and settingLayout always refer to the same object. There is no inflate method; the caller
 * supplies the root.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.MenuView;

public final class PanelCameraSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout settingLayout;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final MenuView firstMenu;

  @NonNull
  public final MenuView secondMenu;

  @NonNull
  public final MenuView thirdMenu;

  @NonNull
  public final MenuView fourthMenu;

  @NonNull
  public final MenuView fifthMenu;

  @NonNull
  public final View divider;

  private PanelCameraSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingLayout, @NonNull ImageView iconView,
      @NonNull ConstraintLayout itemLayout, @NonNull MenuView firstMenu,
      @NonNull MenuView secondMenu, @NonNull MenuView thirdMenu, @NonNull MenuView fourthMenu,
      @NonNull MenuView fifthMenu, @NonNull View divider) {
    this.rootView = rootView;
    this.settingLayout = settingLayout;
    this.iconView = iconView;
    this.itemLayout = itemLayout;
    this.firstMenu = firstMenu;
    this.secondMenu = secondMenu;
    this.thirdMenu = thirdMenu;
    this.fourthMenu = fourthMenu;
    this.fifthMenu = fifthMenu;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCameraSettingBinding bind(@NonNull View rootView) {
    // The root layout itself also serves as the setting layout.
    ConstraintLayout settingLayout = (ConstraintLayout) rootView;
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // The root cast above runs before this block. A root that is not a ConstraintLayout therefore
    // fails with ClassCastException before any child is looked up, unlike the bindings here that
    // cast last.
    missingId: {
      id = 2131362908;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131363062;
      ConstraintLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = 2131363555;
      MenuView firstMenu = ViewBindings.findChildViewById(rootView, id);
      if (firstMenu == null) {
        break missingId;
      }

      id = 2131363556;
      MenuView secondMenu = ViewBindings.findChildViewById(rootView, id);
      if (secondMenu == null) {
        break missingId;
      }

      id = 2131363557;
      MenuView thirdMenu = ViewBindings.findChildViewById(rootView, id);
      if (thirdMenu == null) {
        break missingId;
      }

      id = 2131363558;
      MenuView fourthMenu = ViewBindings.findChildViewById(rootView, id);
      if (fourthMenu == null) {
        break missingId;
      }

      id = 2131363559;
      MenuView fifthMenu = ViewBindings.findChildViewById(rootView, id);
      if (fifthMenu == null) {
        break missingId;
      }

      // The divider is the last check. When every menu is present but the divider is absent, id
      // holds this identifier and the message names the divider's resource.
      id = 2131364153;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new PanelCameraSettingBinding(settingLayout, settingLayout, iconView, itemLayout,
          firstMenu, secondMenu, thirdMenu, fourthMenu, fifthMenu, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
