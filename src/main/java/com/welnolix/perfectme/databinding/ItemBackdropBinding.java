/*
 * Implements ViewBinding for a backdrop item whose only held view is its RelativeLayout root,
 * returned by getRoot.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemBackdropBinding implements ViewBinding {
   private RelativeLayout rootView;

   @NonNull
   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
