package app.gl.base;

/**
 * The face-mask mesh renderer that the beauty, mask and eye-effect passes hold: it draws a
 * texture through the landmark mesh set by setMesh or setVertices/setIndices (see
 * FaceVnnMaskFilter).
 */
public class EyeTransform extends FaceVnnMaskFilter {
    /** Eye centres (x,y in 0..1) and radii of the current face, read by the eye passes. */
    private final float[] center1 = new float[2];
    private final float[] center2 = new float[2];
    private final float[] radii = new float[2];

    /**
     * Copies the first two values; fewer than two makes arraycopy throw.
     */
    public void setCenter1(float[] center) {
        System.arraycopy(center, 0, center1, 0, 2);
    }

    public void setCenter2(float[] center) {
        System.arraycopy(center, 0, center2, 0, 2);
    }

    public void setRadii(float[] radii) {
        System.arraycopy(radii, 0, this.radii, 0, 2);
    }

    /**
     * The getters return the live arrays, so a caller that writes into one changes this state.
     */
    public float[] getCenter1() {
        return center1;
    }

    public float[] getCenter2() {
        return center2;
    }

    public float[] getRadii() {
        return radii;
    }
}
