package com.welnolix.perfectme.bean;

/**
 * A skin or makeup color, or a glitter with its color and thumbnail (read from the glitter JSON).
 */
public class GlitterBean {
    private String color;
    private String thumbnail;

    /**
     * The no-arg constructor and the setters let JSON parsing fill either field.
     */
    public GlitterBean() {
    }

    /**
     * A plain colour entry leaves thumbnail null.
     */
    public GlitterBean(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
