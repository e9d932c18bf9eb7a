/*
 * Holds one person's body-editing state as flat automatic values plus one object per manual
 * function, and answers whether any of it would change the frame. autoUsed checks the flat values,
 * manualUsed asks each function object, and used combines the two. copy and changeIntensity both
 * route the flat values through copyValues and then bring over the per-function objects.
 * changeIntensity never changes the receiver's roundId, so the receiver stays keyed to the same
 * person's detection data.
 */
package com.welnolix.video.redact.info;

/**
 * All body edits of one person in the body editor ("melde vex"): the automatic values per tab,
 * the manual edits kept in the per-function infos, and roundId, the key of the person's cached
 * detection data (body points, masks).
 */
public class MeldeVexRedactInfo extends BasicsRedactInfo {
    /**
     * Stays 0 when the no-argument constructor is used; copy carries it over and changeIntensity
     * leaves it unchanged.
     */
    public int roundId;

    /**
     * Automatic slim per mode; currentAutoMode holds an AutoMode ordinal.
     */
    public float autoIntensity;
    public float autoIntensity1;
    public float autoIntensity2;
    public float autoIntensity3;
    /**
     * Defaults to 0, which is WAIST_2 in AutoMode, so a fresh info reads autoIntensity2 as its
     * slim value.
     */
    public int currentAutoMode;

    public float autoBreastIntensity;
    public float autoHipLeftIntensity;
    public float autoHipRightIntensity;
    public float autoLiftIntensity;
    public float autoBellyIntensity;
    public float autoStretchIntensity;
    /**
     * autoStretchIndex and autoSlimShape are copied but not checked by autoUsed, so a nonzero
     * value in them alone does not make the info used.
     */
    public int autoStretchIndex;
    public float autoSlimIntensity;
    public float autoSlimShape;
    public float autoNeckIntensity;
    /**
     * Head shrink: size, offset and side.
     */
    public float size;
    public float offset;
    public float side;
    public float slimShoulderIntensity;
    public float angleShoulderIntensity;
    /**
     * Overall arm value, copied onto the four parts by setArmIntensityByAuto.
     */
    public float armAutoIntensity;
    /**
     * These four arm values are what autoUsed checks; armAutoIntensity counts only after
     * setArmIntensityByAuto has copied it onto them.
     */
    public float armULIntensity;
    public float armFLIntensity;
    public float armURIntensity;
    public float armFRIntensity;
    public float bodySmoothIntensity;
    public float skinIntensity;

    /**
     * Manual edits per function, non-null after construction; copy replaces each of them in the
     * new info with the result of its own copy().
     */
    public SlimRedactInfo slimRedactInfo = new SlimRedactInfo();
    public LegsRedactInfo legsRedactInfo = new LegsRedactInfo();
    public ManualLegsRedactInfo manualLegsRedactInfo = new ManualLegsRedactInfo();
    public BreastRedactInfo breastRedactInfo = new BreastRedactInfo();
    public HipRedactInfo hipRedactInfo = new HipRedactInfo();
    public BellyRedactInfo bellyRedactInfo = new BellyRedactInfo();
    public ManualShrinkRedactInfo shrinkRedactInfo = new ManualShrinkRedactInfo();
    public ArmsRedactInfo armsRedactInfo = new ArmsRedactInfo();

    public MeldeVexRedactInfo() {
    }

    public MeldeVexRedactInfo(int roundId) {
        this.roundId = roundId;
    }

    /**
     * The automatic slim value of the current mode; 0 for an unknown mode.
     */
    public float getCurrentSlimAutoIntensity() {
        // Compares ordinals, so the order of AutoMode fixes the mapping: mode 2 is SLIM and
        // returns autoIntensity, while mode 1 is WAIST_1 and returns autoIntensity1.
        if (currentAutoMode == AutoMode.SLIM.ordinal()) {
            return autoIntensity;
        } else if (currentAutoMode == AutoMode.WAIST_1.ordinal()) {
            return autoIntensity1;
        } else if (currentAutoMode == AutoMode.WAIST_2.ordinal()) {
            return autoIntensity2;
        } else if (currentAutoMode == AutoMode.WAIST_3.ordinal()) {
            return autoIntensity3;
        }
        return 0;
    }

    /**
     * Half body mode 1 is the left hip, 2 the right one, 3 both (read from the left).
     */
    public float getHipIntensity(int halfBodyMode) {
        // Mode 3 or any other value reads the left hip; after updateHipIntensity with mode 3 both
        // sides hold the same value, so either side gives the same result.
        return halfBodyMode == 2 ? autoHipRightIntensity : autoHipLeftIntensity;
    }

    public void updateHipIntensity(int halfBodyMode, float intensity) {
        if (halfBodyMode == 1) {
            autoHipLeftIntensity = intensity;
        } else if (halfBodyMode == 2) {
            autoHipRightIntensity = intensity;
        } else {
            autoHipLeftIntensity = intensity;
            autoHipRightIntensity = intensity;
        }
    }

    public void setArmIntensityByAuto() {
        armULIntensity = armAutoIntensity;
        armFLIntensity = armAutoIntensity;
        armURIntensity = armAutoIntensity;
        armFRIntensity = armAutoIntensity;
    }

    /**
     * Only the slim value of the current mode counts: with currentAutoMode 1, a nonzero
     * autoIntensity on its own returns false.
     */
    public boolean autoUsed() {
        return getCurrentSlimAutoIntensity() != 0
                || autoBreastIntensity != 0 || autoHipLeftIntensity != 0 || autoHipRightIntensity != 0
                || autoLiftIntensity != 0 || autoBellyIntensity != 0 || autoStretchIntensity != 0
                || autoSlimIntensity != 0 || autoNeckIntensity != 0
                || size != 0 || offset != 0 || side != 0
                || slimShoulderIntensity != 0 || angleShoulderIntensity != 0
                || armULIntensity != 0 || armFLIntensity != 0 || armURIntensity != 0 || armFRIntensity != 0
                || bodySmoothIntensity != 0 || skinIntensity != 0;
    }

    /**
     * Short-circuits on the first function that reports a manual edit; arms answer through their
     * own usedManual method.
     */
    public boolean manualUsed() {
        return slimRedactInfo.manualUsed() || legsRedactInfo.manualUsed() || manualLegsRedactInfo.manualUsed()
                || breastRedactInfo.manualUsed() || hipRedactInfo.manualUsed() || bellyRedactInfo.manualUsed()
                || shrinkRedactInfo.manualUsed() || armsRedactInfo.usedManual();
    }

    /**
     * True when any automatic value or manual edit would change the frame.
     */
    public boolean used() {
        return autoUsed() || manualUsed();
    }

    /**
     * Takes over every value of info (manual edits as copies); roundId and targetIndex stay.
     */
    public void changeIntensity(MeldeVexRedactInfo info) {
        // Scalars first, then the function objects; all but arms are updated in place, so
        // references to them held elsewhere still reach the new values.
        copyValues(info, this);
        slimRedactInfo.updateIntensity(info.slimRedactInfo);
        legsRedactInfo.updateIntensity(info.legsRedactInfo);
        manualLegsRedactInfo.updateIntensity(info.manualLegsRedactInfo);
        breastRedactInfo.updateIntensity(info.breastRedactInfo);
        hipRedactInfo.updateIntensity(info.hipRedactInfo);
        bellyRedactInfo.updateIntensity(info.bellyRedactInfo);
        shrinkRedactInfo.updateIntensity(info.shrinkRedactInfo);
        // Arms get a new object instead, so a reference to the old armsRedactInfo no longer
        // belongs to this info.
        armsRedactInfo = info.armsRedactInfo.copy();
    }

    @Override
    public MeldeVexRedactInfo copy() {
        // roundId goes through the constructor and targetIndex is set here because copyValues
        // handles neither.
        MeldeVexRedactInfo info = new MeldeVexRedactInfo(roundId);
        info.targetIndex = targetIndex;
        copyValues(this, info);
        info.slimRedactInfo = slimRedactInfo.copy();
        info.legsRedactInfo = legsRedactInfo.copy();
        info.manualLegsRedactInfo = (ManualLegsRedactInfo) manualLegsRedactInfo.copy();
        info.breastRedactInfo = breastRedactInfo.copy();
        info.hipRedactInfo = hipRedactInfo.copy();
        info.bellyRedactInfo = bellyRedactInfo.copy();
        info.shrinkRedactInfo = shrinkRedactInfo.copy();
        info.armsRedactInfo = armsRedactInfo.copy();
        return info;
    }

    /**
     * Copies every scalar field except roundId and targetIndex; a new scalar field must be added
     * here for copy and changeIntensity to carry it.
     */
    private static void copyValues(MeldeVexRedactInfo from, MeldeVexRedactInfo to) {
        to.autoIntensity = from.autoIntensity;
        to.autoIntensity1 = from.autoIntensity1;
        to.autoIntensity2 = from.autoIntensity2;
        to.autoIntensity3 = from.autoIntensity3;
        to.currentAutoMode = from.currentAutoMode;
        to.autoBreastIntensity = from.autoBreastIntensity;
        to.autoHipLeftIntensity = from.autoHipLeftIntensity;
        to.autoHipRightIntensity = from.autoHipRightIntensity;
        to.autoLiftIntensity = from.autoLiftIntensity;
        to.autoBellyIntensity = from.autoBellyIntensity;
        to.autoStretchIntensity = from.autoStretchIntensity;
        to.autoStretchIndex = from.autoStretchIndex;
        to.autoSlimIntensity = from.autoSlimIntensity;
        to.autoSlimShape = from.autoSlimShape;
        to.autoNeckIntensity = from.autoNeckIntensity;
        to.size = from.size;
        to.offset = from.offset;
        to.side = from.side;
        to.slimShoulderIntensity = from.slimShoulderIntensity;
        to.angleShoulderIntensity = from.angleShoulderIntensity;
        to.armAutoIntensity = from.armAutoIntensity;
        to.armULIntensity = from.armULIntensity;
        to.armFLIntensity = from.armFLIntensity;
        to.armURIntensity = from.armURIntensity;
        to.armFRIntensity = from.armFRIntensity;
        to.bodySmoothIntensity = from.bodySmoothIntensity;
        to.skinIntensity = from.skinIntensity;
    }

    /**
     * Automatic slim modes; the ordinal is what currentAutoMode stores (same order as
     * SlimRedactInfo.AutoMode).
     */
    public enum AutoMode {
        /**
         * Reordering these constants changes which stored currentAutoMode value means which mode,
         * so saved infos would read another slim value.
         */
        WAIST_2,
        WAIST_1,
        SLIM,
        WAIST_3,
    }
}
