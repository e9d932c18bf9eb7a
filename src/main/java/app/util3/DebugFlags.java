/*
 * Reports whether debug behavior is on; it always returns false.
 */
package app.util3;

public abstract class DebugFlags {
    public static boolean isEnabled() {
        return false;
    }
}
