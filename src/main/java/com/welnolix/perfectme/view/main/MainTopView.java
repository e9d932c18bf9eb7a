/*
 * Builds the home screen's top area: an endless ViewPager2 banner of display items with indicator
 * dots, a horizontal mode list, a two-column function grid and a few icon images. MainTopVpAdapter
 * supplies the banner pages, and this view activates and deactivates their holders when scrolling
 * settles, when the view attaches, when visibility changes and when the host pauses or resumes.
 * TopItemListener reads the package-private binding, topAdapter, callback and isPaused fields to
 * auto-advance pages and trigger downloads. The constructors fill these fields before any page
 * binds. User actions go out through Callback.
 */
package com.welnolix.perfectme.view.main;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.util2.ViewGeometry;
import app.util7.DensityUtil;

import com.welnolix.perfectme.adapter.MainFuncAdapter;
import com.welnolix.perfectme.adapter.ModeAdapter;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ViewMainTopBinding;

import java.util.List;

public class MainTopView extends FrameLayout {

    /**
     * Package-private so TopItemListener can reach the pager directly.
     */
    ViewMainTopBinding binding;

    MainTopVpAdapter topAdapter;

    private ModeAdapter modeAdapter;

    private MainFuncAdapter funcAdapter;

    /**
     * Handed to the adapter in setupAdapters; it sends holder events such as finished playback,
     * clicks and missing files back into this view.
     */
    private final MainTopVpAdapter.ItemListener itemListener = new TopItemListener(this);

    @Nullable
    Callback callback;

    /**
     * Set by pause and cleared by resume. While it is true, checkVisible does nothing and
     * TopItemListener does not auto-advance.
     */
    boolean isPaused;

    /**
     * True from the moment the pager leaves the idle scroll state until it settles again. isIdle
     * returns its inverse so auto-advance never fights a scroll in progress.
     */
    private boolean isDragging;

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // Playback restarts only after a swipe or programmatic scroll has settled, so the page
            // that plays is the one left on screen and not one passed mid-drag.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                isDragging = false;
                playCurrentHolder();
            } else {
                isDragging = true;
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // With more than one item the adapter reports Integer.MAX_VALUE pages, so page 0 is
            // the start of the range and cannot be scrolled back from. Landing on it jumps without
            // animation to page 1024*1024*1024 = 1073741824, deep inside the range.
            if (position == 0 || position == Integer.MAX_VALUE) {
                binding.pager.setCurrentItem(1024 * 1024 * 1024, false);
            }
            updateIndicators(position);
        }
    };

    public MainTopView(@NonNull Context context) {
        super(context);
        initBinding();
    }

    public MainTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBinding();
    }

    /**
     * ViewPager2's first child is its internal RecyclerView. If the adapter's current page is -1
     * or is not laid out, no holder is found and nothing is deactivated.
     */
    private void pauseCurrentHolder() {
        RecyclerView recyclerView = (RecyclerView) binding.pager.getChildAt(0);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(topAdapter.getCurrentPage());
        if (holder instanceof DisplayViewHolder) {
            ((DisplayViewHolder) holder).onDeactivate();
        }
    }

    /**
     * Deactivates the adapter's active page first, which releases the shared video view and the
     * current-page marker. Only then is the holder at the requested adapter position activated. A
     * position that is not laid out gives no holder, so nothing plays.
     */
    final void playHolderAt(int position) {
        pauseCurrentHolder();
        RecyclerView rv = (RecyclerView) binding.pager.getChildAt(0);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        if (vh instanceof DisplayViewHolder) {
            ((DisplayViewHolder) vh).onActivate();
        }
    }

    /**
     * Maps an adapter position to a dot using modulo the dot count. For example, 3 dots and
     * position 7 select dot 1. With no dots (one item or none) the method does nothing.
     */
    private void updateIndicators(int currentPosition) {
        if (binding.linearContainer.getChildCount() > 0) {
            int index = currentPosition % binding.linearContainer.getChildCount();
            for (int i = 0; i < binding.linearContainer.getChildCount(); i++) {
                View c = binding.linearContainer.getChildAt(i);
                c.setSelected(index == i);
                c.requestLayout();
            }
        }
    }

    final boolean isIdle() {
        return !isDragging;
    }

    /**
     * Deactivates every holder currently laid out in the pager. With the offscreen limit of 1 this
     * includes the current page's neighbours.
     */
    private void pauseVisibleHolders() {
        RecyclerView recyclerView = (RecyclerView) binding.pager.getChildAt(0);
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childView);
            if (holder instanceof DisplayViewHolder) {
                ((DisplayViewHolder) holder).onDeactivate();
            }
        }
    }

    final boolean isAttachedAndVisible() {
        return ViewGeometry.isVisibleOnScreen(this);
    }

    /**
     * First stops every laid-out holder, including neighbours that may still be running, then
     * activates the pager's current item.
     */
    private void playCurrentHolder() {
        pauseVisibleHolders();
        int currentPos = binding.pager.getCurrentItem();
        playHolderAt(currentPos);
    }

    /**
     * Both constructors call this. Inflating with attach true places the layout inside this
     * FrameLayout, and initViews needs binding to be set first.
     */
    public void initBinding() {
        ViewMainTopBinding b = ViewMainTopBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding = b;
        initViews();
    }

    private void adjustTopMargin() {
        // The cast requires the divider to sit in a ConstraintLayout. Its top margin becomes the
        // status bar height reported by DensityUtil.
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) binding.divider.getLayoutParams();
        p.topMargin = DensityUtil.getStatusBarHeight(getContext());
        binding.divider.requestLayout();
    }

    private void setupClickListeners() {
        binding.fourthImage.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDismiss();
            }
        });

        binding.fifthImage.setOnClickListener(v -> {
            if (callback != null) {
                callback.onHeaderClick();
            }
        });

        // On attach, a settled pager replays its current page right away. A pager that is still
        // scrolling is instead stepped back one page and then set again to the same page, both
        // with smooth scrolls.
        binding.getRoot().addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (binding.pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) {
                    playCurrentHolder();
                } else {
                    int anchor = binding.pager.getCurrentItem();
                    binding.pager.setCurrentItem(anchor - 1);
                    binding.pager.setCurrentItem(anchor);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

    }

    /**
     * Rebuilds the dots from scratch on each call, with a 1.5dp margin on each side of every dot.
     * A single item gets no dots, so updateIndicators then has nothing to select.
     */
    private void setupIndicators(List<MainDisplayItem> items) {
        binding.linearContainer.removeAllViews();
        if (items.size() > 1) {
            for (int i = 0; i < items.size(); i++) {
                ImageView img = new ImageView(getContext());
                img.setAdjustViewBounds(true);
                img.setImageResource(2131232269);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = params.rightMargin = DensityUtil.dp2px(1.5f);
                binding.linearContainer.addView(img, params);
            }
        }
    }

    private void setupAdapters() {
        modeAdapter = new ModeAdapter(getContext());
        binding.secondRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        binding.secondRecycler.setAdapter(modeAdapter);

        funcAdapter = new MainFuncAdapter(getContext());
        binding.firstRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        binding.firstRecycler.setAdapter(funcAdapter);

        topAdapter = new MainTopVpAdapter(getContext());
        // The screen-shape flag must reach the adapter before items bind, because
        // applyPositionLayout reads it. An offscreen limit of 1 keeps one page on each side laid
        // out.
        topAdapter.setSmallScreen(isNarrowScreen());
        topAdapter.setListener(itemListener);
        binding.pager.setAdapter(topAdapter);
        binding.pager.setOffscreenPageLimit(1);
        binding.pager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private void setupSmallScreenLayout() {
        // Applies only on narrow screens: swaps the first image's resource and removes the top
        // margins of the two icon images.
        if (isNarrowScreen()) {
            binding.firstImage.setImageResource(2131232560);
            ConstraintLayout.LayoutParams p4 = (ConstraintLayout.LayoutParams) binding.fourthImage.getLayoutParams();
            p4.topMargin = 0;
            binding.fourthImage.requestLayout();

            ConstraintLayout.LayoutParams p5 = (ConstraintLayout.LayoutParams) binding.fifthImage.getLayoutParams();
            p5.topMargin = 0;
            binding.fifthImage.requestLayout();
        }
    }

    /**
     * Layout changes run before the adapters are set up, and the adapters before the listeners,
     * because the attach listener reaches topAdapter through playCurrentHolder.
     */
    private void initViews() {
        setupSmallScreenLayout();
        adjustTopMargin();
        setupAdapters();
        setupClickListeners();
    }

    private boolean isNarrowScreen() {
        // The screen counts as narrow when height over width is below 2. For example, 1920/1080 ≈
        // 1.78 is narrow, while 2400/1080 ≈ 2.22 is not. The 1f factor forces float division.
        return 1f * DensityUtil.getScreenHeight() / DensityUtil.getScreenWidth() < 2f;
    }

    public void refreshProState() {
        // fifthImage, which fires onHeaderClick, is hidden for pro users. group is hidden on every
        // call whatever the state.
        int visibility = ProManager.isPro() ? GONE : VISIBLE;
        binding.fifthImage.setVisibility(visibility);
        binding.group.setVisibility(GONE);
    }

    public void pause() {
        // Marks the view paused before deactivating the current page, so a completion that arrives
        // afterwards cannot auto-advance.
        isPaused = true;
        pauseCurrentHolder();
    }

    public void resume() {
        // Clears the paused flag, then stops all laid-out holders and activates the current one.
        isPaused = false;
        playCurrentHolder();
    }

    /**
     * Returns a rectangle in screen pixels. It runs from the top of the function grid to the
     * bottom of the mode list, and across from the default left of 0 to the screen width. The same
     * location array is reused for both reads.
     */
    public RectF getFuncViewRectF() {
        RectF rectF = new RectF();
        int[] location = new int[2];
        binding.firstRecycler.getLocationOnScreen(location);
        rectF.top = location[1];
        binding.secondRecycler.getLocationOnScreen(location);
        rectF.bottom = location[1] + binding.secondRecycler.getHeight();
        rectF.right = DensityUtil.getScreenWidth();
        return rectF;
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    public void setMainTopDisplayItems(List<MainDisplayItem> topItems) {
        // An empty list is ignored, so the previous items keep showing.
        if (topItems.isEmpty()) {
            return;
        }

        topAdapter.setItems(topItems);
        setupIndicators(topItems);
        // A pager still at item 0 or 1 moves to a multiple of the item count near the middle of
        // the range. For example, with 3 items: Integer.MAX_VALUE / 2 = 1073741823, /3 =
        // 357913941, *3 = 1073741823. That position maps to item 0.
        if (binding.pager.getCurrentItem() <= 1) {
            int initIndex = (Integer.MAX_VALUE / 2 / topItems.size()) * topItems.size();
            binding.pager.setCurrentItem(initIndex, false);
        }
        updateIndicators(binding.pager.getCurrentItem());
        // Posted so playback starts only after the pager has laid out the holders for the new
        // items.
        binding.pager.post(this::playCurrentHolder);
    }

    public void setFuncAdapterCallback(MainFuncAdapter.Callback callback) {
        if (funcAdapter != null) {
            funcAdapter.setCallback(callback);
        }
    }

    public void setModeAdapterCallback(ModeAdapter.OnModeSelectListener callback) {
        if (modeAdapter != null) {
            modeAdapter.setOnModeSelectListener(callback);
        }
    }

    public void setBannerVisible(boolean visible) {
        if (visible) {
            binding.thirdImage.setVisibility(View.VISIBLE);
        } else {
            binding.thirdImage.setVisibility(View.GONE);
        }
    }

    /** Plays the banner while it shows on screen, pauses it once scrolled out. */
    public void checkVisible() {
        if (isPaused) {
            return;
        }
        if (isAttachedAndVisible()) {
            // Replays only when the adapter's active page differs from the pager's current item,
            // for example -1 after a deactivation. Repeated checks while a page plays therefore do
            // not restart it.
            if (topAdapter.getCurrentPage() != binding.pager.getCurrentItem()) {
                playCurrentHolder();
            }
        } else {
            // Once the view is off screen, every laid-out holder is stopped, not only the current
            // one.
            pauseVisibleHolders();
        }
    }

    /** Resumes the banner and the pro state after the screen comes back. */
    public void refresh() {
        refreshProState();
        resume();
    }

    public void setCanPlay(boolean canPlay) {
        if (canPlay) {
            resume();
        } else {
            pause();
        }
    }

    public void setFeedbackUnread(boolean unread) {
        binding.sixthImage.setVisibility(unread ? VISIBLE : GONE);
    }

    /**
     * Receives the top area's user actions. onItemClick comes from banner taps via
     * TopItemListener, onDismiss from fourthImage and onHeaderClick from fifthImage.
     */
    public interface Callback {
        void onItemClick(MainDisplayItem item);

        // the settings icon
        void onDismiss();

        void onReload();

        // the pro icon
        void onHeaderClick();
    }
}
