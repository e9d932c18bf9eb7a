package com.welnolix.perfectme.bean;

/** A feature shown in the pay page's display grid: its picture and its name. */
public class ProDisplayBean {
    /**
     * Both fields are final, so an item never changes after it is built.
     */
    private final int imageSrc;
    private final int type;

    public ProDisplayBean(int imageSrc, int type) {
        this.imageSrc = imageSrc;
        this.type = type;
    }

    public int getImageSrc() {
        return imageSrc;
    }

    public int getType() {
        return type;
    }
}
