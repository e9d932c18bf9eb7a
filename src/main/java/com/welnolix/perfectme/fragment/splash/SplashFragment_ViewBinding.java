/*
 * Binds SplashFragment's title, video and thumbnail views from its inflated layout and clears them
 * on unbind. The video field is looked up under view_stub_makeup and must be a TextureVideoView
 * there. A missing or differently typed view makes construction throw. unbind nulls the three
 * fields, and because it clears target first, a second call throws.
 */
package com.welnolix.perfectme.fragment.splash;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltetec.moledetect.R;
import com.sprylab.android.widget.TextureVideoView;

public class SplashFragment_ViewBinding implements Unbinder {
   private SplashFragment target;

   @UiThread
   public SplashFragment_ViewBinding(SplashFragment target, View source) {
      this.target = target;
      target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
      target.mVvSplash = Utils.findRequiredViewAsType(source, R.id.view_stub_makeup, "field 'mVvSplash'", TextureVideoView.class);
      target.ivThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb_2, "field 'ivThumb'", ImageView.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      SplashFragment target = this.target;
      if(target != null) {
         this.target = null;
         target.mTvTitle = null;
         target.mVvSplash = null;
         target.ivThumb = null;
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
