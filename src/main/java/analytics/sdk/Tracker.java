package analytics.sdk;

import app.util6.Logger;

/**
 * The sink EventLogger reports to: each event goes to the app's event log (Logger.logEvent),
 * as category and value.
 */
public abstract class Tracker
{
    public static void logEvent(String event)
    {
        // Uncategorised events go under the fixed category "Event".
        Logger.logEvent("Event", event);
    }

    public static void logCategoryEvent(String category, String value)
    {
        Logger.logEvent(category, value);
    }

    /** The label is logged joined to the action, e.g. ("c", "a", "l") logs "a_l" under "c". */
    public static void logLabeledEvent(String category, String action, String label)
    {
        Logger.logEvent(category, action + "_" + label);
    }

    /**
     * Same form as logLabeledEvent: ("c", "k", "v") logs "k_v" under "c".
     */
    public static void logKeyedEvent(String category, String key, String value)
    {
        Logger.logEvent(category, key + "_" + value);
    }
}
