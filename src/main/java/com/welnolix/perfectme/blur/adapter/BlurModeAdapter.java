/*
 * Shows a fixed row of eight blur modes in a RecyclerView and highlights the one at selectedIndex.
 * A click only sends the item's type to BlurModeListener.onItemClick and does not move the
 * highlight. The highlight moves when the owner calls selectById, which finds the position by type
 * and reports it back through onItemSelected. Each row uses one of two layouts, chosen by position
 * and inflated directly from the view type.
 */
package com.welnolix.perfectme.blur.adapter;

import app.util2.ConfigHelper;

import model.ThumbItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.StickerViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util6.ImageRequestBuilder;

public class BlurModeAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    /**
     * Raw list holding only ThumbItem objects, which every read casts back.
     */
    private List items;
    private final Context context;
    private BlurModeListener listener;
    /**
     * Starts at 0, so the first mode shows as selected before any selection is made.
     */
    private int selectedIndex;

    public BlurModeAdapter(Context context) {
        this.context = context;
        setData(buildItems());
    }

    /**
     * The order here fixes the positions: the third entry lands at position 2, which
     * getItemViewType gives the alternate layout.
     */
    private List buildItems() {
        List list = new ArrayList<>();
        list.add(new ThumbItem(22096, R.string.blur_mode_on, "none"));
        list.add(new ThumbItem(22097, R.string.blur_mode_motion, "standard.webp"));
        list.add(new ThumbItem(22113, R.string.blur_mode_gradient, "standard.webp"));
        list.add(new ThumbItem(22099, R.string.blur_mode_shape, "shape.webp"));
        list.add(new ThumbItem(22102, R.string.blur_mode_bokeh, "bokeh.webp"));
        list.add(new ThumbItem(22098, R.string.blur_mode_focus, "motion.webp"));
        list.add(new ThumbItem(22100, R.string.blur_mode_motion2, "radial.webp"));
        list.add(new ThumbItem(22101, R.string.blur_mode_spin, "spin.webp"));
        return list;
    }

    /**
     * Rebinds both the old and the new position so both rows redraw their badges, then tells the
     * listener. Selecting the current index again just rebinds that row twice.
     */
    private void selectItem(int index, boolean fromUser) {
        int preIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(preIndex);
        notifyItemChanged(selectedIndex);
        if (listener != null) {
            listener.onItemSelected(index, fromUser);
        }
    }


    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        ThumbItem data = (ThumbItem) items.get(position);
        holder.categoryLabel.setText(context.getString(data.index));
        holder.proBadge.setVisibility(data.canUseThumb() ? View.VISIBLE : View.INVISIBLE);
        boolean selected = selectedIndex == position;
        // For blur-type items the icon view is shown and no image is loaded; otherwise the thumb
        // path is resolved and loaded into the image view.
        boolean imgMode = data.isBlurType();
        holder.badgeTop.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.badgeMiddle.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.icon.setVisibility(imgMode ? View.VISIBLE : View.INVISIBLE);
        holder.image.setVisibility(imgMode ? View.INVISIBLE : View.VISIBLE);
        // The bottom badge shows only for a selected item that is not blur-type.
        holder.badgeBottom.setVisibility(imgMode || !selected ? View.INVISIBLE : View.VISIBLE);
        if (!imgMode) {
            ImageRequestBuilder.ofUrl(ConfigHelper.resolveText(data.getThumbPath())).loadInto(holder.image);
        }
        // The click reports the item's type, captured at bind time, not its position.
        final int type = data.type;
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(type);
            }
        });

        // applyMargins gets the position and the last index, which is 7 for the eight built-in
        // items.
        holder.applyMargins(position, items.size() - 1);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is itself a layout resource id from getItemViewType, so it is inflated as is.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 2 uses the _9 layout; every other position uses _7.
        if (position == 2) {
            return R.layout.layout_more_hint_sub_item_adapter_white_9;
        }
        return R.layout.layout_more_hint_sub_item_adapter_white_7;
    }

    public void setListener(BlurModeListener listener) {
        this.listener = listener;
    }

    /**
     * Scans for the first item whose type matches; with no match nothing changes and the listener
     * is not called.
     */
    public void selectById(int type, boolean fromUser) {
        for (int i = 0; i < items.size(); i++) {
            if (((ThumbItem) items.get(i)).type == type) {
                selectItem(i, fromUser);
                return;
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * selectedIndex is not reset, so after a swap it points at the same position in the new list.
     */
    public void setData(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * onItemClick receives an item type, while onItemSelected receives a list position.
     */
    public interface BlurModeListener {
        void onItemClick(int type);

        void onItemSelected(int position, boolean fromUser);
    }
}
