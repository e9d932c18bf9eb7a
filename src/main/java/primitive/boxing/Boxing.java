package primitive.boxing;

/**
 * Boxes primitives through their constructors, so each call makes a new object instead of a cached
 * instance.
 */
public abstract class Boxing {
    public static Object a(boolean value) {
        return new Boolean(value);
    }

    public static Object b(byte value) {
        return new Byte(value);
    }

    public static Object c(double value) {
        return new Double(value);
    }

    public static Object d(float value) {
        return new Float(value);
    }

    public static Object e(int value) {
        return new Integer(value);
    }

    public static Object f(long value) {
        return new Long(value);
    }

    public static Object g(short value) {
        return new Short(value);
    }
}
