/*
 * Provides static helpers for reshape slider values stored in float arrays indexed by ReshapeType
 * ordinal. Most types rest at 0.5, while the types in zeroIndices rest at 0. defaultValueFor,
 * fillDefaults and isAtDefault all apply this one rule. The class also converts between enum
 * constants, names and ordinals, and between shape-type ordinals and a 0-based shape index.
 */
package app.reshape4;

import java.util.Arrays;
import java.util.Locale;

import app.util6.Assertions;
import app.util6.Assertions;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;

public abstract class ReshapeUtil {
    // types whose neutral value is 0 instead of 0.5
    public static final int[] zeroIndices = {ReshapeType.RESHAPE_TYPE_EYE_SMILEY.ordinal(), ReshapeType.RESHAPE_TYPE_LIPS_BRIGHTEN.ordinal()};

    /**
     * Maps a signed input onto the range around the 0.5 neutral point: -1 gives 0, 0 gives 0.5 and
     * 0.4 gives 0.7. Zero-neutral types pass through unchanged.
     */
    public static float adjustValue(ReshapeType type, float val) {
        if (!isZeroIndex(type.ordinal())) {
            val = 0.5f + val * 0.5f;
        }

        return val;
    }

    public static float[] createDefaultValues() {
        float[] array = createEmptyValues();
        fillDefaults(array);

        return array;
    }

    public static float[] createEmptyValues() {
        return new float[ReshapeType.values().length];
    }

    /**
     * An ordinal out of range throws ArrayIndexOutOfBoundsException, which is reported and gives
     * null.
     */
    public static ReshapeType fromOrdinal(int ordinal) {
        try {
            return ReshapeType.values()[ordinal];
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Assertions.reportThrowable(e);

            return null;
        }
    }

    public static float defaultValueFor(int type) {
        if (isZeroIndex(type)) {
            return 0.0f;
        }

        return 0.5f;
    }

    /**
     * Works in place on the caller's array. A null array is ignored, and zero-type ordinals past
     * the array's end are skipped, so shorter arrays are accepted.
     */
    public static void fillDefaults(float[] current) {
        if (current == null) {
            return;
        }

        float[] defaultArray = current;
        Arrays.fill(defaultArray, 0.5f);

        for (int zeroIndex : zeroIndices) {
            if (zeroIndex >= defaultArray.length) {
                continue;
            }

            defaultArray[zeroIndex] = 0.0f;
        }
    }

    public static void resetDefaults(float[] current, float[] targets) {
        fillDefaults(current);
        fillDefaults(targets);
    }

    /**
     * Uses a tolerance comparison, so a value within equalsEpsilon's margin of the default still
     * counts as default.
     */
    public static boolean isAtDefault(int type, float val) {
        return GeometryUtils.FloatCompare.equalsEpsilon(val, defaultValueFor(type));
    }

    public static boolean isAtDefault(ReshapeType type, float val) {
        return isAtDefault(type.ordinal(), val);
    }

    public static boolean isShapeType(ReshapeType type) {
        return type == ReshapeType.RESHAPE_TYPE_SHAPE_NATURAL
                || type == ReshapeType.RESHAPE_TYPE_SHAPE_OVAL
                || type == ReshapeType.RESHAPE_TYPE_SHAPE_RECTANGLE
                || type == ReshapeType.RESHAPE_TYPE_SHAPE_ROUND
                || type == ReshapeType.RESHAPE_TYPE_SHAPE_JAWLINE;
    }

    public static boolean isZeroIndex(int index) {
        for (int zeroIndex : zeroIndices) {
            if (zeroIndex == index) {
                return true;
            }
        }

        return false;
    }

    public static boolean isZeroIndex(ReshapeType type) {
        return isZeroIndex(type.ordinal());
    }

    /**
     * The name is upper-cased with Locale.US and prefixed, so "eye_smiley" resolves to
     * RESHAPE_TYPE_EYE_SMILEY. An unknown name is reported and gives null, while a null name
     * throws NullPointerException from toUpperCase.
     */
    public static ReshapeType fromName(String name) {
        try {
            return ReshapeType.valueOf("RESHAPE_TYPE_" + name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Assertions.reportThrowable(e);
            Assertions.reportThrowable(new RuntimeException("FaceEnumUtil pareEnum failed: param= " + name));

            return null;
        }
    }

    public static int shapeIndex(int index) {
        // Returns the offset from the natural shape's ordinal, clamped to 0..5. Ordinals below
        // natural give 0, and natural's ordinal plus 2 gives 2.
        return (int) GeometryUtils2.clamp(index - ReshapeType.RESHAPE_TYPE_SHAPE_NATURAL.ordinal(), 0.0f, 5.0f);
    }

    public static int shapeOrdinal(int index) {
        // Indices 0 to 4 map to natural's ordinal plus the index; any other value comes back
        // unchanged.
        if (index < 0 || index >= 5) {
            return index;
        }

        return ReshapeType.RESHAPE_TYPE_SHAPE_NATURAL.ordinal() + index;
    }

}
