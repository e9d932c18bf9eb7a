package com.weltetec.moledetect;

/**
 * One mole found by the detector: its box (x, y, w, h in the detected image's pixels) and its
 * probability. The native Detect fills these fields.
 */
public class DetectedObj {
    /**
     * Public, non-final fields, because the native Detect writes them directly.
     */
    public float x;
    public float y;
    public float w;
    public float h;
    public float prob;
}
