/*
 * Tests bit 0 (value 1) and bit 1 (value 2) of an int; for example, 3 sets both.
 */
package app.util4;

public abstract class BitFlags {
    public static boolean isFlagOne(int flag) {
        return (flag & 1) == 1;
    }

    public static boolean isFlagTwo(int flag) {
        return (flag & 2) == 2;
    }
}
