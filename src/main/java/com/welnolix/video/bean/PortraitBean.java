package com.welnolix.video.bean;

/**
 * A captured portrait mask: the file it was saved to, its rectangle in the frame and the outline
 * points of the person.
 */
public class PortraitBean {
    public String segmentPath;
    /**
     * These are plain public arrays, so holders share them; copy one before changing it.
     */
    public int[] segmentRect;
    public float[] contours;
}
