package common.stats.event;

import analytics.events.EventLogger;

/**
 * Logs the face-detection steps of picking a photo, under the "otherpages" group that the import
 * strategies use for the same events.
 */
public class FaceEventLogHolder {
    public static void log(String event) {
        // Keep "otherpages" in step with the import strategies' group.
        EventLogger.logResourceUseKeyValue(event, "otherpages");
    }
}
