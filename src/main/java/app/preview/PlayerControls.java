/*
 * Builds a bottom playback bar inside a given container and keeps it in step with a VideoPlayer.
 * The constructor inflates the layout, wires up the seek bar and play button, and starts a
 * ProgressUpdater. That updater's PlaybackSource reads from the same player and calls
 * updateProgress on each tick to redraw the bar and the time labels. User input flows the other
 * way: a click toggles play and pause, and a drag seeks, with periodic updates stopped and
 * restarted around each change. Call release to detach the bar and halt the updater.
 */
package app.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnolix.perfectme.R;

public class PlayerControls {

    /**
     * Playback calls the controls depend on; positions and durations are milliseconds held in
     * ints.
     */
    public interface VideoPlayer {
        void start();
        void pause();
        void seekTo(int millis);
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
    }

    private ViewGroup container;

    private View controlsView;

    private SeekBar seekBar;

    private ImageView playButton;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private VideoPlayer player;

    /**
     * Drives the periodic refresh; it is created in inflateView and used by the listeners, so it
     * must exist before any user input arrives.
     */
    private ProgressUpdater progressUpdater;

    public PlayerControls(ViewGroup container, VideoPlayer player) {
        this(container, player, R.layout.view_bottom_play_controls);
    }

    /**
     * resId lets a caller supply another layout; any of the four ids it lacks is found as null,
     * and the null checks below skip that control.
     */
    public PlayerControls(ViewGroup container, VideoPlayer player, int resId) {
        this.container = container;
        this.player = player;
        inflateView(resId);
    }

    public static PlayerControls create(ViewGroup container, VideoPlayer player) {
        return new PlayerControls(container, player);
    }

    private void inflateView(int resId) {
        // Inflating with attachToRoot false returns the bar itself rather than the container, so
        // it can be kept in controlsView and added explicitly.
        controlsView = LayoutInflater.from(container.getContext()).inflate(resId, container, false);
        container.addView(controlsView);

        seekBar = controlsView.findViewById(R.id.seekBar);
        playButton = controlsView.findViewById(R.id.iv_play);
        currentTimeView = controlsView.findViewById(R.id.tv_current_time);
        totalTimeView = controlsView.findViewById(R.id.tv_total_time);

        if (seekBar != null) {
            // A 0..1000 scale gives 0.1% steps whatever the clip length; seekListener and
            // updateProgress both convert with this same factor.
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(seekListener);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
        }

        progressUpdater = new ProgressUpdater(progressSource);
        // Ticking starts at once; the updater reschedules itself only while the player reports
        // playing.
        resume();
    }

    /**
     * Guards UI writes from ticks, which can still fire after the container has left the window.
     */
    private boolean isViewAttached() {
        return container != null && container.isAttachedToWindow();
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The player's actual state decides the toggle, so the button stays correct even if
            // playback was started or stopped elsewhere.
            if (player.isPlaying()) {
                player.pause();
                progressUpdater.stopUpdates();
            } else {
                player.start();
                progressUpdater.startUpdates();
            }
            updatePlayButton();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // The seek bar runs from 0 to 1000, mapped onto the full duration
                long duration = player.getDuration();
                // Computed in long so that duration * progress cannot overflow; a 90000 ms clip at
                // progress 250 seeks to 22500 ms.
                long newPosition = duration * progress / 1000L;
                player.seekTo((int) newPosition);
                if (currentTimeView != null) {
                    currentTimeView.setText(formatTime((int) newPosition));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stopping ticks during a drag keeps the updater from pulling the thumb back to the
            // old position under the finger.
            progressUpdater.stopUpdates();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Re-reads the player so the bar shows where the seek actually landed before ticks
            // resume.
            updateProgress();
            progressUpdater.startUpdates();
        }
    };

    private String formatTime(int milliseconds) {
        // Splits milliseconds into clock fields, so 65000 gives "01:05" and 3725000 gives
        // "1:02:05"; hours appear only when nonzero and are never wrapped.
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / 1000 / 60) % 60;
        int hours = (milliseconds / 1000 / 60 / 60);

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    private void updatePlayButton() {
        if (playButton != null) {
            playButton.setSelected(player.isPlaying());
        }
    }

    private int updateProgress() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();

        if (seekBar != null && duration > 0) {
            // The long cast keeps position * 1000 from overflowing an int past about 35.8 minutes;
            // 45000 of 90000 ms sets progress 500. A zero or negative duration leaves the bar
            // untouched rather than dividing by it.
            seekBar.setProgress((int) ((long) position * 1000L / duration));
        }

        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }
        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }

        return position;
    }

    public void release() {
        // Removes the bar from whatever parent holds it now, which need not be the original
        // container.
        if (controlsView != null && controlsView.getParent() instanceof ViewGroup) {
            ((ViewGroup) controlsView.getParent()).removeView(controlsView);
        }

        if (progressUpdater != null) {
            progressUpdater.release();
        }
    }

    public void resume() {
        // Posts an immediate tick and resyncs the button; the constructor also calls this once
        // during inflation.
        progressUpdater.startUpdates();
        updatePlayButton();
    }

    private ProgressUpdater.PlaybackSource progressSource = new ProgressUpdater.PlaybackSource() {
        @Override
        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return player.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public void onPositionUpdated(int currentPosition) {
            // The passed position is ignored because updateProgress reads the player again.
            if (isViewAttached()) {
                updateProgress();
            }
        }
    };
}
