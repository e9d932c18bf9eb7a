/*
 * Copies int arrays: null in gives null out, and otherwise the result is a new array with the same
 * elements.
 */
package app.util5;

public abstract class ArrayUtil {
    public static int[] copyArray(int[] srcArray) {
        if (srcArray == null) {
            return null;
        }

        int[] dstArray = new int[srcArray.length];
        System.arraycopy(srcArray, 0, dstArray, 0, srcArray.length);

        return dstArray;
    }
}
