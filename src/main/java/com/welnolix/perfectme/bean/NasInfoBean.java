package com.welnolix.perfectme.bean;

import android.graphics.RectF;

/**
 * Nasolabial image of one face: the saved image's path, the crop rect it was cut from, its angle
 * and the size of the detected image.
 */
public class NasInfoBean {
    public float angle;
    /**
     * Public fields set after construction; each may still be null or zero.
     */
    public RectF cropPos;
    public int width;
    public int height;
    public String imagePath;
}
