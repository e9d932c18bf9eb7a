/*
 * Shows a vertical list of selectable items, each row with a title, a color marker for its
 * selected state, and a bottom divider drawn only under the last row. setData swaps in the
 * caller's list and redraws every row. Tapping a row flips that item's selected flag on the shared
 * object, redraws only that row, and then passes the item to the registered listener. A nested
 * list in VersionOptionAdapter reuses this adapter for a group's items.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.selection.model.SelectableItem;

import java.util.List;

public class EventOptionAdapter extends RecyclerView.Adapter<com.prilaren.googleanalysis.debug.adapter.EventOptionAdapter.EventOptionViewHolder> {
    private List<SelectableItem> events;
    private OnEventSelectedListener listener;

    /**
     * True only when position is size - 1, so with three items only position 2 qualifies; a null
     * list always gives false.
     */
    public boolean isLastPosition(int position) {
        return events != null && events.size() - 1 == position;
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows, so onBindViewHolder is not reached before setData supplies
        // data.
        return events != null ? events.size() : 0;
    }

    public void setData(List<SelectableItem> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    public void setOnEventSelectedListener(OnEventSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public com.prilaren.googleanalysis.debug.adapter.EventOptionAdapter.EventOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_event_option, parent, false);
        return new com.prilaren.googleanalysis.debug.adapter.EventOptionAdapter.EventOptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(com.prilaren.googleanalysis.debug.adapter.EventOptionAdapter.EventOptionViewHolder holder, int position) {
        // Relies on getItemCount to keep position inside the list's bounds.
        holder.bind(position, events.get(position));
    }

    public interface OnEventSelectedListener {
        void onEventSelected(SelectableItem event);
    }

    class EventOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View selectView;
        private View bottomLine;

        public EventOptionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.tv_event);
            selectView = itemView.findViewById(ViewIds.view_select);
            bottomLine = itemView.findViewById(ViewIds.view_line_bottom);
        }

        public void bind(int position, SelectableItem item) {
            titleView.setText(item.value);
            // Green marks a selected item and grey an unselected one.
            String color = item.selected ? "#06B106" : "#838282";
            selectView.setBackgroundColor(Color.parseColor(color));

            // Set on every bind because holders are recycled, so a row that was last before a list
            // change must lose its divider.
            bottomLine.setVisibility(isLastPosition(position) ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before the listener runs, so the listener sees the new
                    // state; notifyItemChanged rebinds this row so the marker color follows.
                    item.selected = !item.selected;
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onEventSelected(item);
                    }
                }
            });
        }
    }
}
