/*
 * Keeps the face retouch slider values as mutable state on the enum constants themselves, so every
 * caller in the process shares one left and one right value per type. Each constant pairs an
 * optional SaveEvent with an optional second event name. Values start at the default looked up by
 * ordinal, and reset() restores that default. setValue loads both sides from an ordinal-indexed
 * array. The isUsed family reports which types differ from their default, filtering the five shape
 * entries through the current shape mode.
 */
package com.welnolix.perfectme.data;

import com.welnolix.perfectme.edit.SaveEvent;

/**
 * The face retouch sliders. Each type keeps a left and a right value (the two half faces);
 * ordinals index the texture views' intensity arrays. 0.5 is the neutral value of every type
 * except lips brighten and eye smiley (0, as app.reshape4.ReshapeUtil); RESHAPE_TYPE_SHAPE_MODE keeps the selected face shape in its left value.
 */
public enum ReshapeType {
    // in app.reshape4.ReshapeType's order: the renderer (app/face3) reads the arrays by its ordinals
    RESHAPE_TYPE_FACE_0(null, null),
    RESHAPE_TYPE_FACE_1(null, null),
    RESHAPE_TYPE_FACE_2(null, null),
    RESHAPE_TYPE_FACE_SLIM(null, null),
    RESHAPE_TYPE_INDEX_EYE_ENLARGE(SaveEvent.EYES_SIZE, "faceretouch_eyes_size"),
    RESHAPE_TYPE_INDEX_NOSE_WIDE(SaveEvent.NOSE_NARROW, "faceretouch_nose_narrow"),
    RESHAPE_TYPE_MOUTH_ENLARGE(null, null),
    RESHAPE_TYPE_INDEX_FACE_NARROW(SaveEvent.FACE_JAW, "faceretouch_face_jaw"),
    RESHAPE_TYPE_INDEX_FACE_SHAVE(SaveEvent.FACE_WIDTH, "faceretouch_face_width"),
    RESHAPE_TYPE_INDEX_FACE_CHEEKBONE(SaveEvent.FACE_CHEEKBONE, "faceretouch_face_cheekbone"),
    RESHAPE_TYPE_INDEX_FACE_JAWBONE(SaveEvent.FACE_CHEEK, "faceretouch_face_cheek"),
    RESHAPE_TYPE_INDEX_FACE_CHIN(SaveEvent.FACE_CHIN, "faceretouch_face_chin"),
    RESHAPE_TYPE_INDEX_EYE_DISTANCE(SaveEvent.EYES_DISTANCE, "faceretouch_eyes_distance"),
    RESHAPE_TYPE_INDEX_EYE_WIDTH(SaveEvent.EYES_WIDTH, "faceretouch_eyes_width"),
    RESHAPE_TYPE_INDEX_EYE_HEIGHT(SaveEvent.EYES_HEIGHT, "faceretouch_eyes_height"),
    RESHAPE_TYPE_INDEX_LIPS_WIDTH(SaveEvent.LIPS_WIDTH, "faceretouch_lips_width"),
    RESHAPE_TYPE_INDEX_NOSE_SIZE(SaveEvent.NOSE_SIZE, "faceretouch_nose_size"),
    RESHAPE_TYPE_INDEX_NOSE_WIDTH(SaveEvent.NOSE_WIDTH, "faceretouch_nose_width"),
    RESHAPE_TYPE_INDEX_NOSE_LENGTH(SaveEvent.NOSE_HEIGHT, "faceretouch_nose_height"),
    RESHAPE_TYPE_INDEX_LIPS_LOWER(SaveEvent.LIPS_LOWER, "faceretouch_lips_lower"),
    RESHAPE_TYPE_INDEX_LIPS_UPPER(SaveEvent.LIPS_UPPER, "faceretouch_lips_upper"),
    RESHAPE_TYPE_INDEX_NOSE_TIP(SaveEvent.NOSE_TIP, "faceretouch_nose_tip"),
    RESHAPE_TYPE_INDEX_EYE_DROP(SaveEvent.EYES_DROP, "faceretouch_eyes_down"),
    RESHAPE_TYPE_INDEX_EYE_RISE(SaveEvent.EYES_RISE, "faceretouch_eyes_rise"),
    RESHAPE_TYPE_INDEX_EYE_INNER(SaveEvent.EYES_INNER, "faceretouch_eyes_inner"),
    RESHAPE_TYPE_INDEX_EYE_OUTER(SaveEvent.EYES_OUTER, "faceretouch_eyes_outer"),
    RESHAPE_TYPE_INDEX_EYE_PUPIL(SaveEvent.EYES_PUPIL, "faceretouch_eyes_pupil"),
    RESHAPE_TYPE_INDEX_FACE_TEMPLE(SaveEvent.FACE_TEMPLE, "faceretouch_face_temple"),
    RESHAPE_TYPE_INDEX_FACE_SHARP(SaveEvent.FACE_SHARP, "faceretouch_face_sharp"),
    RESHAPE_TYPE_INDEX_EYE_ANGLE(SaveEvent.EYES_ANGLE, "faceretouch_eyes_angle"),
    RESHAPE_TYPE_INDEX_LIPS_SIZE(SaveEvent.LIPS_SIZE, "faceretouch_lips_size"),
    RESHAPE_TYPE_INDEX_LIPS_HEIGHT(SaveEvent.LIPS_HEIGHT, "faceretouch_lips_height"),
    RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN(SaveEvent.LIPS_BRIGHTEN, "faceretouch_lips_brighten"),
    /**
     * From here to the eyebrow raise entry, only the second event name is set and the SaveEvent is
     * null.
     */
    RESHAPE_TYPE_INDEX_LIPS_SMILE(null, "faceretouch_lips_smile"),
    RESHAPE_TYPE_INDEX_EYEBROW_THICK(null, "faceretouch_eyebrow_thick"),
    RESHAPE_TYPE_INDEX_EYEBROW_SHAPE(null, "faceretouch_eyebrow_shape"),
    RESHAPE_TYPE_INDEX_EYEBROW_LIFT(null, "faceretouch_eyebrow_lift"),
    RESHAPE_TYPE_INDEX_EYEBROW_TILT(null, "faceretouch_eyebrow_tilt"),
    RESHAPE_TYPE_INDEX_EYEBROW_RAISE(null, "faceretouch_eyebrow_raise"),
    RESHAPE_TYPE_INDEX_NOSE_PHILTRUM(SaveEvent.NOSE_PHILTRUM, "faceretouch_nose_philtrum"),
    RESHAPE_TYPE_INDEX_FACE_HAIRLINE(SaveEvent.FACE_HAIRLINE, "faceretouch_face_hairline"),
    RESHAPE_TYPE_INDEX_FACE_FOREHEAD(SaveEvent.FACE_FOREHEAD, "faceretouch_face_forehead"),
    RESHAPE_TYPE_INDEX_FACE_V(SaveEvent.FACE_V, "faceretouch_face_v"),
    /**
     * The five shape entries occupy consecutive ordinals 43 to 47. isShape and counts rely on this
     * run staying contiguous and in this order, because a shape mode of 0 to 4 selects one of them
     * by its offset from the natural entry.
     */
    RESHAPE_TYPE_INDEX_SHAPE_NATURAL(SaveEvent.SHAPE_NATURE, "faceretouch_shape_natural"),
    RESHAPE_TYPE_INDEX_SHAPE_BEAUTY(SaveEvent.SHAPE_BEAUTY, "faceretouch_shape_oval"),
    RESHAPE_TYPE_INDEX_SHAPE_NARROW(SaveEvent.SHAPE_NARROW, "faceretouch_shape_rectangle"),
    RESHAPE_TYPE_INDEX_SHAPE_BABY(SaveEvent.SHAPE_BABY, "faceretouch_shape_round"),
    RESHAPE_TYPE_INDEX_SHAPE_JAWLINE(SaveEvent.SHAPE_JAWLINE, "faceretouch_shape_jawline"),
    RESHAPE_TYPE_SHAPE_MODE(null, null),
    RESHAPE_TYPE_FACE(null, null),
    RESHAPE_TYPE_EYES(null, null),
    RESHAPE_TYPE_NOSE(null, null),
    RESHAPE_TYPE_LIPS(null, null),
    RESHAPE_TYPE_MOUTH(null, null),
    RESHAPE_TYPE_EYEBROWS(null, null),
    RESHAPE_TYPE_EYE_POSITION(null, null),
    RESHAPE_TYPE_EYEBROW_DISTANCE(null, null),
    RESHAPE_TYPE_EYEBROW_LENGTH(null, null),
    RESHAPE_TYPE_NOSE_NASION(null, null),
    RESHAPE_TYPE_NEW_CHEEKBONE(null, null),
    RESHAPE_TYPE_FACE_TOP(null, null),
    RESHAPE_TYPE_EYE_SMILEY(null, null),
    RESHAPE_TYPE_NOSE_BRIDGE(null, null),
    RESHAPE_TYPE_NOSE_POSITION(null, null),
    RESHAPE_TYPE_UPPER_FACE(null, null),
    RESHAPE_TYPE_MIDDLE_FACE(null, null),
    RESHAPE_TYPE_LOWER_FACE(null, null),
    RESHAPE_TYPE_SHRINK_HEAD(null, null),
    RESHAPE_TYPE_LIPS_FULL(null, null);

    /**
     * Either event field may be null, as in RESHAPE_TYPE_MOUTH_ENLARGE and in the entries from the
     * shape mode on, and the getters return it unchanged.
     */
    private final SaveEvent saveEvent;
    private final String event2;
    /**
     * These fields belong to each constant and can change, so the two sides are global state
     * shared by every user of the enum, with no synchronization.
     */
    private float leftValue;
    private float rightValue;

    ReshapeType(SaveEvent saveEvent, String event2) {
        this.saveEvent = saveEvent;
        this.event2 = event2;
        // ordinal() can be called here because the enum base constructor has already run, so each
        // side starts at its own type's default.
        this.leftValue = getDefValue();
        this.rightValue = getDefValue();
    }

    public float getDefValue() {
        return app.reshape4.ReshapeUtil.defaultValueFor(ordinal());
    }

    public float getLeftValue() {
        return leftValue;
    }

    public void setLeftValue(float leftValue) {
        this.leftValue = leftValue;
    }

    public float getRightValue() {
        return rightValue;
    }

    public void setRightValue(float rightValue) {
        this.rightValue = rightValue;
    }

    public SaveEvent getSaveEvent() {
        return saveEvent;
    }

    public String getEvent2() {
        return event2;
    }

    private boolean isShape() {
        return ordinal() >= RESHAPE_TYPE_INDEX_SHAPE_NATURAL.ordinal() && ordinal() <= RESHAPE_TYPE_INDEX_SHAPE_JAWLINE.ordinal();
    }

    /** A shape type only counts under its own shape mode; the shape mode entry never counts. */
    private static boolean counts(ReshapeType type, int shapeMode) {
        if (type == null || type == RESHAPE_TYPE_SHAPE_MODE) {
            return false;
        }
        // Non-shape types always count. For a shape type, its offset from the natural entry must
        // equal shapeMode. With shapeMode 2, only RESHAPE_TYPE_INDEX_SHAPE_NARROW (ordinal 45,
        // offset 2) counts, and a shapeMode outside 0 to 4 excludes all five.
        return !type.isShape() || type.ordinal() - RESHAPE_TYPE_INDEX_SHAPE_NATURAL.ordinal() == shapeMode;
    }

    public static boolean isUsedLeft(ReshapeType type, int shapeMode) {
        // Uses exact float comparison, so a value that differs from the default by any amount,
        // even a rounding error, reads as used. A null type returns false because counts
        // short-circuits before the field is read.
        return counts(type, shapeMode) && type.leftValue != type.getDefValue();
    }

    public static boolean isUsedRight(ReshapeType type, int shapeMode) {
        return counts(type, shapeMode) && type.rightValue != type.getDefValue();
    }

    public static boolean isUsed(ReshapeType type, int shapeMode) {
        // True when either side is used, so a type changed on only one half face still counts.
        return isUsedLeft(type, shapeMode) || isUsedRight(type, shapeMode);
    }

    /** Sets both sides of each type from values, by ordinal. */
    public static void setValue(float[] values) {
        for (ReshapeType type : values()) {
            // A shorter array leaves the remaining types with their previous values, and extra
            // entries are ignored. An empty array changes nothing, and a null array throws
            // NullPointerException. Both sides receive the same value, which drops any left/right
            // difference.
            if (type.ordinal() < values.length) {
                type.leftValue = values[type.ordinal()];
                type.rightValue = values[type.ordinal()];
            }
        }
    }

    public static void reset() {
        // Restores both sides of every type, including the shape mode entry, to its default,
        // without consulting any shape mode.
        for (ReshapeType type : values()) {
            type.leftValue = type.getDefValue();
            type.rightValue = type.getDefValue();
        }
    }
}
