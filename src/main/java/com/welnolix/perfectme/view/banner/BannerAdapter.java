/*
 * Pages a fixed list of views endlessly in a ViewPager, mapping each position of its huge range
 * onto the list by position modulo the list size, so one View object serves many positions.
 */
package com.welnolix.perfectme.view.banner;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private List<View> views;
    private int pageSize;

    /**
     * Needs a non-empty list, because pageSize is the divisor in every position lookup.
     */
    public BannerAdapter(List<View> views) {
        this.views = views;
        this.pageSize = views.size();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (views.size() > 3) {
            container.removeView(views.get(position % pageSize));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A reused view may still sit in a container under another position, so it is detached
        // first; addView rejects a child that already has a parent.
        ViewParent parent = views.get(position % pageSize).getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(views.get(position % pageSize));
        }
        container.addView(views.get(position % pageSize));
        return views.get(position % pageSize);
    }
}
