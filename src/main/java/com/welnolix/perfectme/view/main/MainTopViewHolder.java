/*
 * Top holder whose only behavior is changing its view height in place and then requesting layout,
 * so the new height takes effect.
 */
package com.welnolix.perfectme.view.main;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MainTopViewHolder extends RecyclerView.ViewHolder {

    public MainTopViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setItemHeight(int height) {
        itemView.getLayoutParams().height = height;
        itemView.requestLayout();
    }
}
