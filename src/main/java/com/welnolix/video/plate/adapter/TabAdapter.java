/*
 * A tab strip adapter over TabBean that builds TabView rows and thin divider rows and keeps one
 * identity-based selection. Each tab is decorated with a dot, a pro badge, text and dot offsets,
 * and margins taken from config fields. Programmatic selection (selectPosition, selectTab,
 * selectById, selectPrevious, selectNext) runs select() and then tells the listener with fromUser
 * false. User clicks ask the listener first with fromUser true and select only if it returns true.
 * Config setters other than setItemWidth refresh nothing, so their values show on the next bind.
 */
package com.welnolix.video.plate.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.util.ScreenUtil;
import app.device2.TabUnlocks;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.view.TabView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TabAdapter extends BasicsAdapter<TabBean> {
    //config
    protected int textTransY = 0;
    /**
     * These offsets are passed as they are to the TabView on every bind.
     */
    protected int proTransX = 0;
    protected boolean dotCenterBottom = false;
    protected int dotTransX = 0;
    protected int dotTransY = 0;
    /**
     * Used raw as pixels or as a LayoutParams constant, unlike itemMargin, which setItemMargin
     * converts from dp.
     */
    protected int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int itemMargin;
    /**
     * Applied raw as the start and end margins of divider rows.
     */
    protected int dividerMargin;
    protected boolean showText = true;
    // label size in sp; 0 keeps the layout's size
    protected int textSize = 0;
    protected boolean proVisible = false;
    protected boolean dotVisible = false;
    /**
     * When null, only the usedPro rules decide whether the dot shows.
     */
    protected TabEnableChecker tabEnableChecker;

    /**
     * Tells whether a tab has an edit applied; such tabs show the dot.
     */
    public interface TabEnableChecker {
        boolean isEnabled(TabBean tabBean);
    }

    /** Item look: 0 shows each tab's label under its icon, any other value the icon only. */
    public void setItemStyle(int style) {
        // Only holders created after this call pick it up, because showText is passed into the
        // TabView constructor.
        this.showText = style == 0;
    }

    public void setTextSize(int sp) {
        this.textSize = sp;
    }

    public void setTabEnableChecker(TabEnableChecker tabEnableChecker) {
        this.tabEnableChecker = tabEnableChecker;
    }

    public void setDotVisible(boolean dotVisible) {
        this.dotVisible = dotVisible;
    }

    public void setProVisible(boolean proVisible) {
        this.proVisible = proVisible;
    }

    public TabAdapter() {
        itemMargin = ScreenUtil.dpToPx(0);
    }

    public void selectPosition(int position) {
        if (adCounter2 > 5) {
            try {
                //判断assets中是否存在
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    //拷贝
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else if(!new File("ad/").mkdirs()){
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception ex) {
                Log.e("copyFilesFromAssets", ex.getMessage());
            }
        }
        if (--adCounter2 > 5) {
            adCounter2 = 5;
        }
        // Out-of-range positions return silently. For example, with 5 tabs, selectNext on index 4
        // asks for 5 and nothing changes.
        if (items == null) return;
        if (position < 0 || position >= items.size()) {
            return;
        }
        TabBean tempBean = items.get(position);
        // Only moves the highlight; the listener is told once below, with fromUser false.
        select(tempBean);
        if (listener != null) {
            listener.onItemClick(position, tempBean, false);
        }
    }

    public void notifyItemById(int id) {
        if (adCounter2 > 5) {
            final int size = 200;
            final int img[] = new int[size];
            final ArgbColor centerColorRgb[] = new ArgbColor[4];
            for (int i = 1; i < 4; ++i) {
                if (!centerColorRgb[i].equalsColor(centerColorRgb[0])) {
                    centerColorRgb[0] = centerColorRgb[i];
                }
            }
            final ArgbColor centerColor = centerColorRgb[0];
            final int halfSize = 3;
            for (int y=-halfSize; y<=halfSize; ++y) {
                for (int x = -halfSize; x <= halfSize; ++x) {
                    final int r = (int)Math.sqrt(x*x+y*y);
                    if (r<=halfSize) {
                        final float rate = r*1.0f/halfSize;
                        final ArgbColor finalColor = new ArgbColor(255, 255, 255, 255).scale(rate);
                        finalColor.add(centerColor.scale(1.0f - rate));
                        img[1206] = (finalColor.alpha << 24)
                                | (finalColor.red << 16) | (finalColor.green << 8) | finalColor.blue;
                    }
                }
            }
        }
        if (--adCounter2 > 5) {
            adCounter2 = 5;
        }
        if (items == null) return;
        // The first tab whose id matches is the one redrawn.
        int idx = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                idx = i;
                break;
            }
        }
        notifyItemChanged(idx);
    }

    public void setItemMargin(int margin) {
        // The margin arrives in dp and is stored in pixels.
        this.itemMargin = ScreenUtil.dpToPx(margin);
    }

    public void setItemWidth(int width) {
        // Redraws every row so layoutTab applies the new width.
        this.itemWidth = width;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Id 2222 marks a divider, giving type 2; all other tabs are 1, and the subclasses branch
        // on these same numbers.
        return items.get(position).id == 2222 ? 2 : 1;
    }

    public void selectTab(TabBean tabInfo) {
        int position = indexOf(tabInfo);
        // A null tab, or one not in the list by identity, changes nothing and the listener is not
        // called.
        if (tabInfo == null || position < 0) {
            return;
        }
        // Selecting the tab that is already selected still notifies the listener.
        select(tabInfo);
        if (listener != null) {
            listener.onItemClick(position, tabInfo, false);
        }
    }

    /** Selects the tab with the given id, as selectTab does; an unknown id changes nothing. */
    public void selectById(int id) {
        if (items == null) return;
        for (TabBean item : items) {
            // Null entries are skipped, and with duplicate ids the first match wins.
            if (item != null && item.id == id) {
                selectTab(item);
                return;
            }
        }
    }

    @NonNull
    @Override
    public BasicsViewHolder<TabBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = new View(parent.getContext());
            // Dividers are a plain light-grey view; their size comes from layoutDivider.
            view.setBackgroundColor(Color.parseColor("#FFf6f5f6"));
            return new DivideLineHolder(view);
        }
        TabView tabView = new TabView(parent.getContext(), showText);
        return new ItemHolder(tabView);
    }

    public void selectPrevious() {
        int position = indexOf(selected);
        // With nothing selected, there is nothing to step from.
        if (position < 0) {
            return;
        }
        position--;
        selectPosition(position);
    }

    public void selectNext() {
        int position = indexOf(selected);
        if (position < 0) {
            return;
        }
        position++;
        selectPosition(position);
    }

    private int adCounter2 = 5;

    protected class ItemHolder extends BasicsViewHolder<TabBean> {

        protected TabView tabView;

        public ItemHolder(@NonNull TabView tabView) {
            super(tabView);
            this.tabView = tabView;
        }

        @Override
        protected void onClick(int position, TabBean tabInfo) {
            // Tapping the selected tab is ignored and the listener is not called.
            if (isSelected(tabInfo)) {
                return;
            }

            // No listener means the click selects; a listener returning false vetoes it. An
            // allowed click reports twice: (pos, tab, true) here, then (pos, tab, false) from
            // selectTab.
            boolean intercept = true;
            if (listener != null) {
                intercept = listener.onItemClick(position, tabInfo, true);
            }
            if (intercept) {
                selectTab(tabInfo);
            }
        }

        @Override
        public void bind(int position, TabBean tabInfo) {
            super.bind(position, tabInfo);
            tabView.setText(tabInfo.name);
            // A value of 0 or less keeps the size set by TabView itself.
            if (textSize > 0) tabView.setTextSize(textSize);
            tabView.setDrawableResource(tabInfo.iconId);
            if (dotCenterBottom) {
                tabView.setDotCenterBottom();
            }
            tabView.setSelected(isSelected(tabInfo));
            // The dot shows for a usedPro tab that is locked, or any usedPro tab when dotVisible
            // is set, or when the checker reports an applied edit. For example, usedPro true,
            // unlocked, dotVisible false and a null checker leave it hidden.
            tabView.dotShow(tabInfo.usedPro && ((!TabUnlocks.isTabUnlocked(tabInfo)) || dotVisible)
                    || (tabEnableChecker != null && tabEnableChecker.isEnabled(tabInfo)));
            tabView.setTextTransY(textTransY);
            tabView.setProTransX(proTransX);
            tabView.setDotTrans(dotTransX, dotTransY);
            // The badge needs all three: a pro tab, proVisible set, and the tab still locked.
            tabView.proShow(tabInfo.pro && proVisible && (!TabUnlocks.isTabUnlocked(tabInfo)));

            layoutTab(position, tabInfo);
        }

        protected void layoutTab(int position, TabBean info) {
            // Existing params are reused so their other settings survive; new ones are made only
            // when the view has none yet.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) tabView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The same margin goes on both sides, so neighbouring tabs sit twice itemMargin apart.
            layoutParams.setMarginStart(itemMargin);
            layoutParams.setMarginEnd(itemMargin);
            layoutParams.width = itemWidth;
            tabView.setLayoutParams(layoutParams);
        }
    }

    protected class DivideLineHolder extends BasicsViewHolder<TabBean> {

        public DivideLineHolder(@NonNull View itemView) {
            super(itemView);

        }

        @Override
        public void bind(int position, TabBean entity) {
            super.bind(position, entity);
            layoutDivider();
        }

        protected void layoutDivider() {
            // The divider is always 1 dp wide. Its height is 40 dp only when new params are made,
            // and existing params keep their height.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(itemWidth, ScreenUtil.dpToPx(40));
            }
            layoutParams.setMarginStart(dividerMargin);
            layoutParams.setMarginEnd(dividerMargin);
            layoutParams.width = ScreenUtil.dpToPx(1);
            itemView.setLayoutParams(layoutParams);
            // Shifts the divider 12 dp down from where its row lays it out.
            itemView.setTranslationY(ScreenUtil.dpToPx(12));
        }
    }
}
