/*
 * Implements ViewBinding for a college footer item, keeping just its FrameLayout root for getRoot
 * to return.
 */
package com.welnolix.perfectme.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemCollegeFootBinding implements ViewBinding {
   private FrameLayout rootView;

   @NonNull
   @Override
   public FrameLayout getRoot() {
      return this.rootView;
   }
}
