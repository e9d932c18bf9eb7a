/*
 * RecyclerView adapter with one row per HslColors palette entry. Each row shows the entry's color
 * and asks the listener whether its color bar and adjusted mark should be visible. Row clicks go
 * back to the listener with the row's position and item. refreshItem and selectItem map a palette
 * id to a list position before asking the list to rebind.
 */
package com.welnolix.perfectme.tone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.databinding.ItemHslAdjustBinding;

import app.color.palette.HslColors;
import app.color.palette.HslItem;

public class HSLAdapter extends RecyclerView.Adapter<HSLAdapter.ViewHolder> {

    private final Context context;

    private HslAdapterListener listener;
    /**
     * -1 until selectItem has run.
     */
    private int selectedPosition = -1;

    public HSLAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_hsl_adjust, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared palette list, so that list must not change size without
        // notifying the adapter.
        return HslColors.palettes.size();
    }

    public void setListener(HslAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Ids are mapped to list positions through HslColors.indexOfId before notifying.
     */
    public void refreshItem(int id) {
        int position = HslColors.indexOfId(id);
        notifyItemChanged(position);
    }

    public void selectItem(int id) {
        int position = HslColors.indexOfId(id);
        notifyItemChanged(position);
        notifyItemChanged(HslColors.indexOfId(selectedPosition));
        selectedPosition = id;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ItemHslAdjustBinding binding;
        private HslItem item;
        /**
         * Position and item are captured on each bind. The click listener, set once in the
         * constructor, therefore reports the row currently shown rather than the first one bound.
         */
        private int position;

        public void bind(int position) {
            this.position = position;
            item = HslColors.palettes.get(position);
            binding.colorBar.setColor(item.getColor());
            binding.colorSwatch.setColor(item.getColor());
            // Without a listener, the bar and mark keep whatever visibility the recycled view last
            // had.
            if (listener != null) {
                binding.colorBar.setVisibility(listener.isMarked(item) ? View.VISIBLE : View.INVISIBLE);
                binding.adjustMark.setVisibility(listener.isAdjusted(item) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            binding = ItemHslAdjustBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            });
            // The color bar is set up once per holder, not on every bind.
            binding.colorBar.setup();
        }
    }

    public interface HslAdapterListener {
        void onItemClick(int position, HslItem item);

        boolean isMarked(HslItem item);

        boolean isAdjusted(HslItem item);
    }
}
