/*
 * Lists resource category labels, highlights the entry at selectedIndex and reports taps to
 * OnMenuClickListener. The constructor edits the caller's list in place, so the caller sees the
 * inserted and renamed labels and their shifted positions.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.weltetec.moledetect.R;

import java.util.List;

public class ResourceMenuAdapter extends RecyclerView.Adapter {

    private List<String> menuItems;
    /**
     * Starts at 0, which after the constructor is the common entry whenever that entry had to be
     * inserted.
     */
    public int selectedIndex = 0;
    private Activity activity;
    private OnMenuClickListener listener;

    public ResourceMenuAdapter(Activity activity, List<String> pmenuItems, OnMenuClickListener listener) {
        // If the list contains "sticker_icon_history", whatever is at index 0 is replaced by the
        // localized history label. The common label is then inserted in front. Example:
        // ["sticker_icon_history", "A"] becomes [History, A], then [Common, History, A].
        if (pmenuItems.contains("sticker_icon_history")) pmenuItems.set(0,activity.getString(R.string.sticker_icon_history));
        if (!pmenuItems.contains(activity.getString(R.string.new_sort_common))) pmenuItems.add(0, activity.getString(R.string.new_sort_common));
        this.activity = activity;
        this.menuItems = pmenuItems;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        h.itemView.setSelected(position == selectedIndex);
        h.label.setText(menuItems.get(position));
        h.applyMargins(position, menuItems.size() - 1);
        // The row stores its selection and rebinds all rows so the old highlight clears, then
        // reports the position.
        h.itemView.setOnClickListener(v -> {
            selectedIndex = position;
            notifyDataSetChanged();
            listener.onMenuSelected(position);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_resource_menu, parent, false);
        return new Holder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so holders are never shared across positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnMenuClickListener {
        void onMenuSelected(int position);
    }

    public class Holder extends MarginHolder {

        private ImageView icon;
        private TextView label;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            label = itemView.findViewById(R.id.tv_label);
            setMargins(30, 20, 0, 30);
        }
    }
}
