/*
 * Declares a ConstraintLayout root returned by getRoot, plus non-final public fields for an icon
 * ImageView and a title TextView. There is no inflate or bind factory.
 */
package com.welnolix.perfectme.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewModelDownloadProgressBinding implements ViewBinding {
  private ConstraintLayout rootView;

  public ImageView iconImage;

  public TextView titleText;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
