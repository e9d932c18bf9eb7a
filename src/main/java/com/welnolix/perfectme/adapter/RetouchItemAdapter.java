/*
 * Shows retouch tools as a selectable list of image-and-label rows, with one row highlighted at
 * selectedPosition. A tap on a new row moves the highlight, redraws every row and then reports the
 * position to the ItemListener. The listener also decides which rows show the pro badge.
 * setSelectedPosition instead redraws only the old and new rows, using payload 100 so that only
 * their selected state is refreshed.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.databinding.ItemRetouchItemBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;

import java.util.List;

public class RetouchItemAdapter extends RecyclerView.Adapter<RetouchItemAdapter.Holder> {

    private List<CommonBean> items;
    private final Activity activity;
    private final ItemListener listener;
    /**
     * Shared by all holders: the click handler and updateSelected read it, and setSelectedPosition
     * or a click changes it.
     */
    public int selectedPosition = 0;

    public RetouchItemAdapter(Activity activity, List<CommonBean> items, ItemListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    public interface ItemListener {
        boolean hasBadge(CommonBean item);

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

    /**
     * Moving from 2 to 5 sends payload 100 to rows 2 and 5 only. Passing the current position
     * notifies that one row twice.
     */
    public void setSelectedPosition(int selectedPosition) {
        int lastPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        int payloads = 100;
        notifyItemChanged(lastPosition, payloads);
        notifyItemChanged(this.selectedPosition, payloads);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_retouch_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        // Payload 100 only toggles the selected state and leaves the image, label and badge as
        // they are. Any other or empty payload falls through to the full bind(position).
        if (payloads.size() > 0 && payloads.get(0) instanceof Integer && (int) payloads.get(0) == 100) {
            holder.itemView.setSelected(position == selectedPosition);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public class Holder extends MarginHolder {

        ItemRetouchItemBinding binding;
        /**
         * The position recorded at bind time, which the click handler uses instead of asking the
         * adapter.
         */
        int position;

        public Holder(View itemView) {
            super(itemView);
            binding = ItemRetouchItemBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                // Tapping the row that is already selected does nothing. Otherwise every row is
                // rebound before the listener hears of the click.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

        public void bind(int position) {
            this.position = position;
            CommonBean item = items.get(position);
            binding.img.setImageResource(item.getInt2());
            // getInt1 is used as a string resource id and getInt2 as a drawable id.
            binding.name.setText(activity.getString(item.getInt1()));
            // INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout
            // with or without it.
            binding.pro.setVisibility(listener != null && listener.hasBadge(item) ? View.VISIBLE : View.INVISIBLE);
            updateSelected();
        }

        public void updateSelected() {
            itemView.setSelected(position == selectedPosition);
        }
    }
}
