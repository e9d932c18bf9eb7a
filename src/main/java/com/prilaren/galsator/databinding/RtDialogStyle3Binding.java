/*
 * Gives typed access to the views of the rt_dialog_style_3 layout, using the same six ids, view
 * types and LinearLayout root as the other two dialog styles. The inflate overloads produce the
 * view tree, and bind walks it. bind returns the binding only when every required child exists;
 * otherwise it throws, naming the first id that was absent. getRoot exposes the bound
 * LinearLayout.
 */
package com.prilaren.galsator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.core.referraltraffic.LayoutIds;
import app.core.referraltraffic.ViewIds;

import com.prilaren.galsator.view.MTCustomBoldFontTextView;
import com.prilaren.galsator.view.MTCustomMediumFontTextView;

public final class RtDialogStyle3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RecyclerView previewList;

  @NonNull
  public final MTCustomMediumFontTextView sponsoredText;

  @NonNull
  public final MTCustomMediumFontTextView tryButton;

  @NonNull
  public final MTCustomBoldFontTextView titleText;

  private RtDialogStyle3Binding(@NonNull LinearLayout rootView, @NonNull ImageView bannerImage,
      @NonNull ImageView closeButton, @NonNull RecyclerView previewList,
      @NonNull MTCustomMediumFontTextView sponsoredText,
      @NonNull MTCustomMediumFontTextView tryButton, @NonNull MTCustomBoldFontTextView titleText) {
    this.rootView = rootView;
    this.bannerImage = bannerImage;
    this.closeButton = closeButton;
    this.previewList = previewList;
    this.sponsoredText = sponsoredText;
    this.tryButton = tryButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RtDialogStyle3Binding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RtDialogStyle3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation with false keeps the inflater from returning the parent, and the explicit addView
    // does the attaching. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(LayoutIds.rt_dialog_style_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RtDialogStyle3Binding bind(@NonNull View rootView) {
    String missingId;
    // The labeled block lets any failed lookup jump straight to the throw, carrying the id stored
    // in missingId just before that lookup; for example, a null tvSponsored reports tvSponsored
    // after five searches.
    missing: {
      missingId = "btnClose";
      ImageView closeButton = rootView.findViewById(ViewIds.btnClose);
      if (closeButton == null) {
        break missing;
      }

      missingId = "btnTry";
      MTCustomMediumFontTextView tryButton = rootView.findViewById(ViewIds.btnTry);
      if (tryButton == null) {
        break missing;
      }

      missingId = "ivBanner";
      ImageView bannerImage = rootView.findViewById(ViewIds.ivBanner);
      if (bannerImage == null) {
        break missing;
      }

      missingId = "rvPreview";
      RecyclerView previewList = rootView.findViewById(ViewIds.rvPreview);
      if (previewList == null) {
        break missing;
      }

      missingId = "tvSponsored";
      MTCustomMediumFontTextView sponsoredText = rootView.findViewById(ViewIds.tvSponsored);
      if (sponsoredText == null) {
        break missing;
      }

      missingId = "tvTitle";
      MTCustomBoldFontTextView titleText = rootView.findViewById(ViewIds.tvTitle);
      if (titleText == null) {
        break missing;
      }

      // Views are passed in constructor order, not lookup order; rootView must actually be a
      // LinearLayout, or the cast throws ClassCastException.
      return new RtDialogStyle3Binding((LinearLayout) rootView, bannerImage, closeButton,
          previewList, sponsoredText, tryButton, titleText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
