package com.welnolix.perfectme.bean;

import facedata.FaceBox;

/**
 * Face mask of one face: the segmenter's result, the 560 landmark values it was made from and the
 * face rect (left, top, right, bottom in 0..1) it was cut from. Empty when segmentation was skipped.
 */
public class MaskInfoBean {
    /**
     * Public mutable fields with no constructor, so each may be null until filled.
     */
    public FaceBox imageInfo;
    public float[] points;
    public float[] faceRect;
}
