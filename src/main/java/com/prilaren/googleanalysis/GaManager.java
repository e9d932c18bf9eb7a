package com.prilaren.googleanalysis;

import analytics.events.EventLogger;

/**
 * Sends analytics events; the same events EventLogger reports.
 */
public class GaManager {

    /**
     * Both forms only pass through to EventLogger; nothing is sent here.
     */
    public static void sendEvent(String action) {
        EventLogger.logEvent(action);
    }

    public static void sendEvent(String category, String action) {
        EventLogger.logEvent(category, action);
    }
}
