/*
 * Acts as a global static facade over one lazily created ReshapeValueStore. Raw values and targets
 * are read and written by ordinal or by ReshapeType. getAdjustedValue, isAtDefault and isActive
 * combine them with ReshapeUtil's defaults. The RESHAPE_TYPE_SHAPE slot holds the selected shape
 * index, which isActive uses to exclude shape types that are not currently chosen.
 */
package app.reshape4;

import app.util6.GeometryUtils;

public abstract class ReshapeValues {
    private static ReshapeValueStore store;

    public static int getShapeValue() {
        // Truncates the stored float, so both 2.0 and 2.9 give shape 2.
        return (int) getRawValue(ReshapeType.RESHAPE_TYPE_SHAPE);
    }

    public static ReshapeValueStore getStore() {
        if (store == null) {
            store = new ReshapeValueStore();
        }

        return store;
    }

    /**
     * Copies the store's contents into the caller's arrays. Slots past the enum length are left
     * unchanged.
     */
    public static void fillValues(float[] current, float[] targets) {
        for (int index = 0; index < current.length; ++index) {
            if (index >= ReshapeType.values().length) {
                continue;
            }

            current[index] = getRawValue(ReshapeType.values()[index]);
        }

        for (int index = 0; index < targets.length; ++index) {
            if (index >= ReshapeType.values().length) {
                continue;
            }

            targets[index] = getTarget(ReshapeType.values()[index]);
        }
    }

    public static float getAdjustedValue(int type) {
        float val = getRawValue(type);

        // The raw value is used only when it equals its target. For example, raw 0.7 with target
        // 0.7 gives 0.7, but raw 0.6 with target 0.7 gives the default 0.5, or 0 for a
        // zero-neutral type.
        if (GeometryUtils.FloatCompare.equalsEpsilon(val, getTarget(type))) {
            return val;
        } else {
            return ReshapeUtil.defaultValueFor(type);
        }
    }

    public static float getAdjustedValue(ReshapeType type) {
        return getAdjustedValue(type.ordinal());
    }

    public static float getRawValue(int type) {
        return getStore().getValue(type);
    }

    public static float getRawValue(ReshapeType type) {
        return getRawValue(type.ordinal());
    }

    public static float[] getValues() {
        return getStore().getValues();
    }

    public static float getTarget(int type) {
        return getStore().getTarget(type);
    }

    public static float getTarget(ReshapeType type) {
        return getTarget(type.ordinal());
    }

    public static float[] getTargets() {
        return getStore().getTargets();
    }

    public static boolean isAtDefault(ReshapeType type) {
        return ReshapeUtil.isAtDefault(type, getRawValue(type)) && ReshapeUtil.isAtDefault(type, getTarget(type));
    }

    public static boolean isActive(ReshapeType type) {
        if (ReshapeUtil.isShapeType(type)) {
            // A shape type counts only when it is the selected shape. With a shape value of 0,
            // only the type whose shapeIndex is 0 can be active.
            if (ReshapeValues.getShapeValue() != ReshapeUtil.shapeIndex(type.ordinal())) {
                return false;
            }
        }

        return !isAtDefault(type);
    }

    public static void reset() {
        // When no store exists nothing happens; the first later access creates one that already
        // holds defaults.
        if (store != null) {
            store.reset();
        }
    }

    public static void setValue(int type, float val) {
        // Writes both arrays so the value and its target agree, which getAdjustedValue requires
        // before it returns the value.
        setRawValue(type, val);
        setTarget(type, val);
    }

    public static void setAll(float[] values, float[] targets) {
        getStore().setValues(values);
        getStore().setTargets(targets);
    }

    public static void setRawValue(int type, float val) {
        getStore().setValue(type, val);
    }

    public static void setRawValue(ReshapeType type, float val) {
        setRawValue(type.ordinal(), val);
    }

    public static void setTarget(int type, float val) {
        getStore().setTarget(type, val);
    }

}
