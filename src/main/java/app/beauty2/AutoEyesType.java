/*
 * Holds the current setting of each automatic eye feature as shared mutable state on the enum
 * constants, read and written by ordinal. Values are written through updateValue or setValue and
 * read through getValue. reset restores the starting values, and sendEvent logs each nonzero
 * feature and marks its mapped save event. Every entry of eventTypes is "B", so the stored group
 * does not change the returned string.
 */
package app.beauty2;

import com.welnolix.perfectme.edit.SaveEvent;
import com.welnolix.perfectme.activity.gledit.GLEditEyesActivity;

import java.util.Random;

import analytics.events.EventLogger;
import app.util6.PreferenceStore;

public enum AutoEyesType {

    BRIGHTEN(0, "brighteye", "brighteye"),
    DETAIL(0, "details", "details"),
    LIGHT_INTENSITY(0, "lightIntensity", "lightIntensity"),
    WHITEN(0, "whiten", "whiten"),
    VIVID(0, "vivid", "vivid"),
    COLOR_INTENSITY(0, "colorIntensity", "colorIntensity"),
    COLOR(0, "color", "color"),
    /**
     * Starts at -1, the same value reset restores, while the other features start at 0.
     */
    LIGHT(-1, "light", "light");

    private float value;
    private String name;
    private String content;

    private static final String[] eventTypes = {"B", "B", "B"};

    AutoEyesType(float value, String name, String content) {
        this.value = value;
        this.name = name;
        this.content = content;
    }

    public static void updateValue(int ordinal, float value) {
        if (ordinal < values().length && ordinal >= 0) {
            values()[ordinal].setValue(value);
        }
    }

    public static void updateValue(float value) {
        for (AutoEyesType type : values()) {
            type.setValue(value);
        }
    }

    /**
     * Any nonzero value counts, so LIGHT at -1 and the 0.5 intensities set by reset all report as
     * used.
     */
    public static boolean isUsed(int index) {
        return getValue(index) != 0;
    }

    /**
     * Copies values by ordinal into as many slots as the array holds; setValue(float[]) is the
     * reverse.
     */
    public static void getValue(float[] values) {
        for (int i = 0; i < values().length; i++) {
            if (values.length > i)
                values[i] = values()[i].getValue();
        }
    }

    public static void setValue(float[] values) {
        for (int i = 0; i < values().length; i++) {
            if (values.length > i)
                values()[i].setValue(values[i]);
        }
    }

    public static float getValue(int index) {
        if (index < values().length && index >= 0) {
            return values()[index].getValue();
        }
        return 0;
    }

    public static boolean hasUsed() {
        boolean hasUsed = false;
        for (AutoEyesType e : values()) {
            if (isUsed(e.ordinal())) {
                hasUsed = true;
                break;
            }
        }
        return hasUsed;
    }

    /**
     * Only a missing or negative stored value is replaced, by a random 0, 1 or 2.
     */
    public static void initAutoEyesType() {
        if (PreferenceStore.prefs.getInt("auto_eyes_type", -1) >= 0) {
            return;
        }

        int type = new Random().nextInt(3);
        PreferenceStore.prefsEditor.putInt("auto_eyes_type", type).apply();
    }

    public static String getEventType() {
        initAutoEyesType();
        int type = PreferenceStore.prefs.getInt("auto_eyes_type", 0);
        return eventTypes[type];
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Zeroes everything first, then restores the nonzero starting points: 0.5 for both intensity
     * features and -1 for LIGHT.
     */
    public static void reset() {
        updateValue(0);
        COLOR_INTENSITY.setValue(0.5f);
        LIGHT_INTENSITY.setValue(0.5f);
        LIGHT.setValue(-1f);
    }

    /**
     * Each feature with a nonzero value logs its content key and marks the save event that
     * saveIndexMap assigns to its ordinal.
     */
    public static void sendEvent() {
        for (AutoEyesType value : values()) {
            if (value.getValue() != 0) {
                EventLogger.logResourceUseSimple("eyes_auto_" + value.getContent() + "_done");
                SaveEvent.values()[GLEditEyesActivity.saveIndexMap.get(value.ordinal())].setSave(true);
            }
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
