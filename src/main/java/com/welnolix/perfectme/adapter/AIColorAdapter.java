/*
 * Shows a row of color swatches after a leading "none" cell and tracks which cell is selected.
 * Position 0 shows a fixed drawable. Each later position p tints one shared decoded bitmap with
 * colors.get(p - 1), so there is always one more cell than there are colors. The selected cell
 * shows a mark, and each cell's click goes to a ColorClickListener built from this adapter and the
 * cell's position.
 */
package com.welnolix.perfectme.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.AIEditActivity;
import com.welnolix.perfectme.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class AIColorAdapter extends RecyclerView.Adapter {

    AIEditActivity activity;
    /**
     * Decoded once in the constructor from R.drawable.colors and reused as the base image for
     * every swatch.
     */
    private Bitmap colorBitmap;
    public List<String> colors;
    public int selectedIndex = 0;
    OnColorClickListener listener;

    public AIColorAdapter(AIEditActivity activity, OnColorClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        colors = new ArrayList<>();
        colorBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.colors);
    }

    /**
     * Keeps a reference to the caller's list rather than copying it. A negative selection becomes
     * 0, the "none" cell, and every cell is rebound.
     */
    public void setColorsAndSelected(List<String> data, int selected) {
        colors = data;
        this.selectedIndex = selected < 0 ? 0 : selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused for a different
        // position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_ai_sticker, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        Holder holder = (Holder) holder0;
        int p = selectedIndex;
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.no_buffing_default);
        } else {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every entry must be a valid color string.
            String color = colors.get(position - 1);
            Bitmap icon = BitmapUtils.tintBitmap(colorBitmap, Color.parseColor(color));
            holder.icon.setImageBitmap(icon);
        }
        holder.selectMark.setVisibility(p == position ? View.VISIBLE : View.GONE);

        holder.mainLayout.setOnClickListener(new ColorClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        // Example: three colors give four cells, positions 0 through 3.
        return colors.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private final ImageView selectMark;
        private LinearLayout mainLayout;

        public Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_icon);
            selectMark = v.findViewById(R.id.iv_select);
            mainLayout = v.findViewById(R.id.ll_main);
        }
    }

    public interface OnColorClickListener {
        void onItemClick(int position, int color);
    }
}
