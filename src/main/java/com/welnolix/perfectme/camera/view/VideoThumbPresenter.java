/*
 * Connects a video thumbnail layout to a playback listener. The thumbnail's selected state mirrors
 * playing or stopped, and clicks toggle it. Seek-bar drags become seek calls scaled by the bound
 * segment's duration. Until bind supplies a VideoSegment, every seek callback returns early, so
 * bind must come before any seeking has effect. The seek bar is linked to the scrollbar after a
 * post, so that link is not in place when the constructor returns.
 */
package com.welnolix.perfectme.camera.view;

import app.util2.UriUtil;

import android.net.Uri;
import android.view.View;

import com.welnolix.perfectme.databinding.ViewVideoThumbBinding;
import com.welnolix.video.bean.SegmentInfoBean;
import com.welnolix.video.view.scrollbar.VideoScrollbar;
import com.welnolix.video.view.seek.SeekControlBar;

import app.util7.ClickThrottle;

public class VideoThumbPresenter {
    private ViewVideoThumbBinding binding;
    private VideoThumbPresenter.PlaybackControl listener;
    private VideoSegment controller;

    /**
     * Converts seek-bar percentages into seek times and sends them to the listener, sending only
     * user drags while dragging and always sending the final position.
     */
    private SeekControlBar.Callback seekCallback = new SeekControlBar.Callback() {
        private long lastSeekTime;

        @Override
        public void notifySeekTo(float percent, boolean fromUser) {
            // Programmatic moves (fromUser false), such as those from seekTo, must not trigger a
            // seek back into the player.
            if (!fromUser || isUnbound()) {
                return;
            }
            long curMills = System.currentTimeMillis();
            // Throttles drag seeks to one per 40 ms; the gesture's final position is still sent by
            // onSeekEnd.
            if (curMills - lastSeekTime < 40) {
                return;
            }
            lastSeekTime = curMills;
            // Both this and onSeekEnd compute duration * percent / 1000, so a duration of 10000 at
            // percent 0.5 gives 5.
            long time = (long) (controller.duration * percent / 1000f);
            listener.seek(time, false);
        }

        @Override
        public void onSeekEnd(float percent) {
            if (isUnbound()) {
                return;
            }
            long time = (long) (controller.duration * percent / 1000f);
            // Passes flush true only here, at the end of a drag; intermediate drag seeks pass
            // false.
            listener.seek(time, true);
        }

        @Override
        public boolean onSeekStart() {
            if (isUnbound()) {
                return false;
            }
            // Stops playback and clears the thumbnail selection so the next toggle starts playing
            // again.
            listener.onStop();
            binding.firstImage.setSelected(false);
            return true;
        }
    };

    private VideoScrollbar.Callback scrollCallback = new VideoScrollbar.Callback() {
        @Override
        public void onTouchDown() {

        }

        @Override
        public void onProgress(SegmentInfoBean segmentInfo) {

        }

        @Override
        public void onScrollStop(long time, boolean isRemovedSomeFrame) {

        }

        @Override
        public void onScrollTouchMove(long time) {

        }

        @Override
        public void onScrollTouchUp(long time) {

        }

        @Override
        public void onMantleTouchUp(SegmentInfoBean finalSelectedSegment) {

        }

        @Override
        public void onSelected(SegmentInfoBean segmentInfo) {

        }

        @Override
        public void onDelete(SegmentInfoBean segmentInfo) {

        }

        @Override
        public void init(boolean isSmartVideo) {

        }
    };


    /**
     * The controller stays null here, so seek callbacks are ignored until bind is called.
     */
    public VideoThumbPresenter(View rootView, VideoThumbPresenter.PlaybackControl listener) {
        binding = ViewVideoThumbBinding.bind(rootView);
        this.listener = listener;
        bindListeners();
    }

    /**
     * The selection flag and the listener call change together, so the thumbnail state always
     * matches the last play or stop request.
     */
    private void setSelectedState(boolean isChecked) {
        binding.firstImage.setSelected(isChecked);
        if (isChecked) {
            listener.play();
        } else {
            listener.onStop();
        }
    }

    private void bindListeners() {
        binding.firstImage.setOnClickListener(it -> onClickThumb());
        binding.seekBar.setCallback(seekCallback);
        binding.scrollbar.setCallback(scrollCallback);

        // Deferred with post so the seek bar is initialised from the scrollbar on a later
        // main-thread pass; the null check guards that deferred run.
        binding.scrollbar.post(() -> {
            if (binding != null) {
                binding.seekBar.initWith(binding.scrollbar);
            }
        });
    }

    public void onClickThumb() {
        // Clicks rejected by the global click throttle are dropped without toggling.
        if(!ClickThrottle.isClickAllowed()){
            return;
        }
        togglePlay();
    }

    public boolean isUnbound() {
        return controller == null;
    }

    public void togglePlay() {
        // When the listener reports it cannot play, the selection is left unchanged.
        if (!listener.canPlay()) {
            return;
        }
        setSelectedState(!binding.firstImage.isSelected());
    }

    // 从外部更新进度
    public void seekTo(float p) {
        binding.seekBar.scrollTo(p);
    }

    /**
     * Stores the segment, which enables the seek callbacks, and loads the scrollbar. Content or
     * file URIs are parsed into a Uri, and any other path is passed as a plain string.
     */
    public void bind(VideoSegment controller) {
        this.controller = controller;
        binding.scrollbar.setDuration(controller.duration);
        if (UriUtil.isContentOrFileUri(controller.path)) {
            binding.scrollbar.init(controller.getUri());
        } else {
            binding.scrollbar.init(controller.path);
        }
    }

    public static class VideoSegment {
        public String path;
        public long duration;
        public int start;
        public int end;

        public Uri getUri() {
            return Uri.parse(path);
        }
    }

    public interface PlaybackControl {
        void seek(long timeMs, boolean flush);

        void play();

        void onStop();

        boolean canPlay();
    }
}
