/*
 * Holds the image and selected-overlay views of one background swatch and gives the row fixed
 * margin values. The background adapters then apply those margins per position through
 * applyMargins.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;

import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.welnolix.perfectme.view.MyImageView;

import org.litepal.R;

public class BackgroundViewHolder extends MarginHolder {
    public MyImageView imageView;
    public MyImageView selectedView;

    public BackgroundViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        selectedView = itemView.findViewById(R.id.selected);

        setMargins(17, 4, 0, 10);
    }
}
