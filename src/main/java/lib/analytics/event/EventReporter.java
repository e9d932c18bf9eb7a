package lib.analytics.event;

import analytics.events.EventLogger;

/** The older screens' event calls, passed to the app's analytics wrapper (EventLogger). */
public class EventReporter {

    public static void report(String category, String action) {
        EventLogger.logEventPair(category, action);
    }

    /** An action on an item of a tool: category, tool, sub-item, item index. */
    public static void reportDetail(String action, String tool, String sub, String item) {
        // sub and item are joined with no separator, e.g. "left" and "2" give "left2".
        EventLogger.logEvent(tool, action, sub + item);
    }
}
