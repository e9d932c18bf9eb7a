package bitmask;

/**
 * Int bit-flag helpers for the detect/cache type masks (1 face, 2 body, 4, 8, 16, 32, 64 ...).
 */
public abstract class BitmaskUtil {

    /**
     * True when every bit of flag is set in value.
     */
    public static boolean contains(int value, int flag) {
        // A flag of 0 always matches. For a multi-bit flag such as 3, both bits 1 and 2 must be
        // set.
        return (value & flag) == flag;
    }

    public static boolean hasFlag(int value, int flag) {
        return contains(value, flag);
    }

    /**
     * Union of the two masks.
     */
    public static int combine(int value, int mask) {
        // Both masks keep all their bits, e.g. 1 | 4 gives 5.
        return value | mask;
    }
}
