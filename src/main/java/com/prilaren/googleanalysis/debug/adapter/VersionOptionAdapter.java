/*
 * Shows groups as rows with a label, a selection marker and a nested list of the group's items
 * drawn by EventOptionAdapter. Each holder builds its own nested adapter and vertical layout once,
 * and each bind only feeds it the bound group's items, so the nested setup is reused when rows are
 * recycled. Tapping the label or the marker toggles the group through setSelected, rebinds the row
 * and redraws the nested rows. Taps on nested items are relayed with their owning group through
 * the same listener.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.selection.model.ItemGroup;
import app.selection.model.SelectableItem;

import java.util.List;

public class VersionOptionAdapter extends RecyclerView.Adapter<com.prilaren.googleanalysis.debug.adapter.VersionOptionAdapter.VersionOptionViewHolder> {
    private List<ItemGroup> versions;
    private OnVersionSelectedListener listener;

    @Override
    public int getItemCount() {
        return versions != null ? versions.size() : 0;
    }

    public void setData(List<ItemGroup> versions) {
        this.versions = versions;
        notifyDataSetChanged();
    }

    public void setOnVersionSelectedListener(OnVersionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public com.prilaren.googleanalysis.debug.adapter.VersionOptionAdapter.VersionOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_version_option, parent, false);
        return new com.prilaren.googleanalysis.debug.adapter.VersionOptionAdapter.VersionOptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(com.prilaren.googleanalysis.debug.adapter.VersionOptionAdapter.VersionOptionViewHolder holder, int position) {
        holder.bind(position, versions.get(position));
    }

    /**
     * Two callbacks: one for a toggled group, and one that relays a toggled nested item together
     * with the group it belongs to.
     */
    public interface OnVersionSelectedListener {
        void onVersionSelected(ItemGroup version);
        void onEventSelected(ItemGroup version, SelectableItem event);
    }

    class VersionOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView versionView;
        private View selectView;
        private RecyclerView eventList;
        /**
         * One nested adapter per holder, created in the constructor and refilled on each bind.
         */
        private EventOptionAdapter eventAdapter;

        public VersionOptionViewHolder(View itemView) {
            super(itemView);
            versionView = itemView.findViewById(ViewIds.tv_version);
            selectView = itemView.findViewById(ViewIds.view_select);

            eventList = itemView.findViewById(ViewIds.rv_events);
            eventAdapter = new EventOptionAdapter();
            // Vertical, non-reversed layout; the next line casts the animator to
            // DefaultItemAnimator and turns off change animations so toggled nested rows redraw in
            // place without a cross-fade.
            eventList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
            ((DefaultItemAnimator)eventList.getItemAnimator()).setSupportsChangeAnimations(false);
            eventList.setAdapter(eventAdapter);
        }

        public void bind(int position, ItemGroup version) {
            String v = version.name;
            // Names other than "old_version" get a "v" prefix, e.g. "3.0" becomes "v3.0".
            if (!"old_version".equals(v)) {
                v = "v" + v;
            }
            versionView.setText(v);
            // Green for a selected group and grey otherwise, matching the nested item markers.
            String color = version.selected ? "#06B106" : "#838282";
            selectView.setBackgroundColor(Color.parseColor(color));

            // Replacing the nested data on each bind also redraws the nested list, so a recycled
            // row never shows another group's items.
            eventAdapter.setData(version.items);

            versionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callOnClick runs the marker's listener directly, so both taps share the one
                    // toggle path.
                    selectView.callOnClick();
                }
            });
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the toggle, the row is rebound to recolor its marker and the nested
                    // rows are redrawn to match the group after setSelected; the listener is told
                    // last.
                    version.setSelected(!version.selected);
                    notifyItemChanged(position);
                    eventAdapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onVersionSelected(version);
                    }
                }
            });
            // Replaced on every bind so relayed item taps carry the group currently bound to this
            // holder.
            eventAdapter.setOnEventSelectedListener(new EventOptionAdapter.OnEventSelectedListener() {
                @Override
                public void onEventSelected(SelectableItem event) {
                    if (listener != null) {
                        listener.onEventSelected(version, event);
                    }
                }
            });
        }
    }
}
