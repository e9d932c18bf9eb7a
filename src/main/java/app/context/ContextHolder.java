package app.context;

import android.content.Context;

/**
 * Holds one Context fixed at construction; it is never reassigned. The application context is
 * kept apart, set once at start-up.
 */
public final class ContextHolder {
    private final Context context;

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public ContextHolder(Context context) {
        this.context = context;
    }
}
