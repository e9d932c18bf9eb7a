package app.core.base.util;

import android.content.Context;

/**
 * Holds the context that the current screen handed in.
 */
public class ContextHelper {
    /**
     * Null until init runs; each init call replaces the previous context.
     */
    public static Context context;

    public static void init(Context context) {
        ContextHelper.context = context;
    }
}
