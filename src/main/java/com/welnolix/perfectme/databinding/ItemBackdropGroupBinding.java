/*
 * Implements ViewBinding for a backdrop group item; its single field is the RelativeLayout root
 * that getRoot returns.
 */
package com.welnolix.perfectme.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemBackdropGroupBinding implements ViewBinding {
   private RelativeLayout rootView;

   @NonNull
   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
