/*
 * Shows the pro video beans from ProPriceManager as a ViewPager of videos, with a horizontal
 * thumbnail strip and a row of dot indicators kept in step with the selected page. initBanner must
 * run first, since it creates both adapters and the dots. Autoscroll is one delayed handler
 * message, scheduled when the video adapter reports a delay and cleared when it reports a pause;
 * the autoScrolling flag, switched by touch and window visibility, decides whether a due message
 * still moves the pager.
 */
package com.welnolix.perfectme.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnolix.perfectme.adapter.ProVideoAdapter;
import com.welnolix.perfectme.adapter.ProVideoThumbAdapter;
import com.welnolix.perfectme.bean.ProVideoBean;
import com.welnolix.perfectme.data.ProPriceManager;
import app.util7.DensityUtil;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.weltetec.moledetect.R;

import java.util.List;

public class ProBannerView extends ConstraintLayout {
    private ViewPager viewPager;
    private RecyclerView thumbList;
    private LinearLayout indicatorLayout;
    private ProVideoAdapter videoAdapter;
    public boolean autoScrolling = true;
    /**
     * Each message moves the pager one page forward, unless autoscroll was paused after the
     * message was queued.
     */
    private Handler autoScrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (autoScrolling) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
    };

    private ProVideoAdapter.PageListener videoListener = new ProVideoAdapter.PageListener() {
        @Override
        public void onBeanBound(ProVideoBean bean) {
        }

        @Override
        public void onPause() {
            cancelAutoScroll();
        }

        @Override
        public void onAutoPlayDelay(long delay) {
            scheduleAutoScroll(delay);
        }
    };
    private ProVideoThumbAdapter thumbAdapter;
    private ProVideoThumbAdapter.ThumbClickListener thumbListener = new ProVideoThumbAdapter.ThumbClickListener() {
        @Override
        public void onThumbClicked(ProVideoBean videoBean, int index) {
            jumpToVideo(videoBean);
        }
    };

    public ProBannerView(@NonNull Context context) {
        this(context, null);
    }

    public ProBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_pro_video_banner, this, true);
        viewPager = findViewById(R.id.viewPager);
        thumbList = findViewById(R.id.thumbList);
        indicatorLayout = findViewById(R.id.indicator);
    }

    /**
     * Pager pages sit two places after their data index, the same offset initBanner uses for the
     * starting page; indexOf gives -1 for an unknown bean, which lands on page 1.
     */
    private void jumpToVideo(ProVideoBean videoBean) {
        ProPriceManager priceManager = ProPriceManager.getInstance();
        List<ProVideoBean> videoBeans = priceManager.getProVideoBeans();
        int index = videoBeans.indexOf(videoBean);
        viewPager.setCurrentItem(index + 2, false);
    }

    private void cancelAutoScroll() {
        // A null token removes every pending message and callback of this handler.
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * start is a data index into the pro video list, which must be non-empty because its size is
     * used as a divisor.
     */
    public void initBanner(int start) {
        ProPriceManager priceManager = ProPriceManager.getInstance();
        List<ProVideoBean> videoBeans = priceManager.getProVideoBeans();
        // Picks a thumbnail position far into the strip whose remainder by the list size is start.
        // With 4 beans and start 1: 1073741823 / 4 = 268435455, times 4 is 1073741820, plus 1
        // gives 1073741821, and 1073741821 % 4 = 1.
        int initPosition = (1073741823 / videoBeans.size()) * videoBeans.size() + start;

        videoAdapter = new ProVideoAdapter(getContext(), videoListener);
        viewPager.setAdapter(videoAdapter);
        viewPager.setCurrentItem(start + 2, false);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int index = videoAdapter.toDataIndex(position);
                ProPriceManager priceManager = ProPriceManager.getInstance();
                List<ProVideoBean> videoBeans = priceManager.getProVideoBeans();
                ProVideoBean videoBean = videoBeans.get(index);
                smoothScrollToVideo(videoBean);
                updateIndicator(index);

                // The wrap-around below needs extra pages at both ends, so very small counts are
                // left alone.
                if (videoAdapter.getCount() <= 2) {
                    return;
                }
                // Reaching an end page jumps without animation to the matching inner page: the
                // last page goes to page 2, page 0 goes to count minus 3.
                if (position == videoAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(2, false);
                } else if (position == 0) {
                    viewPager.setCurrentItem(videoAdapter.getCount() - 3, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        LinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        thumbList.setLayoutManager(linearLayoutManager);
        thumbAdapter = new ProVideoThumbAdapter(getContext(), thumbListener);
        thumbList.setAdapter(thumbAdapter);
        // Jumps straight to the position so the strip does not animate across a huge distance,
        // then after the next layout pass runs a short smooth scroll to it.
        thumbAdapter.select(initPosition);
        thumbList.scrollToPosition(initPosition);
        thumbList.post(() -> thumbList.smoothScrollToPosition(initPosition));

        for (int i = 0; i < videoBeans.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DensityUtil.dpToPx(10.0F);
            imageView.setImageResource(R.drawable.bg_pro_indicator_selector);
            indicatorLayout.addView(imageView, layoutParams);
        }
        updateIndicator(start);
    }

    /**
     * Marks only the dot at index as selected, which drives the selector drawable; an index
     * outside the row leaves none selected.
     */
    private void updateIndicator(int index) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View indicator = indicatorLayout.getChildAt(i);
            indicator.setSelected(index == i);
            indicator.requestLayout();
        }
    }

    /**
     * Acts only on a change of state, so repeated calls do not restart playback.
     */
    public void resumeAutoScroll() {
        if (!autoScrolling) {
            autoScrolling = true;
            if (videoAdapter != null) {
                videoAdapter.playCurrent();
            }
        }
    }

    /**
     * Finds the strip position nearest the middle of the visible range that shows the bean, trying
     * both directions round the cycle. With 5 beans and items 100 to 104 visible, the middle is
     * 102 with index 2; for index 4 the delta 2 beats 2 - 5 = -3, giving 104; with the middle at
     * 100 (index 0) and index 4, delta 4 loses to 4 - 5 = -1, giving 99.
     */
    private void smoothScrollToVideo(ProVideoBean videoBean) {
        ProPriceManager priceManager = ProPriceManager.getInstance();
        List<ProVideoBean> videoBeans = priceManager.getProVideoBeans();
        LinearLayoutManager layoutManager = (LinearLayoutManager) thumbList.getLayoutManager();
        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int endPosition = layoutManager.findLastVisibleItemPosition();
        int currentPosition = startPosition + (endPosition - startPosition) / 2;
        int currentIndex = currentPosition % videoBeans.size();
        int index = videoBeans.indexOf(videoBean);

        int deltaSmooth = index - currentIndex;
        int position = currentPosition + deltaSmooth;
        int offset = position - currentPosition;
        if (deltaSmooth > 0) {
            offset -= videoBeans.size();
        } else {
            offset += videoBeans.size();
        }
        position = Math.abs(deltaSmooth) < Math.abs(offset) ? position : currentPosition + offset;
        if (index >= 0) {
            // A target outside the adapter's range is replaced by the same far-in position scheme
            // initBanner uses, reached by a jump rather than a smooth scroll.
            if (position < 0 || position >= thumbAdapter.getItemCount()) {
                int fit = (1073741823 / videoBeans.size()) * videoBeans.size() + index;
                position = fit;
                thumbList.scrollToPosition(fit);
                final int finalPosition = fit;
                thumbList.post(() -> {
                    if (!isAttachedToWindow()) {
                        thumbList.smoothScrollToPosition(finalPosition);
                    }
                });
            } else {
                thumbList.smoothScrollToPosition(position);
            }
            thumbAdapter.select(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resumeAutoScroll();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void scheduleAutoScroll(long delay) {
        // Clearing first keeps at most one autoscroll message pending, so a new delay replaces the
        // old one.
        cancelAutoScroll();
        autoScrollHandler.sendEmptyMessageDelayed(0, delay);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            resumeAutoScroll();
        } else {
            pauseAutoScroll();
        }
    }

    public void pauseAutoScroll() {
        // Only clears the flag and pauses the video; a message already queued stays, but the
        // handler ignores it while the flag is false.
        if (autoScrolling) {
            autoScrolling = false;
            if (videoAdapter != null) {
                videoAdapter.pauseCurrent();
            }
        }
    }
}
