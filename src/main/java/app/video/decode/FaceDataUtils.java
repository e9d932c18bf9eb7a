package app.video.decode;

import com.welnolix.video.data.DiscoverData;

/**
 * Reads the detected face data of a video frame.
 */
public class FaceDataUtils {

    /**
     * Face data detected for the frame at the given time (us), or null when that frame has none.
     */
    public static float[] getFaceInfo(long timeUs) {
        // The time must match a stored key exactly; a nearby time is not rounded to a frame here.
        return DiscoverData.faceInfo.get(timeUs);
    }
}
