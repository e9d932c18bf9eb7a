/*
 * Holds twenty beauty adjustment values as one RenderState: sixteen float intensities, two string
 * ids and two int indices. Values come from the full constructor, or from the mask constructor,
 * which swaps chosen arguments for defaults. The no-arg constructor takes the mask path with every
 * bit set. Only the two index fields can change after construction. getDetectType reads acne,
 * mole, skin and even to report which detection codes this state needs.
 */
package com.welnolix.perfectme.aiprofile.renderstate;

import com.welnolix.perfectme.util.FloatUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class BeautyState extends RenderState {
    private final float acne;
    private final float antiRed;
    private final float brightenEye;
    private final String contourId;
    /**
     * Not final: setContourIndex can change it after construction, while contourId and
     * contourIntensity stay fixed.
     */
    private int contourIndex;
    private final float contourIntensity;
    private final float even;
    private final float eyebag;
    private final String frecklesId;
    /**
     * Not final: setFrecklesIndex can change it later, unlike frecklesId and frecklesIntensity.
     */
    private int frecklesIndex;
    private final float frecklesIntensity;
    private final float highlight;
    private final float lipsBrighten;
    private final float matte;
    private final float mole;
    private final float nasolabial;
    private final float skin;
    private final float smooth;
    private final float teeth;
    private final float texture;

    public BeautyState() {
        // Mask 1048575 is 2^20 - 1, so all twenty low bits are set and every argument takes its
        // default: 0 for floats and indices, "" for both ids, which keeps the non-null checks
        // passing.
        this(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, null, null, 0, 0, 1048575, null);
    }

    public final float getAcne() {
        return this.acne;
    }

    public final float getAntiRed() {
        return this.antiRed;
    }

    public final float getBrightenEye() {
        return this.brightenEye;
    }

    public final String getContourId() {
        return this.contourId;
    }

    public final int getContourIndex() {
        return this.contourIndex;
    }

    public final float getContourIntensity() {
        return this.contourIntensity;
    }

    @Override
    public List<Integer> getDetectType() {
        // Builds a new mutable list on each call, adding codes in a fixed order with no repeats;
        // FloatUtil's comparator, not ==, decides what counts as zero. For example acne 0.5, mole
        // 0, skin 0 and even 0.2 gives [2, 4], and all four at zero gives an empty list.
        List<Integer> detectTypeList = new ArrayList<>();
        if (!FloatUtil.FLOAT_COMPARATOR.isEqual(this.acne, 0.0f)) {
            detectTypeList.add(2);
        }
        if (!FloatUtil.FLOAT_COMPARATOR.isEqual(this.mole, 0.0f)) {
            detectTypeList.add(3);
        }
        // Code 4 is added once even when both skin and even are non-zero.
        if (!FloatUtil.FLOAT_COMPARATOR.isEqual(this.skin, 0.0f) || !FloatUtil.FLOAT_COMPARATOR.isEqual(this.even, 0.0f)) {
            detectTypeList.add(4);
        }
        return detectTypeList;
    }

    public final float getEven() {
        return this.even;
    }

    public final float getEyebag() {
        return this.eyebag;
    }

    public final String getFrecklesId() {
        return this.frecklesId;
    }

    public final int getFrecklesIndex() {
        return this.frecklesIndex;
    }

    public final float getFrecklesIntensity() {
        return this.frecklesIntensity;
    }

    public final float getHighlight() {
        return this.highlight;
    }

    public final float getLipsBrighten() {
        return this.lipsBrighten;
    }

    public final float getMatte() {
        return this.matte;
    }

    public final float getMole() {
        return this.mole;
    }

    public final float getNasolabial() {
        return this.nasolabial;
    }

    public final float getSkin() {
        return this.skin;
    }

    public final float getSmooth() {
        return this.smooth;
    }

    public final float getTeeth() {
        return this.teeth;
    }

    public final float getTexture() {
        return this.texture;
    }

    public final void setContourIndex(int contourIndex) {
        this.contourIndex = contourIndex;
    }

    public final void setFrecklesIndex(int frecklesIndex) {
        this.frecklesIndex = frecklesIndex;
    }

    /**
     * Parameter order differs from the field declaration order (smooth first, contourIndex last),
     * so callers passing values by position must follow this signature, not the field list.
     */
    public BeautyState(float smooth, float even, float teeth, float eyebag, float nasolabial, float brightenEye, float lipsBrighten, float matte, float highlight, float skin, float acne, float mole, float texture, float antiRed, float frecklesIntensity, float contourIntensity, String frecklesId, String contourId, int frecklesIndex, int contourIndex) {
        super(null);
        // Both ids must be non-null; a null makes the check throw before any field is assigned.
        Intrinsics.checkNotNullParameter(frecklesId, "frecklesId");
        Intrinsics.checkNotNullParameter(contourId, "contourId");
        this.smooth = smooth;
        this.even = even;
        this.teeth = teeth;
        this.eyebag = eyebag;
        this.nasolabial = nasolabial;
        this.brightenEye = brightenEye;
        this.lipsBrighten = lipsBrighten;
        this.matte = matte;
        this.highlight = highlight;
        this.skin = skin;
        this.acne = acne;
        this.mole = mole;
        this.texture = texture;
        this.antiRed = antiRed;
        this.frecklesIntensity = frecklesIntensity;
        this.contourIntensity = contourIntensity;
        this.frecklesId = frecklesId;
        this.contourId = contourId;
        this.frecklesIndex = frecklesIndex;
        this.contourIndex = contourIndex;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public BeautyState(float smooth, float even, float teeth, float eyebag, float nasolabial, float brightenEye, float lipsBrighten, float matte, float highlight, float skin, float acne, float mole, float texture, float antiRed, float frecklesIntensity, float contourIntensity, String frecklesId, String contourId, int frecklesIndex, int contourIndex, int mask, DefaultConstructorMarker marker) {
        // Bit n matches the nth parameter counted from zero: mask 1 defaults smooth, 65536 makes
        // frecklesId "", and 524288 zeroes contourIndex. The last test uses == 0 with swapped
        // branches but has the same effect as the others.
        this((mask & 1) != 0 ? 0.0f : smooth, (mask & 2) != 0 ? 0.0f : even, (mask & 4) != 0 ? 0.0f : teeth, (mask & 8) != 0 ? 0.0f : eyebag, (mask & 16) != 0 ? 0.0f : nasolabial, (mask & 32) != 0 ? 0.0f : brightenEye, (mask & 64) != 0 ? 0.0f : lipsBrighten, (mask & 128) != 0 ? 0.0f : matte, (mask & 256) != 0 ? 0.0f : highlight, (mask & 512) != 0 ? 0.0f : skin, (mask & 1024) != 0 ? 0.0f : acne, (mask & 2048) != 0 ? 0.0f : mole, (mask & 4096) != 0 ? 0.0f : texture, (mask & 8192) != 0 ? 0.0f : antiRed, (mask & 16384) != 0 ? 0.0f : frecklesIntensity, (mask & 32768) != 0 ? 0.0f : contourIntensity, (mask & 65536) != 0 ? "" : frecklesId, (mask & 131072) != 0 ? "" : contourId, (mask & 262144) != 0 ? 0 : frecklesIndex, (mask & 524288) == 0 ? contourIndex : 0);
    }
}
