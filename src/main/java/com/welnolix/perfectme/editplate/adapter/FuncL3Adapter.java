/*
 * Shows the third-level function cells as a row in which the first and last cells use dedicated
 * start and end layouts and the cells between them stretch to share the remaining screen width.
 * The view type is the layout resource id, so onCreateViewHolder inflates it directly. Compat
 * mode, read from a ScreenCompatActivity context, picks the larger layouts and sizes. Changing the
 * selection rebinds every cell with payload 1001, which recomputes only the icon's top margin.
 * Taps report the AppEvent to the ResultListener and consume the item's "menu" new tag.
 */
package com.welnolix.perfectme.editplate.adapter;

import app.listener.ResultListener;

import func.AppEvent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.manager.NewTagManager;
import com.welnolix.perfectme.view.FuncStateTagView;
import com.welnolix.video.activity.ScreenCompatActivity;

import java.util.List;

import app.util6.DebugViewHelper;
import app.util7.DensityUtil;

public class FuncL3Adapter extends RecyclerView.Adapter<FuncL3Adapter.FuncHolder> {
    private final Context context;
    private List data;
    private int selectedIndex;

    /**
     * Compat mode applies only when the context is a ScreenCompatActivity that reports
     * internalNeedCompat.
     */
    public boolean isCompatMode() {
        if (context instanceof ScreenCompatActivity) {
            return ((ScreenCompatActivity) context).internalNeedCompat();
        }
        return false;
    }

    public FuncL3Adapter(Context context) {
        this.context = context;
    }


    /**
     * Once positive, this width is returned for every later call whatever itemCount is passed. A
     * new data size does not recompute it.
     */
    int cachedItemWidth = -1;

    /**
     * Middle cells share the screen width left after two side widths (63 dp, or 76 dp in compat)
     * and a further 10 dp plus 12 dp. The share is divided among itemCount-2 cells, because the
     * start and end cells are not resized, and it never drops below the minimum. Example: at 3 px
     * per dp, screen 1080, not compat, 5 items: 1080-378-30-36=636, and 636/3=212, which beats the
     * minimum of 189. With two items or fewer, the minimum is returned and nothing is cached.
     */
    public int calcItemWidth(int itemCount) {
        if (cachedItemWidth > 0) {
            return cachedItemWidth;
        }
        int min = isCompatMode() ? DensityUtil.dpToPx(72.0f) : DensityUtil.dpToPx(63.0f);
        if (itemCount <= 2) {
            return min;
        }
        int side = DensityUtil.dpToPx(isCompatMode() ? 76.0f : 63.0f);
        int cachedItemWidth2 = DebugViewHelper.getScreenWidth() - side * 2 - DensityUtil.dpToPx(10.0f) - DensityUtil.dpToPx(12.0f);
        cachedItemWidth = Math.max(min, cachedItemWidth2 / (itemCount - 2));
        return cachedItemWidth;
    }

    public int indexOfId(int itemId) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (((AppEvent) data.get(i)).id == itemId) {
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a single item, position 0 matches here first, so that item gets the start layout.
        if (position == 0) {
            return isCompatMode() ? R.layout.item_func_l3_start_holder : R.layout.item_func_start_holder;
        } else if (position == data.size() - 1) {
            return isCompatMode() ? R.layout.item_func_l3_end_holder : R.layout.item_func_end_holder;
        } else {
            return isCompatMode() ? R.layout.item_func_l3_holder : R.layout.item_func_holder;
        }
    }

    private int padding = -1;

    @Override
    public void onBindViewHolder(@NonNull FuncHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FuncHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full rebind. Otherwise only payload 1001 does anything,
        // and other payloads leave the cell as it was.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object o :
                    payloads) {
                if (o instanceof Integer) {
                    if (((int) o) == 1001) {
                        holder.updateTopMargin();
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public FuncHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new FuncHolder(view, viewType);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    private ResultListener listener;

    /**
     * Skips notification when the index is unchanged. Otherwise every cell gets payload 1001,
     * because each top margin depends on the index.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex == index) {
            return;
        }
        selectedIndex = index;
        notifyItemRangeChanged(0, getItemCount(), 1001);
    }

    public void setPadding(int padding) {
        this.padding = padding;
        notifyDataSetChanged();
    }

    /**
     * Unlike setPadding, this does not notify, so a refresh has to be triggered by the caller.
     */
    public void setData(List data) {
        this.data = data;
    }

    public class FuncHolder extends MarginHolder {

        @BindView(R.id.img)
        ImageView img;

        @BindView(R.id.func)
        TextView func;

        @BindView(R.id.used)
        ImageView used;

        @BindView(R.id.freeNow)
        View freeNow;

        @BindView(R.id.newGroup)
        View newGroup;

        @BindView(R.id.stateTag)
        FuncStateTagView stateTag;

        AppEvent item;

        public FuncHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Only the icon is clickable, not the whole cell.
            img.setOnClickListener(v -> {
                if (getOuterAdapter().listener != null) {
                    getOuterAdapter().listener.onResult(item);
                }
                if (newGroup.getVisibility() == View.VISIBLE && consumeNewFlag(item)) {
                    newGroup.setVisibility(View.GONE);
                }
            });
            // Outside compat mode, the icon is shifted 3 dp down and the label 3 dp up.
            if (!FuncL3Adapter.this.isCompatMode()) {
                img.setTranslationY(DensityUtil.dpToPx(3.0f));
                func.setTranslationY(DensityUtil.dpToPx(-3.0f));
            }
            // Only middle cells get the shared width. Start and end cells keep their inflated
            // width. This runs in the constructor, so data must already be set when holders are
            // created.
            if (viewType == R.layout.item_func_l3_holder || viewType == R.layout.item_func_holder) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                lp.width = calcItemWidth(data.size());
                itemView.setLayoutParams(lp);
            }
        }

        private boolean isNewFlagged(AppEvent appEvent) {
            return NewTagManager.hasNewTag("menu", String.valueOf(appEvent.id));
        }

        private boolean consumeNewFlag(AppEvent appEvent) {
            return NewTagManager.consumeNewTag("menu", String.valueOf(appEvent.id));
        }


        public void bindData(int position) {
            if (padding >= 0) {
                img.setPadding(padding, padding, padding, padding);
            }
            item = (AppEvent) data.get(position);
            img.setImageResource(item.iconRes);
            func.setText(context.getString(item.nameRes));
            used.setVisibility(item.isUsed() ? View.VISIBLE : View.INVISIBLE);
            freeNow.setVisibility(item.isFreeNow() ? View.VISIBLE : View.INVISIBLE);
            // Shown when either the item itself is new or a "menu" tag is still stored for its id.
            newGroup.setVisibility(item.isNew() || isNewFlagged(item) ? View.VISIBLE : View.INVISIBLE);
            updateStateTag();
            updateTopMargin();
        }

        private void updateStateTag() {
            stateTag.setProSize(DensityUtil.dpToPx(isCompatMode() ? 20f : 16f));
            stateTag.setNormalSize(DensityUtil.dpToPx(isCompatMode() ? 20f : 19f));
            stateTag.setFuncStateSet(item.funcStateSet);
        }

        private void updateTopMargin() {
            // The base of 54.33 dp (59.33 dp in compat) is converted to pixels and selectedIndex
            // is added as raw pixels. For example, a base of 163 px with selectedIndex 2 gives
            // 165.
            int marginPx = DensityUtil.dpToPx(isCompatMode() ? 59.33f : 54.33f) + selectedIndex;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
            // Returning early avoids a layout pass when the margin is already correct, since this
            // runs for every cell on each selection change.
            if (lp.topMargin == marginPx) {
                return;
            }
            lp.topMargin = marginPx;
            img.requestLayout();
        }

        private FuncL3Adapter getOuterAdapter() {
            return FuncL3Adapter.this;
        }
    }

}
