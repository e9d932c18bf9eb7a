/*
 * Inflates the dialog_restore_purchase layout and binds an ImageView, a LinearLayout and a
 * RecyclerView under a ConstraintLayout root. The inflate overloads hand the root to bind, which
 * either returns a binding with all three views non-null or throws, naming the first view not
 * found.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;

public final class DialogRestorePurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final LinearLayout llMain;

  @NonNull
  public final RecyclerView rvContent;

  /**
   * Called only from bind, once ivCancel, llMain and rvContent have all been found.
   */
  private DialogRestorePurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCancel, @NonNull LinearLayout llMain,
      @NonNull RecyclerView rvContent) {
    this.rootView = rootView;
    this.ivCancel = ivCancel;
    this.llMain = llMain;
    this.rvContent = rvContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRestorePurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRestorePurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the call returns the layout root for bind; with true it
    // would return parent.
    View root = inflater.inflate(R.layout.dialog_restore_purchase, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRestorePurchaseBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up, for the error message.
    int id;
    String missingId;
    // Each step records the field name before searching; if ll_main is absent, the break leaves
    // missingId as llMain and the throw reports that name.
    missingId: {
      id = R.id.iv_cancel;
      missingId = "ivCancel";
      ImageView ivCancel = rootView.findViewById(id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.ll_main;
      missingId = "llMain";
      LinearLayout llMain = rootView.findViewById(id);
      if (llMain == null) {
        break missingId;
      }

      id = R.id.rv_content;
      missingId = "rvContent";
      RecyclerView rvContent = rootView.findViewById(id);
      if (rvContent == null) {
        break missingId;
      }

      // A ClassCastException results if the root of the inflated or supplied view is not a
      // ConstraintLayout.
      return new DialogRestorePurchaseBinding((ConstraintLayout) rootView, ivCancel, llMain,
          rvContent);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
