/*
 * Binds a beauty-tool item to typed fields for its icon, selected icon, title, label, badge, check
 * mark and a ConstraintLayout Group. bind works on an already inflated root and looks up the seven
 * children in a fixed order. It throws a NullPointerException naming the first absent ID.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.themeskin.ThemedImageView;

public final class ItemBeautyBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final ImageView badgeImage;

   @NonNull
   public final ImageView checkImage;

   /**
    * The ThemedImageView fields need that class at R.id.icon and R.id.selected_icon; a plain
    * ImageView there makes the cast in bind fail.
    */
   @NonNull
   public final ThemedImageView iconImage;

   /**
    * Bound to R.id.new_tag. A Group applies its visibility to every view it references, so
    * toggling it shows or hides them as one unit.
    */
   @NonNull
   public final Group group;

   @NonNull
   public final TextView labelText;

   @NonNull
   public final ThemedImageView selectedIcon;

   @NonNull
   public final TextView titleText;

   /**
    * Parameters follow bind's lookup order, not the field order.
    */
   private ItemBeautyBinding(@NonNull ConstraintLayout rootView, @NonNull ThemedImageView iconImage, @NonNull TextView titleText, @NonNull ThemedImageView selectedIcon, @NonNull ImageView badgeImage, @NonNull ImageView checkImage, @NonNull Group group, @NonNull TextView labelText) {
      this.rootView = rootView;
      this.iconImage = iconImage;
      this.titleText = titleText;
      this.selectedIcon = selectedIcon;
      this.badgeImage = badgeImage;
      this.checkImage = checkImage;
      this.group = group;
      this.labelText = labelText;
   }

   @NonNull
   public static ItemBeautyBinding bind(@NonNull View rootView) {
      // Holds the ID being searched so the failure message can name the one that was not found.
      int id;
      label62: {
         id = R.id.icon;
         ThemedImageView iconImage = (ThemedImageView)ViewBindings.findChildViewById(rootView, id);
         if (iconImage != null) {
            id = R.id.label_2;
            // titleText comes from R.id.label_2 while labelText comes from R.id.label_text, so the
            // two TextViews are told apart only by these IDs.
            TextView titleText = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
               id = R.id.selected_icon;
               ThemedImageView selectedIcon = (ThemedImageView)ViewBindings.findChildViewById(rootView, id);
               if (selectedIcon != null) {
                  id = R.id.badge_image;
                  ImageView badgeImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
                  if (badgeImage != null) {
                     id = R.id.check_image;
                     ImageView checkImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
                     if (checkImage != null) {
                        id = R.id.new_tag;
                        Group group = (Group)ViewBindings.findChildViewById(rootView, id);
                        if (group != null) {
                           id = R.id.label_text;
                           TextView labelText = (TextView)ViewBindings.findChildViewById(rootView, id);
                           if (labelText != null) {
                              return new ItemBeautyBinding((ConstraintLayout)rootView, iconImage, titleText, selectedIcon, badgeImage, checkImage, group, labelText);
                           }
                           // Each failure branch leaves the labeled block, skips the return and
                           // lands on the shared throw.
                           break label62;
                        }
                        break label62;
                     }
                     break label62;
                  }
                  break label62;
               }
               break label62;
            }
            break label62;
         }

         break label62;
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
