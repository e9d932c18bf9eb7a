/*
 * A TabBean with a slider progress pair; curProgress starts equal to defaultProgress in every
 * constructor.
 */
package com.welnolix.video.bean;

public class ToneTabBean extends TabBean {
    public int defaultProgress;
    public int curProgress;

    public ToneTabBean(int id, String name, int iconId, String innerName) {
        // Defaults the progress to 0 and pro to false.
        this(id, name, iconId, innerName, 0);
    }

    public ToneTabBean(int id, String name, int iconId, String innerName, int defaultProgress) {
        super(id, name, iconId, innerName);
        this.defaultProgress = defaultProgress;
        curProgress = defaultProgress;
    }

    /**
     * Same as the previous constructor but lets the caller set pro.
     */
    public ToneTabBean(int id, String name, int iconId, boolean pro, String innerName, int defaultProgress) {
        super(id, name, iconId, pro, innerName);
        this.defaultProgress = defaultProgress;
        curProgress = defaultProgress;
    }
}
