/*
 * Lists color swatches, parsing each string with Color.parseColor, and puts a check icon on the
 * selected one. Each row's view carries its position as a tag, set at bind time. The adapter is
 * itself the click listener: a tap reads the tag and calls select, which stores the index, redraws
 * every row and passes the color string to the listener.
 */
package com.welnolix.perfectme.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.MyApplication;
import com.weltetec.moledetect.R;

import java.util.List;

public class DoodleColorAdapter extends RecyclerView.Adapter<DoodleColorAdapter.ColorViewHolder> implements View.OnClickListener {

    private ColorSelectListener listener;
    private List<String> colors;

    /**
     * Starts at 0, so the first swatch is drawn checked before any tap, without a listener call.
     */
    private int selectedIndex;

    public DoodleColorAdapter(List<String> colors, ColorSelectListener listener) {
        this.colors = colors;
        this.listener = listener;
    }

    private void select(int position) {
        // Tapping the swatch that is already selected neither redraws the rows nor calls the
        // listener.
        if (position == selectedIndex) return;
        selectedIndex = position;
        notifyDataSetChanged();

        if (listener != null)
            listener.onColorSelected(colors.get(position));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is refreshed on every bind, so a recycled view reports the row it currently
        // shows.
        int position = (int) v.getTag();
        select(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {

        String color = colors.get(position);
        holder.itemView.setTag(position);

        holder.bind(color, position);
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent, so the root's XML layout params are
        // not applied.
        View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_doodle_color, null);
        // A single listener, the adapter itself, serves every row.
        view.setOnClickListener(this);
        return new ColorViewHolder(view);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;
        ImageView checkView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.v_color);
            checkView = itemView.findViewById(R.id.iv_check);
        }

        public void bind(String colorString, int position) {
            int color = Color.parseColor(colorString);
            colorView.setBackgroundColor(color);

            if (selectedIndex == position)
                checkView.setVisibility(View.VISIBLE);
            else
                checkView.setVisibility(View.GONE);
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(String colorString);
    }

}
