/*
 * Holds the views of one sticker grid cell and drives its loading spinner and download state
 * icons. setState maps a download state to which of the loading and error icons are visible,
 * starting the spin while a download is in progress. The holder also looks up a second group of
 * views for the morph list cells, so one class serves both layouts, with lookups for ids absent
 * from a layout returning null.
 */
package com.welnolix.perfectme.adapter;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolix.video.download.DownloadState2;

import com.welnolix.perfectme.editplate.adapter.MarginHolder;

import org.litepal.R;

public class StickerViewHolder extends MarginHolder {

    public ImageView image;
    public ImageView icon;
    public ImageView downloadIcon;
    public ImageView loadingIcon;
    public ImageView errorIcon;
    public View proBadge;
    public TextView categoryLabel;
    private ObjectAnimator rotateAnimator;

    public View badgeTop;
    public View badgeMiddle;
    public View badgeBottom;

    public StickerViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        icon = itemView.findViewById(R.id.icon);
        categoryLabel = itemView.findViewById(R.id.category_label);
        proBadge = itemView.findViewById(R.id.pro_badge);
        loadingIcon = itemView.findViewById(R.id.loading_icon);
        downloadIcon = itemView.findViewById(R.id.iv_download);
        errorIcon = itemView.findViewById(R.id.download_icon);
        badgeTop = itemView.findViewById(R.id.badge_top);
        badgeMiddle = itemView.findViewById(R.id.badge_middle);
        badgeBottom = itemView.findViewById(R.id.badge_bottom);
        // Fixed margins handed to MarginHolder for sticker cells.
        setMargins(12, 2, 2, 10);
    }

    /**
     * Cancels any running animator first so repeated calls never leave two animators rotating the
     * same view.
     */
    public void startRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        // Five turns in 5000 ms, one per second, repeated indefinitely.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, -5 * 360f);
        rotateAnimator.setDuration(5000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();
    }

    /**
     * SUCCESS hides both icons, ING spins and shows the loading icon, and any other state
     * including null shows the error icon; INVISIBLE keeps each icon's layout space.
     */
    public void setState(DownloadState2 state) {
        if (state == DownloadState2.SUCCESS) {
            errorIcon.setVisibility(View.INVISIBLE);
            loadingIcon.setVisibility(View.INVISIBLE);
        } else if (state == DownloadState2.ING) {
            startRotation();
            loadingIcon.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.INVISIBLE);
        } else {
            errorIcon.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(View.INVISIBLE);
        }
    }

    // ---- the morph list's cell parts (MorphAdapter) ----
    public ImageView imageView = itemView.findViewById(com.welnolix.perfectme.R.id.image);
    /**
     * Field initializers run right after super(itemView) sets itemView and before the constructor
     * body, so these lookups already have a view to search.
     */
    public View selectedFrame = itemView.findViewById(com.welnolix.perfectme.R.id.select_frame);
    public View coverView = itemView.findViewById(com.welnolix.perfectme.R.id.cover_view);
    public View tagIcon = itemView.findViewById(com.welnolix.perfectme.R.id.tag_icon);
    public View markIcon = itemView.findViewById(com.welnolix.perfectme.R.id.mark_icon);
    public View addIcon = itemView.findViewById(com.welnolix.perfectme.R.id.add_icon);
    public View clickArea = itemView.findViewById(com.welnolix.perfectme.R.id.click_area);
}
