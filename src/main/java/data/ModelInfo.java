package data;

/**
 * The 3D face model fitted to one frame, as a flat float array; size is its length.
 */
public class ModelInfo {
    private final float[] data;
    public final int size;

    public ModelInfo(float[] data) {
        this.data = data;
        // The array is kept, not copied; changes by the caller show here.
        this.size = data.length;
    }

    public float[] getData() {
        return data;
    }
}
