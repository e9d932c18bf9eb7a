/*
 * Lists the adjustable parameters of an effect layer, one LayerAdjuster per row, each showing its
 * localized display name. The AdjustItemListener owns which row is current, through getSelectedId.
 * The adapter asks for it on each bind, draws the selected name fully opaque and dims the others.
 * Nothing here redraws rows by itself, so after a selection change the caller must call
 * refreshById for both the old and the new id.
 */
package com.welnolix.perfectme.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.welnolix.video.manager.EffectConfigManager;

import java.util.List;

public class EffectAdjustItemAdapter extends RecyclerView.Adapter<EffectAdjustItemAdapter.ItemHolder> {

    private List items;
    private final Context context;
    private AdjustItemListener listener;

    public EffectAdjustItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Without a listener nothing is selected. TextUtils.equals treats two nulls as equal, so a
     * null id matches a null selected id.
     */
    public boolean isSelectedId(String id) {
        if (listener == null) {
            return false;
        }
        String selectId = listener.getSelectedId();
        return TextUtils.equals(id, selectId);
    }

    /**
     * Rebinds only the first row whose parameter id matches; an unknown id or a null list does
     * nothing.
     */
    public void refreshById(String id) {
        if (items == null) return;

        for (int i = 0; i < items.size(); i++) {
            LayerAdjuster adjuster = (LayerAdjuster) items.get(i);
            if (TextUtils.equals(adjuster.adjustParam.id, id)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public class ItemHolder extends MarginHolder {

        private final TextView nameView;
        private LayerAdjuster adjuster;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.nameView);
            itemView.setOnClickListener(v -> {
                if (getOuter().listener != null) {
                    // Reports the adjuster stored by this holder's last bind.
                    listener.onItemClick(adjuster);
                }
            });
        }

        private EffectAdjustItemAdapter getOuter() {
            return EffectAdjustItemAdapter.this;
        }

        public void bind(int position) {
            adjuster = (LayerAdjuster) items.get(position);
            nameView.setText(EffectConfigManager.localizeName(adjuster.adjustParam.displayName));
            // Full opacity for the selected parameter and 0.7 for the rest.
            if (isSelectedId(adjuster.adjustParam.id)) {
                nameView.setAlpha(1f);
            } else {
                nameView.setAlpha(0.7f);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EffectAdjustItemAdapter.ItemHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public EffectAdjustItemAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is unused.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_effect_adjust, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(AdjustItemListener listener) {
        this.listener = listener;
    }

    public interface AdjustItemListener {
        void onItemClick(LayerAdjuster adjuster);

        String getSelectedId();
    }

}
