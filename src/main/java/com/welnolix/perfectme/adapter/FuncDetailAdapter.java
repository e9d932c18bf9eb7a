/*
 * Shows feature detail cards whose covers have the fixed width itemWidth and a height derived from
 * each item's ratio. Each cover's container is sized identically and clipped to a 20 dp rounded
 * outline. Taps report the bound item through DetailClickListener, and ContainerHolder.get exposes
 * the container to other code.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.FuncDetailItem;
import com.welnolix.perfectme.manager.FuncDetailManager;
import com.welnolix.perfectme.databinding.ItemFuncDetailBinding;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.RatioUtil;
import com.welnolix.perfectme.view.playback.ContainerHolder;
import com.welnolix.perfectme.view.outline.RoundOutlineProvider;

import java.util.List;

public class FuncDetailAdapter extends RecyclerView.Adapter<FuncDetailAdapter.ItemHolder> {
    private final Context context;
    private final int itemWidth;
    /**
     * Null until setItems; getItemCount treats null as zero items.
     */
    private List<FuncDetailItem> items;
    private DetailClickListener listener;

    public FuncDetailAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<FuncDetailItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_func_detail, parent, false);
        return new ItemHolder(view);
    }

    public void setListener(DetailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position);
    }

    public interface DetailClickListener {
        void onDetailClick(FuncDetailItem item);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements ContainerHolder {
        private final ItemFuncDetailBinding binding;
        /**
         * The item from the latest bind. The click handler is created once per holder and reads
         * this field, so it reports the current item after recycling.
         */
        private FuncDetailItem item;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            binding = ItemFuncDetailBinding.bind(itemView);
            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDetailClick(item);
                }
            });
            // The image corners and the container's clip outline use the same 20 dp radius.
            binding.coverImage.setCornerSize(DensityUtil.dpToPx(20.0f));
            binding.container.setClipToOutline(true);
            binding.container.setOutlineProvider(new RoundOutlineProvider(DensityUtil.dpToPx(20.0f)));
        }

        @NonNull
        @Override
        public ViewGroup get() {
            // Returns the rounded container, not the root view.
            return binding.container;
        }

        private void bind(int position) {
            this.item = items.get(position);
            // The parsed ratio is used as width over height. E.g. itemWidth 600 with a ratio of
            // 1.5 gives a height of 400; the int cast truncates fractions.
            float ratioValue = RatioUtil.parseRatio(item.ratio);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.coverImage.getLayoutParams();
            params.width = itemWidth;
            params.height = ((int) (itemWidth / ratioValue));
            binding.coverImage.setLayoutParams(params);
            // The container is given the same width and height, so both keep identical
            // dimensions.
            ViewGroup.LayoutParams containerParams = binding.container.getLayoutParams();
            containerParams.width = params.width;
            containerParams.height = params.height;
            binding.container.setLayoutParams(containerParams);
            // The cover is loaded from the thumbnail path FuncDetailManager gives for this item.
            binding.coverImage.setImage(FuncDetailManager.getInstance().getThumbPath(item));
        }
    }
}
