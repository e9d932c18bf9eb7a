/*
 * Lays out ProDisplayBean entries in rows. Row 0 uses its own layout and shows item 0 in the right
 * slot. Each later row r shows item 2r-1 on the left and item 2r on the right.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.ProDisplayBean;
import com.weltetec.moledetect.R;

import java.util.List;

public class ProDisplayAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<ProDisplayBean> items;

    public ProDisplayAdapter(Activity activity, List<ProDisplayBean> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position means only row 0 gets the first-row layout, and no holder is
        // shared between rows.
        return position;
    }

    @Override
    public int getItemCount() {
        // Five items give 3 rows (item 0; items 1 and 2; items 3 and 4). Four items also give 3
        // rows, and the last holds only item 3.
        return items.size() / 2 + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_img_text_firstpos, null);
            return new Holder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_img_text, null);
            return new Holder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        // Both right views are made visible again before the row decides whether it needs them,
        // because the last row may hide them.
        holder.rightImage.setVisibility(View.VISIBLE);
        holder.rightText.setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.rightImage.setImageResource(items.get(position).getImageSrc());
            holder.rightText.setText(activity.getResources().getString(items.get(position).getType()));
        } else {
            holder.leftImage.setImageResource(items.get(position * 2 - 1).getImageSrc());
            holder.leftText.setText(activity.getResources().getString(items.get(position * 2 - 1).getType()));
            // The right slot is filled only when index 2r is in range. For example, with four
            // items row 2 needs index 4, which is missing, so the right image and text are hidden.
            if (items.size() > 2 * position) {
                holder.rightImage.setImageResource(items.get(position * 2).getImageSrc());
                holder.rightText.setText(activity.getResources().getString(items.get(position * 2).getType()));
            } else {
                holder.rightImage.setVisibility(View.GONE);
                holder.rightText.setVisibility(View.GONE);
            }
        }
    }

    public class Holder extends RecyclerView.ViewHolder {

        private final TextView rightText;
        private final ImageView rightImage;
        private final TextView leftText;
        private final ImageView leftImage;

        public Holder(View itemView) {
            super(itemView);
            rightImage = itemView.findViewById(R.id.iv_right_img);
            leftImage = itemView.findViewById(R.id.iv_left_img);
            rightText = itemView.findViewById(R.id.tv_right_des);
            leftText = itemView.findViewById(R.id.tv_left_des);
        }
    }
}
