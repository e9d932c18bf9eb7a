/*
 * Wraps each primitive through its wrapper class constructor and returns it as Object. Unlike
 * valueOf, every call creates a new instance, so two results with equal values are still distinct
 * under ==.
 */
package primitive.boxing;

public abstract class Boxing {
    public static Object boxBoolean(boolean value) {
        return new Boolean(value);
    }

    public static Object boxByte(byte value) {
        return new Byte(value);
    }

    public static Object boxDouble(double value) {
        return new Double(value);
    }

    public static Object boxFloat(float value) {
        return new Float(value);
    }

    public static Object boxInt(int value) {
        return new Integer(value);
    }

    public static Object boxLong(long value) {
        return new Long(value);
    }

    public static Object boxShort(short value) {
        return new Short(value);
    }
}
