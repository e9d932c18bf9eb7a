package com.welnolix.perfectme.bean;

/**
 * One undo/redo step of the remove screens: either a painted path (pathBean) or an applied result
 * image (effectPath), with the seek value and the mode level it was made with.
 */
public class RemoveHistoryInfoBean {
    private final WidthPathBean pathBean;
    private final String effectPath;
    private final int seekValue;
    private final int level;

    /**
     * Pass either pathBean or effectPath. isPath checks only pathBean, so a step with both counts
     * as a path.
     */
    public RemoveHistoryInfoBean(WidthPathBean pathBean, String effectPath, int seekValue, int level) {
        this.pathBean = pathBean;
        this.effectPath = effectPath;
        this.seekValue = seekValue;
        this.level = level;
    }

    public WidthPathBean getPathBean() {
        return pathBean;
    }

    public String getEffectPath() {
        return effectPath;
    }

    /** A path step; otherwise the step is an applied result image. */
    public boolean isPath() {
        return pathBean != null;
    }
}
