/*
 * A TabAdapter variant in which the tab with id 29 works as a toggle. Its highlight comes from the
 * autoBeautyChecked flag rather than from the shared selection, and a tap on it asks the listener
 * before selecting. All other tabs keep TabAdapter's click and bind behaviour. Callers flip the
 * flag through setAutoBeautyChecked, which redraws only that tab's row.
 */
package com.welnolix.video.plate.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welnolix.video.bean.TabBean;
import com.welnolix.video.view.TabView;

public class AutoBeautyTabAdapter extends TabAdapter {

    private boolean autoBeautyChecked;

    public void setAutoBeautyChecked(boolean autoBeautyChecked) {
        this.autoBeautyChecked = autoBeautyChecked;
        // Stays 0 when the list is null or holds no tab with id 29, so row 0 is redrawn in that
        // case.
        int autoBeautyIndex = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == 29) {
                    autoBeautyIndex = i;
                    break;
                }
            }
        }
        notifyItemChanged(autoBeautyIndex);
    }

    /**
     * selectTab returns at once for null, so the highlight itself does not move. Only the listener
     * is told, with position -1, a null item and fromUser false.
     */
    public void clearSelection() {
        selectTab(null);
        if (listener != null) {
            listener.onItemClick(-1, null, false);
        }
    }

    @NonNull
    @Override
    public BasicsViewHolder<TabBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 covers every tab except the id 2222 divider, which TabAdapter.getItemViewType
        // maps to 2. These rows get the local ItemHolder so the id 29 rules apply; dividers fall
        // through to the parent.
        if (viewType == 1) {
            TabView tabView = new TabView(parent.getContext(), showText);
            return new ItemHolder(tabView);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    protected class ItemHolder extends TabAdapter.ItemHolder {

        public ItemHolder(@NonNull TabView tabView) {
            super(tabView);
        }

        @Override
        protected void onClick(int position, TabBean tabInfo) {
            // Unlike the parent holder there is no early return when the tab is already selected,
            // so tapping id 29 again still reaches the listener. A true answer, or no listener at
            // all, selects it.
            if (tabInfo.id == 29) {
                boolean intercept = true;
                if (listener != null) {
                    intercept = listener.onItemClick(position, tabInfo, true);
                }
                if (intercept) {
                    selectTab(tabInfo);
                }
            } else {
                super.onClick(position, tabInfo);
            }
        }

        @Override
        public void bind(int position, TabBean tabInfo) {
            super.bind(position, tabInfo);
            if (tabInfo.id == 29) {
                // Replaces the selected state that super.bind set from the shared selection with
                // the toggle flag.
                tabView.setSelected(autoBeautyChecked);
            }
        }
    }
}
