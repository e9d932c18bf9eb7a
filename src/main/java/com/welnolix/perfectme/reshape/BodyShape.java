/*
 * Holds one body-reshape state as plain float fields per body region, plus a step count, a stretch
 * index and a mode stored as a ShapeMode ordinal. currentValue reads whichever of the slim or
 * three waist values the mode selects, and syncDerivedValues spreads baseValue into the four
 * segment values. copy builds an independent instance carrying every field, while copyFrom
 * overwrites an existing instance in place. ItemSlot.copy reaches copy through the BaseItem
 * contract.
 */
package com.welnolix.perfectme.reshape;

public class BodyShape extends BaseItem {
    public float slimValue;
    public float waist1Value;
    public float waist2Value;
    public float waist3Value;
    public float baseValue;
    public float chestValue;
    public float thighValue;
    public float hipValue;
    public float armValue;
    public float legValue;

    public float upperValue;
    public float midValue;
    public float lowerValue;
    public float tailValue;

    public float neckValue;
    public float wristValue;
    public float elbowValue;

    public float calfValue;
    public float ankleValue;
    public float kneeValue;
    public int stepCount;
    public int stretchBodyIndex;
    /**
     * The default is SLIM, whose ordinal is 2 with the current enum order.
     */
    public int mode = ShapeMode.SLIM.ordinal();

    public BodyShape(int id) {
        super(id);
    }

    /**
     * Returns the value tied to the current mode; an int that matches none of SLIM or the three
     * waist modes yields 0.
     */
    public float currentValue() {
        if (mode == ShapeMode.SLIM.ordinal()) {
            return slimValue;
        }
        if (mode == ShapeMode.WAIST_1.ordinal()) {
            return waist1Value;
        }
        if (mode == ShapeMode.WAIST_2.ordinal()) {
            return waist2Value;
        }
        if (mode == ShapeMode.WAIST_3.ordinal()) {
            return waist3Value;
        }
        return 0;
    }

    /**
     * Overwrites upperValue, midValue, lowerValue and tailValue with baseValue, so baseValue 0.3
     * makes all four 0.3 and earlier per-segment edits are lost.
     */
    public void syncDerivedValues() {
        upperValue = baseValue;
        midValue = baseValue;
        lowerValue = baseValue;
        tailValue = baseValue;
    }


    /**
     * Copies the shape values and mode from body in place; unlike copy, it leaves id, flag and
     * stretchBodyIndex as they were on this instance.
     */
    public void copyFrom(BodyShape body) {
        this.slimValue = body.slimValue;
        this.waist1Value = body.waist1Value;
        this.waist2Value = body.waist2Value;
        this.waist3Value = body.waist3Value;
        this.mode = body.mode;

        this.armValue = body.armValue;
        this.legValue = body.legValue;
        this.hipValue = body.hipValue;
        this.chestValue = body.chestValue;
        this.stepCount = body.stepCount;
        this.thighValue = body.thighValue;
        this.calfValue = body.calfValue;
        this.neckValue = body.neckValue;
        this.ankleValue = body.ankleValue;
        this.kneeValue = body.kneeValue;
        this.wristValue = body.wristValue;
        this.elbowValue = body.elbowValue;
        this.baseValue = body.baseValue;
        this.upperValue = body.upperValue;
        this.midValue = body.midValue;
        this.lowerValue = body.lowerValue;
        this.tailValue = body.tailValue;
    }

    /**
     * Returns a new BodyShape with the same id and every field, including flag and
     * stretchBodyIndex; all fields are primitives, so edits to the copy never reach this one.
     */
    @Override
    public BodyShape copy() {
        BodyShape shape = new BodyShape(this.id);
        shape.flag = this.flag;
        shape.slimValue = this.slimValue;
        shape.waist1Value = this.waist1Value;
        shape.waist2Value = this.waist2Value;
        shape.waist3Value = this.waist3Value;
        shape.mode = this.mode;

        shape.armValue = this.armValue;
        shape.legValue = this.legValue;
        shape.hipValue = this.hipValue;
        shape.chestValue = this.chestValue;
        shape.stepCount = this.stepCount;
        shape.stretchBodyIndex = this.stretchBodyIndex;
        shape.thighValue = this.thighValue;
        shape.calfValue = this.calfValue;
        shape.neckValue = this.neckValue;
        shape.ankleValue = this.ankleValue;
        shape.kneeValue = this.kneeValue;
        shape.wristValue = this.wristValue;
        shape.elbowValue = this.elbowValue;
        shape.baseValue = this.baseValue;
        shape.upperValue = this.upperValue;
        shape.midValue = this.midValue;
        shape.lowerValue = this.lowerValue;
        shape.tailValue = this.tailValue;
        return shape;
    }


    /**
     * mode stores ordinals, so reordering or inserting constants changes which value an existing
     * mode int maps to; SLIM is currently 2 and WAIST_1 is 1.
     */
    public enum ShapeMode {
        WAIST_2,
        WAIST_1,
        SLIM,
        WAIST_3,
    }
}
