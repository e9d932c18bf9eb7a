/*
 * Extends the menu adapter with a per-id enabled flag that is shown as opacity, and adds a divider
 * row type. Selection, the listener and the sizing fields come from MenusAdapter. bindItem reads
 * them to draw each MenuView.
 */
package com.welnolix.perfectme.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device2.TabUnlocks;

import com.welnolix.perfectme.bean.MenuBean;
import com.welnolix.perfectme.view.MenuView;

import java.util.HashMap;

public class EnableMenusAdapter extends MenusAdapter {

    /**
     * Holds only the ids that were set explicitly. An id with no entry counts as enabled.
     */
    private HashMap<Integer, Boolean> enabledMap = new HashMap<>();

    public void setMenuEnabled(int id, boolean enable) {
        enabledMap.put(id, enable);
    }

    /**
     * A missing entry yields true. For example, id 7 that was never set is enabled, and after
     * setMenuEnabled(7, false) it is not.
     */
    public boolean isMenuEnabled(int id) {
        Boolean enabled = enabledMap.get(id);
        return enabled == null || enabled;
    }

    @NonNull
    @Override
    public BaseViewHolder<MenuBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 2222 gets a bare View with a light fill as a divider line. Every other type
        // gets a MenuView built with the current iconEnabled flag.
        if (viewType == 2222) {
            View view = new View(parent.getContext());
            view.setBackgroundColor(Color.parseColor("#f6f5f6"));
            return new DivideLineHolder(view);
        }
        MenuView menuView = new MenuView(parent.getContext(), iconEnabled);
        return new ItemHolder(menuView);
    }

    protected class ItemHolder extends BaseViewHolder<MenuBean> {
        protected MenuView menuView;

        public ItemHolder(@NonNull MenuView menuView) {
            super(menuView);
            this.menuView = menuView;
        }

        @Override
        protected void onItemClick(int position, MenuBean menuBean) {
            // Tapping the already selected item does nothing. A listener returning false vetoes
            // the change. With no listener the item is selected straight away.
            if (isSelectedItem(menuBean)) {
                return;
            }

            if (null != listener && !listener.onItemChanged(position, menuBean, true)) {
                return;
            }

            selectItem(menuBean);
        }

        @Override
        public void bindItem(int position, MenuBean item) {
            super.bindItem(position, item);
            menuView.setText(item.name);
            menuView.setDrawable(item.iconId);
            if (dotCenterBottom){
                menuView.setDotCenterBottom();
            }
            menuView.setSelected(isSelectedItem(item));
            menuView.setAlpha(isMenuEnabled(item.id) ? 1f : 0.5f);
            // The dot needs usedPro on the item. It then shows while not all tabs are unlocked, or
            // always when freeAllowed is set.
            menuView.setDotVisible(item.usedPro && (!TabUnlocks.isAllUnlocked() || freeAllowed));
            menuView.setTextTransY(textTransY);
            menuView.setProTransX(proTransX);
            menuView.setDotTrans(dotTransX,dotTransY);
            // The pro badge needs all three conditions: the item is pro, proOnly is set, and not
            // all tabs are unlocked.
            menuView.setProVisible(item.pro && proOnly && !TabUnlocks.isAllUnlocked());
            applyLayoutParams(position, item);
        }

        /**
         * Reuses the view's existing params when present. Width and margins are rewritten on every
         * bind, so a recycled view picks up the current itemWidth and itemMargin.
         */
        protected void applyLayoutParams(int position, MenuBean item) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) menuView.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.setMarginStart(itemMargin);
            params.setMarginEnd(itemMargin);
            params.width = itemWidth;
            menuView.setLayoutParams(params);
        }
    }

}
