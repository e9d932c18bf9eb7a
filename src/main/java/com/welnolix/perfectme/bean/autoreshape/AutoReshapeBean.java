/*
 * Holds one set of body-reshape intensities plus a slim-body mode, filled either by copying
 * another bean or by evaluating a BaseReshapeValue preset at a percent. Both updateValue overloads
 * clear first, so any field the source does not write falls back to the cleared default, and
 * equals and hashCode cover all sixteen fields, so two beans match only when every value agrees.
 */
package com.welnolix.perfectme.bean.autoreshape;

import java.util.Objects;

public class AutoReshapeBean {

    //瘦身
    public float slimBodyIntensity;
    /**
     * Receives the preset's MeldeVexRedactInfo.AutoMode ordinal through updateBeanValue; clear()
     * resets it to 0.
     */
    public int slimBodyMode;

    //胸部
    public float boobIntensity;

    //臀部
    public float hipIntensity;

    //收腿
    public float liftIntensity;

    //瘦腰
    public float bellyIntensity;

    //美腿
    public float longLegIntensity;

    //瘦脸
    public float shrinkHeadIntensity;

    //瘦脖子
    public float longNeckIntensity;

    //瘦小腿
    public float slimLegIntensity;
    //小腿的形变强度，0.5为无形变
    public float slimLegShape;

    //显脖子
    public float neckIntensity;

    //耸肩
    public float shoulderIntensity;

    //瘦肩
    public float broadIntensity;

    //瘦臂
    public float slimArmsIntensity;

    //美白
    public float skinIntensity;

    /**
     * Resets every intensity and the mode to 0 but sets slimLegShape to 0.5, the no-deformation
     * value per its field note, rather than to 0.
     */
    public void clear() {
        this.slimBodyIntensity = 0f;
        this.slimBodyMode = 0;
        this.boobIntensity = 0f;
        this.hipIntensity = 0f;
        this.liftIntensity = 0f;
        this.bellyIntensity = 0f;
        this.longLegIntensity = 0f;
        this.shrinkHeadIntensity = 0f;
        this.longNeckIntensity = 0f;
        this.slimLegIntensity = 0f;
        this.neckIntensity = 0f;
        this.shoulderIntensity = 0f;
        this.broadIntensity = 0f;
        this.slimArmsIntensity = 0f;
        this.skinIntensity = 0f;
        this.slimLegShape = 0.5f;
    }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, the same rule as
     * the boxed Float hashing that Objects.hash uses, which keeps equals and hashCode consistent.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        AutoReshapeBean that = (AutoReshapeBean) other;
        return Float.compare(that.slimBodyIntensity, slimBodyIntensity) == 0 &&
                slimBodyMode == that.slimBodyMode &&
                Float.compare(that.boobIntensity, boobIntensity) == 0 &&
                Float.compare(that.hipIntensity, hipIntensity) == 0 &&
                Float.compare(that.liftIntensity, liftIntensity) == 0 &&
                Float.compare(that.bellyIntensity, bellyIntensity) == 0 &&
                Float.compare(that.longLegIntensity, longLegIntensity) == 0 &&
                Float.compare(that.shrinkHeadIntensity, shrinkHeadIntensity) == 0 &&
                Float.compare(that.longNeckIntensity, longNeckIntensity) == 0 &&
                Float.compare(that.slimLegIntensity, slimLegIntensity) == 0 &&
                Float.compare(that.neckIntensity, neckIntensity) == 0 &&
                Float.compare(that.shoulderIntensity, shoulderIntensity) == 0 &&
                Float.compare(that.broadIntensity, broadIntensity) == 0 &&
                Float.compare(that.slimArmsIntensity, slimArmsIntensity) == 0 &&
                Float.compare(that.slimLegShape, slimLegShape) == 0 &&
                Float.compare(that.skinIntensity, skinIntensity) == 0;
    }

    @Override
    public int hashCode() {
        // Must list the same fields as equals; a field added to only one of the two would let
        // equal beans hash differently in hashed collections.
        return Objects.hash(
                slimBodyIntensity,
                slimBodyMode,
                boobIntensity,
                hipIntensity,
                liftIntensity,
                bellyIntensity,
                longLegIntensity,
                shrinkHeadIntensity,
                longNeckIntensity,
                slimLegIntensity,
                slimLegShape,
                neckIntensity,
                shoulderIntensity,
                broadIntensity,
                slimArmsIntensity,
                skinIntensity
        );
    }

    /**
     * Copies all sixteen fields from the source; with a null source the bean stays in the clear()
     * state.
     */
    public void updateValue(AutoReshapeBean autoReshapeBean) {
        clear();
        if (autoReshapeBean == null) return;
        this.slimBodyIntensity = autoReshapeBean.slimBodyIntensity;
        this.slimBodyMode = autoReshapeBean.slimBodyMode;
        this.boobIntensity = autoReshapeBean.boobIntensity;
        this.hipIntensity = autoReshapeBean.hipIntensity;
        this.liftIntensity = autoReshapeBean.liftIntensity;
        this.bellyIntensity = autoReshapeBean.bellyIntensity;
        this.longLegIntensity = autoReshapeBean.longLegIntensity;
        this.shrinkHeadIntensity = autoReshapeBean.shrinkHeadIntensity;
        this.longNeckIntensity = autoReshapeBean.longNeckIntensity;
        this.slimLegIntensity = autoReshapeBean.slimLegIntensity;
        this.slimLegShape = autoReshapeBean.slimLegShape;
        this.neckIntensity = autoReshapeBean.neckIntensity;
        this.shoulderIntensity = autoReshapeBean.shoulderIntensity;
        this.broadIntensity = autoReshapeBean.broadIntensity;
        this.slimArmsIntensity = autoReshapeBean.slimArmsIntensity;
        this.skinIntensity = autoReshapeBean.skinIntensity;
    }

    public AutoReshapeBean(AutoReshapeBean autoReshapeBean) {
        updateValue(autoReshapeBean);
    }

    /**
     * Passes null to the copy constructor, so a new bean starts cleared with slimLegShape 0.5
     * instead of Java's default 0.
     */
    public AutoReshapeBean() {
        this(null);
    }

    /**
     * Evaluates the preset at percent v into this bean; a null preset leaves it cleared.
     */
    public void updateValue(BaseReshapeValue reshapeValue, float v) {
        clear();
        if (reshapeValue == null) {
            return;
        }
        // updateBeanValue writes every field except slimLegShape, so the 0.5 set by clear()
        // survives; a SLIM preset at any v still leaves slimLegShape at 0.5.
        reshapeValue.updateBeanValue(this, v);
    }
}
