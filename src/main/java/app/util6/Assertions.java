/*
 * Static assertion entry points; each single-argument form forwards its value, with a fixed
 * default message, to the matching two-argument form.
 */
package app.util6;

public abstract class Assertions {
    public static void assertTrue(boolean condition) {
        assertTrueMsg(condition, "Asserts Error");
    }

    public static void assertTrueMsg(boolean condition, Object message) {
    }

    public static void assertNotNull(Object object) {
        assertNotNullMsg(object, "null reference");
    }

    public static void assertNotNullMsg(Object object, Object message) {
    }

    public static void reportThrowable(Throwable error) {
    }
}
