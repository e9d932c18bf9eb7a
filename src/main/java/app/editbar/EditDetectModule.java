package app.editbar;

import com.welnolix.video.activity.RedactActivity;

import app.discover.VideoDetectManager;
import app.redact.export.BaseModule;

/**
 * Detect-progress module of the video editor: runs the video's face/body detection, tells the
 * open plate how far it got, and keeps which detections (face, body) the open tool needs and
 * shows.
 */
public class EditDetectModule extends BaseModule {
    private boolean detectFace;
    private boolean detectBody;
    private boolean showFace;
    private boolean showBody;

    private final VideoDetectManager.DetectCallback detectCallback = new VideoDetectManager.DetectCallback() {
        @Override
        public void onResult() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onTimeChanged(long timeUs) {
            // Callbacks can arrive after the activity is gone or before the player exists; those
            // are dropped.
            if (isActivityInvalid() || player == null) {
                return;
            }
            long duration = player.getPosition();
            // Percent of timeUs over the player's position, capped at 100. For example, 1500000 of
            // 3000000 gives 50. A position of 0 or less gives 0 and avoids dividing by zero.
            int progress = duration > 0 ? (int) Math.min(100, timeUs * 100 / duration) : 0;
            activity.onDetectProgress(timeUs, progress);
        }
    };

    public EditDetectModule(RedactActivity activity) {
        super(activity);
    }

    /* Starts detection once the player is set up. */
    public void onInit() {
        // Both overlays are hidden before detection starts again.
        reset();
        VideoDetectManager.getInstance().start(activity.getMedia().uri, false);
        VideoDetectManager.getInstance().setCallback(detectCallback);
    }

    public void setDetectTypes(boolean face, boolean body) {
        detectFace = face;
        detectBody = body;
        setShowState(face, body);
        // Bit mask: 1 for face, 2 for body. Face only gives 1, and both give 3.
        VideoDetectManager.getInstance().clearDetectedFrames((face ? 1 : 0) | (body ? 2 : 0));
    }

    public void setShowState(boolean face, boolean body) {
        // A type is shown only while it is also detected, so setDetectTypes must come first.
        showFace = face && detectFace;
        showBody = body && detectBody;
    }

    public void reset() {
        showFace = false;
        showBody = false;
    }

    public void onPlay(long time) {
    }

    /* On pause, detection moves on from the frame shown. */
    public void onPause(long time) {
        VideoDetectManager.getInstance().seek(time);
    }

    public void onProgressChanged(long sourceStart, long sourceEnd, long duration, long position,
                                  long progress, boolean userInput) {
    }

    @Override
    public void release() {
        VideoDetectManager.getInstance().stop();
    }
}
