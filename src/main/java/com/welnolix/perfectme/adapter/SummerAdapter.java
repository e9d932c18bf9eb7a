/*
 * Feeds a staggered grid with one full-width header row followed by one row per entry of a
 * SummerConfig's item list. getItemViewType returns layout resource ids, which onCreateViewHolder
 * inflates directly and uses to choose HeaderHolder or ItemHolder. Bound rows read the shared
 * config, itemWidth and listener fields at bind or click time. None of the setters notify the
 * adapter, so the caller must set the config and item width and then trigger a refresh itself.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.SummerConfig;
import com.welnolix.perfectme.bean.SummerItem;
import com.welnolix.perfectme.databinding.HeaderSummerBinding;
import com.welnolix.perfectme.databinding.ItemSummerBinding;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.RatioUtil;

public class SummerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private SummerConfig config;
    private ClickListener listener;
    private int itemWidth;

    public SummerAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // One extra row for the header.
        if (config == null || config.items == null) {
            return 0;
        }
        return config.items.size() + 1;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Shifting by one turns adapter positions into item indexes, so position 1 binds items[0].
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        }
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(position - 1);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType, so it can be inflated as is.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);

        if (viewType == R.layout.header_summer) {
            return new HeaderHolder(view);
        }

        // Any layout other than the header gets an item holder.
        return new ItemHolder(view);
    }


    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }


    /**
     * Item heights are computed from this width, so a width of zero gives zero-sized images.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }


    public void setConfig(SummerConfig config) {
        this.config = config;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.header_summer;
        }

        return R.layout.item_summer;
    }


    protected class HeaderHolder extends RecyclerView.ViewHolder {
        private final HeaderSummerBinding binding;


        private HeaderHolder(View itemView) {
            super(itemView);
            binding = HeaderSummerBinding.bind(itemView);
            binding.iconBack.setOnClickListener((view -> {
                if (listener != null) listener.onHeaderClick();
            }));
        }

        private void bind() {
            // The cast assumes a StaggeredGridLayoutManager; full span makes the header cross
            // every column.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);

            // Full span is set before this check so the header still spans all columns when no
            // config is present.
            if (config == null) return;

            binding.image.setImage(config.getBannerRel());
            binding.titleText.setText(config.title.localize());
            binding.descriptionText.setText(config.description.localize());
        }

    }


    protected class ItemHolder extends RecyclerView.ViewHolder {
        private final ItemSummerBinding binding;
        /**
         * Set on each bind and read by the click handler, so clicks report the item currently
         * shown; before the first bind it is null.
         */
        private SummerItem item;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            binding = ItemSummerBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(item);
            });
        }


        public void bind(int position) {
            if (config == null || config.items == null) return;
            item = config.items.get(position);
            ViewGroup.LayoutParams layoutParams = binding.img.getLayoutParams();
            layoutParams.width = itemWidth;
            float imageRatio = RatioUtil.parseRatio(item.ratio);
            // Height keeps the parsed ratio: a width of 300 and a ratio of 0.75 give a height of
            // 400.
            layoutParams.height = (int) (layoutParams.width / imageRatio);
            binding.img.setLayoutParams(layoutParams);
            binding.img.setCornerSize(DensityUtil.dp2px(10f));
            // Clearing the image stops a recycled view from still showing an earlier item's
            // thumbnail.
            if (TextUtils.isEmpty(item.thumb)) {
                binding.img.clearImage();
            } else {
                binding.img.setImage(item.getThumbRelative());
            }
            binding.displayName.setText(item.getDisplayName());
        }

    }


    public interface ClickListener {
        void onHeaderClick();
        void onItemClick(SummerItem item);
    }

}
