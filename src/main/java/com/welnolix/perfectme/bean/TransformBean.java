package com.welnolix.perfectme.bean;

import java.util.List;

/** A face mesh for a warp: picture size, mesh points (x,y pairs) and triangles of point indices. */
public class TransformBean {
    private int width;
    private int height;
    /**
     * Point i sits at index 2i (x) and 2i+1 (y). For example, point 3 is at 6 and 7.
     */
    private float[] landmarks;
    /**
     * Each float[] is one triangle's point indices, stored as floats.
     */
    private List<float[]> triangleIndexList;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public void setTriangleIndexList(List<float[]> triangleIndexList) {
        this.triangleIndexList = triangleIndexList;
    }
}
