/*
 * Binds a video list row that holds a SpringFesPurchaseButton, a RecyclerView, a title and a title
 * bar under a ConstraintLayout root. Its lookups match ViewThemeSpringFesListItemBinding id for id
 * and in the same order, so both bindings report the same missing child. bind builds the instance,
 * and getRoot returns the bound root.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.theme.ui.springfes.SpringFesPurchaseButton;

public final class ViewThemeSpringFesVideoListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
  
    @NonNull
    public final SpringFesPurchaseButton purchaseButton;
  
    @NonNull
    public final RecyclerView recycler;
  
    @NonNull
    public final TextView title;
  
    @NonNull
    public final ImageView titleBar;
  
    private ViewThemeSpringFesVideoListItemBinding(@NonNull ConstraintLayout rootView, 
        @NonNull SpringFesPurchaseButton purchaseButton, @NonNull RecyclerView recycler, 
        @NonNull TextView title, @NonNull ImageView titleBar) {
      this.rootView = rootView;
      this.purchaseButton = purchaseButton;
      this.recycler = recycler;
      this.title = title;
      this.titleBar = titleBar;
    }
  
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }
  
    @NonNull
    public static ViewThemeSpringFesVideoListItemBinding bind(@NonNull View rootView) {
      // Holds the id under search; after an early exit it identifies the view that was not found.
      int id;
      missingId: {
        // This is the first lookup, so a row missing several children reports only purchase_btn if
        // that is among them.
        id = R.id.purchase_btn;
        SpringFesPurchaseButton purchaseButton = ViewBindings.findChildViewById(rootView, id);
        if (purchaseButton == null) {
          break missingId;
        }
  
        id = R.id.rec;
        RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
        if (recycler == null) {
          break missingId;
        }
  
        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
          break missingId;
        }
  
        id = R.id.title_bar;
        ImageView titleBar = ViewBindings.findChildViewById(rootView, id);
        if (titleBar == null) {
          break missingId;
        }
  
        // Every field is non-null at this point, because each null lookup above exits the block
        // before construction.
        return new ViewThemeSpringFesVideoListItemBinding((ConstraintLayout) rootView,
            purchaseButton, recycler, title, titleBar);
      }
      // The message pairs a fixed prefix with the resource name, for example ending in
      // id/title_bar when only the title bar is missing.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
  }
