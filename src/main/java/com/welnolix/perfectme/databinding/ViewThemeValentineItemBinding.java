/*
 * Gives typed access to six children of an item layout with a ConstraintLayout root: container,
 * holder, img, ivReplay, placeholder and an image try button. Its ids, lookup order and view types
 * match ViewThemeSpringFesItemBinding. bind resolves all six beneath the given root and constructs
 * the binding, or throws naming the first absent id. getRoot returns the root.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ViewThemeValentineItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
  
    @NonNull
    public final ConstraintLayout container;
  
    @NonNull
    public final FrameLayout holder;
  
    @NonNull
    public final ImageView img;
  
    @NonNull
    public final ImageView ivReplay;
  
    @NonNull
    public final ImageView placeholder;
  
    @NonNull
    public final ImageView tryButton;
  
    private ViewThemeValentineItemBinding(@NonNull ConstraintLayout rootView, 
        @NonNull ConstraintLayout container, @NonNull FrameLayout holder, @NonNull ImageView img, 
        @NonNull ImageView ivReplay, @NonNull ImageView placeholder, @NonNull ImageView tryButton) {
      this.rootView = rootView;
      this.container = container;
      this.holder = holder;
      this.img = img;
      this.ivReplay = ivReplay;
      this.placeholder = placeholder;
      this.tryButton = tryButton;
    }
  
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }
  
    @NonNull
    public static ViewThemeValentineItemBinding bind(@NonNull View rootView) {
      int id;
      // The labeled block lets each failed lookup jump past the return to the shared error path
      // with a single break.
      missingId: {
        id = R.id.container;
        ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container == null) {
          break missingId;
        }
  
        id = R.id.holder;
        FrameLayout holder = ViewBindings.findChildViewById(rootView, id);
        if (holder == null) {
          break missingId;
        }
  
        id = R.id.img;
        ImageView img = ViewBindings.findChildViewById(rootView, id);
        if (img == null) {
          break missingId;
        }
  
        id = R.id.iv_replay;
        ImageView ivReplay = ViewBindings.findChildViewById(rootView, id);
        if (ivReplay == null) {
          break missingId;
        }
  
        id = R.id.placeholder;
        ImageView placeholder = ViewBindings.findChildViewById(rootView, id);
        if (placeholder == null) {
          break missingId;
        }
  
        // try_btn is checked last, so it is named only when the five earlier children were all
        // found.
        id = R.id.try_btn;
        ImageView tryButton = ViewBindings.findChildViewById(rootView, id);
        if (tryButton == null) {
          break missingId;
        }
  
        // The supplied root must be a ConstraintLayout; otherwise the cast throws
        // ClassCastException rather than the missing-view exception.
        return new ViewThemeValentineItemBinding((ConstraintLayout) rootView, container, holder, img,
            ivReplay, placeholder, tryButton);
      }
      // getResourceName expands the int id into package:type/entry text for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
  }
