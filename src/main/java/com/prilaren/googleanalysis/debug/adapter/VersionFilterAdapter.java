/*
 * Shows groups as rows with a checkbox and keeps the checked groups in the adapter's own set
 * rather than on the group objects. Each bind restores the checkbox from that set. A tap anywhere
 * on the row is forwarded to the checkbox, whose change listener updates the set and reports the
 * group with its new state. setData does not clear the set, so a group stays checked after new
 * data arrives as long as an equal group is still in the set.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.selection.model.ItemGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VersionFilterAdapter extends RecyclerView.Adapter<com.prilaren.googleanalysis.debug.adapter.VersionFilterAdapter.VersionFilterViewHolder> {
    private List<ItemGroup> versions;
    private OnVersionCheckedListener listener;
    /**
     * Membership follows ItemGroup's equals and hashCode, and entries persist across setData
     * calls.
     */
    private final Set<ItemGroup> checkedVersions = new HashSet<>();

    /**
     * Same rule as the row count: only position size - 1 is last, and a null list never has a last
     * row.
     */
    public boolean isLastPosition(int position) {
        return versions != null && versions.size() - 1 == position;
    }

    @Override
    public int getItemCount() {
        return versions != null ? versions.size() : 0;
    }

    public void setData(List<ItemGroup> versions) {
        this.versions = versions;
        notifyDataSetChanged();
    }

    public void setOnVersionCheckedListener(OnVersionCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public VersionFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_version_filter, parent, false);
        return new VersionFilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VersionFilterViewHolder holder, int position) {
        holder.bind(position, versions.get(position));
    }

    public interface OnVersionCheckedListener {
        void onVersionChecked(ItemGroup version, boolean checked);
    }

    class VersionFilterViewHolder extends RecyclerView.ViewHolder {
        private TextView versionView;
        private CheckBox checkBox;
        private View bottomLine;

        public VersionFilterViewHolder(View itemView) {
            super(itemView);
            versionView = itemView.findViewById(ViewIds.tv_version);
            checkBox = itemView.findViewById(ViewIds.cb_select);
            bottomLine = itemView.findViewById(ViewIds.view_line_bottom);
        }

        public void bind(int position, ItemGroup version) {
            String v = version.name;
            // Any name other than the exact text "old_version" gets a "v" prefix, so "2.1" becomes
            // "v2.1" and a null name becomes "vnull".
            if (!"old_version".equals(v)) {
                v = "v" + v;
            }
            versionView.setText(v);
            // Reset on every bind because recycled holders may have shown the divider for a
            // different position.
            bottomLine.setVisibility(isLastPosition(position) ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick toggles the checkbox, so row taps and box taps both run through
                    // the same change listener below.
                    checkBox.performClick();
                }
            });
            // The old listener is detached before the checkbox state is restored for this group,
            // so setChecked does not fire the old listener with the old group.
            checkBox.setOnCheckedChangeListener(null);
            // The checked state is taken from the adapter's set and not from the group, so it
            // survives recycling.
            checkBox.setChecked(checkedVersions.contains(version));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Adding or removing keeps the set in step with the box; a repeated add is
                    // harmless because it is a set.
                    if (isChecked) {
                        checkedVersions.add(version);
                    } else {
                        checkedVersions.remove(version);
                    }
                    // The listener is optional; without one, only the set is updated.
                    if (listener != null) {
                        listener.onVersionChecked(version, isChecked);
                    }
                }
            });
        }
    }
}
