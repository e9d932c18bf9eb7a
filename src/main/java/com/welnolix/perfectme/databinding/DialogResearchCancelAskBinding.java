/*
 * Inflates the dialog_research_cancel_ask layout and binds its three TextViews under a FrameLayout
 * root. Both inflate overloads pass the freshly inflated root to bind, which returns a binding
 * only when all three views exist and otherwise throws, naming the first one missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;

public final class DialogResearchCancelAskBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvNo;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvYes;

  /**
   * Only bind calls this, after confirming that tvNo, tvTip and tvYes are all non-null.
   */
  private DialogResearchCancelAskBinding(@NonNull FrameLayout rootView, @NonNull TextView tvNo,
      @NonNull TextView tvTip, @NonNull TextView tvYes) {
    this.rootView = rootView;
    this.tvNo = tvNo;
    this.tvTip = tvTip;
    this.tvYes = tvYes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogResearchCancelAskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResearchCancelAskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that the returned view is the layout root bind expects;
    // attaching happens below, and only on request.
    View root = inflater.inflate(R.layout.dialog_research_cancel_ask, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResearchCancelAskBinding bind(@NonNull View rootView) {
    // missingId holds the name of the view being looked up, for the error message.
    int id;
    String missingId;
    // A null lookup jumps past the constructor to the throw; for instance, a root without tv_tip
    // fails with Missing required view with ID: tvTip.
    missingId: {
      id = R.id.tv_no;
      missingId = "tvNo";
      TextView tvNo = rootView.findViewById(id);
      if (tvNo == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      missingId = "tvTip";
      TextView tvTip = rootView.findViewById(id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_yes;
      missingId = "tvYes";
      TextView tvYes = rootView.findViewById(id);
      if (tvYes == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a FrameLayout.
      return new DialogResearchCancelAskBinding((FrameLayout) rootView, tvNo, tvTip, tvYes);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
