/*
 * Holds typed references to the icon, underline indicator and label of the item_tab layout, whose
 * root must be a ConstraintLayout. inflate creates the layout and passes its root to bind, while
 * bind can also wrap a view inflated elsewhere. Either way, each child is looked up by id in field
 * order.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.UnderlineView;

public final class ItemTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ThemedImageView icon;

  @NonNull
  public final UnderlineView indicator;

  @NonNull
  public final TextView label;

  private ItemTabBinding(@NonNull ConstraintLayout rootView, @NonNull ThemedImageView icon,
      @NonNull UnderlineView indicator, @NonNull TextView label) {
    this.rootView = rootView;
    this.icon = icon;
    this.indicator = indicator;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root instead of
    // parent, and bind needs that root to cast to ConstraintLayout. Attaching is then done by
    // hand, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTabBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.icon_4;
      ThemedImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.indicator;
      UnderlineView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new ItemTabBinding((ConstraintLayout) rootView, icon, indicator, label);
    }
    // For example, if icon is found but indicator is not, id equals R.id.indicator here and label
    // is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
