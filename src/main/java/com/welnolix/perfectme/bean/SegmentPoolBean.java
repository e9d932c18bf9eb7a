/*
 * Keeps each pool's segments in its own typed slot, with a getter and a setter per slot and no
 * other logic. Fourteen slots are Lists of RedactSegment that start empty. Eleven are
 * RedactSegmentWrapper slots and one is an EffectSegments slot, and these twelve start null until
 * set. Getters hand out the stored object itself, and setters keep the reference they are given,
 * so the bean shares its contents with whoever filled it or reads it.
 */
package com.welnolix.perfectme.bean;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.ArmsRedactInfo;
import com.welnolix.video.redact.info.AutoReshapeRedactInfo;
import com.welnolix.video.redact.info.AutoSkinRedactInfo;
import com.welnolix.video.redact.info.BelleRedactInfo;
import com.welnolix.video.redact.info.BellyRedactInfo;
import com.welnolix.video.redact.info.BodySmoothRedactInfo;
import com.welnolix.video.redact.info.BreastRedactInfo;
import com.welnolix.video.redact.info.EyesRedactInfo;
import com.welnolix.video.redact.info.FacePlumpInfo;
import com.welnolix.video.redact.info.FaceRedactInfo;
import com.welnolix.video.redact.info.HipRedactInfo;
import com.welnolix.video.redact.info.LegsRedactInfo;
import com.welnolix.video.redact.info.MakeupRedactInfo;
import com.welnolix.video.redact.info.ManualFaceRedactInfo;
import com.welnolix.video.redact.info.ManualSlimFaceInfo;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.redact.info.NeckRedactInfo;
import com.welnolix.video.redact.info.ShrinkRedactInfo;
import com.welnolix.video.redact.info.SimpleRedactInfo;
import com.welnolix.video.redact.info.SlimRedactInfo;
import com.welnolix.video.redact.segments.EffectSegments;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializable copy of the RedactSegmentPool for the saved video project, one field per segment
 * pool.
 */
public class SegmentPoolBean {
    /**
     * The list slots default to empty ArrayLists, so a bean that was never filled reads back as no
     * segments rather than null. Each list holds only segments of its own info type.
     */
    private List<RedactSegment<FaceRedactInfo>> faceRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<BelleRedactInfo>> beautyRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<SlimRedactInfo>> slimRedactSegmentList = new ArrayList<>();
    /**
     * The stretch and legsSlim slots both hold LegsRedactInfo segments, so the type alone does not
     * tell them apart; only the slot a segment sits in does.
     */
    private List<RedactSegment<LegsRedactInfo>> stretchRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<LegsRedactInfo>> legsSlimRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<ShrinkRedactInfo>> shrinkRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<BreastRedactInfo>> breastRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<HipRedactInfo>> hipRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<NeckRedactInfo>> neckRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<EyesRedactInfo>> eyesRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<BellyRedactInfo>> bellyRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<AutoSkinRedactInfo>> autoSkinRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<MakeupRedactInfo>> makeupRedactSegmentList = new ArrayList<>();
    private List<RedactSegment<AutoReshapeRedactInfo>> autoReshapeRedactSegmentList = new ArrayList<>();
    /**
     * Unlike the list slots, the wrapper slots have no default, so every getter below returns null
     * on a fresh bean.
     */
    private RedactSegmentWrapper<ManualSlimFaceInfo> manualSlimFaceSegmentList;
    private RedactSegmentWrapper<BodySmoothRedactInfo> bodySmoothSegments;
    private RedactSegmentWrapper<MeldeVexRedactInfo> meldeVexSegments;
    /**
     * nasSegments and eyeBagSegments share the type RedactSegmentWrapper<SimpleRedactInfo>, so
     * swapping them still compiles.
     */
    private RedactSegmentWrapper<SimpleRedactInfo> nasSegments;
    private RedactSegmentWrapper<SimpleRedactInfo> eyeBagSegments;
    /**
     * smoothSegment2, acneSegment, matteSegment and highlightSegment all hold
     * ManualFaceRedactInfo, so the compiler cannot catch a wrapper put into the wrong one of the
     * four.
     */
    private RedactSegmentWrapper<ManualFaceRedactInfo> smoothSegment2;
    private RedactSegmentWrapper<ManualFaceRedactInfo> acneSegment;
    private RedactSegmentWrapper<ManualFaceRedactInfo> matteSegment;
    private RedactSegmentWrapper<ManualFaceRedactInfo> highlightSegment;
    private RedactSegmentWrapper<ArmsRedactInfo> armSegment;
    private RedactSegmentWrapper<FacePlumpInfo> facePlumSegment;
    /**
     * Typed EffectSegments rather than List or RedactSegmentWrapper, so it is stored and read back
     * as one object.
     */
    private EffectSegments effectRedactSegmentList;

    /**
     * Returns the live list, not a copy: adding to it or clearing it changes this bean's contents
     * directly.
     */
    public List<RedactSegment<FaceRedactInfo>> getFaceRedactSegmentList() {
        return faceRedactSegmentList;
    }

    /**
     * Keeps the given list itself without copying, so later changes its owner makes show up here.
     * Passing null replaces the empty default, and the getter then returns null.
     */
    public void setFaceRedactSegmentList(List<RedactSegment<FaceRedactInfo>> faceRedactSegmentList) {
        this.faceRedactSegmentList = faceRedactSegmentList;
    }

    public List<RedactSegment<BelleRedactInfo>> getBeautyRedactSegmentList() {
        return beautyRedactSegmentList;
    }

    public void setBeautyRedactSegmentList(List<RedactSegment<BelleRedactInfo>> beautyRedactSegmentList) {
        this.beautyRedactSegmentList = beautyRedactSegmentList;
    }

    public List<RedactSegment<SlimRedactInfo>> getSlimRedactSegmentList() {
        return slimRedactSegmentList;
    }

    public void setSlimRedactSegmentList(List<RedactSegment<SlimRedactInfo>> slimRedactSegmentList) {
        this.slimRedactSegmentList = slimRedactSegmentList;
    }

    public List<RedactSegment<LegsRedactInfo>> getStretchRedactSegmentList() {
        return stretchRedactSegmentList;
    }

    public void setStretchRedactSegmentList(List<RedactSegment<LegsRedactInfo>> stretchRedactSegmentList) {
        this.stretchRedactSegmentList = stretchRedactSegmentList;
    }

    public List<RedactSegment<LegsRedactInfo>> getLegsSlimRedactSegmentList() {
        return legsSlimRedactSegmentList;
    }

    /**
     * The parameter type is the same as setStretchRedactSegmentList's. Passing one list to both
     * setters makes the two slots alias it, and a change through either getter then shows in both.
     */
    public void setLegsSlimRedactSegmentList(List<RedactSegment<LegsRedactInfo>> legsSlimRedactSegmentList) {
        this.legsSlimRedactSegmentList = legsSlimRedactSegmentList;
    }

    public List<RedactSegment<ShrinkRedactInfo>> getShrinkRedactSegmentList() {
        return shrinkRedactSegmentList;
    }

    public void setShrinkRedactSegmentList(List<RedactSegment<ShrinkRedactInfo>> shrinkRedactSegmentList) {
        this.shrinkRedactSegmentList = shrinkRedactSegmentList;
    }

    public List<RedactSegment<BreastRedactInfo>> getBreastRedactSegmentList() {
        return breastRedactSegmentList;
    }

    public void setBreastRedactSegmentList(List<RedactSegment<BreastRedactInfo>> breastRedactSegmentList) {
        this.breastRedactSegmentList = breastRedactSegmentList;
    }

    public List<RedactSegment<HipRedactInfo>> getHipRedactSegmentList() {
        return hipRedactSegmentList;
    }

    public void setHipRedactSegmentList(List<RedactSegment<HipRedactInfo>> hipRedactSegmentList) {
        this.hipRedactSegmentList = hipRedactSegmentList;
    }

    public List<RedactSegment<NeckRedactInfo>> getNeckRedactSegmentList() {
        return neckRedactSegmentList;
    }

    public void setNeckRedactSegmentList(List<RedactSegment<NeckRedactInfo>> neckRedactSegmentList) {
        this.neckRedactSegmentList = neckRedactSegmentList;
    }

    public List<RedactSegment<EyesRedactInfo>> getEyesRedactSegmentList() {
        return eyesRedactSegmentList;
    }

    public void setEyesRedactSegmentList(List<RedactSegment<EyesRedactInfo>> eyesRedactSegmentList) {
        this.eyesRedactSegmentList = eyesRedactSegmentList;
    }

    public List<RedactSegment<BellyRedactInfo>> getBellyRedactSegmentList() {
        return bellyRedactSegmentList;
    }

    public void setBellyRedactSegmentList(List<RedactSegment<BellyRedactInfo>> bellyRedactSegmentList) {
        this.bellyRedactSegmentList = bellyRedactSegmentList;
    }

    public List<RedactSegment<AutoSkinRedactInfo>> getAutoSkinRedactSegmentList() {
        return autoSkinRedactSegmentList;
    }

    public void setAutoSkinRedactSegmentList(List<RedactSegment<AutoSkinRedactInfo>> autoSkinRedactSegmentList) {
        this.autoSkinRedactSegmentList = autoSkinRedactSegmentList;
    }

    public List<RedactSegment<MakeupRedactInfo>> getMakeupRedactSegmentList() {
        return makeupRedactSegmentList;
    }

    public void setMakeupRedactSegmentList(List<RedactSegment<MakeupRedactInfo>> makeupRedactSegmentList) {
        this.makeupRedactSegmentList = makeupRedactSegmentList;
    }

    public List<RedactSegment<AutoReshapeRedactInfo>> getAutoReshapeRedactSegmentList() {
        return autoReshapeRedactSegmentList;
    }

    public void setAutoReshapeRedactSegmentList(List<RedactSegment<AutoReshapeRedactInfo>> autoReshapeRedactSegmentList) {
        this.autoReshapeRedactSegmentList = autoReshapeRedactSegmentList;
    }

    /**
     * Worked case: a bean whose only setter call was setArmSegment(w) returns w from
     * getArmSegment, null from the other ten wrapper getters and from getEffectRedactSegmentList,
     * and an empty list from each of the fourteen list getters.
     */
    public RedactSegmentWrapper<ManualSlimFaceInfo> getManualSlimFaceSegmentList() {
        return manualSlimFaceSegmentList;
    }

    /**
     * Replaces the whole wrapper; nothing of the previous wrapper is merged or kept.
     */
    public void setManualSlimFaceSegmentList(RedactSegmentWrapper<ManualSlimFaceInfo> manualSlimFaceSegmentList) {
        this.manualSlimFaceSegmentList = manualSlimFaceSegmentList;
    }

    public RedactSegmentWrapper<BodySmoothRedactInfo> getBodySmoothSegments() {
        return bodySmoothSegments;
    }

    public void setBodySmoothSegments(RedactSegmentWrapper<BodySmoothRedactInfo> bodySmoothSegments) {
        this.bodySmoothSegments = bodySmoothSegments;
    }

    public RedactSegmentWrapper<MeldeVexRedactInfo> getMeldeVexSegments() {
        return meldeVexSegments;
    }

    public void setMeldeVexSegments(RedactSegmentWrapper<MeldeVexRedactInfo> meldeVexSegments) {
        this.meldeVexSegments = meldeVexSegments;
    }

    public RedactSegmentWrapper<SimpleRedactInfo> getNasSegments() {
        return nasSegments;
    }

    /**
     * Accepts the same type as setEyeBagSegments. Passing one wrapper to both makes getNasSegments
     * and getEyeBagSegments return that one object.
     */
    public void setNasSegments(RedactSegmentWrapper<SimpleRedactInfo> nasSegments) {
        this.nasSegments = nasSegments;
    }

    public RedactSegmentWrapper<SimpleRedactInfo> getEyeBagSegments() {
        return eyeBagSegments;
    }

    public void setEyeBagSegments(RedactSegmentWrapper<SimpleRedactInfo> eyeBagSegments) {
        this.eyeBagSegments = eyeBagSegments;
    }

    public RedactSegmentWrapper<ManualFaceRedactInfo> getSmoothSegment2() {
        return smoothSegment2;
    }

    /**
     * Storing null here clears only this slot; the other three ManualFaceRedactInfo slots keep
     * what they hold.
     */
    public void setSmoothSegment2(RedactSegmentWrapper<ManualFaceRedactInfo> smoothSegment2) {
        this.smoothSegment2 = smoothSegment2;
    }

    public RedactSegmentWrapper<ManualFaceRedactInfo> getAcneSegment() {
        return acneSegment;
    }

    public void setAcneSegment(RedactSegmentWrapper<ManualFaceRedactInfo> acneSegment) {
        this.acneSegment = acneSegment;
    }

    public RedactSegmentWrapper<ManualFaceRedactInfo> getMatteSegment() {
        return matteSegment;
    }

    public void setMatteSegment(RedactSegmentWrapper<ManualFaceRedactInfo> matteSegment) {
        this.matteSegment = matteSegment;
    }

    public RedactSegmentWrapper<ManualFaceRedactInfo> getHighlightSegment() {
        return highlightSegment;
    }

    public void setHighlightSegment(RedactSegmentWrapper<ManualFaceRedactInfo> highlightSegment) {
        this.highlightSegment = highlightSegment;
    }

    public RedactSegmentWrapper<ArmsRedactInfo> getArmSegment() {
        return armSegment;
    }

    public void setArmSegment(RedactSegmentWrapper<ArmsRedactInfo> armSegment) {
        this.armSegment = armSegment;
    }

    public RedactSegmentWrapper<FacePlumpInfo> getFacePlumSegment() {
        return facePlumSegment;
    }

    public void setFacePlumSegment(RedactSegmentWrapper<FacePlumpInfo> facePlumSegment) {
        this.facePlumSegment = facePlumSegment;
    }

    /**
     * Null on a fresh bean; otherwise returns whatever was last passed to the setter, unchanged.
     */
    public EffectSegments getEffectRedactSegmentList() {
        return effectRedactSegmentList;
    }

    /**
     * Stores the reference as given, null included, with no copy and no check.
     */
    public void setEffectRedactSegmentList(EffectSegments effectRedactSegmentList) {
        this.effectRedactSegmentList = effectRedactSegmentList;
    }
}
