/*
 * Shows effect presets as a list of cover images and passes taps to a FlavorSelectListener.
 * setItems supplies a raw list. Each bind casts the entry at its position to EffectPreset, loads
 * its cover with Glide, and marks the row selected by asking the listener for the current flavor
 * id. The adapter keeps no selection of its own, so when the listener's selected id changes, rows
 * only restyle once the caller notifies the adapter again.
 */
package com.welnolix.perfectme.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.video.manager.EffectConfigManager;
import com.bumptech.glide.Glide;

import java.util.List;

public class FlavorAdapter extends RecyclerView.Adapter<FlavorAdapter.ItemHolder> {
    /**
     * The listener both owns the selected id and receives taps; the adapter reads the one and
     * forwards the other.
     */
    public interface FlavorSelectListener {
        String getSelectedFlavorId();

        void onFlavorSelected(EffectPreset preset);
    }

    private final Context context;

    @Nullable
    private List items;

    public FlavorAdapter(Context context) {
        this.context = context;
    }

    private boolean isPresetSelected(int position, EffectPreset preset) {
        // Without a listener no row is ever shown as selected.
        if (selectListener == null) {
            return false;
        }

        // No selection yet: the first item counts as selected
        if (TextUtils.isEmpty(selectListener.getSelectedFlavorId())) {
            return position == 0;
        }

        // Otherwise a row is selected when its preset id equals the listener's id, so duplicate
        // ids in the list light up several rows.
        return TextUtils.equals(selectListener.getSelectedFlavorId(), preset.id);
    }

    @Nullable
    private FlavorSelectListener selectListener;

    /**
     * Linear scan for the position of the preset with this id. When none matches it returns 0, the
     * same row that isPresetSelected treats as selected when no id is set. Expects setItems to
     * have supplied a list.
     */
    public int indexOfFlavor(String flavorId) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(flavorId, ((EffectPreset) items.get(i)).id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate
        // viewType directly; every row uses item_flavor.
        return R.layout.item_flavor;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ItemHolder(view);
    }

    public void setSelectListener(@Nullable FlavorSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setItems(@Nullable List items) {
        this.items = items;
        // Rebinds every row, which also refreshes each row's selected state from the listener.
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        /**
         * Set on each bind and read by the click listener, so a tap reports the preset last bound
         * to this holder.
         */
        private EffectPreset preset;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            itemView.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onFlavorSelected(preset);
                }
            });
        }

        public void bind(int position) {
            preset = (EffectPreset) items.get(position);
            itemView.setSelected(isPresetSelected(position, preset));

            Glide.with(context)
                    .load(EffectConfigManager.getCoverPath(preset.cover))
                    .into(cover);
        }
    }
}
