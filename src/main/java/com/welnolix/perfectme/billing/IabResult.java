/*
 * Immutable success flag; isFailure is always its negation, so callers may test either one.
 */
package com.welnolix.perfectme.billing;

/**
 * The outcome of an IabHelper operation.
 */
public class IabResult {
    private final boolean success;

    public IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
