/*
 * Holds an array of retouch intensities as a RenderState with the base empty detection list.
 */
package com.welnolix.perfectme.aiprofile.renderstate;

import kotlin.jvm.internal.Intrinsics;

public final class RetouchState extends RenderState {
    private float[] intensities;

    public final float[] getIntensities() {
        return this.intensities;
    }

    public RetouchState() {
        super(null);
    }

    public RetouchState(float[] intensities) {
        super(null);
        Intrinsics.checkNotNullParameter(intensities, "intensities");
        // The array is stored and returned without copying, so edits by the caller change this
        // state; the no-arg constructor leaves it null.
        this.intensities = intensities;
    }
}
