/*
 * Reports whether a detector has results for every timestamp in the set; an empty set yields true.
 */
package app.segment;

import java.util.Set;

public abstract class FrameUtil {

    public static boolean allDetected(Detector detector, Set<Long> timeSet) {
        for (long timeUs : timeSet) {
            if (!detector.isDetected(timeUs)) {
                return false;
            }
        }
        return true;
    }
}
