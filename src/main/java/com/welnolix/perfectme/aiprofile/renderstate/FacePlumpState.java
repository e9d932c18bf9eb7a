/*
 * Holds seven face-plumping intensities as an immutable RenderState. The values come from the full
 * constructor, or from the mask constructor, which swaps masked arguments for 0. Unlike
 * BeautyState, its detection list never depends on the values held.
 */
package com.welnolix.perfectme.aiprofile.renderstate;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public final class FacePlumpState extends RenderState {
    private final float cheek;
    private final float corner;
    private final float eyebag;
    private final float forehead;
    private final float jaw;
    private final float nasolabial;
    private final float nose;

    public FacePlumpState() {
        // Mask 127 sets the seven low bits, so every intensity defaults to 0.
        this(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 127, null);
    }

    /**
     * Parameters run cheek, corner, eyebag, forehead, nose, nasolabial, jaw, which is not the
     * field declaration order, so callers passing values by position must follow this signature.
     */
    public FacePlumpState(float cheek, float corner, float eyebag, float forehead, float nose, float nasolabial, float jaw) {
        super(null);
        this.cheek = cheek;
        this.corner = corner;
        this.eyebag = eyebag;
        this.forehead = forehead;
        this.nose = nose;
        this.nasolabial = nasolabial;
        this.jaw = jaw;
    }

    public final float getCheek() {
        return this.cheek;
    }

    public final float getCorner() {
        return this.corner;
    }

    @Override
    public List<Integer> getDetectType() {
        // Returns a new mutable list holding only code 4 on every call, even when all seven
        // intensities are 0.
        return CollectionsKt.mutableListOf(new Integer[]{4});
    }

    public final float getEyebag() {
        return this.eyebag;
    }

    public final float getForehead() {
        return this.forehead;
    }

    public final float getJaw() {
        return this.jaw;
    }

    public final float getNasolabial() {
        return this.nasolabial;
    }

    public final float getNose() {
        return this.nose;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public FacePlumpState(float cheek, float corner, float eyebag, float forehead, float nose, float nasolabial, float jaw, int mask, DefaultConstructorMarker marker) {
        // Bit n defaults the nth parameter counted from zero, e.g. mask 16 sets nose to 0 and
        // keeps the other six as passed.
        this((mask & 1) != 0 ? 0.0f : cheek, (mask & 2) != 0 ? 0.0f : corner, (mask & 4) != 0 ? 0.0f : eyebag, (mask & 8) != 0 ? 0.0f : forehead, (mask & 16) != 0 ? 0.0f : nose, (mask & 32) != 0 ? 0.0f : nasolabial, (mask & 64) != 0 ? 0.0f : jaw);
    }
}
