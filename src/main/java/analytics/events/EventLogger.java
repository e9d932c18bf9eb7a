/*
 * Static front for analytics events: most methods end in one of Tracker's logEvent,
 * logCategoryEvent, logLabeledEvent or logKeyedEvent, often after building or trimming a key. The
 * four-argument resource methods build keys of the form prefix_category_sub1_name and, for the
 * prefix "done", also store category_sub1_name in a shared static list. saveUsedResources later
 * sends that list as save_ events and clearEvents empties it. The methods at the end only forward
 * to the others under different names and argument forms.
 */
package analytics.events;

import android.content.SharedPreferences;
import android.os.Bundle;

import analytics.sdk.Tracker;

import java.util.ArrayList;
import java.util.List;

public abstract class EventLogger
{
    /**
     * Filled only by the four-argument resource methods when prefix is "done", read by
     * saveUsedResources and emptied only by clearEvents; duplicates are kept.
     */
    private static List sEvents = new ArrayList();

    public static void clearEvents()
    {
        sEvents.clear();
    }

    /**
     * Replaces every space with an underscore and then keeps at most the first 60 characters; for
     * example "my event" becomes "my_event", and a 75-character key is cut to 60. A null input
     * throws.
     */
    private static String trimEventKey(String input)
    {
        String replaced = input.replace(" ", "_");

        if (replaced.length() > 60)
        {
            replaced = replaced.substring(0, 60);
        }

        return replaced;
    }

    public static void logBeautyCamera(String value)
    {
        Tracker.logCategoryEvent("beautycamera", value);
    }

    /**
     * Only this path trims the key; logEventPair and logEvent hand their strings to Tracker
     * unchanged.
     */
    public static void logTrimmedEvent(String value)
    {
        Tracker.logEvent(trimEventKey(value));
    }

    /**
     * The category is reused as the label, so ("a", "b") logs category a, action b, label a.
     */
    public static void logEventPair(String category, String action)
    {
        logEvent(category, action, category);
    }

    public static void logEvent(String category, String action, String label)
    {
        Tracker.logLabeledEvent(category, action, label);
    }

    public static void logWhiteListContentType(String value)
    {
        Tracker.logKeyedEvent("white_list_4k2k_content_type", "white_list_4k2k_content_type", value);
    }

    /**
     * Key and label are the same fixed string, so the caller's value is the only part that varies
     * between events.
     */
    public static void logPurchaseKey(String value)
    {
        Tracker.logKeyedEvent("PM\u5b89\u5353\u5185\u8d2d2", "PM\u5b89\u5353\u5185\u8d2d2", value);
    }

    /**
     * Logs key at most once per valueKey flag: the flag is read with default false and set to true
     * afterwards, so later calls with the same valueKey and preferences log nothing. apply()
     * writes to disk asynchronously, but the in-memory value changes at once.
     */
    public static void logOnce(String key, String valueKey, SharedPreferences preferences)
    {
        if (!preferences.getBoolean(valueKey, false))
        {
            logPurchaseKey(key);
            preferences.edit().putBoolean(valueKey, true).apply();
        }
    }

    /**
     * Removes ".png", ".jpg" and ".webp" anywhere in sub2, builds prefix_category_sub1_name and
     * logs it trimmed under a trimmed fixed category. For example ("done", "hair", "style",
     * "a.png") logs done_hair_style_a and stores hair_style_a. Any Throwable, such as from a null
     * prefix or sub2, is swallowed and then nothing is logged.
     */
    public static void logResourceEvent(String prefix, String category, String sub1, String sub2)
    {
        try
        {
            String name = sub2.replace(".png", "").replace(".jpg", "").replace(".webp", "");
            String full = prefix + "_" + category + "_" + sub1 + "_" + name;
            // Only "done" entries are stored, and they drop the prefix so saveUsedResources can
            // add its own.
            if (prefix.equals("done"))
            {
                List events = sEvents;
                StringBuilder sb = new StringBuilder();
                sb.append(category);
                sb.append("_");
                sb.append(sub1);
                sb.append("_");
                sb.append(name);
                events.add(sb.toString());
            }
            Tracker.logCategoryEvent(trimEventKey("pm\u5b89\u5353_\u8d44\u6e90"), trimEventKey(full));
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void logResourceStatus(String value)
    {
        Tracker.logCategoryEvent("pm\u5b89\u5353_\u8d44\u6e90", value);
    }

    public static void logResourceKeyValue(String key, String value)
    {
        Tracker.logLabeledEvent("pm\u5b89\u5353_\u8d44\u6e90", key, value);
    }

    /**
     * Builds, stores and logs exactly as logResourceEvent does, with the full key built inline.
     */
    public static void logResourceDone(String prefix, String category, String sub1, String sub2)
    {
        try
        {
            String name = sub2.replace(".png", "").replace(".jpg", "").replace(".webp", "");
            if (prefix.equals("done"))
            {
                List events = sEvents;
                StringBuilder sb = new StringBuilder();
                sb.append(category);
                sb.append("_");
                sb.append(sub1);
                sb.append("_");
                sb.append(name);
                events.add(sb.toString());
            }
            Tracker.logCategoryEvent(trimEventKey("pm\u5b89\u5353_\u8d44\u6e90"), trimEventKey(prefix + "_" + category + "_" + sub1 + "_" + name));
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void logDataSafety(String value)
    {
        Tracker.logKeyedEvent("datasafety", "datasafety", value);
    }

    /**
     * Sends one trimmed save_ event per stored name in insertion order; the list is kept, so a
     * second call repeats the same events until clearEvents runs.
     */
    public static void saveUsedResources()
    {
        for (String name : (List<String>) sEvents)
        {
            String full = "save_" + name;
            Tracker.logCategoryEvent(trimEventKey("\u5b89\u5353\u8d44\u6e90\u4f7f\u7528"), trimEventKey(full));
        }
    }

    /**
     * Same key building and "done" storing as logResourceEvent, but logged under the resource-use
     * category; the one that saveUsedResources later uses.
     */
    public static void logResourceUse(String prefix, String category, String sub1, String sub2)
    {
        try
        {
            Bundle bundle = new Bundle();
            String name = sub2.replace(".png", "").replace(".jpg", "").replace(".webp", "");
            String full = prefix + "_" + category + "_" + sub1 + "_" + name;
            if (prefix.equals("done"))
            {
                List events = sEvents;
                StringBuilder sb = new StringBuilder();
                sb.append(category);
                sb.append("_");
                sb.append(sub1);
                sb.append("_");
                sb.append(name);
                events.add(sb.toString());
            }
            Tracker.logCategoryEvent(trimEventKey("\u5b89\u5353\u8d44\u6e90\u4f7f\u7528"), trimEventKey(full));
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Only the category is trimmed; value reaches Tracker without space replacement or a length
     * cut.
     */
    public static void logResourceUseSimple(String value)
    {
        Tracker.logCategoryEvent(trimEventKey("\u5b89\u5353\u8d44\u6e90\u4f7f\u7528"), value);
    }

    public static void logResourceUseKeyValue(String key, String value)
    {
        Tracker.logLabeledEvent(trimEventKey("\u5b89\u5353\u8d44\u6e90\u4f7f\u7528"), key, value);
    }

    /**
     * Builds, stores and logs exactly as logResourceUse does, with the full key built inline.
     */
    public static void logResourceUseDone(String prefix, String category, String sub1, String sub2)
    {
        try
        {
            Bundle bundle = new Bundle();
            String name = sub2.replace(".png", "").replace(".jpg", "").replace(".webp", "");
            if (prefix.equals("done"))
            {
                List events = sEvents;
                StringBuilder sb = new StringBuilder();
                sb.append(category);
                sb.append("_");
                sb.append(sub1);
                sb.append("_");
                sb.append(name);
                events.add(sb.toString());
            }
            Tracker.logCategoryEvent(trimEventKey("\u5b89\u5353\u8d44\u6e90\u4f7f\u7528"), trimEventKey(prefix + "_" + category + "_" + sub1 + "_" + name));
        }
        catch (Throwable ignored)
        {
        }
    }

    public static void logPriceExperiment(String value)
    {
        Tracker.logKeyedEvent("PM\u5b89\u5353\u4ef7\u683c\u5b9e\u9a8c", "PM\u5b89\u5353\u4ef7\u683c\u5b9e\u9a8c", value);
    }

    public static void logFeatureUnlock(String value)
    {
        Tracker.logCategoryEvent("pm\u5b89\u5353_\u529f\u80fd\u89e3\u9501", value);
    }

    // The same events under the other names and argument forms the callers use.

    public static void logEvent(String value)
    {
        // These one-argument aliases go through logTrimmedEvent, so spaces become underscores and
        // keys are cut to 60 characters.
        logTrimmedEvent(value);
    }

    public static void logEvent(String category, String action)
    {
        logEventPair(category, action);
    }

    public static void log(String value)
    {
        logTrimmedEvent(value);
    }

    public static void log(String category, String value)
    {
        // Unlike the one-argument log, category and value reach Tracker untrimmed.
        Tracker.logCategoryEvent(category, value);
    }

    public static void logCount(String value)
    {
        logTrimmedEvent(value);
    }

    public static void logStat(String value)
    {
        logTrimmedEvent(value);
    }

    public static void logEnterEvent(String value)
    {
        logTrimmedEvent(value);
    }

    public static void logConcatenated(String category, String action)
    {
        logEventPair(category, action);
    }

    public static void logRaw(String category, String value)
    {
        Tracker.logCategoryEvent(category, value);
    }

    public static void logPageEvent(String category, String value)
    {
        Tracker.logCategoryEvent(category, value);
    }

    public static void logCategoryEvent(String category, String value)
    {
        Tracker.logCategoryEvent(category, value);
    }

    public static void logPmPurchase(String value)
    {
        // The purchase, VIP and splash aliases all log under the same fixed key as logPurchaseKey.
        logPurchaseKey(value);
    }

    public static void logVipEvent(String value)
    {
        logPurchaseKey(value);
    }

    public static void logSplashEvent(String value)
    {
        logPurchaseKey(value);
    }

    public static void logUnlockEvent(String value)
    {
        logFeatureUnlock(value);
    }

    public static void logResource(String value)
    {
        logResourceStatus(value);
    }

    public static void logResourceUse(String value)
    {
        logResourceUseSimple(value);
    }

    public static void logResourceUseNamed(String prefix, String category, String sub1, String sub2)
    {
        // Both names behave exactly like logResourceUse, including storing "done" entries.
        logResourceUse(prefix, category, sub1, sub2);
    }

    public static void logResourceUseEvent(String prefix, String category, String sub1, String sub2)
    {
        logResourceUse(prefix, category, sub1, sub2);
    }

    public static void flushSavedNames()
    {
        // Sends the stored names without clearing them.
        saveUsedResources();
    }
}
