package com.welnolix.perfectme.edit;

import com.welnolix.perfectme.activity.gledit.GLEditEyesActivity;

import java.util.Random;

import analytics.events.EventLogger;
import app.util6.PreferenceStore;

/**
 * The auto eyes screen's effects, one per menu in GLEditEyesActivity's order (brighten, details,
 * whiten at 2, vivid at 3, then the color menu's intensity at 4); COLOR holds the chosen color.
 * Ordinals index the screen's history, autoEventTypes, eyeEffectOrdinals and the per-face
 * intensity arrays. Each constant holds the current value for the face being edited.
 */
public enum AutoEyesType {

    BRIGHTEN("brighteye"),
    DETAIL("details"),
    WHITEN("whiten"),
    VIVID("vivid"),
    COLOR_INTENSITY("colorIntensity"),
    COLOR("color");

    private float value;
    private final String content;

    /** Indexed by the stored "auto_eyes_type", drawn from 0 to 2 on first use. */
    private static final String[] eventTypes = {"B", "B", "B"};

    AutoEyesType(String content) {
        this.content = content;
    }

    /**
     * An ordinal out of range is ignored.
     */
    public static void updateValue(int ordinal, float value) {
        if (ordinal < values().length && ordinal >= 0) {
            values()[ordinal].setValue(value);
        }
    }

    /**
     * Only the shorter length of the two arrays is copied.
     */
    public static void getValue(float[] values) {
        for (int i = 0; i < values().length && i < values.length; i++) {
            values[i] = values()[i].getValue();
        }
    }

    public static void setValue(float[] values) {
        for (int i = 0; i < values().length && i < values.length; i++) {
            values()[i].setValue(values[i]);
        }
    }

    /** Any effect off zero; the color intensity counts only once a color is chosen. */
    public static boolean hasUsed() {
        // COLOR is skipped here but still counts in sendEvent, which then logs
        // "eyes_auto_color_done".
        for (AutoEyesType e : values()) {
            if (e != COLOR && e.isUsed()) {
                return true;
            }
        }
        return false;
    }

    private boolean isUsed() {
        // The colour is truncated to int, so a COLOR value such as 0.7 counts as no colour chosen.
        return value != 0 && (this != COLOR_INTENSITY || (int) COLOR.value != 0);
    }

    public static String getEventType() {
        // The group is drawn once, from 0 to 2, and then always read back from the stored key.
        if (PreferenceStore.prefs.getInt("auto_eyes_type", -1) < 0) {
            PreferenceStore.prefsEditor.putInt("auto_eyes_type", new Random().nextInt(3)).apply();
        }
        return eventTypes[PreferenceStore.prefs.getInt("auto_eyes_type", 0)];
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /** Zeroes every effect; the color intensity starts at the middle of its bar. */
    public static void reset() {
        for (AutoEyesType type : values()) {
            type.setValue(0);
        }
        // After a reset the intensity is 0.5, but it does not count as used while COLOR is 0.
        COLOR_INTENSITY.setValue(0.5f);
    }

    /** Logs each used effect and marks its "save with" event (GLEditEyesActivity.eyeEffectOrdinals). */
    public static void sendEvent() {
        for (AutoEyesType type : values()) {
            if (type.isUsed()) {
                EventLogger.logResourceUseSimple("eyes_auto_" + type.content + "_done");
                // eyeEffectOrdinals must have an entry for every ordinal, including COLOR, or
                // get() throws.
                SaveEvent.values()[GLEditEyesActivity.eyeEffectOrdinals.get(type.ordinal())].setSave(true);
            }
        }
    }
}
