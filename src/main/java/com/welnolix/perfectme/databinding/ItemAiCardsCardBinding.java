/*
 * Binds four required children of an inflated ConstraintLayout root, two ImageViews, a TextView
 * and a LoadingTextView, into final fields. Callers inflate the view themselves and pass it to
 * bind, which returns a complete binding or throws naming the first absent view.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.loading.LoadingTextView;

public final class ItemAiCardsCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LoadingTextView loadingTextView;

  private ItemAiCardsCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView textView, @NonNull ImageView iconView,
      @NonNull LoadingTextView loadingTextView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
    this.iconView = iconView;
    this.loadingTextView = loadingTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiCardsCardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first; a null result breaks out with that id intact, so later lookups
    // are skipped and never reported.
    missingId: {
      id = 2131362044;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362212;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131362668;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131362734;
      // The lookup is generic, so its result is cast to LoadingTextView on assignment; if the view
      // under this id is of another class, this line throws ClassCastException.
      LoadingTextView loadingTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadingTextView == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root for the cast; reached only with all four views found.
      return new ItemAiCardsCardBinding((ConstraintLayout) rootView, imageView, textView, iconView,
          loadingTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
