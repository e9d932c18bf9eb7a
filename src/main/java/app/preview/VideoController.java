/*
 * Builds a bottom bar with a play/pause button and a seek bar inside a FrameLayout and keeps it in
 * step with a PlayerControl. create builds the views and syncs them once. A click toggles the
 * player, and a user drag seeks it. updateControls re-posts itself on the container every 500 ms
 * while the player plays. release must run before the container or player is dropped, or a pending
 * update keeps calling the player.
 */
package app.preview;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Play/pause button and seek bar placed in the preview's bottom bar. They drive the player
 * through PlayerControl and follow its position while it plays.
 */
class VideoController {

    /**
     * Position and duration go straight into the seek bar's max and progress, and seekTo gets the
     * bar's progress back, so all three must use the same unit.
     */
    interface PlayerControl {
        int getCurrentPosition();

        int getDuration();

        boolean isPlaying();

        void pause();

        void seekTo(int pos);

        void start();
    }

    private final FrameLayout container;
    private final PlayerControl control;
    private final LinearLayout controls;
    private final ImageView playButton;
    private final SeekBar seekBar;
    /**
     * One shared instance, so removeCallbacks can cancel the pending post before a new one is
     * queued.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateControls();
        }
    };

    /**
     * Private so callers go through create, which syncs the icon and bar with the player before
     * returning.
     */
    private VideoController(FrameLayout container, PlayerControl control) {
        this.container = container;
        this.control = control;
        controls = new LinearLayout(container.getContext());
        controls.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageView(container.getContext());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state at click time; the updateControls call below swaps the icon and
                // starts or stops the polling.
                if (VideoController.this.control.isPlaying()) {
                    VideoController.this.control.pause();
                } else {
                    VideoController.this.control.start();
                }
                updateControls();
            }
        });
        seekBar = new SeekBar(container.getContext());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateControls' setProgress also fires this listener; without the fromUser
                // check, each refresh would seek the player to its own position.
                if (fromUser) {
                    VideoController.this.control.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        controls.addView(playButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the seek bar all the space the button leaves.
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // Full width, pinned to the container's bottom edge over whatever else it holds.
        container.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    static VideoController create(FrameLayout container, PlayerControl control) {
        VideoController controller = new VideoController(container, control);
        controller.updateControls();
        return controller;
    }

    /**
     * Shows the button for the player's state and moves the bar to its position; repeats every
     * half second while the video plays.
     */
    void updateControls() {
        boolean playing = control.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // A negative duration becomes max 0, e.g. -1 gives 0, so the bar stays valid.
        seekBar.setMax(Math.max(control.getDuration(), 0));
        seekBar.setProgress(control.getCurrentPosition());
        // Cancelling first keeps at most one pending update; a click while playing would otherwise
        // queue a second 500 ms loop.
        container.removeCallbacks(progressUpdater);
        if (playing) {
            container.postDelayed(progressUpdater, 500);
        }
    }

    /**
     * Stops the polling loop and takes the bar out of the container; the player itself is left as
     * it is.
     */
    void release() {
        container.removeCallbacks(progressUpdater);
        container.removeView(controls);
    }
}
