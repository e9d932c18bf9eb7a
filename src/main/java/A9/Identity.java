/*
 * Returns its argument unchanged, usable wherever an identity function is required.
 */
package A9;

public abstract class Identity {
    public static Object identity(Object value) {
        return value;
    }
}
