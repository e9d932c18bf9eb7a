/*
 * Extends the shared tab adapter so that view type 1 is drawn as a GroupTabView and tab clicks are
 * handled by id. The tab with id 29 goes through a select-or-veto path. Every other tab keeps the
 * base click behavior and also logs an analytics event.
 */
package com.welnolix.perfectme.camera.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import analytics.events.EventLogger;

import com.welnolix.perfectme.camera.view.GroupTabView;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsViewHolder;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.view.TabView;

public class GroupTabAdapter extends TabAdapter {
    @NonNull
    @Override
    public BasicsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is a group tab
        if (viewType == 1) {
            // showText comes from the base adapter, so group tabs follow the same text setting as
            // the other tabs.
            GroupTabView tabView = new GroupTabView(parent.getContext(), showText);
            return new ItemHolder(tabView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    protected class ItemHolder extends TabAdapter.ItemHolder {
        public ItemHolder(TabView itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position, TabBean item) {
            super.bind(position, item);
        }

        @Override
        protected void onClick(int position, TabBean bean) {
            // For id 29 the listener may veto: onItemClick returning false leaves the selection
            // unchanged, and with no listener the tab is selected. This path skips super.onClick
            // and logs no event.
            if (bean.id == 29) {
                boolean select = GroupTabAdapter.this.listener != null
                        ? GroupTabAdapter.this.listener.onItemClick(position, bean, true) : true;
                if (select) {
                    GroupTabAdapter.this.selectTab(bean);
                }
            } else {
                super.onClick(position, bean);
                // For example, a tab whose innerName is smooth logs
                // faceedit_autobeauty_smooth_click under the resources category.
                EventLogger.logEvent("faceedit_autobeauty_" + bean.innerName + "_click", "resources");
            }
        }
    }
}
