/*
 * Shows retouch menu icons as a row of items, with one item shown selected by its icon state and a
 * visible underline. A tap only reports the position to MenuListener. The highlight moves only
 * when setSelectedPosition is called, and that call rebinds the old and new items.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.databinding.ItemRetouchMenuBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;

import java.util.List;

public class RetouchMenuAdapter extends RecyclerView.Adapter<RetouchMenuAdapter.Holder> {

    private MenuListener listener;
    private List<CommonBean> items;
    private Activity activity;
    /**
     * Changed only by setSelectedPosition. Clicks read it but never write it.
     */
    private int selectedPosition = 0;

    public RetouchMenuAdapter(Activity activity, List<CommonBean> items, MenuListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }
    public interface MenuListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        int lastPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(lastPosition);
        // The notifications carry no payload, so both items go through a full bind, including
        // their margins and icon.
        notifyItemChanged(this.selectedPosition);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_retouch_menu, parent, false);
        return new Holder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position has its own view type, so a holder is only ever reused for the position it was
     * created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class Holder extends MarginHolder {
        int position;
        ItemRetouchMenuBinding binding;

        public Holder(View itemView) {
            super(itemView);
            binding = ItemRetouchMenuBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                // A tap on the selected item is ignored. A tap on any other item is passed on
                // without changing the selection.
                if (selectedPosition != position) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            setMargins(12, 10, 10, 12);
        }

        public void bind(int position) {
            this.position = position;
            // Passes the last index, items.size() - 1, so the holder can treat the final item
            // differently from the rest.
            applyMargins(position, items.size() - 1);
            CommonBean item = items.get(position);
            // The selected item gets the selected icon state and a visible underline, while every
            // other item keeps its underline invisible.
            binding.icon.setSelected(this.position == selectedPosition);
            binding.icon.setImageResource(item.getInt2());
            binding.underline.setVisibility(this.position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
