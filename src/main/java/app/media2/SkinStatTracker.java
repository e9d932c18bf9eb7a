/*
 * Logs analytics events for one skin session. start creates a TrackState and stop discards it;
 * every other method does nothing while no state exists, so events fire only between start and
 * stop. beginImageEdit or beginVideoEdit sets the mode that onSave and the track name read.
 * reportClick stores the skin name that later reportDone events use.
 */
package app.media2;

import analytics.events.EventLogger;

import android.text.TextUtils;

import java.util.Locale;

public class SkinStatTracker {
    private static volatile SkinStatTracker instance;

    private TrackState currentState;

    /**
     * mode stays 0 until an edit begins, then becomes 1 for images or 2 for videos.
     */
    private static class TrackState {
        public int mode;
        public String skinName;
        public boolean templateEdit;

        public String getTrackName() {
            String name = this.skinName;
            // In video mode the name gets a "v_" prefix; for example, skinName "smooth" gives
            // "v_smooth", and in image mode it stays "smooth".
            if (this.mode == 2) {
                name = "v_" + name;
            }
            return name;
        }

        public boolean isImageMode() {
            return mode == 1;
        }

        public boolean isVideoMode() {
            return mode == 2;
        }
    }

    public static SkinStatTracker getInstance() {
        if (instance == null) {
            synchronized (SkinStatTracker.class) {
                if (instance == null) {
                    instance = new SkinStatTracker();
                }
            }
        }
        return instance;
    }

    public void start() {
        // A fresh state on each start drops the mode and skin name left from a previous session.
        currentState = new TrackState();
        EventLogger.logResourceStatus("首页_男生美颜_点击");
    }

    public void beginImageEdit(boolean template) {
        if (currentState != null) {
            // The template flag adds a second event but is not read again by this class.
            currentState.templateEdit = template;
            currentState.mode = 1;
            EventLogger.logResourceStatus("首页_男生美颜_图片_编辑");
            if (template) {
                EventLogger.logResourceStatus("首页_男生美颜_模特_编辑");
            }
        }
    }

    public void beginVideoEdit(boolean template) {
        if (currentState != null) {
            currentState.templateEdit = template;
            currentState.mode = 2;
            EventLogger.logResourceStatus("首页_男生美颜_视频_编辑");
            if (template) {
                EventLogger.logResourceStatus("首页_男生美颜_模特_编辑");
            }
        }
    }

    public void onSave() {
        if (currentState != null) {
            // While mode is still 0, neither branch logs anything.
            if (currentState.isVideoMode()) {
                EventLogger.logResourceStatus("首页_男生美颜_视频_保存");
            } else if (currentState.isImageMode()) {
                EventLogger.logResourceStatus("首页_男生美颜_图片_保存");
            }
        }
    }

    public void stop() {
        currentState = null;
    }

    public void reportDone() {
        // With skinName "smooth" in image mode this logs "male_smooth_done"; in video mode it logs
        // "male_v_smooth_done".
        if (currentState != null && !TextUtils.isEmpty(currentState.getTrackName())) {
            EventLogger.logResourceStatus(String.format(Locale.US, "male_%s_done", currentState.getTrackName()));
        }
    }

    public void reportClick(String skinName) {
        if (currentState != null && !TextUtils.isEmpty(skinName)) {
            // The name is stored before formatting, so the click event already uses the current
            // mode's prefix.
            currentState.skinName = skinName;
            EventLogger.logResourceStatus(String.format(Locale.US, "male_%s_clicktimes", currentState.getTrackName()));
        }
    }

    public void reportEvent(String eventName) {
        if (this.currentState != null) {
            // Sent through logPurchaseKey rather than logResourceStatus, with a fixed prefix
            // before the given name.
            EventLogger.logPurchaseKey("男生_" + eventName);
        }
    }
}
