package com.welnolix.perfectme.config;

import analytics.events.EventLogger;

/**
 * Stats of one edit session begun from the editor (init): reports its first done and each save,
 * and ends with the session.
 */
public class FeaturedStatsManager {

    private static final FeaturedStatsManager instance = new FeaturedStatsManager();

    private boolean active;
    private boolean done;

    public static FeaturedStatsManager getInstance() {
        return instance;
    }

    public void init() {
        active = true;
        done = false;
    }

    public void trackDone() {
        // Done is logged at most once per session and never before init().
        if (!active || done) {
            return;
        }
        done = true;
        EventLogger.logResourceStatus("featured_done");
    }

    public void onDone() {
        trackDone();
    }

    public void trackSave() {
        // Unlike done, every save is logged while the session is active.
        if (active) {
            EventLogger.logResourceStatus("featured_save");
        }
    }

    public void save() {
        trackSave();
    }

    public void onSave() {
        trackSave();
    }

    /**
     * Leaving a tool without finishing it: the session ends unless something was done.
     */
    public void resetIfNeeded() {
        // Once something is done, the session survives leaving a tool and ends only on reset() or
        // clear().
        if (!done) {
            reset();
        }
    }

    public void onBack() {
        resetIfNeeded();
    }

    public void reset() {
        active = false;
        done = false;
    }

    public void clear() {
        reset();
    }
}
