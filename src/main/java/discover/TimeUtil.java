package discover;

import app.discover.CacheManager;
import facedata.FaceFrame;

/**
 * Time lookups over the video's detected face frames.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Returns the time (us) of the detected frame with a face nearest to the given time, or -1
     * when no detected frame has a face.
     */
    public static long findFaceTime(long time) {
        long found = -1;
        for (Object key : CacheManager.getInstance().getFrameKeys()) {
            // Frame keys must be Long; any other key type throws ClassCastException here.
            long t = (Long) key;
            FaceFrame frame = CacheManager.getInstance().getFrameAt(t);
            if (frame != null && frame.faceCount > 0
                    && (found < 0 || Math.abs(t - time) < Math.abs(found - time))) {
                found = t;
            }
        }
        return found;
    }
}
