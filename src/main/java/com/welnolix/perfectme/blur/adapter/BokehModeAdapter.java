/*
 * Reuses ShapeModeAdapter's selection and click handling for four bokeh modes, drawn as larger
 * square icons.
 */
package com.welnolix.perfectme.blur.adapter;

import model.IntPair;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;

import java.util.ArrayList;
import java.util.List;

import app.util7.DensityUtil;

public class BokehModeAdapter extends ShapeModeAdapter {

    /**
     * The superclass constructor first fills in its eight shape entries. setItems then replaces
     * them with these four pairs and refreshes, while the inherited selectedIndex stays 0.
     */
    public BokehModeAdapter(Context context) {
        super(context);
        List items = new ArrayList<>();
        items.add(new IntPair(22103, R.drawable.ic_blur_mode_bokeh1));
        items.add(new IntPair(22104, R.drawable.ic_blur_mode_bokeh2));
        items.add(new IntPair(22105, R.drawable.ic_blur_mode_bokeh3));
        items.add(new IntPair(22112, R.drawable.ic_blur_mode_bokeh4));
        setItems(items);
    }


    /**
     * Same as the parent's view, but a 30dp square instead of 20dp.
     */
    @Override
    public ShapeModeAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSizePx2, itemSizePx2));
        return new ItemHolder(imageView);
    }

    /**
     * Computed once, when the class is initialized.
     */
    private static final int itemSizePx2 = DensityUtil.dpToPx(30);
}
