package com.welnolix.perfectme.bean;

/**
 * A home banner: the image file it shows.
 */
public class BannerBean {
    /**
     * There is no setter, so only reflection-based parsing can fill this.
     */
    private String image;

    public String getImage() {
        return image;
    }
}
