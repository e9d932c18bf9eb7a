/*
 * Binds an item with two children, an ImageView and a TextView, under a ConstraintLayout root.
 * bind looks both up by literal integer IDs and throws a NullPointerException naming the first one
 * it cannot find.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCamFaceGroupBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final ImageView iconImage;

   @NonNull
   public final TextView titleText;

   private ItemCamFaceGroupBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage, @NonNull TextView titleText) {
      this.rootView = rootView;
      this.iconImage = iconImage;
      this.titleText = titleText;
   }

   @NonNull
   public static ItemCamFaceGroupBinding bind(@NonNull View rootView) {
      int id;
      label28: {
         // The ID is written as a literal integer rather than an R.id constant, so it does not
         // follow the R class if resource IDs change.
         id = 2131362045;
         ImageView iconImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
         if (iconImage != null) {
            id = 2131364079;
            TextView titleText = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
               return new ItemCamFaceGroupBinding((ConstraintLayout)rootView, iconImage, titleText);
            }
            break label28;
         }

         break label28;
      }

      // getResourceName maps the literal back to its resource name, so the message still names the
      // view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
