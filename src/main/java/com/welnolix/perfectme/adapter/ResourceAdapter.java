/*
 * Shows one row per StickerBean, made of a title, a ViewPager that splits the bean's resources
 * into pages of up to ten, and a row of page indicator dots. onCreateViewHolder picks the pager
 * height once per row, and onBindViewHolder rebuilds that row's fragments, swaps in a new
 * MyAdapter and removes the previous adapter's fragments through the activity's fragment manager.
 * pageIndices is shared between binds and page listeners, so a rebound row returns to the page
 * last selected for its position.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnolix.perfectme.activity.edit.ResourceActivity;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.fragment.resource.ResourceFragment;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceAdapter extends RecyclerView.Adapter {

    private List<StickerBean> stickers;
    private ResourceActivity activity;
    /**
     * Increased on every bind and used as the pager's id, so each new MyAdapter sits in a
     * container id that no earlier bind used; FragmentPagerAdapter builds its fragment tags from
     * that id.
     */
    private int pagerIdSeed;

    /**
     * pageIndices 位置索引
     * key adapter的索引
     * value 每个adapter中viewPager里显示的位置索引
     */
    public Map<Integer, Integer> pageIndices = new HashMap<>();

    private LinearLayout.LayoutParams fullHeightParams;
    private LinearLayout.LayoutParams halfHeightParams;

    private int bottomMargin;


    public ResourceAdapter(ResourceActivity resourceActivity, List<StickerBean> stickers) {
        this.stickers = stickers;
        this.activity = resourceActivity;

        // Two rows of ResourceStickerAdapter cells (w/5 wide, w/5 + 10dp tall, 5dp margin on each
        // side) come to 2·w/5 + 40dp, which is the height here. Example: a 1080px screen at
        // density 3 gives w = 840, height 168·2 + 120 = 456, and half height 228.
        int width = ScreenUtil.getScreenWidth() - DensityUtil.dp(80);
        int height = width / 5 * 2 + DensityUtil.dp(40);

        fullHeightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        halfHeightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 2);
    }

    /**
     * Only the last row uses this margin, so every row is rebound for the new value to reach it.
     */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        notifyDataSetChanged();
    }

    /**
     * Every position has its own view type, so a recycled holder is only reused for the same
     * position, and onCreateViewHolder can read the bean through viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Holder h = (Holder) holder;
        StickerBean stickerBean = stickers.get(position);
        h.title.setText(stickerBean.getTitle());

        //page
        int size = stickerBean.getResource() == null ? 0 : stickerBean.getResource().size();
        // Ceiling of size / 10: 23 resources give 3 pages, 20 give 2, and 0 or a null list give 0.
        int totalPage = (size % 10 == 0) ? (size / 10) : (size / 10 + 1);
        updateIndicators(h.indicators,totalPage);
        // A row's first bind starts on page 0; later binds keep the stored page.
        if (!pageIndices.containsKey(position)) {
            pageIndices.put(position, 0);
        }

        // The restored page is applied after the new adapter is set. The indicators are synced
        // from pageIndices below.
        MyAdapter oldAdapter = (MyAdapter) h.pager.getAdapter();
        h.pager.setAdapter(new MyAdapter(activity.getSupportFragmentManager(), buildFragments(stickerBean)));
        // The new id is set before setCurrentItem restores the saved page.
        h.pager.setId(++pagerIdSeed);
        h.pager.setCurrentItem(pageIndices.get(position));
        // The old fragments are removed only after the pager holds the new adapter.
        if (oldAdapter != null) {
            removeFragments(oldAdapter.fragments);
        }
        // This replaces any listener from an earlier bind. It records each selected page under
        // this row's position and moves the highlighted dot.
        h.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positionup, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int positiondown) {
                pageIndices.put(position, positiondown);
                selectIndicator(h.indicators,positiondown);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectIndicator(h.indicators, pageIndices.get(position));

        // The last row takes the margin from setBottomMargin and every other row takes 10dp.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == stickers.size() - 1) {
            layoutParams.bottomMargin = bottomMargin;
        } else {
            layoutParams.bottomMargin = DensityUtil.dp(10);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LinearLayout.LayoutParams layoutParams;
        // A bean with five or fewer resources (one page of at most one grid row) gets half height.
        // This includes an empty list, while a null list or an out-of-range viewType gets full
        // height.
        if (stickers != null && stickers.size() > viewType) {
            if (stickers.get(viewType).getResource() != null && stickers.get(viewType).getResource().size() <= 5) {
                layoutParams = halfHeightParams;
            } else {
                layoutParams = fullHeightParams;
            }
        } else {
            layoutParams = fullHeightParams;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.item_resource, parent, false);
        ViewPager vp = view.findViewById(R.id.viewPager);
        vp.setLayoutParams(layoutParams);

        return new Holder(view);
    }

    /**
     * Splits the resources into slices of ten, with one ResourceFragment per slice. Example with
     * 23: [0,10), [10,20), then [20,23). When size is 0 the loop never runs, so a null resource
     * list is never read.
     */
    private List<ResourceFragment> buildFragments(StickerBean bean) {
        List<ResourceFragment> fragments = new ArrayList<>();

        int size = bean.getResource() == null ? 0 : bean.getResource().size();
        int totalPage = (size % 10 == 0) ? (size / 10) : (size / 10 + 1);

        for (int i = 0; i < totalPage; i++) {

            List<StickerBean.ResourceBean> list = new ArrayList<>();
            // When i·10 + 10 equals the size, the else branch produces the same slice, so < and <=
            // behave alike here.
            if (i * 10 + 10 < bean.getResource().size()) {
                list.addAll(bean.getResource().subList(i * 10, i * 10 + 10));
            } else {
                list.addAll(bean.getResource().subList(i * 10, bean.getResource().size()));
            }

            ResourceFragment f = new ResourceFragment();
            f.setResources(list);
            fragments.add(f);
        }
        return fragments;
    }

    /**
     * Removes, in one transaction, the fragments of a replaced adapter that are added or detached.
     * commitAllowingStateLoss lets this run after the activity has saved its state, where a plain
     * commit throws.
     */
    private void removeFragments(List<ResourceFragment> fragments) {
        FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
        for (ResourceFragment f : fragments) {
            if (f.isAdded() || f.isDetached()) t.remove(f);
        }
        t.commitAllowingStateLoss();
    }

    /**
     * Returns without changing anything when there is no dot for the position. This covers a
     * single page, which has no dots.
     */
    private void selectIndicator(LinearLayout l, int position) {
        if (position >= l.getChildCount()) return;
        for (int i = 0; i < l.getChildCount(); i++) {
            View view = l.getChildAt(i);
            view.setSelected(i == position);
        }
    }

    /**
     * Clears the dots, then adds one per page only when there are at least two pages. All dots
     * share one params object with 5dp margins on the left and right.
     */
    public void updateIndicators(LinearLayout l,int page) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.leftMargin = DensityUtil.dp( 5);
        p.rightMargin = DensityUtil.dp( 5);
        l.removeAllViews();

        if (page <= 1) {
            return;
        }

        for (int i = 0; i < page; i++) {
            ImageView view = new ImageView(activity);
            view.setImageResource(R.drawable.bg_color_page);
            l.addView(view);
            view.setLayoutParams(p);
        }
    }

    /**
     * Serves a fixed fragment list built by buildFragments. The list stays reachable so the next
     * bind can remove its fragments.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private List<ResourceFragment> fragments;

        public MyAdapter(@NonNull FragmentManager fm, List<ResourceFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final LinearLayout indicators;
        private final ViewPager pager;

        public Holder(View itemView) {
            super(itemView);

            pager = itemView.findViewById(R.id.viewPager);
            indicators = itemView.findViewById(R.id.indicators);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
