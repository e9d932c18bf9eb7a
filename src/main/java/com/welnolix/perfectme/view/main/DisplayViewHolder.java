/*
 * Base holder for pages that can be activated and deactivated. It stores the adapter position and
 * reports it through PositionListener when a subclass calls notifyCallback.
 */
package com.welnolix.perfectme.view.main;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DisplayViewHolder extends RecyclerView.ViewHolder {
    protected int position;
    private PositionListener callback;

    public DisplayViewHolder(@NonNull View itemView, PositionListener callback) {
        super(itemView);
        this.callback = callback;
    }

    public void setPosition(int position) {
        // Deactivates first, so a rebound holder stops what it was doing for its previous
        // position.
        onDeactivate();
        this.position = position;
    }

    public void notifyCallback() {
        callback.onPosition(position);
    }

    // view滑出停止播放
    public abstract void onDeactivate();

    // view滑入自动播放
    public abstract void onActivate();

    public interface PositionListener {
        void onPosition(int position);
    }
}
