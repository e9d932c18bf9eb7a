/*
 * Binds a RelativeLayout-rooted layout containing a RecyclerView and a TabRecyclerView. inflate
 * passes the new root to bind, which finds mediaList then tabs and throws with the resource name
 * of the first one missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.TabRecyclerView;

public final class ViewBackdropBackgroundBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView mediaList;

  @NonNull
  public final TabRecyclerView tabs;

  private ViewBackdropBackgroundBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView mediaList, @NonNull TabRecyclerView tabs) {
    this.rootView = rootView;
    this.mediaList = mediaList;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBackdropBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so bind receives it directly; attaching is done by hand
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(2131558877, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBackdropBackgroundBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break lands on the throw with id holding the failed lookup; for example, a found mediaList
    // and an absent tabs reports the tabs id.
    missingId: {
      id = 2131362581;
      RecyclerView mediaList = ViewBindings.findChildViewById(rootView, id);
      if (mediaList == null) {
        break missingId;
      }

      id = 2131362737;
      TabRecyclerView tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, matching the rootView field type, or this cast throws.
      return new ViewBackdropBackgroundBinding((RelativeLayout) rootView, mediaList, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
