/*
 * Shows a row of slim-strength icons for SlimActivity and keeps one of them selected. Tapping a
 * new icon converts its position into a weight passed to applyAdjustWeight and rebinds the whole
 * row, except that position 5 opens the reshape tutorial instead of selecting anything.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.activity.edit.SlimActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import app.beauty2.TutorialType;
import com.weltetec.moledetect.R;

import java.util.List;

public class SlimAdjustAdapter extends RecyclerView.Adapter {
    private SlimActivity activity;
    private List<Integer> values;
    /**
     * Defaults to 0, so the first icon appears selected before any tap.
     */
    private int selectedPosition;

    public SlimAdjustAdapter(SlimActivity activity, List<Integer> values) {
        this.activity = activity;
        this.values = values;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder itemHolder = (Holder) holder;

        itemHolder.imageView.setImageResource(values.get(position));

        // Selected state lets the icon drawable's state list show the highlighted look.
        if (position == selectedPosition) {
            itemHolder.imageView.setSelected(true);
        } else {
            itemHolder.imageView.setSelected(false);
        }

        itemHolder.imageView.setOnClickListener(v -> {
            if (position == 5) { // opens the reshape tutorial
                CollegeActivity.openFromSetting(activity, TutorialType.SLIM_RESHAPE.getType());
            } else if (position != selectedPosition) {
                selectedPosition = position;
                // Weight grows by 0.05 per position starting at 0.05, e.g. position 0 gives 0.05
                // and position 3 gives 0.2.
                activity.applyAdjustWeight(0.05f * position + 0.05f);
                // A full rebind clears the old selection and marks the new one.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_adjust_slim, null);
        return new Holder(itemView);
    }

    public class Holder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_icon);
        }
    }
}
