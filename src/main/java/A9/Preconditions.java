package A9;

public abstract class Preconditions {
    /**
     * Throws a NullPointerException with no message for null, through the getClass() call.
     */
    public static Object requireNonNull(Object obj) {
        obj.getClass();
        return obj;
    }

    public static Object checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
        return obj;
    }

    /**
     * The format is only applied on failure, so a passing check does no string work.
     */
    public static void checkState(boolean b,String format,Object... args) {
        if (!b) {
            throw new IllegalStateException(String.format(format, args));
        }
    }
}
