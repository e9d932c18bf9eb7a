/*
 * Binds the layout_ai_profile_skin layout, a ConstraintLayout with a RecyclerView list and
 * subtitle and title TextViews. inflate builds the view tree and forwards its root to bind, which
 * can also be called directly on a view inflated elsewhere. Children are looked up in field order,
 * and the first absent one aborts with a NullPointerException carrying its resource name.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class LayoutAiProfileSkinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private LayoutAiProfileSkinBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView list, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.list = list;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAiProfileSkinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root rather than parent, which is
    // what bind casts. The later addView needs parent to be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.layout_ai_profile_skin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAiProfileSkinBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.subtitle_2;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title_5;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutAiProfileSkinBinding((ConstraintLayout) rootView, list, subtitle, title);
    }
    // For instance, when list is found but subtitle is not, id is R.id.subtitle_2 at this point
    // and title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
