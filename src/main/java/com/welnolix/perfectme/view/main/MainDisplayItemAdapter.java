/*
 * Adapter for a horizontal row of display items, each shown as a thumbnail with an optional title
 * and category mask. Item height comes from setItemSize, and width is that height times the item's
 * parsed ratio. Corner rounding and the wider outer margins of the first and last items are
 * applied in bind. Each holder exposes its video container through ContainerHolder, and a click
 * reports the holder's current item to the listener.
 */
package com.welnolix.perfectme.view.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.manager.MainConfigManager;
import com.welnolix.perfectme.databinding.ItemMainDisplayBinding;
import com.welnolix.perfectme.util.RatioUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.view.playback.ContainerHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainDisplayItemAdapter extends RecyclerView.Adapter<MainDisplayItemAdapter.ItemHolder> {

    /**
     * Holds copies of the references from the list passed to setData. Later changes to the
     * caller's list are not seen until setData is called again.
     */
    private final List<MainDisplayItem> items = new ArrayList<>();
    private final Context context;
    private ItemClickListener itemClickListener;

    private int itemSize = ScreenUtil.dpToPx(140.0f);

    private boolean cornerEnabled = true;

    public MainDisplayItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<MainDisplayItem> items) {
        this.items.clear();
        // A null list leaves the adapter empty, with a default item height of 140dp until
        // setItemSize is called.
        if (items != null) {
            this.items.addAll(items);
        }
        // Size, corners and margins are all applied in bind, so each setter here asks for a full
        // rebind.
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemSize(int value) {
        itemSize = value;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout resource id itself, so it is inflated directly.
        View v = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ItemHolder(v);
    }

    public void setCornerEnabled(boolean cornerEnabled) {
        this.cornerEnabled = cornerEnabled;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_main_display;
    }

    protected class ItemHolder extends RecyclerView.ViewHolder implements ContainerHolder {
        ItemMainDisplayBinding binding;
        private MainDisplayItem item;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            binding = ItemMainDisplayBinding.bind(itemView);
            // Reads item at click time, so a recycled holder reports the item it is bound to now,
            // and reports null before its first bind.
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            });
        }

        @NonNull
        @Override
        public ViewGroup get() {
            return binding.videoHolder;
        }

        public void bind(MainDisplayItem item, int position) {
            this.item = item;
            String title = item.getShowText();
            // For an untitled item the mask is made INVISIBLE, so it keeps its space in the
            // layout.
            if (TextUtils.isEmpty(title)) {
                binding.name.setText(localizeText(""));
                binding.mask.setVisibility(View.INVISIBLE);
            } else {
                binding.name.setText(title);
                binding.mask.setVisibility(View.VISIBLE);
                binding.mask.setImageDrawable(CategoryIconProvider.getCategoryDrawable(item.mask));
            }
            if (cornerEnabled) {
                binding.img.setCornerSize(ScreenUtil.dpToPx(12.5f));
            } else {
                binding.img.setCornerSize(0);
            }
            binding.img.setImage(item.getThumbRelative());
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = itemSize;
            // For example, itemSize 300 px with a ratio parsed as 0.75 gives 225 px. The int cast
            // truncates fractions.
            layoutParams.width = (int) (itemSize * RatioUtil.parseRatio(item.ratio));
            // Margins are reset to 5dp on every bind because a recycled holder may still carry the
            // edge margins of a first or last position.
            layoutParams.setMarginStart(ScreenUtil.dpToPx(5.0f));
            layoutParams.setMarginEnd(ScreenUtil.dpToPx(5.0f));
            // The first item gets a 20dp start margin and the last a 15dp end margin. With a
            // single item only the start margin widens, because the else-if is not reached.
            if (position == 0) {
                layoutParams.setMarginStart(ScreenUtil.dpToPx(20.0f));
            } else if (position == items.size() - 1) {
                layoutParams.setMarginEnd(ScreenUtil.dpToPx(15.0f));
            }
            itemView.setLayoutParams(layoutParams);
        }

        private String localizeText(String source) {
            Map<String, Localizable> map = MainConfigManager.getInstance().getTranslations();
            // Falls back to the source text when there is no map, no entry for the key, or a null
            // entry.
            if (map != null && map.containsKey(source)) {
                Localizable localizable = map.get(source);
                if (localizable != null) {
                    return localizable.localize();
                }
            }
            return source;
        }
    }

    public interface ItemClickListener {
        void onItemClick(MainDisplayItem item);
    }
}
