/*
 * One page of the splash carousel, which loops a raw-resource video under a title with a coloured
 * highlight. Its content comes from a CommonBean set through setCommonBean. int1 is the video
 * resource, int2 and int3 are the title and highlight strings, int4 is posted on each playback
 * completion, and int5 is the thumbnail drawable. Visibility hints start or pause playback.
 * videoPrepared records whether the video URI is loaded, so the URI is set only once until
 * releaseVideo clears the flag.
 */
package com.welnolix.perfectme.fragment.splash;

import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.event.SplashPlayEvent;
import com.weltetec.moledetect.R;
import com.sprylab.android.widget.TextureVideoView;

import org.greenrobot.eventbus.EventBus;

public class SplashFragment extends Fragment {
   @BindView(R.id.iv_thumb_2)
   ImageView ivThumb;
   private CommonBean commonBean;
   @BindView(R.id.view_stub_makeup)
   TextureVideoView mVvSplash;
   @BindView(R.id.tv_title)
   TextView mTvTitle;
   /**
    * Pixels subtracted from the title's bottom margin on each refreshContent call; zero leaves the
    * margin as it is.
    */
   private int titleMarginOffset;
   /**
    * True once the video URI has been set. releaseVideo resets it, so the next setupVideo loads
    * the source again.
    */
   private boolean videoPrepared;

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
      View contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_splash, null);
      ButterKnife.bind(this, contentView);
      this.refreshContent();
      return contentView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.releaseVideo();
   }

   private void refreshContent() {
      // Called from both onCreateView and setCommonBean. It has no effect until a bean is set and
      // the fragment is attached.
      if(this.commonBean != null && this.isAdded()) {
         if(this.titleMarginOffset != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.mTvTitle.getLayoutParams();
            params.bottomMargin -= this.titleMarginOffset;
            this.mTvTitle.requestLayout();
         }

         String title = this.getString(this.commonBean.getInt2());
         String highlight = this.getString(this.commonBean.getInt3());
         SpannableString spannable = new SpannableString(title);
         // For title "abcdef" and highlight "cd", start is 2 and the span covers indices 2 to 4. A
         // highlight that is absent from the title gives -1, and the title stays plain.
         int start = title.indexOf(highlight);
         // Colour the highlighted part of the title when it occurs in it
         if(start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(-43663), start, highlight.length() + start, 17);
         }

         this.ivThumb.setImageResource(this.commonBean.getInt5());
         this.mTvTitle.setText(spannable);
         this.setupVideo();
         // Re-applying the current hint starts playback now if the page is already visible, and
         // pauses it otherwise.
         this.setUserVisibleHint(this.getUserVisibleHint());
      }

   }

   private void setupVideo() {
      this.mVvSplash.setVisibility(View.VISIBLE);
      if(!this.videoPrepared) {
         String uri = "android.resource://" + this.getContext().getPackageName() + "/" + this.commonBean.getInt1();
         this.mVvSplash.setOpaque(true);
         this.mVvSplash.setShouldRequestAudioFocus(false);
         this.mVvSplash.setVideoURI(Uri.parse(uri));
         this.videoPrepared = true;
      }

   }

   /**
    * pauseVideo, releaseVideo and startVideo do nothing until both the video view is bound and a
    * bean is set.
    */
   public void pauseVideo() {
      TextureVideoView videoView = this.mVvSplash;
      if(videoView != null) {
         if(this.commonBean != null) {
            videoView.pause();
         }

      }
   }

   public void releaseVideo() {
      TextureVideoView videoView = this.mVvSplash;
      if(videoView != null) {
         if(this.commonBean != null) {
            videoView.stopPlayback();
            this.videoPrepared = false;
         }

      }
   }

   public void setCommonBean(CommonBean commonBean) {
      this.commonBean = commonBean;
      this.refreshContent();
   }

   public void setTitleMarginOffset(int titleMarginOffset) {
      this.titleMarginOffset = titleMarginOffset;
   }

   /**
    * Drives playback from the visibility hint before recording the hint with the superclass.
    * Before the view or bean exists, the hint is only recorded, and refreshContent replays it
    * later.
    */
   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      TextureVideoView videoView = this.mVvSplash;
      if(videoView != null) {
         if(this.commonBean != null) {
            if(isVisibleToUser) {
               this.startVideo();
            } else {
               this.pauseVideo();
            }
         }
      }

      super.setUserVisibleHint(isVisibleToUser);
   }

   public void startVideo() {
      TextureVideoView videoView = this.mVvSplash;
      if(videoView != null) {
         if(this.commonBean != null) {
            this.setupVideo();
            // Rewinding before start makes a page that becomes visible again play from the
            // beginning instead of resuming where pauseVideo stopped.
            videoView.seekTo(0);
            videoView.start();
            // On each completion the video is started again, which loops it, and the bean's int4
            // is posted as a SplashPlayEvent once per finished pass.
            videoView.setOnCompletionListener(player -> {
               if(player != null) {
                  TextureVideoView completedView = this.mVvSplash;
                  if(completedView != null) {
                     try {
                        completedView.start();
                        EventBus.getDefault().post(new SplashPlayEvent(this.commonBean.getInt4()));
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }
            });
         }
      }
   }
}
