/*
 * Holds a ratio value together with its source and target strings.
 */
package com.welnolix.perfectme.data;

public class ItemRatio {
    public float ratio;
    public String source;
    public String target;

    public ItemRatio(float ratio, String source, String target) {
        this.ratio = ratio;
        this.source = source;
        this.target = target;
    }
}
