/*
 * Adjustment parameters shown as text labels, with the highlight driven by the selectedPosition
 * index rather than the base class's identity check. setSelectedPosition keeps the index and the
 * selected object in step and tells the listener with fromUser false. A user click takes that same
 * path and then reports again with fromUser true.
 */
package com.welnolix.video.plate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welnolix.video.manager.EffectConfigManager;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.effect.layer.AdjustParam;

import java.util.List;

public class EffectAdjustTabAdapter extends BasicsAdapter<AdjustParam> {
    @Override
    public void setItems(List<AdjustParam> items) {
        // When equals reports the same list, the reload is skipped and the current selection
        // survives; otherwise the base class resets it.
        if (this.items == null || !this.items.equals(items)) {
            super.setItems(items);
        }
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        super.setSelectedPosition(selectedPosition);
        // An out-of-range index such as -1 clears selected without calling the listener.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            AdjustParam adjustParam = items.get(selectedPosition);
            selected = adjustParam;
            if (listener != null) {
                listener.onItemClick(selectedPosition, adjustParam, false);
            }
        } else {
            selected = null;
        }
    }

    public void clearSelection() {
        setSelectedPosition(-1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect_adjust, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends BasicsViewHolder<AdjustParam> {
        TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.display_name);
        }

        @Override
        public void bind(int position, AdjustParam entity) {
            super.bind(position, entity);
            nameText.setText(EffectConfigManager.localizeName(entity.displayName));
            // The highlight comes from the index, not from the selected object.
            nameText.setSelected(position == selectedPosition);
        }

        @Override
        protected void onClick(int position, AdjustParam tabInfo) {
            // A click therefore reaches the listener twice. Tapping row 2 first gives
            // onItemClick(2, p, false) from setSelectedPosition, then onItemClick(2, p, true)
            // here.
            super.onClick(position, tabInfo);
            setSelectedPosition(position);
            if (listener != null) {
                listener.onItemClick(position, tabInfo, true);
            }
        }
    }

    /**
     * Returns the held object. When none is held, it returns the item at selectedPosition if that
     * index is in range, else null.
     */
    public AdjustParam getSelectedParam() {
        final AdjustParam adjustParam = super.getSelected();
        if (adjustParam == null) {
            if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                return items.get(selectedPosition);
            }
        }
        return adjustParam;
    }
}
