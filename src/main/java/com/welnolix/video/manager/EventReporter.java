/*
 * Forwards events to EventLogger. Video events log the key under "videoeditor", resource events
 * under "resources", and paths as resource status; the prefixed variants join the prefix in front
 * of the key first.
 */
package com.welnolix.video.manager;

import analytics.events.EventLogger;

public abstract class EventReporter {
    public static void reportVideoEvent(String key, String value) {
        EventLogger.logResourceUseKeyValue(key, "videoeditor");
    }

    public static void reportVideoEventWithPrefix(String key, String value, String prefix) {
        reportVideoEvent(prefix + key, value);
    }

    public static void reportResourceEvent(String key, String value, String prefix) {
        EventLogger.logResourceUseKeyValue(prefix + key, "resources");
    }

    public static void reportResourcePath(String key, String value, String prefix) {
        EventLogger.logResourceStatus(prefix + key);
    }
}
