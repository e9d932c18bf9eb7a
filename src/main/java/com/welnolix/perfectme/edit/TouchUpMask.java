/*
 * Holds one strength value per face region for the touch-up mask, with AUTO at index 0 as a master
 * value. Static helpers read, copy, reset and log the values across all constants by ordinal, and
 * the region constants carry an optional mask path, which AUTO lacks.
 */
package com.welnolix.perfectme.edit;

import androidx.annotation.Nullable;
import analytics.events.EventLogger;

public enum TouchUpMask {
    AUTO(0, "Auto"),
    EYEBROWS(0, "Eyebrows", "b1fc3d04c675567b6f42026ad62f1983"),
    NOSE(0, "Nose", "dca73ae56b2383e85b1eb5b2e044ba6e"),
    LIPS(0, "Lips", "f7d8dc8acaee694d23a04c04691f3aaa"),
    FOREHEAD(0, "Forehead", "2916a0561deec2c5b8a711ca194d3b95"),
    CHEEK(0, "Cheek", "6b0e9a1ada7360633e832e470f53db5c"),
    JAW(0, "Jaw", "46b0fee1f2df2af5f07a6b946b9f4c39");
    private float value;
    private String name;
    @Nullable
    private String maskPath;

    TouchUpMask(float value, String name) {
        this(value, name, null);
    }

    public static boolean hasEdit() {
        for (TouchUpMask region : values()) {
            if (region.getValue() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * type is an ordinal: 0 is AUTO, 1 EYEBROWS through 6 JAW; a value outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isUsed(int type) {
        return values()[type].getValue() != 0;
    }

    public static void reset() {
        for (TouchUpMask region : values()) {
            region.setValue(0);
        }
    }

    /**
     * Logs "save_" plus the region name for each nonzero value, e.g. "save_Nose"; AUTO itself logs
     * "save_Auto" when nonzero.
     */
    public static void sendEvent() {
        for (TouchUpMask region : values()) {
            if (region.getValue() != 0) {
                EventLogger.logResourceUseSimple("save_" + region.getName());
            }
        }
    }

    /**
     * Copies AUTO's value into indices 1 onward, so afterwards every region equals AUTO.
     */
    public static void setValueAsAuto() {
        float value = AUTO.getValue();
        for (int i = 1; i < values().length; i++) {
            values()[i].setValue(value);
        }
    }

    /**
     * True only when AUTO is nonzero and some region differs from it: AUTO 0.5 with NOSE 0.3 gives
     * true, while AUTO 0 always gives false.
     */
    public static boolean showTipDialog() {
        float value = AUTO.getValue();
        for (int i = 1; i < values().length; i++) {
            if (value != 0 && values()[i].getValue() != value) {
                return true;
            }
        }
        return false;
    }

    TouchUpMask(float value, String name, String maskPath) {
        this.value = value;
        this.name = name;
        this.maskPath = maskPath;
    }

    @Nullable
    public String getMaskPath() {
        return maskPath;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    /**
     * dest needs at least seven slots, one per constant by ordinal; a shorter array throws.
     */
    public static void getValue(float[] dest) {
        for (int i = 0; i < values().length; i++) {
            dest[i] = values()[i].getValue();
        }
    }

    /**
     * Stops at the shorter length, so a short array leaves the later regions unchanged.
     */
    public static void setValue(float[] dest) {
        for (int i = 0; i < values().length && i < dest.length; i++) {
            values()[i].setValue(dest[i]);
        }
    }

    public void setMaskPath(@Nullable String maskPath) {
        this.maskPath = maskPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
