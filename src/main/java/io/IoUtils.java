/*
 * Closes a Closeable at the end of a guarded block. With no pending cause, a close error
 * propagates. With a pending cause, the close error goes to Throwables.addSuppressed and is not
 * thrown.
 */
package io;

import errors.Throwables;

import java.io.Closeable;

public abstract class IoUtils {
    public static final void closeSafely(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    Throwables.addSuppressed(cause, closeError);
                }
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked Throwable passes
        // through unchanged.
        throw (T) thrown;
    }
}
