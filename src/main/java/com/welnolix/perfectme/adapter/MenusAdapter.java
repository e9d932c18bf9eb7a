/*
 * Turns a list of MenuBean into a row of menu entries, and each bean's id doubles as its view
 * type. Id 2222 yields a thin divider view and every other id yields a MenuView. The protected
 * fields are layout and badge settings that holders read when they bind, so setters take effect on
 * the next bind; iconEnabled is read only when a holder is created. Selection goes through the
 * listener: a tap first asks onItemChanged with true for permission, and selectItem then stores
 * the choice and reports it again with false.
 */
package com.welnolix.perfectme.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device2.TabUnlocks;

import com.welnolix.perfectme.bean.MenuBean;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.MenuView;

public class MenusAdapter extends BaseAdapter<MenuBean> {

    protected int textTransY = 0;
    protected int proTransX = 0;
    protected boolean dotCenterBottom = false;
    protected int dotTransX = 0;
    protected int dotTransY = 0;

    /**
     * Width given to every item's layout params, and the initial width of a divider's new params,
     * which applyDividerLayout then replaces with dp2px(1).
     */
    protected int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected boolean iconEnabled = true;
    protected boolean proOnly = false;
    protected boolean freeAllowed = false;

    protected int dividerTransY = DensityUtil.dp2px(8.0f);
    protected int dividerMarginEnd;

    protected int itemMargin = DensityUtil.dp2px(16.0f);

    /**
     * Ignores a null item or one that indexOfItem cannot find (index below 0). Otherwise it marks
     * the item selected and tells the listener with false, so a tap that the listener approved
     * with true reaches it a second time with false.
     */
    public void selectItem(MenuBean item) {
        int position = indexOfItem(item);
        if (item != null && position >= 0) {
            setSelectedItem(item);
            if (listener != null) {
                listener.onItemChanged(position, item, false);
            }
        }
    }

    public void setDividerMarginEnd(int marginEnd) {
        this.dividerMarginEnd = marginEnd;
    }

    public void setDividerTransY(int transY) {
        this.dividerTransY = transY;
    }

    /**
     * The divider setters store their value as given, but this one passes it through dp2px first,
     * so callers pass the unconverted amount, as the default of 16 does.
     */
    public void setItemMargin(int margin) {
        itemMargin = DensityUtil.dp2px(margin);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Every distinct id is its own view type, so a holder is only reused for items that share that
     * id, and divider ids never receive a MenuView.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).id;
    }

    @NonNull
    @Override
    public BaseViewHolder<MenuBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 2222 is the view type of a divider line
        if (viewType == 2222) {
            View divider = new View(parent.getContext());
            divider.setBackgroundColor(Color.parseColor("#ffF6F5F6"));
            return new DivideLineHolder(divider);
        }
        MenuView itemView = new MenuView(parent.getContext(), iconEnabled);
        return new ItemHolder(itemView);
    }

    protected class DivideLineHolder extends BaseViewHolder<MenuBean> {

        public DivideLineHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(int position, MenuBean item) {
            super.bindItem(position, item);
            applyDividerLayout();
        }

        protected void applyDividerLayout() {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Params are null on a freshly created view; later binds reuse and overwrite the same
            // object. The dp2px(50) height applies only in that first case, while the width is
            // forced to dp2px(1) on every bind.
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(itemWidth, DensityUtil.dp2px(50.0f));
            }
            lp.setMarginEnd(dividerMarginEnd);
            lp.width = DensityUtil.dp2px(1.0f);
            itemView.setLayoutParams(lp);
            itemView.setTranslationY(dividerTransY);
        }
    }

    protected class ItemHolder extends BaseViewHolder<MenuBean> {

        protected MenuView menuView;

        public ItemHolder(@NonNull MenuView itemView) {
            super(itemView);
            this.menuView = itemView;
        }

        @Override
        protected void onItemClick(int position, MenuBean item) {
            if (isSelectedItem(item)) {
                return;
            }
            // With no listener the tap selects the item directly; otherwise the listener's return
            // value decides, and false leaves the selection unchanged.
            if (listener == null || listener.onItemChanged(position, item, true)) {
                selectItem(item);
            }
        }

        @Override
        public void bindItem(int position, MenuBean item) {
            super.bindItem(position, item);
            menuView.setText(item.name);
            menuView.setDrawable(item.iconId);
            if (dotCenterBottom) {
                menuView.setDotCenterBottom();
            }
            menuView.setSelected(isSelectedItem(item));
            // The dot shows for usedPro items unless everything is unlocked, and freeAllowed keeps
            // it showing even then.
            menuView.setDotVisible(item.usedPro && (!TabUnlocks.isAllUnlocked() || freeAllowed));
            menuView.setTextTransY(textTransY);
            menuView.setProTransX(proTransX);
            menuView.setDotTrans(dotTransX, dotTransY);
            // The pro badge needs all three: the item is pro, proOnly is on, and not everything is
            // unlocked.
            menuView.setProVisible(item.pro && proOnly && !TabUnlocks.isAllUnlocked());
            applyItemLayout(position, item);
        }

        protected void applyItemLayout(int position, MenuBean data) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) menuView.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.setMarginStart(itemMargin);
            lp.setMarginEnd(itemMargin);
            lp.width = itemWidth;
            menuView.setLayoutParams(lp);
        }
    }

    public void setProOnly(boolean proOnly) {
        this.proOnly = proOnly;
    }
}
