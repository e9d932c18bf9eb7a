/*
 * Shared base for guide pages that compare a before image and an after image under a draggable
 * divider. showSplash decodes a background drawable and two asset bitmaps and hands them, with a
 * type code and a TouchCallback, to SplashTouchView. As the divider moves, the callback
 * repositions the before and after labels on either side of the new x. Each start or end of a drag
 * is broadcast as a SplashEvent. Subclasses bind the views with ButterKnife and call showSplash;
 * onDestroy frees the touch view's bitmaps.
 */
package com.welnolix.perfectme.fragment.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.welnolix.perfectme.event.SplashEvent;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.touch.SplashTouchView;
import com.weltetec.moledetect.R;

import org.greenrobot.eventbus.EventBus;

public class BaseSplashFragment extends Fragment {
   @BindView(R.id.tv_after)
   TextView mTvAfter;
   @BindView(R.id.tv_before)
   TextView mTvBefore;
   @BindView(R.id.tv_content)
   TextView mTvContent;
   @BindView(R.id.tv_title)
   TextView mTvTitle;
   @BindView(R.id.splash_touch_view)
   SplashTouchView splashTouchView;

   @Override
   public void onDestroy() {
      super.onDestroy();
      SplashTouchView touchView = this.splashTouchView;
      // The binding may already have cleared splashTouchView, so bitmaps are recycled only while
      // the field is still set.
      if(touchView != null) {
         touchView.recycleBitmaps();
      }

   }

   /**
    * Replaces the label's layout params with a new 50 by 20 dp RelativeLayout box, which discards
    * any params from XML. The parent must be a RelativeLayout for these params to take effect.
    */
   public void placeTextView(View view, int leftMargin, int bottomMargin) {
      DensityUtil density = DensityUtil.INSTANCE;
      int width = DensityUtil.dpToPx(50.0F);
      DensityUtil density1 = DensityUtil.INSTANCE;
      int height = DensityUtil.dpToPx(20.0F);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
      params.leftMargin = leftMargin;
      params.addRule(12);
      params.bottomMargin = bottomMargin;
      view.setLayoutParams(params);
   }

   public void showSplash(String beforePath, String afterPath, int type) {
      try {
         Bitmap background = BitmapFactory.decodeResource(this.getResources(), R.drawable.drawable_0639);
         Bitmap before = BitmapUtils.decodeShaderAsset(this.getContext(), beforePath);
         Bitmap after = BitmapUtils.decodeShaderAsset(this.getContext(), afterPath);
         BaseSplashFragment.TouchCallback callback = new BaseSplashFragment.TouchCallback(this);
         this.splashTouchView.initImages(type, background, before, after, callback);
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Places the before label just left of x and the after label just right of it. If dpToPx gives
    * 103 for 51.5, 3 for 1.5 and 100 for 50, then x = 300 puts the before label at left 197,
    * ending at 297. The after label starts at 303, leaving a 3 px gap on each side of the divider.
    */
   public void layoutTexts(int x, int bottomMargin) {
      if(this.mTvBefore != null) {
         int beforeLeft = x - DensityUtil.dpToPx(51.5F);
         this.placeTextView(this.mTvBefore, beforeLeft, bottomMargin);
         int afterLeft = x + DensityUtil.dpToPx(1.5F);
         this.placeTextView(this.mTvAfter, afterLeft, bottomMargin);
      }

   }

   /**
    * Static nested class that holds the fragment explicitly and relays the touch view's callbacks
    * to the EventBus and to layoutTexts.
    */
   static class TouchCallback implements SplashTouchView.PositionListener {
      final BaseSplashFragment holder;

      TouchCallback(BaseSplashFragment holder) {
         this.holder = holder;
      }

      @Override
      public void onDragStateChanged(boolean dragging) {
         EventBus.getDefault().post(new SplashEvent(dragging));
      }

      /**
       * The y value from the touch view is used as both labels' bottom margin.
       */
      @Override
      public void onPositionChanged(int x, int y) {
         this.holder.layoutTexts(x, y);
      }
   }
}
