/*
 * Holds typed references to the twelve views of a recent-task list item, the root included, so
 * adapter code can update them without repeated lookups. bind takes an already inflated root and
 * walks eleven required child IDs in a fixed order. It stops at the first absent ID and throws a
 * NullPointerException naming it. Otherwise it builds the holder with rootView cast to
 * ConstraintLayout.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.AigcLoadingView;
import com.welnolix.perfectme.view.blendimage.BlendImageView;

public final class ItemAigcRecentTasksBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final ImageView arrowImage;

   @NonNull
   public final BlendImageView blendImage;

   @NonNull
   public final ImageView dot;

   @NonNull
   public final ConstraintLayout contentLayout;

   @NonNull
   public final ImageView mask;

   @NonNull
   public final AigcLoadingView loadingView;

   @NonNull
   public final TextView statusText;

   @NonNull
   public final TextView debugTaskId;

   @NonNull
   public final ImageView bgImage;

   @NonNull
   public final TextView debugId;

   @NonNull
   public final TextView resNum;

   /**
    * Argument order follows bind's lookup order, not the field order above. Swapping two arguments
    * of the same type, such as the TextViews, would compile but wire the wrong views to the
    * fields.
    */
   private ItemAigcRecentTasksBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowImage, @NonNull ConstraintLayout contentLayout, @NonNull TextView resNum, @NonNull TextView debugTaskId, @NonNull ImageView mask, @NonNull BlendImageView blendImage, @NonNull AigcLoadingView loadingView, @NonNull ImageView dot, @NonNull TextView debugId, @NonNull ImageView bgImage, @NonNull TextView statusText) {
      this.rootView = rootView;
      this.arrowImage = arrowImage;
      this.contentLayout = contentLayout;
      this.resNum = resNum;
      this.debugTaskId = debugTaskId;
      this.mask = mask;
      this.blendImage = blendImage;
      this.loadingView = loadingView;
      this.dot = dot;
      this.debugId = debugId;
      this.bgImage = bgImage;
      this.statusText = statusText;
   }

   @NonNull
   public static ItemAigcRecentTasksBinding bind(@NonNull View rootView) {
      // Set before each lookup so the error path reports the ID that was being searched when the
      // chain stopped.
      int id;
      label74: {
         id = R.id.arrow_image;
         ImageView arrowImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
         if (arrowImage != null) {
            id = R.id.content_layout;
            // contentLayout is a nested ConstraintLayout found under rootView, separate from the
            // root returned by getRoot.
            ConstraintLayout contentLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
               // Several fields are bound to IDs whose names differ from the field: resNum to
               // title_text_9, debugTaskId to subtitle_text_3, mask to tab_icon, blendImage to
               // icon_image, dot to body_mask_view, debugId to time_text and bgImage to
               // thumbnail_image.
               id = R.id.title_text_9;
               TextView resNum = (TextView)ViewBindings.findChildViewById(rootView, id);
               if (resNum != null) {
                  id = R.id.subtitle_text_3;
                  TextView debugTaskId = (TextView)ViewBindings.findChildViewById(rootView, id);
                  if (debugTaskId != null) {
                     id = R.id.tab_icon;
                     ImageView mask = (ImageView)ViewBindings.findChildViewById(rootView, id);
                     if (mask != null) {
                        id = R.id.icon_image;
                        BlendImageView blendImage = (BlendImageView)ViewBindings.findChildViewById(rootView, id);
                        if (blendImage != null) {
                           id = R.id.loading_view;
                           AigcLoadingView loadingView = (AigcLoadingView)ViewBindings.findChildViewById(rootView, id);
                           if (loadingView != null) {
                              id = R.id.body_mask_view;
                              ImageView dot = (ImageView)ViewBindings.findChildViewById(rootView, id);
                              if (dot != null) {
                                 id = R.id.time_text;
                                 TextView debugId = (TextView)ViewBindings.findChildViewById(rootView, id);
                                 if (debugId != null) {
                                    id = R.id.thumbnail_image;
                                    ImageView bgImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                    if (bgImage != null) {
                                       id = R.id.status_text;
                                       TextView statusText = (TextView)ViewBindings.findChildViewById(rootView, id);
                                       if (statusText != null) {
                                          // Reached only when all eleven lookups returned
                                          // non-null. The root cast throws ClassCastException if
                                          // the layout root is not a ConstraintLayout.
                                          return new ItemAigcRecentTasksBinding((ConstraintLayout)rootView, arrowImage, contentLayout, resNum, debugTaskId, mask, blendImage, loadingView, dot, debugId, bgImage, statusText);
                                       }
                                       // Every null branch jumps past the return to the shared
                                       // throw, so only the first missing view in lookup order is
                                       // reported. For example, if both arrow_image and
                                       // status_text are absent, only arrow_image is named.
                                       break label74;
                                    }
                                    break label74;
                                 }
                                 break label74;
                              }
                              break label74;
                           }
                           break label74;
                        }
                        break label74;
                     }
                     break label74;
                  }
                  break label74;
               }
               break label74;
            }
            break label74;
         }

         break label74;
      }

      String missingId = rootView.getResources().getResourceName(id);
      // Throwing instead of returning null means callers of bind never receive a partly built
      // binding.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
