/*
 * Shows makeup groups as a row of title tabs and tracks which one is selected. setData replaces
 * the groups. setSelectedGroup and a tap both change the selection and redraw every tab with a
 * payload, so each tab only updates its selected state instead of fully rebinding. A tap goes
 * through the GroupListener first: it must report the plate editable and allow the group. Only
 * then does the listener get the group, its index and fromUser true.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.makeup.MakeupGroup;
import com.welnolix.perfectme.databinding.ItemGroupTabBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.welnolix.video.manager.MakeupResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Title tabs of the top makeup groups (collect, looks, lipstick ...) of the video makeup plate;
 * the part groups of the selected group are shown by MakeupGroupAdapter.
 */
public class MakeupGroupTabAdapter extends RecyclerView.Adapter<MakeupGroupTabAdapter.ItemHolder> {

    private final Context context;
    private final List<MakeupGroup> groups = new ArrayList<>();
    /**
     * Compared by identity with each tab's group; if it is not in the current list, no tab shows
     * as selected.
     */
    private MakeupGroup selectedGroup;
    private GroupListener listener;

    public MakeupGroupTabAdapter(Context context) {
        this.context = context;
    }

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    public void setData(List<MakeupGroup> data) {
        groups.clear();
        if (data != null) {
            groups.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Like a tap but without calling the listener.
     */
    public void setSelectedGroup(MakeupGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
        // Payload 1 sends each bind down the payload path, which only updates the selected state.
        notifyItemRangeChanged(0, getItemCount(), 1);
    }

    public int getSelectedPosition() {
        // Gives -1 when nothing is selected or when the selected group is not in the current list.
        return groups.indexOf(selectedGroup);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateViewHolder inflates it directly.
        return R.layout.item_group_tab;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(groups.get(position));
        // MarginHolder gets the position and the last index to lay out this cell's margins.
        holder.applyMargins(position, groups.size() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind; any payload means only the selection changed.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.updateSelected(groups.get(position));
        }
    }

    public interface GroupListener {
        boolean allowGroup(MakeupGroup group);

        boolean isEditable();

        void onGroupSelected(MakeupGroup group, int index, boolean fromUser);
    }

    public class ItemHolder extends MarginHolder {
        private final ItemGroupTabBinding binding;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = ItemGroupTabBinding.bind(itemView);
        }

        public void bind(MakeupGroup group) {
            int res = MakeupResourceManager.getGroupNameResId(group.groupType);
            // A group type with no name resource gets an empty title.
            binding.titleText.setText(res != 0 ? context.getString(res) : "");
            updateSelected(group);
            // The listener is set again on each bind so it captures the group now shown.
            itemView.setOnClickListener(v -> onGroupClick(group));
        }

        /**
         * Tapping the selected group again, or while the plate can't edit, does nothing.
         */
        private void onGroupClick(MakeupGroup group) {
            if (selectedGroup == group || listener == null || !listener.isEditable()
                    || !listener.allowGroup(group)) {
                return;
            }
            selectedGroup = group;
            notifyItemRangeChanged(0, getItemCount(), 1);
            // The index is looked up from the list at tap time; fromUser true marks the change as
            // coming from a tap.
            listener.onGroupSelected(group, groups.indexOf(group), true);
        }

        public void updateSelected(MakeupGroup group) {
            binding.getRoot().setSelected(group == selectedGroup);
        }
    }
}
