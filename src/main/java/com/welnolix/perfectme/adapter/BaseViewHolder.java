/*
 * A base holder whose bindItem wires a row click to onItemClick, using the position and item
 * captured at bind time. Subclasses override onItemClick, and an override of bindItem must call
 * this one to keep the click.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bindItem(int position, T item) {
        itemView.setOnClickListener(v -> onItemClick(position, item));
    }

    protected void onItemClick(int position, T item) {
    }
}
