/*
 * Shows the makeup category tabs as icons and keeps one tab selected. A tap on an unselected tab
 * stores it and redraws every tab with payload 1, so only the selected flags change. It then
 * reports the tab and its index to the GroupListener. setSelectedGroup changes the selection from
 * outside without calling the listener. While the listener reports canSelectGroup as false, tabs
 * are not bound at all.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.makeup.MakeupPartBeanGroup;
import com.welnolix.perfectme.databinding.ItemStickerTabBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;

import java.util.ArrayList;
import java.util.List;

public class MakeupGroupAdapter extends RecyclerView.Adapter<MakeupGroupAdapter.ItemHolder> {

    private Context context;

    public MakeupGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * The adapter's own copy, refilled by setGroups; a null argument empties it.
     */
    private final List<MakeupPartBeanGroup> groups = new ArrayList<>();

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * The listener gets -1 as the index when the group is not in the list.
     */
    private void selectGroup(MakeupPartBeanGroup group) {
        selectedGroup = group;
        notifyItemRangeChanged(0, getItemCount(), 1);
        if (listener != null)
            listener.onGroupSelected(group, groups.indexOf(group));
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ItemHolder(view);
    }

    private GroupListener listener;

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    public void setGroups(List<MakeupPartBeanGroup> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(groups.get(position));
        holder.applyMargins(position, groups.size() - 1);
    }

    /**
     * Payload 1 refreshes only the tab's selected state, and other payload values are ignored. An
     * empty payload list falls back to a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    int type = (int) payload;
                    if (position < 0 || position >= groups.size()) continue;
                    if (type == 1) {
                        holder.updateSelected(groups.get(position));
                    }
                }
            }
        }
    }

    private MakeupPartBeanGroup selectedGroup;

    /**
     * Accepts any group, including null or one not in the list, in which case no tab appears
     * selected. The listener is not called.
     */
    public void setSelectedGroup(MakeupPartBeanGroup selectedGroup) {
        this.selectedGroup = selectedGroup;

        notifyItemRangeChanged(0, getItemCount(), 1);
    }

    /**
     * Returns 0 when nothing is selected, and -1 when the selected group is not in the list.
     */
    public int getSelectedIndex() {
        if (selectedGroup == null) return 0;
        return groups.indexOf(selectedGroup);
    }

    public interface GroupListener {
        boolean canSelectGroup();

        void onGroupSelected(MakeupPartBeanGroup group, int index);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_sticker_tab;
    }

    public class ItemHolder extends MarginHolder {
        private ItemStickerTabBinding binding;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = ItemStickerTabBinding.bind(itemView);
            setMargins(17, 4, 0, 10);
        }

        /**
         * Maps group types 0 to 9 to fixed drawable ids. Any other type leaves whatever icon the
         * view already had from its layout or an earlier bind.
         */
        private void setTabIcon(int type) {
            switch (type) {
                case 0:
                    binding.icon.setImageResource(2131232096);
                    break;
                case 1:
                    binding.icon.setImageResource(2131232095);
                    break;
                case 2:
                    binding.icon.setImageResource(2131232093);
                    break;
                case 3:
                    binding.icon.setImageResource(2131232092);
                    break;
                case 4:
                    binding.icon.setImageResource(2131232091);
                    break;
                case 5:
                    binding.icon.setImageResource(2131232094);
                    break;
                case 6:
                    binding.icon.setImageResource(2131232090);
                    break;
                case 7:
                    binding.icon.setImageResource(2131232087);
                    break;
                case 8:
                    binding.icon.setImageResource(2131232088);
                    break;
                case 9:
                    binding.icon.setImageResource(2131232089);
                    break;
                default:
                    break;
            }
        }

        /**
         * The bind is skipped entirely while a listener reports canSelectGroup as false, leaving
         * the view as it was last bound. An exception is printed and ends the bind early.
         */
        public void bind(MakeupPartBeanGroup item) {
            if (listener != null && !listener.canSelectGroup()) return;
            try {
                setTabIcon(item.type);
                updateSelected(item);
                itemView.setOnClickListener(v -> {
                    onGroupClick(item);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Tapping the tab that is already selected does nothing, so the listener is never told
         * twice in a row about the same group.
         */
        public void onGroupClick(MakeupPartBeanGroup group) {
            if (selectedGroup == group) {
                return;
            }
            selectGroup(group);
        }

        /**
         * Compared by reference, so an equal but distinct group instance shows as unselected.
         */
        public void updateSelected(MakeupPartBeanGroup item) {
            boolean selected = item == selectedGroup;
            binding.getRoot().setSelected(selected);
        }
    }
}
