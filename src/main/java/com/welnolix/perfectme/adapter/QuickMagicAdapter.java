/*
 * Lists quick magic items as rounded cards, each playing a video from a local file, downloaded
 * first from urlPath when the file is missing. When a card's video completes, its item is passed
 * to the consumer given at construction, and when a card leaves the window its playback stops.
 * setItems replaces the whole list.
 */
package com.welnolix.perfectme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.download.DownloadManager;

import com.welnolix.perfectme.bean.QuickMagicBean;
import com.welnolix.perfectme.databinding.ItemQuickMagicBinding;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.ViewUtils;

import java.io.File;
import java.util.List;

public class QuickMagicAdapter extends RecyclerView.Adapter<QuickMagicAdapter.QuickMagicHolder> {

    private List<QuickMagicBean> items;
    private Consumer<QuickMagicBean> clickListener;

    public QuickMagicAdapter(Consumer<QuickMagicBean> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Before setItems is called, or after it receives null, the list is empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull QuickMagicHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public QuickMagicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemQuickMagicBinding binding = ItemQuickMagicBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new QuickMagicHolder(binding);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull QuickMagicHolder holder) {
        // Cards scrolled out of view stop playing here.
        holder.stopVideo();
    }

    public void setItems(List<QuickMagicBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class QuickMagicHolder extends RecyclerView.ViewHolder {
        private ItemQuickMagicBinding binding;
        /**
         * The item this holder shows now; the download callback compares against it to tell
         * whether the holder has been bound to another item since.
         */
        private QuickMagicBean boundBean;

        public QuickMagicHolder(@NonNull ItemQuickMagicBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(QuickMagicBean bean) {
            boundBean = bean;
            ViewUtils.setRoundOutline(itemView, DensityUtil.dp(12));
            // Clears any image left from a previous item.
            binding.image.clearImage();

            File videoFile = new File(bean.localPath);
            binding.video.setAutoResize(true);
            binding.video.setCenterCrop(true);

            if (!videoFile.exists()) {
                // The download callback may run off the main thread. The path is set on the UI
                // thread only if the view is still attached and the holder is still bound to this
                // item; the holder may have been recycled.
                DownloadManager.getInstance().download("", bean.urlPath, videoFile, (tag, downloaded, total, state) -> {
                    // Only SUCCESS acts; progress and failure states are ignored, so a failed
                    // download leaves the card without a video.
                    if (state == DownloadState2.SUCCESS) {
                        MainThreadExecutor.runOnUiThread(() -> {
                            if (binding.video.isAttachedToWindow() && boundBean == bean) {
                                binding.video.setVideoPath(videoFile.getAbsolutePath());
                                binding.video.start();
                            }
                        });
                    }
                });
            } else {
                // The file is already on disk, so playback starts at once.
                binding.video.setVideoPath(videoFile.getAbsolutePath());
                binding.video.start();
            }

            // Shows the video view once the player has prepared the file, whether it was local or
            // downloaded.
            binding.video.setOnPreparedListener(mp -> {
                binding.video.setVisibility(View.VISIBLE);
                binding.video.start();
            });
            // The end of playback hands this card's item to the consumer given at construction.
            binding.video.setOnCompletionListener(mp -> {
                if (clickListener != null) {
                    clickListener.accept(bean);
                }
            });
        }

        public void stopVideo() {
            binding.video.stopPlayback();
        }
    }
}
