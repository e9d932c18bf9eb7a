/*
 * Inflates the dialog_research_suc layout and binds its banner ImageView and two TextViews under a
 * FrameLayout root. Either inflate overload ends in bind, which finds all three views by ID and
 * either builds the binding or throws on the first one missing, so the fields are never null.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;

public final class DialogResearchSucBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvDesc;

  /**
   * Private, so every instance comes from bind with three checked references.
   */
  private DialogResearchSucBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBanner,
      @NonNull TextView tvConfirm, @NonNull TextView tvDesc) {
    this.rootView = rootView;
    this.ivBanner = ivBanner;
    this.tvConfirm = tvConfirm;
    this.tvDesc = tvDesc;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogResearchSucBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResearchSucBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the layout's own root; parent, when given, only
    // provides layout params.
    View root = inflater.inflate(R.layout.dialog_research_suc, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true; a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResearchSucBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up, for the error message.
    int id;
    String missingId;
    // Missing views are reported in lookup order, so a root lacking both iv_banner and tv_desc
    // fails with Missing required view with ID: ivBanner.
    missingId: {
      id = R.id.iv_banner;
      missingId = "ivBanner";
      ImageView ivBanner = rootView.findViewById(id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      missingId = "tvConfirm";
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      missingId = "tvDesc";
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new DialogResearchSucBinding((FrameLayout) rootView, ivBanner, tvConfirm, tvDesc);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
