/*
 * Shows a horizontal row of first-level function cells, one per AppEvent in the list given to
 * setData, and spreads them evenly across the screen. Each bind spaces its cell through the
 * MarginHolder margins, using the gap that calcSpacing derives from the screen width and the item
 * count. It fills the icon, title and arrow, and sets the used and new-tag indicators. A tap first
 * reports the AppEvent to the ResultListener, then clears the item's stored "menu" new tag through
 * NewTagManager. setSelectedIndex moves the selected highlight by rebinding only the old and new
 * positions.
 */
package com.welnolix.perfectme.editplate.adapter;

import func.AppEvent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ResultListener;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.databinding.ItemFuncL1HolderBinding;
import com.welnolix.perfectme.manager.NewTagManager;

import java.util.List;

import app.util6.DebugViewHelper;
import app.util7.DensityUtil;

public class FuncL1Adapter extends RecyclerView.Adapter<FuncL1Adapter.FuncL1Holder> {
    private final Context context;
    /**
     * Raw list whose elements are cast to AppEvent wherever they are read; a list holding any
     * other type fails with ClassCastException on bind or lookup.
     */
    private List data;
    private int selectedIndex = 0;
    /**
     * Computed once when the class loads, so every instance uses the density in effect at that
     * moment.
     */
    private static final int itemSizePx = DensityUtil.dpToPx(62.0f);
    private ResultListener listener;
    /**
     * Negative means no padding has been requested, and bindData leaves the badge image's own
     * padding untouched.
     */
    private int padding = -1;

    public FuncL1Adapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the pixel gap between neighbouring cells: the screen width minus 20 dp on each side,
     * minus the total width of all cells, divided over the itemCount-1 gaps. It is 0 for one cell
     * or fewer, or when the cells already overflow. Example: screen 1080, 3 px per dp, 5 cells:
     * 1080-120-930=30, and 30/4=7 with integer truncation.
     */
    private int calcSpacing(int itemCount){
        if(itemCount <= 1){
            return 0;
        }
        int toShareSpace = DebugViewHelper.getScreenWidth() - DensityUtil.dpToPx(20) * 2 - itemSizePx * itemCount;
        if(toShareSpace <= 0){
            return 0;
        }
        return toShareSpace / (itemCount - 1);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Linear scan that returns the first position whose AppEvent id matches, or -1 when nothing
     * matches or no data is set.
     */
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
    public void onBindViewHolder(@NonNull FuncL1Adapter.FuncL1Holder holder, int position) {
        holder.bindData(position);
    }

    @NonNull
    @Override
    public FuncL1Adapter.FuncL1Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_func_l1_holder, parent, false);
        return new FuncL1Holder(view);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        notifyDataSetChanged();
    }

    /**
     * Both positions are refreshed so the old cell drops its selected state. The index is not
     * range-checked.
     */
    public void setSelectedIndex(int index) {
        int oldIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(oldIndex);
        notifyItemChanged(selectedIndex);
    }

    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class FuncL1Holder extends MarginHolder {
        ItemFuncL1HolderBinding binding;
        AppEvent item;

        public FuncL1Holder(View itemView) {
            super(itemView);
            binding = ItemFuncL1HolderBinding.bind(itemView);
            // The listener is called before the tag is consumed, so it still runs when no tag is
            // shown.
            itemView.setOnClickListener(v -> {
                if (getOuterAdapter().listener != null) {
                    getOuterAdapter().listener.onResult(item);
                }
                // The tag is hidden only when NewTagManager reports that it consumed a tag. GONE
                // here differs from the INVISIBLE used in bindData, and the next bind recomputes
                // visibility from isNew and the stored tag.
                if (binding.tagView.getVisibility() == View.VISIBLE && consumeNewFlag(item)) {
                    binding.tagView.setVisibility(View.GONE);
                }
            });
        }

        private void bindData(int position) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Half the gap is used on each inner side, so two adjacent cells together give the
            // full gap. The first cell's start margin is fixed at 20 and the last cell's end
            // margin is 0.
            float space = calcSpacing(data.size()) / 2.0f;
            setMargins(20.0f, DensityUtil.toPxFloat(space), DensityUtil.toPxFloat(space), 0f);
            itemView.setLayoutParams(lp);
            if (padding >= 0) {
                binding.badgeImage.setPadding(padding,padding,padding,padding);
            }
            // Chooses the first, last or middle margin pair from the position and writes it into
            // the layout params.
            applyMargins(position, data.size() - 1);
            item = (AppEvent) data.get(position);
            binding.badgeImage.setImageResource(item.iconRes);
            binding.titleText.setText(context.getString(item.nameRes));
            binding.arrowImage.setVisibility(item.isArrowHidden() ? View.INVISIBLE : View.VISIBLE);
            // Shown when either the item itself is new or a "menu" tag is still stored for its id.
            binding.tagView.setVisibility(item.isNew() || isNewFlagged(item) ? View.VISIBLE : View.INVISIBLE);
            binding.iconImage.setVisibility(item.isUsed() ? View.VISIBLE : View.INVISIBLE);
            itemView.setSelected(position == selectedIndex);
        }

        private boolean isNewFlagged(AppEvent appEvent) {
            return NewTagManager.hasNewTag("menu", String.valueOf(appEvent.id));
        }

        private boolean consumeNewFlag(AppEvent appEvent) {
            return NewTagManager.consumeNewTag("menu", String.valueOf(appEvent.id));
        }

        private FuncL1Adapter getOuterAdapter() {
           return FuncL1Adapter.this;
        }
    }

}
