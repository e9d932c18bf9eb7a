/*
 * Singleton that emits feature-funnel analytics events whose prefix depends on how the user
 * reached the feature. The entry methods normalize a name, send a "_click" event, and store the
 * name and a mode in one shared FeatureState. trackDone, trackSave and trackPending then read that
 * state, so they only act after an entry call. sendPage reads the mode when it sends. trackEnter
 * and trackNamedClick set the mode before sending, while trackAddClick, trackSubClick and
 * trackClick send first and so use the previous mode.
 */
package app.tracking;

import android.text.TextUtils;

import analytics.events.EventLogger;

public class FeatureTracker {
    private static volatile FeatureTracker instance;
    private FeatureState state = new FeatureState();

    /**
     * Four identifiers map to fixed event spellings and every other name is lower-cased. Null or
     * empty names come back unchanged.
     */
    private String normalizeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        switch (name) {
            case "BodyReshape":
                return "bodyshape";
            case "Effect":
                return "effect";
            case "AI_TOON":
                return "aianime";
            case "MeldeVex":
                return "bodyreshape";
            default:
                return name.toLowerCase();
        }
    }

    public static FeatureTracker getInstance() {
        if (instance == null) {
            synchronized (FeatureTracker.class) {
                if (instance == null) {
                    instance = new FeatureTracker();
                }
            }
        }
        return instance;
    }

    private void send(String name) {
        EventLogger.logResourceStatus(name);
    }

    private void sendPage(String name) {
        // The checks run in order: mode 3 gives "nhpfeatured_", mode 4 gives "summerpage_", and
        // mode 6 gives the stored value plus "page_". Modes 0, 1, 2 and 5 fall through to "nhp_".
        // For example, trackNamedClick("home", "x") sends "homepage_x_click".
        if (state.isPhotoMode()) {
            send("nhpfeatured_" + name);
            return;
        }

        if (state.isSummerMode()) {
            send("summerpage_" + name);
            return;
        }

        if (state.isShareMode()) {
            send(state.value + "page_" + name);
            return;
        }

        send("nhp_" + name);
    }

    public void trackEnter(String name) {
        name = normalizeName(name);

        state.name = name;
        // The mode is set before sending, so trackEnter("Effect") sends
        // "nhpfeatured_effect_click".
        state.setModeSearch();
        sendPage(name + "_click");

        // The summer entry throws away the state it just stored, so later done and save calls are
        // ignored until another entry call.
        if (TextUtils.equals("summer", name)) {
            reset();
        }
    }

    public void trackAdd() {
        trackAddClick("add");
    }

    public void trackAddClick(String name) {
        name = normalizeName(name);
        // The click is sent before the mode changes, so its prefix comes from the mode left by the
        // previous call.
        sendPage(name + "_click");

        state.name = name;
        state.setModeHome();
    }

    public void trackNamedClick(String mode, String name) {
        state.name = name;
        state.setModeWithValue(mode);
        sendPage(name + "_click");
    }

    public void trackSubClick(String name, String subLabel) {
        name = normalizeName(name);
        // trackSubClick("BodyReshape", "tab") stores and sends under the name "bodyshape_tab".
        name += "_" + subLabel;

        sendPage(name + "_click");
        state.name = name;
        state.setModeGuide();
    }

    public void trackClick(String name) {
        name = normalizeName(name);

        sendPage(name + "_click");
        state.name = name;
        state.setModeDefault();
    }

    public void trackDone() {
        // The done flag lets "_done" fire at most once per state object. A new state, after reset,
        // clears it.
        if (TextUtils.isEmpty(state.name) || state.done) {
            return;
        }

        sendPage(state.name + "_done");
        state.done = true;
    }

    public void trackSave() {
        if (TextUtils.isEmpty(state.name)) {
            return;
        }

        sendPage(state.name + "_save");
        state.saved = true;
    }

    public void trackPending() {
        // State is kept only for flows started from the add button (mode 2) or already marked
        // done. Otherwise it is cleared, so a dropped flow's name does not reach later done or
        // save events.
        if (!state.isHomeMode() && !state.done) {
            reset();
        }
    }

    public void reset() {
        state = new FeatureState();
    }

    public void showPage(String name) {
        sendPage(normalizeName(name) + "_show");
    }

    /**
     * A new instance has mode 0, null name and value, and both flags false. reset replaces the
     * whole object instead of clearing fields.
     */
    private static class FeatureState {
        public String name;
        public String value;
        public int mode;

        public boolean done;
        public boolean saved;

        public void setModeHome() {
            mode = 2;
        }

        public void setModeDefault() {
            mode = 1;
        }

        public void setModeSearch() {
            mode = 3;
        }

        public void setModeGuide() {
            mode = 5;
        }

        public void setModeWithValue(String value) {
            this.value = value;
            this.mode = 6;
        }

        public boolean isHomeMode() {
            return mode == 2;
        }

        public boolean isPhotoMode() {
            return mode == 3;
        }

        public boolean isSummerMode() {
            return mode == 4;
        }

        public boolean isShareMode() {
            return mode == 6;
        }
    }
}
