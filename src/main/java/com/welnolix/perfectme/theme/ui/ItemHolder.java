/*
 * Card row for one theme item. Taps on the thumbnail and on the card report the last bound item
 * through ItemClickListener; the adapter maps these to preloading and to applying the item. At
 * creation, ThemeManager's holder data is bound onto the views and the corners are rounded to 10
 * dp. get exposes the overlay container to the preloader.
 */
package com.welnolix.perfectme.theme.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.preload.ViewSupplier;
import app.theme.layout.ThemeItemHolder;
import app.util7.DensityUtil;
import app.util6.RecyclerViewUtils;

import com.welnolix.perfectme.bean.theme.ThemeItem;
import com.welnolix.perfectme.databinding.ItemThemeItemBinding;
import com.bumptech.glide.Glide;

public class ItemHolder extends RecyclerView.ViewHolder implements ViewSupplier {
    private final ItemThemeItemBinding binding;
    private ItemClickListener listener;
    private ThemeItem item;

    public ItemHolder(View itemView, ThemeItemHolder holderData) {
        super(itemView);
        binding = ItemThemeItemBinding.bind(itemView);
        // item stays null until bindItem runs, so a tap before binding passes null.
        binding.thumbnail.setOnClickListener(__ -> {
            if (listener != null) {
                listener.onResClick(item);
            }
        });
        binding.getRoot().setOnClickListener(__ -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
        attachToBinding(holderData);
        RecyclerViewUtils.setRoundedOutline(itemView, DensityUtil.dp(10));
    }

    private void attachToBinding(ThemeItemHolder holderData) {
        holderData.bind(binding);
    }
    
    public void bindItem(ThemeItem itemData, String imagePath) {
        this.item = itemData;
        // The thumbnail stays hidden, still taking up its space, unless both res and thumb are
        // non-empty.
        if (TextUtils.isEmpty(itemData.res) || TextUtils.isEmpty(itemData.thumb)) {
            binding.thumbnail.setVisibility(View.INVISIBLE);
        } else {
            binding.thumbnail.setVisibility(View.VISIBLE);
        }
        Glide.with(binding.cover.getContext())
                .load(imagePath)
                .into(binding.cover);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public ViewGroup get() {
        // ThemeRecyclerView's preloader receives this holder as a ViewSupplier for attached card
        // positions.
        return binding.overlay;
    }

    public interface ItemClickListener {
        void onResClick(ThemeItem item);
        void onItemClick(ThemeItem item);
    }
}
