package com.welnolix.perfectme.data;

/** A collage aspect ratio: its value (width / height), its label and its thumbnail file. */
public class ValueItem {
    /**
     * This is width divided by height, so 16:9 gives about 1.78 and 1 means square.
     */
    public final float ratio;
    public final String name;
    public final String path;

    public ValueItem(float ratio, String name, String path) {
        this.ratio = ratio;
        this.name = name;
        this.path = path;
    }
}
