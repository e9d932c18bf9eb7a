/*
 * Finds and plays one video at a time for the current list key, reusing a single lazily created
 * VideoTextureView that moves into each item's container. playFrom always stops first, then either
 * plays a file already on disk or downloads it and plays it on the UI thread once done.
 * playingIndex and key are the shared state that async download and completion callbacks check, so
 * stale results are dropped. When a video ends, the provider is told, and it can call playFrom
 * again.
 */
package com.welnolix.perfectme.view.playback;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.util6.ThreadUtil;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.view.video.VideoTextureView;

import java.io.File;

/**
 * Plays the videos of one list (named by a key) one at a time in a shared VideoTextureView: from a
 * start index, the first item that has a video is played in its holder's container, downloading
 * the file first when it is not on disk. The provider says when a video ends.
 */
public class FeaturedController {
    private final Context context;
    private final FeaturedProvider provider;
    private VideoTextureView videoView;
    private String key;
    /**
     * -1 means idle. It is set before a download starts, so the download callback can tell whether
     * the item is still awaited.
     */
    private int playingIndex = -1;
    /**
     * Read in the prepared callback, so a change applies from the next video that gets prepared.
     */
    private float volume;

    public FeaturedController(Context context, FeaturedProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    public void setKey(String key) {
        // The same key keeps current playback; a different key, null included, stops it.
        if (!TextUtils.equals(this.key, key)) {
            stop();
        }
        this.key = key;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isPlaying() {
        return playingIndex >= 0;
    }

    /** Plays the first video item at or after index; a negative index stops playback. */
    public void playFrom(int index) {
        stop();
        if (index < 0 || key == null) {
            return;
        }
        int count = provider.getCount(key);
        // Example: for playFrom(2) with five items, where item 2 has no file path and item 3 has
        // one and a holder, item 3 plays.
        for (int i = index; i < count; i++) {
            String path = provider.getFilePath(key, i);
            if (path == null) {
                continue;
            }
            ContainerHolder holder = provider.getHolder(key, i);
            if (holder == null) {
                // A missing holder ends the search without trying later items, leaving playback
                // idle.
                return;
            }
            playingIndex = i;
            if (new File(path).exists()) {
                play(holder, path, i);
            } else {
                download(path, i);
            }
            return;
        }
    }

    private void download(String path, int index) {
        String url = provider.getUrl(key, index);
        if (url == null) {
            playingIndex = -1;
            return;
        }
        // The key is captured so the callback can detect that the list changed while downloading.
        String k = key;
        DownloadManager.getInstance().download(url, new File(path), (u, current, total, state) -> {
            // Progress updates are ignored; any other state ends the wait.
            if (state == DownloadState2.ING) {
                return;
            }
            ThreadUtil.runOnUiThread(() -> {
                // Plays only if the list still waits for this item.
                if (!TextUtils.equals(k, key) || playingIndex != index) {
                    return;
                }
                ContainerHolder holder = provider.getHolder(k, index);
                if (state == DownloadState2.SUCCESS && holder != null) {
                    play(holder, path, index);
                } else {
                    // A failed download, or a holder that is gone, returns to idle without trying
                    // other items.
                    playingIndex = -1;
                }
            });
        });
    }

    private void play(ContainerHolder holder, String path, int index) {
        VideoTextureView view = getVideoView();
        // A view can have only one parent, so it is detached from the previous item's container
        // first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.get().addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        String k = key;
        view.setOnCompletionListener(mp -> {
            // A completion from an item that is no longer current is ignored.
            if (TextUtils.equals(k, key) && playingIndex == index) {
                playingIndex = -1;
                provider.onCompleted(k, index);
            }
        });
        view.setVideoPath(path);
        view.start();
    }

    private VideoTextureView getVideoView() {
        if (videoView == null) {
            videoView = new VideoTextureView(context);
            videoView.setNotFocus();
            videoView.setCenterCrop(true);
            videoView.setOnPreparedListener(mp -> mp.setVolume(volume, volume));
        }
        return videoView;
    }

    private void stop() {
        playingIndex = -1;
        if (videoView != null) {
            // The view is stopped and detached but kept, so the next play reuses it.
            videoView.stopPlayback();
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
        }
    }

    public interface FeaturedProvider {
        @Nullable
        ContainerHolder getHolder(String key, int index);

        @Nullable
        String getUrl(String key, int index);

        /**
         * A null path marks an item without a video, and playFrom skips it.
         */
        @Nullable
        String getFilePath(String key, int index);

        void onCompleted(String key, int index);

        int getCount(String key);
    }
}
