/*
 * Static guards that throw on null references or false conditions.
 */
package A9;

public abstract class Preconditions {
    public static Object requireNonNull(Object reference) {
        // getClass() on null throws NullPointerException, and that is the only null check here.
        reference.getClass();
        return reference;
    }

    public static Object checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static void checkState(boolean expression,String format,Object... args) {
        if (!expression) {
            // The message is formatted only when the check fails.
            throw new IllegalStateException(String.format(format, args));
        }
    }
}
