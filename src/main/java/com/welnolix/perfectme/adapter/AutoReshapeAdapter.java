/*
 * Shows auto-reshape presets and tracks the selection by type string rather than by index. The
 * "NONE" type is drawn with the download icon in place of an image and with no pro badge.
 * selectType maps the old and new types to rows, refreshes both and reports the new row. A tap
 * only hands its item to the listener with notify true, and applyItemAt does the same with notify
 * false, so the selection moves only through selectType.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device2.EncryptUtil;

import com.welnolix.perfectme.bean.autoreshape.DisplayItem;
import com.welnolix.perfectme.data.ProPriceManager;
import com.bumptech.glide.Glide;
import com.weltetec.moledetect.R;

import java.util.List;

public class AutoReshapeAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    private final Context context;
    private List<DisplayItem> items;
    /**
     * Starts on "NONE", so that item shows as selected until selectType is called.
     */
    private String selectedType = "NONE";
    private OnReshapeListener listener;


    public interface OnReshapeListener {
        void onItemApplied(DisplayItem item, boolean notify);
        void onSelect(int position);
    }


    public AutoReshapeAdapter(Context context){
        this.context = context;
    }

    public void setItems(List<DisplayItem> data){
        this.items = data;
        notifyDataSetChanged();
    }

    /**
     * Has no bounds or null check, so items must be set and the index must be valid.
     */
    public void applyItemAt(int index){
        if(listener != null){
            listener.onItemApplied(items.get(index), false);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_adjust, parent, false);
        return new StickerViewHolder(view);
    }

    /**
     * Falls back to row 0 for an empty type, an empty or unset list, or a type with no match, so
     * an unknown type refreshes and reports row 0.
     */
    private int indexOfType(String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        if (items == null || items.size() == 0) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(type, items.get(i).type)) {
                return i;
            }
        }
        return 0;
    }

    public void setListener(OnReshapeListener listener) {
        this.listener = listener;
    }

    /**
     * Example: with "A" at row 2 selected, selecting "B" at row 5 refreshes rows 2 and 5 and
     * reports 5. Reselecting the same type refreshes its row twice.
     */
    public void selectType(String type) {
        int oldPosition = indexOfType(selectedType);
        int position = indexOfType(type);
        selectedType = type;
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelect(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        String type = items.get(position).type;
        String imagePath = items.get(position).imagePath;
        if (TextUtils.equals(selectedType, type)) {
            holder.badgeTop.setVisibility(View.VISIBLE);
            holder.badgeMiddle.setVisibility(View.VISIBLE);
            holder.badgeBottom.setVisibility(View.VISIBLE);
        } else {
            holder.badgeTop.setVisibility(View.INVISIBLE);
            holder.badgeMiddle.setVisibility(View.INVISIBLE);
            holder.badgeBottom.setVisibility(View.INVISIBLE);
        }

        // The "NONE" row also hides the bottom badge, so when selected it shows only the other
        // two.
        if(TextUtils.equals("NONE", type)){
            holder.badgeBottom.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.INVISIBLE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.proBadge.setVisibility(View.INVISIBLE);
        }else{
            // The path is passed through EncryptUtil.encryptUrl before Glide loads it.
            Glide.with(context)
                    .load(EncryptUtil.encryptUrl(imagePath))
                    .into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            // Non-"NONE" rows show the pro badge unless the user holds any paid plan.
            if (!ProPriceManager.hasAnyPaidPlan()) {
                holder.proBadge.setVisibility(View.VISIBLE);
            } else {
                holder.proBadge.setVisibility(View.INVISIBLE);
            }
        }

        holder.categoryLabel.setText(context.getString(items.get(position).displayName));

        // The click captures the bound position and reads items at tap time, so the list must not
        // shrink before a rebind.
        holder.itemView.setOnClickListener(v -> {
            if(listener != null){
                listener.onItemApplied(items.get(position), true);
            }
        });

    }
}
