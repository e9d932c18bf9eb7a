/*
 * Feature switch whose isEnabled check returns true for every caller.
 */
package com.welnolix.perfectme.ai.aifunc.vm;

public abstract class FeatureFlags {

    public static boolean isEnabled() {
        return true;
    }
}
