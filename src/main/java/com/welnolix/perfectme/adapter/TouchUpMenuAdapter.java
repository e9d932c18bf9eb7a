/*
 * Lists touch-up tools in a RecyclerView. Each row takes its icon and title from a CommonBean,
 * shows as selected when it matches the public selectedIndex, and shows a badge when TouchUpMask
 * reports that tool index as used. Clicks reach the listener as row indices, but only when the row
 * differs from selectedIndex. The adapter never changes selectedIndex itself, so the caller must
 * set it and rebind.
 */
package com.welnolix.perfectme.adapter;

import com.welnolix.perfectme.edit.TouchUpMask;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;

import java.util.List;

public class TouchUpMenuAdapter extends RecyclerView.Adapter<TouchUpMenuAdapter.Holder> {

    private final Activity activity;
    private final List items;
    /**
     * Public, and set only by the owner; bind compares each row against it, and the click handler
     * ignores clicks on the row it names.
     */
    public int selectedIndex = 0;
    private final TouchUpItemClickListener itemClickListener;

    public TouchUpMenuAdapter(Activity activity, List items, TouchUpItemClickListener itemClickListener) {
        this.activity = activity;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_edit_toolbar, parent,false);

        return new Holder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends MarginHolder {

        private final ImageView icon;
        private final TextView title;
        private final View badge;
        /**
         * Set by bind before the row can be clicked; the listener registered once in the
         * constructor reads it, so a recycled holder reports the row it last showed.
         */
        private int position;

        public Holder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            badge = itemView.findViewById(R.id.badge);

            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    if (outer().selectedIndex != position) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            // bind later passes the row index and the last index to applyMargins; for five items
            // these are 0 through 4, with 4 as the last.
            setMargins(20.0f, 7.0f, 5.0f, 10.0f);
        }

        private void bind(int position) {
            this.position = position;
            applyMargins(this.position, outer().items.size() - 1);
            icon.setImageResource(((CommonBean)outer().items.get(this.position)).getInt1());
            itemView.setSelected(outer().selectedIndex == this.position);
            title.setText(((CommonBean)outer().items.get(this.position)).getString1());
            // INVISIBLE keeps the badge's space, so rows don't change size when the badge toggles.
            badge.setVisibility(TouchUpMask.isUsed(this.position) ? View.VISIBLE : View.INVISIBLE);
        }

        private TouchUpMenuAdapter outer() {
            return TouchUpMenuAdapter.this;
        }
    }

    public interface TouchUpItemClickListener {
        void onItemClick(int index);
    }
}
