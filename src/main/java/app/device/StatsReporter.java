/*
 * Every method passes its arguments unchanged to one of two EventReporter calls: the two-argument
 * forms go to reportVideoEvent and the three-argument forms go to reportVideoEventWithPrefix. The
 * methods differ only in name, so choosing one over another changes nothing, and the class keeps
 * no state.
 */
package app.device;

import com.welnolix.video.manager.EventReporter;

/**
 * Editor statistics under the names these callers use: each (key, version[, prefix]) event goes
 * to EventReporter, which logs the prefixed key.
 */
public abstract class StatsReporter {

    /**
     * Logs the key without a prefix.
     */
    public static void report(String key, String version) {
        EventReporter.reportVideoEvent(key, version);
    }

    /**
     * The prefix goes through unchanged as the third argument.
     */
    public static void report(String key, String version, String prefix) {
        EventReporter.reportVideoEventWithPrefix(key, version, prefix);
    }

    public static void reportWithPrefix(String key, String version, String prefix) {
        EventReporter.reportVideoEventWithPrefix(key, version, prefix);
    }

    /**
     * Despite its name, this does exactly what reportWithPrefix does.
     */
    public static void reportEnterLog(String key, String version, String prefix) {
        EventReporter.reportVideoEventWithPrefix(key, version, prefix);
    }

    public static void logEvent(String key, String version) {
        EventReporter.reportVideoEvent(key, version);
    }

    public static void logEvent(String key, String version, String prefix) {
        EventReporter.reportVideoEventWithPrefix(key, version, prefix);
    }

    public static void reportEvent(String key, String version) {
        EventReporter.reportVideoEvent(key, version);
    }

    public static void onEvent(String key, String version) {
        EventReporter.reportVideoEvent(key, version);
    }

    public static void onEvent(String key, String version, String prefix) {
        EventReporter.reportVideoEventWithPrefix(key, version, prefix);
    }

    /**
     * Same call as report(key, version).
     */
    public static void logBasicEvent(String key, String version) {
        EventReporter.reportVideoEvent(key, version);
    }
}
