/*
 * Builds one menu row per label, inflated from item_blur_menu, with an icon taken from the same
 * index and a title. A row's icon is set selected when its position equals BlurParams' active
 * parameter, so the highlight follows state held outside the adapter.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.activity.edit.BlurActivity;
import com.welnolix.perfectme.blur.BlurParams;

import org.litepal.R;

public class BlurMenuAdapter extends RecyclerView.Adapter {

    /**
     * activity, icons and labels are never assigned in this class; getItemCount reports no
     * items while labels is unset, and onCreateViewHolder depends on activity being set.
     */
    private BlurActivity activity;

    private int[] icons;
    private int[] labels;

    @Override
    public long getItemId(int position) {
        // The item id is the position itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        // icons and labels are read at the same index, so icons needs at least as many entries as
        // labels.
        h.iconView.setImageResource(icons[position]);
        // The active parameter is read on each bind, so after it changes a row reflects the new
        // value only once it is bound again.
        h.iconView.setSelected(position == BlurParams.getInstance().getActiveParam());
        h.titleView.setText(labels[position]);
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rtn = LayoutInflater.from(activity).inflate(R.layout.item_blur_menu, null);
        return new Holder(rtn);
    }

    /**
     * Looks up the title, container, icon and selected views once for each inflated row.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final RelativeLayout container;
        private final ImageView iconView;
        private final ImageView selectedView;

        public Holder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            container = itemView.findViewById(R.id.rl_container);
            iconView = itemView.findViewById(R.id.iv_image);
            selectedView = itemView.findViewById(R.id.selected);
        }
    }
}
