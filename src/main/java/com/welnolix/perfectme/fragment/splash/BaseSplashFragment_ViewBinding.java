/*
 * Binds the five views that BaseSplashFragment and its subclasses use, and releases them on
 * unbind. Every lookup is required, so any layout bound for these fragments must contain tv_title,
 * tv_content, tv_before, tv_after and splash_touch_view. If one is missing, construction throws.
 * unbind nulls all five fields and may be called only once; a second call finds target cleared and
 * throws an IllegalStateException.
 */
package com.welnolix.perfectme.fragment.splash;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.touch.SplashTouchView;
import com.weltetec.moledetect.R;

public class BaseSplashFragment_ViewBinding implements Unbinder {
   private BaseSplashFragment target;

   @UiThread
   public BaseSplashFragment_ViewBinding(BaseSplashFragment target, View source) {
      this.target = target;
      target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
      target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
      target.mTvBefore = Utils.findRequiredViewAsType(source, R.id.tv_before, "field 'mTvBefore'", TextView.class);
      target.mTvAfter = Utils.findRequiredViewAsType(source, R.id.tv_after, "field 'mTvAfter'", TextView.class);
      target.splashTouchView = Utils.findRequiredViewAsType(source, R.id.splash_touch_view, "field 'splashTouchView'", SplashTouchView.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      BaseSplashFragment target = this.target;
      if(target != null) {
         // Clearing target before the fields is what lets a repeated unbind be detected.
         this.target = null;
         target.mTvTitle = null;
         target.mTvContent = null;
         target.mTvBefore = null;
         target.mTvAfter = null;
         target.splashTouchView = null;
      } else {
         throw new IllegalStateException("Bindings already cleared.");
      }
   }
}
