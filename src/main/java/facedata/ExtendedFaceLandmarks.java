/*
 * Face landmarks plus two extra float arrays, stored by reference next to the base landmark and
 * face-rectangle data.
 */
package facedata;

public class ExtendedFaceLandmarks extends FaceLandmarks {

    private float[] extraPointsA;
    private float[] extraPointsB;

    public ExtendedFaceLandmarks(float[] landmarks, float[] faceRect, float[] extraPointsA, float[] extraPointsB) {
        super(landmarks, faceRect);
        this.extraPointsA = extraPointsA;
        this.extraPointsB = extraPointsB;
    }
}
