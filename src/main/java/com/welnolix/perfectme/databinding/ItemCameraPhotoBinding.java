/*
 * Implements ViewBinding for a camera photo item whose only held view is the LinearLayout root
 * returned by getRoot.
 */
package com.welnolix.perfectme.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemCameraPhotoBinding implements ViewBinding {
   private LinearLayout rootView;

   @NonNull
   @Override
   public LinearLayout getRoot() {
      return this.rootView;
   }
}
