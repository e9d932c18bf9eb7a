/*
 * A RecyclerView adapter for the beard group tabs: each tab shows a localized group name, and the
 * tab at selectedIndex is drawn as selected. A tap reports the tapped group to GroupListener; the
 * selection moves only when setSelectedIndex is called.
 */
package com.welnolix.perfectme.sticker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.BeardGroup;
import com.welnolix.perfectme.databinding.ItemTabBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;

import java.util.List;

public class BeardMenuAdapter extends RecyclerView.Adapter<BeardMenuAdapter.MenuHolder> {

    private Context context;
    private GroupListener listener;
    /**
     * Starts at 0, so the first tab is selected until told otherwise.
     */
    private int selectedIndex;
    private List<BeardGroup> groups;

    public BeardMenuAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false);
        return new MenuHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        holder.bind(groups.get(position), position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    public void setGroups(List<BeardGroup> groups) {
        // The caller's list is kept, not copied, and groups starts as null, so setGroups must run
        // before the adapter is asked for its item count.
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        int old = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        // Both positions are rebound so the selected look moves from the old tab to the new one.
        notifyItemChanged(selectedIndex);
        notifyItemChanged(old);
    }

    public interface GroupListener {
        void onGroupSelected(BeardGroup group);
    }

    public class MenuHolder extends MarginHolder {

        private final ItemTabBinding binding;
        private BeardGroup group;

        public MenuHolder(View itemView) {
            super(itemView);
            binding = ItemTabBinding.bind(itemView);
            setMargins(10, 5, 5, 10);
            // Set once per holder; it reads the group field that bind refreshes, so a recycled
            // holder reports the group it currently shows.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onGroupSelected(group);
                }
            });
        }

        public void bind(BeardGroup group, int position) {
            this.group = group;
            binding.getRoot().setSelected(position == selectedIndex);
            binding.label.setText(group.groupName.localize());
            // The tab icon is hidden for every group.
            binding.icon.setVisibility(View.INVISIBLE);
            updateMargins(getItemCount());
        }
    }
}
