package app.context;

import android.content.Context;

/**
 * Holds one Context fixed at construction; it is never reassigned.
 */
public final class ContextHolder {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
