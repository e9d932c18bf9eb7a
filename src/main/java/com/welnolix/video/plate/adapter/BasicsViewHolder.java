/*
 * A base holder that adds a click hook to MarginHolder's margins. bind attaches a listener that
 * calls onClick with the bound position and item, and onClick does nothing unless a subclass
 * overrides it.
 */
package com.welnolix.video.plate.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.editplate.adapter.MarginHolder;

public abstract class BasicsViewHolder<T> extends MarginHolder {

    public BasicsViewHolder(@NonNull View itemView) {
        super(itemView);

    }

    public void bind(final int position, final T entity) {
        // Set again on every bind so a recycled view reports its latest position and item, not
        // those from an earlier use.
        itemView.setOnClickListener(v -> BasicsViewHolder.this.onClick(position, entity));

    }

    protected void onClick(final int position, final T tabInfo) {

    }
}
