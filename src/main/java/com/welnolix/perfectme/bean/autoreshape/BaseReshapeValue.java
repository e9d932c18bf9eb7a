/*
 * Base for body-reshape presets: a subclass fills per-part FuncValueBean curves once during
 * construction, and updateBeanValue evaluates every curve at one percent to fill an
 * AutoReshapeBean. Both createValueBean helpers map percent -1 to the left end, 0 to 0 and 1 to
 * the right end.
 */
package com.welnolix.perfectme.bean.autoreshape;

public abstract class BaseReshapeValue {
    protected String modeType;
    protected FuncValueBean slimBody;
    /**
     * Copied unchanged into AutoReshapeBean.slimBodyMode; unlike the curves it does not vary with
     * percent.
     */
    protected int slimBodyMode;

    protected FuncValueBean boob;
    protected FuncValueBean hip;
    protected FuncValueBean lift;
    protected FuncValueBean belly;
    protected FuncValueBean longLeg;
    protected FuncValueBean shrinkHead;
    protected FuncValueBean longNeck;
    protected FuncValueBean slimLeg;
    protected FuncValueBean neck;
    protected FuncValueBean shoulder;
    protected FuncValueBean broad;
    protected FuncValueBean slimArms;
    protected FuncValueBean skin;

    public BaseReshapeValue(String modeType) {
        this.modeType = modeType;
        // Runs before any subclass field initializers, so an override should assign only these
        // inherited fields; a subclass field with its own initializer would be reset after this
        // call returns.
        createFuncValueBean();
    }

    /**
     * Null curves read as 0, so any part a preset does not set gets zero intensity.
     */
    private float getVFromValueBean(FuncValueBean funcValueBean, float percent) {
        if (funcValueBean == null) return 0f;
        return funcValueBean.getV(percent);
    }

    protected abstract void createFuncValueBean();

    /**
     * Adds a midpoint at percent 0.5; e.g. (0, 0.6, 1) at percent 0.75 gives 0.6 + 0.4 × 0.5 =
     * 0.8, and percents beyond ±1 clamp to the end values.
     */
    protected FuncValueBean createValueBean(float leftEndV, float midV, float rightEndV) {
        FuncValueBean.VPBean[] vpBeans = new FuncValueBean.VPBean[]{
                new FuncValueBean.VPBean(-1f, leftEndV),
                new FuncValueBean.VPBean(0f, 0f),
                new FuncValueBean.VPBean(0.5f, midV),
                new FuncValueBean.VPBean(1f, rightEndV)
        };
        return new FuncValueBean(vpBeans);
    }

    public String getModeType() {
        return modeType;
    }

    /**
     * Writes fourteen intensities and the mode but not slimLegShape; AutoReshapeBean.updateValue
     * clears the bean first, so that field keeps 0.5.
     */
    public void updateBeanValue(AutoReshapeBean autoReshapeBean, float percent) {
        autoReshapeBean.slimBodyMode = slimBodyMode;
        autoReshapeBean.slimBodyIntensity = getVFromValueBean(slimBody, percent);
        autoReshapeBean.boobIntensity = getVFromValueBean(boob, percent);
        autoReshapeBean.hipIntensity = getVFromValueBean(hip, percent);
        autoReshapeBean.liftIntensity = getVFromValueBean(lift, percent);
        autoReshapeBean.bellyIntensity = getVFromValueBean(belly, percent);
        autoReshapeBean.longLegIntensity = getVFromValueBean(longLeg, percent);
        autoReshapeBean.shrinkHeadIntensity = getVFromValueBean(shrinkHead, percent);
        autoReshapeBean.longNeckIntensity = getVFromValueBean(longNeck, percent);
        autoReshapeBean.slimLegIntensity = getVFromValueBean(slimLeg, percent);
        autoReshapeBean.neckIntensity = getVFromValueBean(neck, percent);
        autoReshapeBean.shoulderIntensity = getVFromValueBean(shoulder, percent);
        autoReshapeBean.broadIntensity = getVFromValueBean(broad, percent);
        autoReshapeBean.slimArmsIntensity = getVFromValueBean(slimArms, percent);
        autoReshapeBean.skinIntensity = getVFromValueBean(skin, percent);
    }

    /**
     * Two-point variant, straight on each side of 0: a right end of 0.6 at percent 0.5 gives 0.3.
     */
    protected FuncValueBean createValueBean(float leftEndV, float rightEndV) {
        FuncValueBean.VPBean[] vpBeans = new FuncValueBean.VPBean[]{
                new FuncValueBean.VPBean(-1f, leftEndV),
                new FuncValueBean.VPBean(0f, 0f),
                new FuncValueBean.VPBean(1f, rightEndV)
        };
        return new FuncValueBean(vpBeans);
    }
}
