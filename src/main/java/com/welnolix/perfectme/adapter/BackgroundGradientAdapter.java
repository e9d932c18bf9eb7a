/*
 * Shows a row of ten gradient swatches behind the crop screen and reports each tap both to the
 * hosting CropActivity and to an optional listener. Position i draws startColors[i] blending into
 * endColors[i]. The single selectedPosition decides which swatch shows its overlay, and every tap
 * redraws the whole list to move that overlay.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.CropActivity;

public class BackgroundGradientAdapter extends RecyclerView.Adapter<BackgroundViewHolder> {

    private Context context;
    /**
     * Paired by index with endColors. Both arrays must keep the same length, because the item
     * count comes from this array and binding reads both at the same index.
     */
    private int[] startColors = {-601534, -8257553, -983296, -22857, -6226331, -11665, -12334081, -1135214, -1126893, -13960481};
    private int[] endColors = {-44315, -1022028, -10956805, -14800174, -392851, -13207553, -6879028, -10479396, -5107457, -11762689};

    /**
     * -1 marks no swatch, so no row shows the overlay until the first tap.
     */
    private int selectedPosition = -1;

    private OnSelectListener listener;

    public BackgroundGradientAdapter(Context context, OnSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return startColors.length;
    }

    @NonNull
    @Override
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_background_gradient, parent, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, int position) {
        // Clears any image a recycled holder still carries, so the gradient set as the background
        // is what shows.
        holder.imageView.setImageDrawable(null);
        holder.applyMargins(position, startColors.length - 1);
        holder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);

        int[] colors = {startColors[position], endColors[position]};
        // For example, position 0 fills from startColors[0] at the top-left corner to endColors[0]
        // at the bottom-right.
        Drawable colorDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        holder.imageView.setBackgroundDrawable(colorDrawable);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap casts context to CropActivity to apply the gradient, so this adapter
                // must be created with a CropActivity as its context.
                selectedPosition = position;
                // 更新裁剪背景
                ((CropActivity) context).setGradientBackground(startColors[position], endColors[position]);
                // A full refresh hides the overlay on the previously tapped swatch and shows it on
                // the new one.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
