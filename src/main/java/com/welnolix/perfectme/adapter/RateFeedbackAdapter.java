/*
 * Lists feedback options, each showing its display name and a selection mark that is on when
 * RateFeedbackManager reports the option's id as submitted. A tap passes the item and its position
 * to the listener and then rebinds that row, so the mark reflects whatever the listener left in
 * the manager. setData copies the given items into the adapter's own list.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.RateFeedbackItem;
import com.welnolix.perfectme.config.RateFeedbackManager;
import com.welnolix.perfectme.databinding.ItemRateFeedbackBinding;

import java.util.ArrayList;
import java.util.List;

public class RateFeedbackAdapter extends RecyclerView.Adapter<RateFeedbackAdapter.ItemHolder> {

    /**
     * setData copies into this list, so later changes to the caller's list aren't seen.
     */
    private final List<RateFeedbackItem> items = new ArrayList<>();
    private final Context context;

    private ItemClickListener listener;

    public RateFeedbackAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<RateFeedbackItem> items) {
        this.items.clear();
        // Null or empty input clears the list and still refreshes the rows.
        if (items == null || items.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is used directly as the layout to inflate; every row reports the same
        // type, so all rows share one layout.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 2131558682;
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        private final ItemRateFeedbackBinding binding;
        private RateFeedbackItem item;
        /**
         * Position from the last bind, used by the click handler to report and refresh this row.
         */
        private int position;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            binding = ItemRateFeedbackBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                // Without a listener a tap does nothing and the row isn't refreshed.
                if (listener != null) {
                    listener.onItemClick(item, position);
                    notifyItemChanged(position);
                }
            });
        }

        public void bind(int position) {
            this.position = position;
            item = items.get(position);
            // A null entry leaves the row showing whatever it held before.
            if (item == null) {
                return;
            }
            binding.imgSelect.setSelected(RateFeedbackManager.getInstance().isSubmitted(item.id));
            binding.text.setText(item.getDisplayName());
        }
    }

    public interface ItemClickListener {
        void onItemClick(RateFeedbackItem item, int position);
    }
}
