/*
 * Serves pages from a list of existing views rather than creating new ones. instantiateItem
 * attaches the view for a position, wrapping the index with modulo, and returns that view itself
 * as the page key.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because the key returned by instantiateItem is the page view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //按位置循环取用已有的 view，先从旧的父布局中移除
        View view = views.get(position % views.size());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //保留不多余 销毁
    }
}
