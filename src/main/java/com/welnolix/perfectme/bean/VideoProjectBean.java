/*
 * Groups the parts of one saved video project (step stack, media, edit log and segment pool) with
 * a version number for the format they are in. setNewestVersion stamps the current format, which
 * getNewestProjectVersion fixes at 6.
 */
package com.welnolix.perfectme.bean;

import com.welnolix.video.bean.RedactLog;
import com.welnolix.video.bean.RedactMedia;

public class VideoProjectBean {
    /**
     * Version 6 is the last step ProjectUpgrader knows; a file without a version reads as 0 and is
     * upgraded from the start.
     */
    public static int getNewestProjectVersion() {
        return 6;
    }

    /**
     * Primitive int, so a bean built without setVersion holds 0.
     */
    private int version;
    private StepStackerBean stepStackerBean;
    private RedactMedia redactMedia;
    private RedactLog redactLog;
    private SegmentPoolBean segmentPoolBean;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Overwrites whatever version was loaded. An older project keeps its own number until this is
     * called.
     */
    public void setNewestVersion() {
        this.version = getNewestProjectVersion();
    }

    public RedactLog getRedactLog() {
        return redactLog;
    }

    public RedactMedia getRedactMedia() {
        return redactMedia;
    }

    public SegmentPoolBean getSegmentPoolBean() {
        return segmentPoolBean;
    }

    public StepStackerBean getStepStackerBean() {
        return stepStackerBean;
    }

    public void setRedactLog(RedactLog redactLog) {
        this.redactLog = redactLog;
    }

    public void setRedactMedia(RedactMedia redactMedia) {
        this.redactMedia = redactMedia;
    }

    public void setSegmentPoolBean(SegmentPoolBean segmentPoolBean) {
        this.segmentPoolBean = segmentPoolBean;
    }

    public void setStepStackerBean(StepStackerBean stepStackerBean) {
        this.stepStackerBean = stepStackerBean;
    }
}
