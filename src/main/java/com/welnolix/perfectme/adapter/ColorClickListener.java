package com.welnolix.perfectme.adapter;

import android.graphics.Color;
import android.view.View;

/** A swatch of the colour bar (position 0 "none", colour 0): it becomes the selected one and the listener gets it. */
class ColorClickListener implements View.OnClickListener {
    private final AIColorAdapter adapter;
    private final int position;

    ColorClickListener(AIColorAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedIndex = position;
        // The whole bar redraws so the previously selected swatch loses its highlight.
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            // Swatch n maps to colors[n - 1], so colors holds one entry fewer than the bar.
            // Color.parseColor throws on a string it can't parse.
            adapter.listener.onItemClick(position, position == 0 ? 0 : Color.parseColor(adapter.colors.get(position - 1)));
        }
    }
}
