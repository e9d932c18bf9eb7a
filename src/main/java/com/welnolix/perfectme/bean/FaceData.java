package com.welnolix.perfectme.bean;

/**
 * One face handed to the reshape meshes: landmarks in image pixels (x,y pairs), the image size
 * and the face's roll in radians.
 */
public class FaceData {
    /**
     * Length is twice the landmark count: [x0, y0, x1, y1, ...].
     */
    public float[] landMarks;
    public int imageWidth;
    public int imageHeight;
    public float faceRadian;
}
