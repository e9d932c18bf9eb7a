package com.welnolix.video.bean;

/**
 * One timeline segment colour read from mantle/mantle_color.json: the "#RRGGBB" colour and the
 * mark image drawn with it.
 */
public class SegmentMarkColorBean {
    private String color;
    // asset name of the segment's mark image under mantle/
    private String name;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
