package app.gl8;

/**
 * A quad over part of the frame: four corners in clip space (x, y pairs, top-left, top-right,
 * bottom-left, bottom-right) and the matching texture coordinates in 0..1.
 */
public class QuadCoords implements Cloneable {
    /**
     * Clip coordinates as x,y pairs in strip order top-left, top-right, bottom-left, bottom-right.
     */
    public float[] vertexCoords;
    public float[] textureCoords;

    public QuadCoords(float[] vertexCoords) {
        this.vertexCoords = vertexCoords;
        // One texture value per clip coordinate, so the lengths always match.
        this.textureCoords = new float[vertexCoords.length];
        updateTextureCoords();
    }

    /** Negates the y of every corner; the texture coordinates follow the corners. */
    public QuadCoords flipY() {
        for (int i = 1; i < vertexCoords.length; i += 2) {
            vertexCoords[i] = -vertexCoords[i];
        }
        updateTextureCoords();
        return this;
    }

    private void updateTextureCoords() {
        for (int i = 0; i < vertexCoords.length; i++) {
            // Maps clip -1..1 to texture 0..1: -1 gives 0 and 0.5 gives 0.75.
            textureCoords[i] = (vertexCoords[i] + 1f) / 2f;
        }
    }

    @Override
    public QuadCoords clone() {
        // The constructor derives fresh texture coordinates; copying textureCoords over them keeps
        // any values set by hand.
        QuadCoords copy = new QuadCoords(vertexCoords.clone());
        copy.textureCoords = textureCoords.clone();
        return copy;
    }
}
