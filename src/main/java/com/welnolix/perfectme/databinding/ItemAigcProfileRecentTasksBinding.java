/*
 * Implements ViewBinding for a profile recent-tasks item, keeping a single ConstraintLayout field
 * that getRoot returns.
 */
package com.welnolix.perfectme.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemAigcProfileRecentTasksBinding implements ViewBinding {
   private ConstraintLayout rootView;

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
