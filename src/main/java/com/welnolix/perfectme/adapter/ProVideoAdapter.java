/*
 * Drives a looping ViewPager of promo media: the bean list from ProPriceManager is wrapped with
 * three extra pages, and one view per page is built up front, a VideoTextureView for a video bean
 * and an ImageView for the rest. instantiateItem loads the image or sets up the video for that
 * page's bean, setPrimaryItem records the current page, and playCurrent and pauseCurrent act on
 * it. The PageListener hears when a bean is bound, when playback pauses and what auto-play delay
 * to use: 2500 ms for an image page and 0 when a video completes.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.welnolix.perfectme.bean.ProVideoBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.video.view.video.VideoTextureView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ProVideoAdapter extends PagerAdapter {

    private PageListener listener;

    private List<ProVideoBean> beans;
    /**
     * One view per pager page, indexed by pager position, created once and reused each time the
     * page is instantiated.
     */
    private List<View> views;

    private int currentPosition = -1;

    public ProVideoAdapter(Context context, PageListener listener) {
        this.listener = listener;
        beans = ProPriceManager.getInstance().getProVideoBeans();
        // With n beans there are n + 3 pages: pages 0 and 1 show the last two beans, pages 2 to n
        // + 1 show beans 0 to n - 1, and the last page shows bean 0 again.
        int nLoop = 3;//无限循环需要额外的3个位置
        views = new ArrayList<>();
        for (int i = 0; i < beans.size() + nLoop; i++) {
            View view;
            // The view kind must match the bean at the wrapped index, since instantiateItem loads
            // content only when the two agree.
            ProVideoBean bean = beans.get(wrapPosition(i, beans.size() + nLoop));
            if (bean.isVideo()) {
                view = new VideoTextureView(context);
            } else {
                view = new ImageView(context);
            }
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            views.add(view);
        }
    }

    public void playCurrent() {
        // Until a primary page has been set, currentPosition is -1 and nothing happens.
        if (currentPosition >= 0 && currentPosition < views.size()) {
            if (views.get(currentPosition) instanceof VideoTextureView) {
                ((VideoTextureView) (views.get(currentPosition))).start();
            } else {
                if (listener != null) {
                    // Image pages have nothing to start, so the listener gets a 2500 ms delay
                    // instead.
                    listener.onAutoPlayDelay(2500);
                }
            }
        }
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Video views lose their prepared and completion listeners before stopping, so a page
        // being removed can no longer start itself or send the zero delay.
        if (object instanceof View) {
            View view = (View) object;
            if (view instanceof VideoTextureView) {
                VideoTextureView videoView = (VideoTextureView) view;
                videoView.setOnPreparedListener(null);
                videoView.setOnCompletionListener(null);
                videoView.stopPlayback();
            }
            container.removeView(view);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its view, as instantiateItem returns the view.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int realPosition = toDataIndex(position);
        View view = views.get(position);
        ProVideoBean bean = beans.get(realPosition);
        if (view instanceof ImageView && !bean.isVideo()) {
            ImageView imageView = (ImageView) view;
            Glide.with(imageView).load("file:///android_asset/" + bean.getUrl()).into(imageView);
        } else if (view instanceof VideoTextureView && bean.isVideo()) {
            VideoTextureView videoView = (VideoTextureView) view;
            setupVideo(videoView, bean.getUrl());
        }
        if (listener != null) {
            listener.onBeanBound(bean);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this again for the same page; only a change of page updates state and
        // reaches the listener.
        if (position == currentPosition) {
            return;
        }
        currentPosition = position;
        if (object instanceof VideoTextureView) {
            VideoTextureView videoView = (VideoTextureView) object;
            // A video already playing on the newly current page is rewound to its start.
            if (videoView.isPlaying()) {
                videoView.seekToStart();
            }
        } else {
            if (listener != null) {
                listener.onAutoPlayDelay(2500);
            }
        }
    }

    /**
     * Maps a pager position to a bean index using the full page count; e.g. with 5 beans and 8
     * pages, position 0 gives 3, 1 gives 4, 4 gives 2 and 7 gives 0.
     */
    public int toDataIndex(int position) {
        return wrapPosition(position, getCount());
    }

    /**
     * nCount is the page count, that is, the bean count plus three.
     */
    public int wrapPosition(int position, int nCount) {
        int nRet;
        if (position == 0) {
            nRet = beans.size() - 2;
        } else if (position == 1) {
            nRet = beans.size() - 1;
        } else if (position == nCount - 1) {
            nRet = 0;
        } else {
            nRet = position - 2;
        }
        return nRet;
    }

    public void pauseCurrent() {
        if (currentPosition >= 0 && currentPosition < views.size()) {
            if (views.get(currentPosition) instanceof VideoTextureView) {
                ((VideoTextureView) (views.get(currentPosition))).pause();
            }
            // onPause is sent for image pages too, whenever a current page exists.
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    /**
     * Plays the asset as soon as it is prepared; on completion the listener gets a zero delay.
     */
    private void setupVideo(final VideoTextureView view, String path) {
        view.setVideoAssetsPath(path);
        view.setAutoResize(false);
        view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                view.start();
            }
        });
        view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onAutoPlayDelay(0);
                }
            }
        });
    }

    public interface PageListener {
        void onPause();

        void onAutoPlayDelay(long delayMills);

        void onBeanBound(ProVideoBean bean);
    }
}
