/*
 * Shows a strip of effect groups and tracks the selection by group name instead of by index.
 * selectGroup finds the name, stores it, rebinds all rows and reports the found index to the
 * listener. A tap only passes the tapped set to onGroupClick and does not change the selection
 * itself. While no name is selected, the first row is drawn selected.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.effect.EffectSet;
import com.welnolix.perfectme.databinding.ItemEffectGroupBinding;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.List;

// 特效分组adapter
public class EffectGroupAdapter extends RecyclerView.Adapter<EffectGroupAdapter.ItemHolder> {
    /**
     * The adapter's own copy of the sets, replaced by setGroups.
     */
    private final List<EffectSet> groups = new ArrayList<>();
    private final Context context;
    /**
     * Null until selectGroup succeeds. setGroups does not reset it, so a name kept from an earlier
     * list that is missing from the new one leaves no row marked.
     */
    private String selectedName;
    private GroupListener listener;

    public EffectGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * An empty or null name maps to 0, even when the list is empty. Otherwise it returns the index
     * of the first non-null set with an equal name, or -1 if there is none.
     */
    public int indexOfName(String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            return 0;
        }
        for (int i = 0; i < groups.size(); i++) {
            EffectSet set = groups.get(i);
            if (set == null) {
                continue;
            }
            if (TextUtils.equals(groupName, set.name)) {
                return i;
            }
        }
        // 未找到。
        return -1;
    }

    public void setGroups(List<EffectSet> sets) {
        groups.clear();
        if (sets != null) {
            this.groups.addAll(sets);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ItemHolder(view);
    }

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    /**
     * 未找到分组，选中失败
     */
    public void selectGroup(String name) {
        // Repeating the current name does nothing, so the listener fires only on a change. While
        // nothing is selected yet, passing null also returns here.
        if (TextUtils.equals(name, selectedName)) {
            return; // ignore repeat
        }
        int index = indexOfName(name);
        if (index < 0) {
            return; // not found
        }
        // found
        selectedName = name;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelect(index);
        }
    }

    public String getSelectedName() {
        return selectedName;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_effect_group;
    }

    public interface GroupListener {
        void onSelect(int position);

        void onGroupClick(EffectSet set);
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        private final ItemEffectGroupBinding binding;
        private EffectSet set;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = ItemEffectGroupBinding.bind(itemView);
            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    listener.onGroupClick(set);
                }
            });
        }

        public void bind(int position) {
            // The set is stored so the click handler forwards the set this row currently shows.
            set = groups.get(position);
            binding.titleText.setText(set.getDisplayNameByLanguage());
            boolean selected = TextUtils.equals(set.name, selectedName);
            // For example, before any selection, bind(0) marks row 0 selected while no other row
            // matches, which matches indexOfName returning 0 for an empty name.
            if (position == 0 && TextUtils.isEmpty(selectedName)) {
                selected = true;
            }
            itemView.setSelected(selected);
        }
    }
}
