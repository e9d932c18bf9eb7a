/*
 * Gives typed access to the eight child views of a toon-style item, including a custom
 * AiToonStyleView and a ConstraintLayout Group. inflate builds the tree from
 * R.layout.item_ai_toon_style_item and passes its root to bind. bind looks up each child by ID in
 * a fixed order and throws a NullPointerException naming the first one that is absent. A
 * successful bind returns a holder whose fields and getRoot result never change afterwards.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.ai.AiToonStyleView;

public final class ItemAiToonStyleItemBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final CardView cardView;

   @NonNull
   public final Group group;

   @NonNull
   public final ImageView iconImage;

   @NonNull
   public final ImageView overlayImage;

   @NonNull
   public final ImageView previewImage;

   @NonNull
   public final TextView subtitleText;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final AiToonStyleView styleView;

   /**
    * Private, so instances come only from bind. Arguments follow bind's lookup order rather than
    * the field order, and swapping two views of the same type would still compile.
    */
   private ItemAiToonStyleItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView previewImage, @NonNull CardView cardView, @NonNull Group group, @NonNull AiToonStyleView styleView, @NonNull ImageView overlayImage, @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView subtitleText) {
      this.rootView = rootView;
      this.previewImage = previewImage;
      this.cardView = cardView;
      this.group = group;
      this.styleView = styleView;
      this.overlayImage = overlayImage;
      this.iconImage = iconImage;
      this.titleText = titleText;
      this.subtitleText = subtitleText;
   }

   @NonNull
   public static ItemAiToonStyleItemBinding bind(@NonNull View rootView) {
      // Reassigned before every lookup, so when a lookup returns null it still holds the failing
      // ID for the message below.
      int id;
      label56: {
         id = R.id.preview_image;
         // Searches the views under rootView. If a view with this ID has the wrong type, this cast
         // throws ClassCastException instead of the missing-view error.
         ImageView previewImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
         if (previewImage != null) {
            id = R.id.card_view;
            CardView cardView = (CardView)ViewBindings.findChildViewById(rootView, id);
            if (cardView != null) {
               id = R.id.group_3;
               Group group = (Group)ViewBindings.findChildViewById(rootView, id);
               if (group != null) {
                  id = R.id.style_view;
                  AiToonStyleView styleView = (AiToonStyleView)ViewBindings.findChildViewById(rootView, id);
                  if (styleView != null) {
                     id = R.id.overlay_image;
                     ImageView overlayImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
                     if (overlayImage != null) {
                        id = R.id.second_image_3;
                        // iconImage is taken from R.id.second_image_3.
                        ImageView iconImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
                        if (iconImage != null) {
                           id = R.id.subtitle;
                           // titleText reads R.id.subtitle and subtitleText reads R.id.title_2, so
                           // layout edits must follow these IDs, not the field names.
                           TextView titleText = (TextView)ViewBindings.findChildViewById(rootView, id);
                           if (titleText != null) {
                              id = R.id.title_2;
                              TextView subtitleText = (TextView)ViewBindings.findChildViewById(rootView, id);
                              if (subtitleText != null) {
                                 return new ItemAiToonStyleItemBinding((ConstraintLayout)rootView, previewImage, cardView, group, styleView, overlayImage, iconImage, titleText, subtitleText);
                              }
                              // Each null branch leaves the labeled block and skips the return, so
                              // the first missing view in lookup order is the one reported.
                              break label56;
                           }
                           break label56;
                        }
                        break label56;
                     }
                     break label56;
                  }
                  break label56;
               }
               break label56;
            }
            break label56;
         }

         break label56;
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   public static ItemAiToonStyleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // With attachToRoot false, inflate returns the item root itself for bind, while a non-null
      // parent still supplies the layout params.
      View root = inflater.inflate(R.layout.item_ai_toon_style_item, parent, false);
      if (attachToParent) {
         // Only reached when attachToParent is true, and parent must then be non-null.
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
