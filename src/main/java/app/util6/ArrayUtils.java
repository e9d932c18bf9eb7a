/*
 * Static array helpers that concatenate object arrays and copy float arrays; copyOrNull passes
 * null through and otherwise delegates to copyFloats.
 */
package app.util6;

import java.util.Arrays;

public abstract class ArrayUtils {
    public static Object[] concat(Object[] array1, Object... array2) {
        // A null side returns the other array itself, not a copy, and two nulls give null.
        if (array1 == null) {
            return array2;
        }
        if (array2 == null) {
            return array1;
        }
        Object[] result = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    public static float[] copyOrNull(float[] source) {
        return source == null ? null : copyFloats(source);
    }

    public static float[] copyFloats(float[] array) {
        float[] result = new float[array.length];
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }
}
