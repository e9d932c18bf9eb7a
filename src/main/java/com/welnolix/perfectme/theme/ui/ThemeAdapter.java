/*
 * Flattens a ThemeManager's groups into one row list: a banner, then for each group a title row
 * followed by one row per item. A row's view type is its layout id, and onCreateViewHolder builds
 * the matching holder from ThemeManager's holder data. Taps go to ThemeActionListener: the banner
 * tap goes to onBackRequested, a card tap to onApplyItem, and a thumbnail tap to scrollToItem.
 */
package com.welnolix.perfectme.theme.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.theme.ThemeGroup;
import com.welnolix.perfectme.bean.theme.ThemeItem;

import app.theme.layout.ThemeManager;
import app.util7.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ThemeManager themeData;
    private final Context context;
    private ThemeActionListener actionListener;
    // themeData变化，items也会变化
    private List items = new ArrayList();

    /**
     * This runnable and itemClickListener read actionListener at tap time, so the listener can be
     * set after holders exist.
     */
    private final Runnable backRunnable = new Runnable() {
        @Override
        public void run() {
            if (actionListener != null) {
                actionListener.onBackRequested();
            }
        }
    };

    private final ItemHolder.ItemClickListener itemClickListener = new ItemHolder.ItemClickListener() {
        @Override
        public void onResClick(ThemeItem item) {
            if (actionListener != null) {
                actionListener.scrollToItem(item);
            }
        }

        @Override
        public void onItemClick(ThemeItem item) {
            if (actionListener != null) {
                actionListener.onApplyItem(item);
            }
        }
    };

    public ThemeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Example: groups of 2 and 1 items give Banner, Title(0), Item(0,0), Item(0,1), Title(1),
     * Item(1,0), which is six rows. A null themeData gives no rows, and a group with a null item
     * list gets only its title. ThemeActivity's scrollToItem counts positions in this same order.
     */
    private void rebuildItems() {
        this.items = new ArrayList();
        if (themeData != null) {
            items.add(new AdapterItem.Banner());
            List groups = themeData.getThemeGroups();
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                items.add(new AdapterItem.Title(groupIndex));
                ThemeGroup group = (ThemeGroup) groups.get(groupIndex);
                if (group.items != null) {
                    for (int itemIndex = 0; itemIndex < group.items.size(); itemIndex++) {
                        items.add(new AdapterItem.Item(groupIndex, itemIndex));
                    }
                }
            }
        }
    }

    public void setActionListener(ThemeActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Replaces the data, rebuilds the rows and redraws everything. Call it before the list needs
     * holders, because onCreateViewHolder reads themeData.
     */
    public void setThemeData(ThemeManager theme) {
        this.themeData = theme;
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is neither the banner nor an item is treated as a title.
        AdapterItem item = (AdapterItem) items.get(position);
        if (item instanceof AdapterItem.Banner) {
            return R.layout.item_theme_head;
        } else if (item instanceof AdapterItem.Item) {
            return R.layout.item_theme_item;
        }
        else {
            return R.layout.item_theme_title;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Card rows look up their ThemeItem by group and item index and show the file path of its
        // thumbnail. Banner rows only reapply the full-span layout.
        if (holder instanceof ItemHolder) {
            AdapterItem item = (AdapterItem) items.get(position);
            AdapterItem.Item im = (AdapterItem.Item) item;
            ThemeItem ti = themeData.getItem(im.groupIndex, im.itemIndex);
            ItemHolder dataHolder = (ItemHolder) holder;
            dataHolder.bindItem(ti, themeData.getResFilePath(ti.thumb));
        } else if (holder instanceof TitleHolder) {
            AdapterItem item = (AdapterItem) items.get(position);
            AdapterItem.Title tl = (AdapterItem.Title) item;
            ((TitleHolder) holder).bind(tl.groupIndex, themeData.getThemeGroup(tl.groupIndex));
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).applyFullSpanLayout();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with the parent but without attaching gives the views RecyclerView layout
        // params, which BannerHolder and the decorations cast.
        View view = inflater.inflate(viewType, parent, false);
        if (viewType == R.layout.item_theme_head) {
            BannerHolder bannerHolder = new BannerHolder(view, themeData.getBannerHolder());
            bannerHolder.setClickListener(backRunnable);
            return bannerHolder;
        } else if (viewType == R.layout.item_theme_item) {
            ItemHolder _holder = new ItemHolder(view, themeData.getItemHolder());
            _holder.setItemClickListener(itemClickListener);
            return _holder;
        }
        else {
            return new TitleHolder(view, themeData.getTitleHolder());
        }
    }

    public interface ThemeActionListener {
        void onBackRequested();
        void onApplyItem(ThemeItem item);
        void scrollToItem(ThemeItem item);
    }

    /**
     * Gives non-full-span rows 20 dp on the outer edge and 7 dp on the inner one. Column 0 gets
     * left 20 and right 7, column 1 gets left 7 and right 20, so the columns are 14 dp apart.
     * Full-span rows such as the banner get no extra offset.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (!layoutParams.isFullSpan()) {
                if (layoutParams.getSpanIndex() == 0) {
                    applyFirstColumnOffset(outRect);
                } else {
                    applySecondColumnOffset(outRect);
                }
            }
        }

        private void applyFirstColumnOffset(Rect rect) {
            rect.left = DensityUtil.dp(20f);
            rect.right = DensityUtil.dp(7f);
        }

        private void applySecondColumnOffset(Rect rect) {
            rect.left = DensityUtil.dp(7f);
            rect.right = DensityUtil.dp(20f);
        }
    }
}
