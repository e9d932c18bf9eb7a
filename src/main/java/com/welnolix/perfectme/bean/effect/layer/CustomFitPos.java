package com.welnolix.perfectme.bean.effect.layer;

/**
 * Where a sticker sits in a custom layout: its rectangle in the units of a reference canvas, and
 * its alignment as {vertical, horizontal}, each 0 (start), 1 (centre) or 2 (end).
 */
public class CustomFitPos {
    /**
     * rect uses canvas units, so a fraction is rect over canvas. For example, x 50 on a canvas w
     * of 100 is halfway across.
     */
    public CustomRect rect;
    public CustomRect canvas;
    public int[] position;

    public static class CustomRect {
        public float x;
        public float y;
        public float w;
        public float h;
    }
}
