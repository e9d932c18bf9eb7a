/*
 * Binds ResourceFragment's RecyclerView field from the inflated view and clears it again on
 * unbind. Construction fails if rv_sticker is missing from the layout. unbind may run only once: a
 * second call finds target already null and throws.
 */
package com.welnolix.perfectme.fragment.resource;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class ResourceFragment_ViewBinding implements Unbinder {
   private ResourceFragment target;

   @UiThread
   public ResourceFragment_ViewBinding(ResourceFragment target, View source) {
      this.target = target;
      target.mRvSticker = Utils.findRequiredViewAsType(source, R.id.rv_sticker, "field 'mRvSticker'", RecyclerView.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      ResourceFragment target = this.target;
      if(target != null) {
         this.target = null;
         target.mRvSticker = null;
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
