/*
 * Holds four pixel margins per view holder and applies the pair that fits the cell's position in
 * the list: the first cell's start margin, the last cell's end margin, and shared middle values
 * for everything else. The setters take dp and convert them through DensityUtil.dpToPx, and
 * applyMargins writes the chosen pair back into the RecyclerView layout params.
 */
package com.welnolix.perfectme.editplate.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util7.DensityUtil;

public abstract class MarginHolder extends RecyclerView.ViewHolder {
    private int firstStartMargin = 0;
    private int middleStartMargin = 0;
    private int lastEndMargin = 0;
    private int middleEndMargin = 0;

    public MarginHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * If the holder has no adapter position, getAdapterPosition returns -1, which falls through to
     * the middle margins.
     */
    public final void updateMargins(int itemCount){
        applyMargins(getAdapterPosition(), itemCount - 1);
    }

    /**
     * Does nothing when the view has not been given RecyclerView layout params yet.
     */
    public final void applyMargins(int position, int lastIndex){
        if(!(itemView.getLayoutParams() instanceof RecyclerView.LayoutParams)){
            return;
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // With a single item, position 0 is also the last index but takes this branch, so it gets
        // the middle end margin rather than lastEndMargin.
        if(position == 0){
            lp.setMarginStart(firstStartMargin);
            lp.setMarginEnd(middleEndMargin);
        } else if (position == lastIndex){
            lp.setMarginEnd(lastEndMargin);
            lp.setMarginStart(middleStartMargin);
        } else {
            lp.setMarginStart(middleStartMargin);
            lp.setMarginEnd(middleEndMargin);
        }
        itemView.setLayoutParams(lp);
    }

    public void setMiddleEndMargin(float margin) {
        this.middleEndMargin = DensityUtil.dpToPx(margin);
    }

    public void setLastEndMargin(float margin) {
        this.lastEndMargin = DensityUtil.dpToPx(margin);
    }

    /**
     * The arguments are, in order, the first cell's start margin, the middle start and end
     * margins, and the last cell's end margin, all in dp.
     */
    public void setMargins(float firstStart, float midStart, float midEnd, float endEnd) {
        setFirstStartMargin(firstStart);
        setMiddleStartMargin(midStart);
        setMiddleEndMargin(midEnd);
        setLastEndMargin(endEnd);
    }

    public void setMiddleStartMargin(float margin) {
        this.middleStartMargin = DensityUtil.dpToPx(margin);
    }

    public void setFirstStartMargin(float margin) {
        this.firstStartMargin = DensityUtil.dpToPx(margin);
    }

}
