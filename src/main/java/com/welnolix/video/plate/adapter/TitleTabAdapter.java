/*
 * Builds the views for a tab strip: view type 2 gets a plain gray divider view wrapped in a
 * DivideLineHolder, and every other type gets a FaceTabView wrapped in an ItemHolder.
 */
package com.welnolix.video.plate.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welnolix.video.bean.TabBean;
import com.welnolix.video.view.FaceTabView;

public class TitleTabAdapter extends TabAdapter {
    @NonNull
    @Override
    public BasicsViewHolder<TabBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View divideLine = new View(parent.getContext());
            divideLine.setBackgroundColor(Color.parseColor("#FF999999"));
            return new DivideLineHolder(divideLine);
        } else {
            // showText is not declared here, so it is inherited from TabAdapter; each new tab view
            // is built with its current value.
            FaceTabView tabView = new FaceTabView(parent.getContext(), showText);
            return new ItemHolder(tabView);
        }
    }
}
