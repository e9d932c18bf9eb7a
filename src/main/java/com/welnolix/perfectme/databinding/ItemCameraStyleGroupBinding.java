/*
 * Holds an UnderlineView and a title TextView for a camera style group item. bind finds the
 * underline first, then the text, and throws a NullPointerException naming whichever ID is missing
 * first.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.UnderlineView;

public final class ItemCameraStyleGroupBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   /**
    * Filled from R.id.subtitle in bind.
    */
   @NonNull
   public final TextView titleText;

   @NonNull
   public final UnderlineView underlineView;

   /**
    * Arguments come in lookup order, underline before title, while the fields list the title
    * first.
    */
   private ItemCameraStyleGroupBinding(@NonNull ConstraintLayout rootView, @NonNull UnderlineView underlineView, @NonNull TextView titleText) {
      this.rootView = rootView;
      this.underlineView = underlineView;
      this.titleText = titleText;
   }

   @NonNull
   public static ItemCameraStyleGroupBinding bind(@NonNull View rootView) {
      int id;
      label28: {
         id = R.id.underline_view;
         UnderlineView underlineView = (UnderlineView)ViewBindings.findChildViewById(rootView, id);
         if (underlineView != null) {
            id = R.id.subtitle;
            TextView titleText = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
               // Built only when both children exist; the root must be a ConstraintLayout for the
               // cast to succeed.
               return new ItemCameraStyleGroupBinding((ConstraintLayout)rootView, underlineView, titleText);
            }
            break label28;
         }

         break label28;
      }

      // Turns the ID that failed into its resource name for the error text.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
