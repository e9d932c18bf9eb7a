/*
 * Passes a morph template's download progress to one list cell, but acts only on the final states.
 * It then stops and hides the cell's loading spinner on the main thread. Success redraws the whole
 * list; failure shows the cell's download icon again.
 */
package com.welnolix.perfectme.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welnolix.perfectme.bean.FaceMorphBean;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

/** End of a morph template's download: the cell's spinner stops; the list redraws, or the cell offers the download again. */
class DownloadCallback implements DownloadManager.DownloadListener {
    private final MorphAdapter adapter;
    private final StickerViewHolder holder;
    private final FaceMorphBean sticker;

    DownloadCallback(MorphAdapter adapter, StickerViewHolder holder, FaceMorphBean sticker) {
        this.adapter = adapter;
        this.holder = holder;
        this.sticker = sticker;
    }

    @Override
    public void onProgress(String key, long current, long total, DownloadState2 state) {
        // Progress between start and end is ignored; only SUCCESS or FAIL end the spinner.
        if (state != DownloadState2.SUCCESS && state != DownloadState2.FAIL) {
            return;
        }
        // Views are changed only on the main thread, so the work is posted to the main looper
        // whatever thread calls onProgress.
        new Handler(Looper.getMainLooper()).post(() -> {
            holder.loadingIcon.clearAnimation();
            holder.loadingIcon.setVisibility(View.GONE);
            // On success the whole list is rebound rather than this cell alone.
            if (state == DownloadState2.SUCCESS) {
                adapter.notifyDataSetChanged();
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        });
    }
}
