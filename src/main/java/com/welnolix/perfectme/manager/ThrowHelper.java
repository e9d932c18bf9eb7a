/*
 * Throws a ClassCastException for any non-null value and returns normally for null.
 */
package com.welnolix.perfectme.manager;

public abstract class ThrowHelper {
    public static void throwIfNotNull(Object v) throws ClassCastException {
        if (v != null)
            throw new ClassCastException();
    }
}
