/*
 * Accepts a restore callback and does nothing, calling neither of its methods.
 */
package com.welnolix.perfectme.helper;

public abstract class NoopRestoreHelper {

    public static void ignoreRestoreCallback(RestorePurchaseHelper.RestoreCallback callback) {

    }
}
