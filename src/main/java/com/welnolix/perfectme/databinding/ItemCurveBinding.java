/*
 * Gives typed access to an icon, a title and an arrow in a curve item row. inflate creates the
 * tree from R.layout.item_curve without attaching it, optionally adds it to parent, then calls
 * bind. bind finds the three children by literal integer IDs in order and throws a
 * NullPointerException naming the first missing one.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ItemCurveBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final ImageView arrowImage;

   @NonNull
   public final ImageView iconImage;

   @NonNull
   public final TextView titleText;

   private ItemCurveBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull ImageView arrowImage) {
      this.rootView = rootView;
      this.iconImage = iconImage;
      this.titleText = titleText;
      this.arrowImage = arrowImage;
   }

   @NonNull
   public static ItemCurveBinding bind(@NonNull View rootView) {
      int id;
      label38: {
         // These are literal resource IDs, not R.id constants; the error path turns whichever one
         // failed into its name through getResourceName.
         id = 2131362707;
         ImageView iconImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
         if (iconImage != null) {
            id = 2131363172;
            TextView titleText = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
               id = 2131364107;
               ImageView arrowImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
               if (arrowImage != null) {
                  return new ItemCurveBinding((ConstraintLayout)rootView, iconImage, titleText, arrowImage);
               }
               break label38;
            }
            break label38;
         }

         break label38;
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   public static ItemCurveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false so the returned view is the item root that bind needs, while a
      // non-null parent still supplies the layout params.
      View root = inflater.inflate(R.layout.item_curve, parent, false);
      if (attachToParent) {
         // Reached only when attachToParent is true, which requires a non-null parent.
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
