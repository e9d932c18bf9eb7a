/*
 * Turns horizontal drags into a clamped playhead fraction, moves the attached strip to it and
 * reports the start, each move and the end to the callback.
 */
package com.welnolix.video.view.seek;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.welnolix.video.view.scrollbar.VideoScrollbar;

/**
 * Touch layer over a video thumbnail strip: dragging it moves the strip and reports the playhead
 * as a 0..1 fraction of the video. Dragging left moves forward in time.
 */
public class SeekControlBar extends View {

    public interface Callback {
        /**
         * Returning false refuses the drag.
         */
        boolean onSeekStart();

        void notifySeekTo(float progress, boolean update);

        void onSeekEnd(float progress);
    }

    private Callback callback;
    private VideoScrollbar scrollbar;
    /**
     * Current fraction; kept even while no scrollbar is attached.
     */
    private float progress;
    private float downX;
    private float downProgress;

    public SeekControlBar(Context context) {
        super(context);
    }

    public SeekControlBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void initWith(VideoScrollbar scrollbar) {
        this.scrollbar = scrollbar;
        // Applies any progress that was set before a scrollbar was attached.
        scrollTo(progress);
    }

    /**
     * Moves the strip to the given fraction without notifying the callback.
     */
    public void scrollTo(float progress) {
        // Clamped to 0..1, and the callback always receives this clamped value.
        this.progress = Math.max(0f, Math.min(1f, progress));
        if (scrollbar != null) {
            // Truncates to a whole time: duration 10000 at 0.25 scrolls to 2500.
            scrollbar.scrollTo((long) (scrollbar.duration * this.progress));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN means the view gets no further events of this
                // gesture.
                if (callback == null || !callback.onSeekStart()) {
                    return false;
                }
                downX = event.getX();
                downProgress = progress;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Width 1000, start 0.5, finger moving from x 600 to 400 gives 0.5 + 200/1000 =
                // 0.7; max(1, width) avoids dividing by zero before layout.
                scrollTo(downProgress + (downX - event.getX()) / Math.max(1, getWidth()));
                if (callback != null) {
                    callback.notifySeekTo(progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    // Cancel ends the seek the same way as a lift.
                    callback.onSeekEnd(progress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
