/*
 * Shows makeup part groups as a tab row with an underline under the selected one, and reports
 * selection changes to a StyleGroupListener. The selected index lives here. selectAt stores it,
 * rebinds every row with payload 100 so that only the underlines update, then tells the listener
 * the group and whether a tap caused the change. Calls from code go through selectGroup or
 * selectIndex, which report fromClick false.
 */
package com.welnolix.perfectme.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.makeup.MakeupPartBeanGroup;
import com.welnolix.perfectme.databinding.ItemCameraStyleGroupBinding;
import com.welnolix.video.manager.MakeupResourceManager;
import com.welnolix.video.plate.adapter.BasicsViewHolder;

import java.util.List;

public class CameraStyleGroupAdapter extends RecyclerView.Adapter<CameraStyleGroupAdapter.ViewHolder> {

    private List groups;
    /**
     * This marker payload means only the underline changed; the payload bind checks for it.
     */
    private final int payload = 100;
    private StyleGroupListener listener;
    /**
     * Starts at 0, so the first group reads as selected before any call. -1, or any index outside
     * the list, means no selection. setGroups does not reset it.
     */
    private int selectedIndex;

    public interface StyleGroupListener {
        void onGroupSelected(MakeupPartBeanGroup group, boolean fromClick);
    }

    public List getGroups() {
        return groups;
    }

    public MakeupPartBeanGroup getSelectedGroup() {
        // Guards against a null list and stale indexes; index 3 after a two-group list is set
        // returns null.
        if (groups == null || selectedIndex < 0 || selectedIndex >= groups.size()) {
            return null;
        }
        return (MakeupPartBeanGroup) groups.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public class ViewHolder extends BasicsViewHolder<MakeupPartBeanGroup> {

        private ItemCameraStyleGroupBinding binding;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = ItemCameraStyleGroupBinding.bind(itemView);
            setMargins(20, 20, 0, 20);
        }

        @Override
        public void bind(int pos, MakeupPartBeanGroup data) {
            super.bind(pos, data);
            updateMargins(getItemCount());

            // The title is a string resource chosen by the group's part type.
            binding.titleText.setText(MakeupResourceManager.getPartTypeResId(data.type));

            updateSelection(pos);
        }

        @Override
        protected void onClick(int pos, MakeupPartBeanGroup data) {
            // The base click handling runs first, then the tapped row becomes selected with
            // fromClick true.
            super.onClick(pos, data);
            selectAt(pos, true);
        }

        public void updateSelection(int index) {
            binding.underlineView.setSelected(selectedIndex == index);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_style_group, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraStyleGroupAdapter.ViewHolder holder, int position) {
        holder.bind(position, (MakeupPartBeanGroup) groups.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull CameraStyleGroupAdapter.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object p : payloads) {
                // Payload binds touch only the underline; any other payload is ignored.
                if (p instanceof Integer && (Integer) p == this.payload) {
                    holder.updateSelection(position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public void setGroups(List groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Matches by equals. A group not in the list, or no list at all, selects -1, and the listener
     * then receives null.
     */
    public void selectGroup(MakeupPartBeanGroup group) {
        if (groups == null) {
            selectIndex(-1);
        } else {
            int index = groups.indexOf(group);
            selectIndex(index);
        }
    }

    public void selectIndex(int index) {
        selectAt(index, false);
    }

    private void selectAt(int index, boolean fromClick) {
        this.selectedIndex = index;
        // Every row is refreshed because the adapter does not track which row was underlined
        // before.
        notifyItemRangeChanged(0, getItemCount(), payload);
        if (listener != null) {
            listener.onGroupSelected(getSelectedGroup(), fromClick);
        }
    }

    public void setListener(StyleGroupListener listener) {
        this.listener = listener;
    }

}
