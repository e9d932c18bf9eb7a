/*
 * Binds the notice dialog's OK button, body text and header beneath a ConstraintLayout root. The
 * three-argument inflate is the only inflate path and leads to bind, which builds the binding only
 * after all three views are found.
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

/**
 * Holds the views of dialog_notice: a header, a body text and the OK button.
 */
public final class DialogNoticeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvHeader;

  private DialogNoticeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnOk,
      @NonNull TextView tvBody, @NonNull TextView tvHeader) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvBody = tvBody;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the notice root. If attachToParent is true and
    // parent is null, addView throws.
    View root = inflater.inflate(R.layout.dialog_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNoticeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked before the body and the header, so if several are absent, btn_ok is
      // reported first.
      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tv_body;
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      // The root is cast only after the lookups; a root that is not a ConstraintLayout throws a
      // ClassCastException here.
      return new DialogNoticeBinding((ConstraintLayout) rootView, btnOk, tvBody, tvHeader);
    }
    // The error message ends in the missing entry, for example id/tv_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
