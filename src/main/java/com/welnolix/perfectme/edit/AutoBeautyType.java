/*
 * Keeps the auto beauty state as one float per constant, shared by all callers, and every default
 * is 0. Values move in and out either one at a time by ordinal or as arrays whose positions match
 * the ordinals. setAutoBeauty fills the values from the profile's preset and reset clears them.
 * The two event methods log what was used when saving.
 */
package com.welnolix.perfectme.edit;

import android.text.TextUtils;

import com.welnolix.perfectme.activity.gledit.GLAutoBeautyActivity;
import com.welnolix.perfectme.bean.beauty.BeautyConfig;
import com.welnolix.perfectme.data.EditHistory;

import java.util.Map;
import java.util.Random;

import analytics.events.EventLogger;
import app.util6.PreferenceStore;
import body.shape.BodyConfigProvider;

/**
 * The auto beauty screen's tools, in the order of GLAutoBeautyActivity's lists (autoBeautyIds,
 * eventNames, purchaseItems): ordinals index those lists, the screen's items and the per-face
 * intensity arrays. Each constant holds the current value for the face being edited.
 */
public enum AutoBeautyType {

    AUTO("", "auto"),
    CLEANSER("", "acne"),
    SMOOTH("FaceEdit", "smooth"),
    EVEN("even", "even"),
    TEXTURE("", "texture"),
    MOLE("", "mole"),
    SKIN("", "skin"),
    TEETH("", "teeth"),
    EYEBAG("Face_Edit", "eyebag"),
    NASOLABIAL("Face_Edit", "nasolabial"),
    BRIGHTEN("", "brighteye"),
    LIPS_BRIGHTEN("", "brightlips"),
    HIGHLIGHT("", "highlight"),
    MATTE("", "matte");

    /** Indexed by the stored "auto_beauty_type_2", kept at 1 or 2. */
    private static final String[] eventTypes = {"B", "B", "C"};
    private float value;
    /**
     * defValue is 0 for every constant, so isUsed, getAllDefValue and reset all compare to or
     * restore 0.
     */
    private final float defValue = 0;
    private final String name;
    private final String content;

    AutoBeautyType(String name, String content) {
        this.name = name;
        this.content = content;
    }

    /** Logs each used tool but AUTO and marks its "save with" event (GLAutoBeautyActivity.autoBeautyIds). */
    public static void sendEvent() {
        for (AutoBeautyType type : values()) {
            // AUTO is skipped here even when set, so its value never marks a save.
            if (type.value != 0 && type != AUTO) {
                // A tool with a name logs one paired event; e.g. SMOOTH logs FaceEdit with
                // faceedit_auto_smooth_done. A tool without one, e.g. CLEANSER, logs
                // faceedit_auto_acne_done and beauty_acne_done.
                if (!TextUtils.isEmpty(type.name)) {
                    EventLogger.logEventPair(type.name, "faceedit_auto_" + type.content + "_done");
                } else {
                    EventLogger.logResourceUseSimple("faceedit_auto_" + type.content + "_done");
                    EventLogger.logResourceUseSimple("beauty_" + type.content + "_done");
                }
                // autoBeautyIds maps this ordinal to a SaveEvent ordinal, so it needs an entry for
                // every ordinal used here.
                SaveEvent.values()[GLAutoBeautyActivity.autoBeautyIds.get(type.ordinal())].setSave(true);
            }
        }
    }

    public static void sendAutoEvent() {
        for (AutoBeautyType type : values()) {
            if (type.value != 0 && type != AUTO && !TextUtils.isEmpty(type.content)) {
                // The name carries the letter from getEventType, e.g. beauty_auto_C_acne when the
                // stored type is 2.
                EventLogger.logResourceUseSimple("beauty_auto_" + getEventType() + "_" + type.content);
            }
        }
    }

    public static void updateValue(int ordinal, float value) {
        // An ordinal out of range is ignored.
        if (ordinal < values().length && ordinal >= 0) {
            values()[ordinal].setValue(value);
        }
    }

    public static void updateValue(float value) {
        for (AutoBeautyType type : values()) {
            // Unlike reset, this also sets AUTO.
            type.setValue(value);
        }
    }

    public static boolean isUsed(int index) {
        // Out-of-range indexes count as unused instead of throwing.
        return index >= 0 && index < values().length && values()[index].value != values()[index].defValue;
    }

    public static void getValue(float[] values) {
        // Copies only as many entries as both hold: a shorter array leaves the later constants
        // out, and a longer one keeps its extra slots untouched.
        for (int i = 0; i < values().length && i < values.length; i++) {
            values[i] = values()[i].value;
        }
    }

    public static void setValue(float[] values) {
        // The same bound applies: extra array entries are ignored, and constants past the array's
        // end keep their values.
        for (int i = 0; i < values().length && i < values.length; i++) {
            values()[i].value = values[i];
        }
    }

    public static float getValue(int index) {
        // Out of range returns 0, the default.
        return index >= 0 && index < values().length ? values()[index].value : 0;
    }

    public static float[] getAllDefValue() {
        float[] values = new float[values().length];
        for (int i = 0; i < values.length; i++) {
            values[i] = values()[i].defValue;
        }
        return values;
    }

    public static boolean hasUsed() {
        for (AutoBeautyType type : values()) {
            // This counts AUTO as well, unlike sendEvent and reset.
            if (isUsed(type.ordinal())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first image preset of the auto beauty config (male or female by the profile): AUTO keeps
     * its value, a tool missing from the preset is set to 0. A missing preset changes nothing.
     */
    public static void setAutoBeauty() {
        BeautyConfig config = BodyConfigProvider.fromProfile(EditHistory.getInstance().getConfig()).getConfig();
        if (config.image == null || config.image.isEmpty() || config.image.get(0).intensities == null) {
            return;
        }
        Map<String, Float> preset = config.image.get(0).intensities;
        for (AutoBeautyType type : values()) {
            if (type != AUTO) {
                // Preset keys are matched against content, so CLEANSER reads the acne entry.
                type.setValue(preset.containsKey(type.content) ? preset.get(type.content) : 0);
            }
        }
    }

    public static void reset() {
        for (AutoBeautyType type : values()) {
            if (type != AUTO) {
                // AUTO keeps its value; only the other 13 tools return to 0.
                type.setValue(type.defValue);
            }
        }
    }

    public static String getEventType() {
        int type = PreferenceStore.getPrefs().getInt("auto_beauty_type_2", -1);
        // A missing (-1) or out-of-range stored value draws 1 or 2 and saves it, so later calls
        // return the same letter: stored 2 gives C, and 1 gives B.
        if (type < 1 || type > 2) {
            type = new Random().nextInt(2) + 1;
            PreferenceStore.getEditor().putInt("auto_beauty_type_2", type).apply();
        }
        return eventTypes[type];
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getDefValue() {
        return defValue;
    }

    public String getContent() {
        return content;
    }
}
