/*
 * Passes a non-null AutoCloseable to a_2.a. If a throwable is already pending, anything that call
 * throws is attached to it as suppressed instead of propagating; with no pending throwable, it
 * propagates.
 */
package app.closeables;

import app.exceptions.Throwables;

public abstract class Closeables {
    public static final void closeWithSuppressed(AutoCloseable autoCloseable, Throwable th) {
        if (autoCloseable == null) {
            return;
        }
        if (th == null) {
            androidx.documentfile.provider.a_2.a(autoCloseable);
            return;
        }
        try {
            androidx.documentfile.provider.a_2.a(autoCloseable);
        } catch (Throwable th2) {
            Throwables.addSuppressed(th, th2);
        }
    }

}
