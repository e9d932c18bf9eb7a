/*
 * Wraps a ConstraintLayout root that has no bound child views; bind only checks and casts the
 * root.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemAigcRecentTaskBotBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private ItemAigcRecentTaskBotBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static ItemAigcRecentTaskBotBinding bind(@NonNull View rootView) {
      // @NonNull is not checked at runtime, so a null root is rejected here with a
      // NullPointerException whose message is "rootView".
      if (rootView == null) {
         throw new NullPointerException("rootView");
      } else {
         // The cast throws ClassCastException if the root is not a ConstraintLayout.
         return new ItemAigcRecentTaskBotBinding((ConstraintLayout)rootView);
      }
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
