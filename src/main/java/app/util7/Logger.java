package app.util7;

public abstract class Logger {

    /**
     * Empty body: calls have no effect.
     */
    public static void report(String tag, String msg) {
    }
}
