/*
 * Offers a fixed palette of solid colours for the crop screen's background. A tap records the
 * index, sets that colour on the host CropActivity, redraws every row so only the tapped one shows
 * its selection view, and then tells the listener.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.activity.edit.CropActivity;
import com.weltetec.moledetect.R;

public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundViewHolder> {

    /**
     * Fifty hex strings; each row's position indexes this array, and Color.parseColor converts the
     * entry on bind and on tap.
     */
    private String[] colorHexes = new String[]{
            "#ff001a", "#ff6b7a", "#ca004d", "#dd427d", "#ff00bc",
            "#ff6bd8", "#c700ca", "#da42dd", "#d000ff", "#e36bff",
            "#6600ca", "#9042dd", "#3e00ff", "#8f6bff", "#0600ca",
            "#4642dd", "#002cff", "#6b85ff", "#0063ca", "#428edd",
            "#00cfff", "#6be3ff", "#00cac6", "#42ddda", "#00ffc5",
            "#6bffdc", "#00ca67", "#42dd91", "#00ff32", "#6bff88",
            "#00ca00", "#42dd42", "#35ff00", "#8aff6b", "#67ca00",
            "#90dd42", "#cfff00", "#e3ff6b", "#cac300", "#fef85d",
            "#ffbf00", "#ffd96b", "#ca4d00", "#dd7d42", "#ff1e00",
            "#ff7c6b", "#bfbfbf", "#808080", "#404040", "#000000"
    };

    /**
     * -1 means no colour has been picked, so no row shows its selection view.
     */
    private int selectedIndex = -1;
    private Context context;
    private OnColorSelectListener listener;

    public BackgroundColorAdapter(Context context, OnColorSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colorHexes.length;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_color, viewGroup, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // Clears any drawable so only the background colour is visible in the swatch.
        holder.imageView.setImageDrawable(null);
        holder.applyMargins(position, colorHexes.length - 1);
        holder.selectedView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        holder.imageView.setBackgroundColor(Color.parseColor(colorHexes[position]));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored before the full refresh so the rebind moves the selection
                // view. The cast requires the context to be a CropActivity.
                selectedIndex = position;
                ((CropActivity) context).setSolidBackground(Color.parseColor(colorHexes[position]));
                BackgroundColorAdapter.this.notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
    }

    public interface OnColorSelectListener {
        void onSelect(int position);
    }
}
