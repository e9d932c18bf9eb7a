/*
 * Keeps one adjustable value per adjust item in the enum constants themselves, so every screen and
 * save step reads and writes the same shared state. Static helpers scan all constants. hasEdit and
 * isUsed tell whether anything moved from its resting value, reset restores those values, and
 * sendEvent logs one save event per changed item.
 */
package com.welnolix.perfectme.edit;

import analytics.events.EventLogger;

/**
 * The adjust items of GLEditActivity, in the order of its getEditItems list. Each holds a
 * process-wide value in 0..1; two-way items rest at 0.5, the others at 0.
 */
public enum AdjustType {
    SKIN_COLOR("skin", true),
    BRIGHTNESS("brightness", true),
    CONTRAST("contrast", true),
    SATURATION("saturation", true),
    VIBRANCE("vibrance", true),
    SHARPEN("sharpen", true),
    AMBIANCE("ambiance", true),
    HIGHLIGHT("highlight", true),
    SHADOW("shadow", true),
    STRUCTURE("structure", true),
    TEMP("temp", true),
    GRAIN("grain", false),
    EXPOSURE("exposure", true);

    private final String name;
    private final boolean twoWay;
    private float value;

    AdjustType(String name, boolean twoWay) {
        this.name = name;
        this.twoWay = twoWay;
        // twoWay must be set before this call; e.g. BRIGHTNESS starts at 0.5, GRAIN at 0.
        this.value = getDefValue();
    }

    /**
     * True when any item is away from its resting value.
     */
    public static boolean hasEdit() {
        for (AdjustType type : values()) {
            if (type.isUsed()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUsed(int index) {
        // index must be a valid ordinal, or the array access throws.
        return values()[index].isUsed();
    }

    public static void reset() {
        for (AdjustType type : values()) {
            type.setValue(type.getDefValue());
        }
    }

    public static void sendEvent() {
        for (AdjustType type : values()) {
            if (type.isUsed()) {
                // For example, a changed CONTRAST logs save_contrast.
                EventLogger.logResourceUseSimple("save_" + type.getName());
            }
        }
    }

    public boolean isUsed() {
        // The comparison is an exact float match: a slider moved back to exactly 0.5 counts as
        // unused.
        return value != getDefValue();
    }

    public float getDefValue() {
        return twoWay ? 0.5f : 0f;
    }

    public String getName() {
        return name;
    }

    public boolean isTwoWay() {
        return twoWay;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
