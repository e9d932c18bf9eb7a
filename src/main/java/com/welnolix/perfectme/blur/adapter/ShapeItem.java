/*
 * Pairs a shape id with an integer resource id, both set by the constructor.
 */
package com.welnolix.perfectme.blur.adapter;

public class ShapeItem {
    public ShapeItem(int id, int resId) {
        this.id = id;
        this.resId = resId;
    }

    public int id;
    public int resId;
}
