/*
 * Holds one editable layer's placement, rotation, mesh, mask, quad, stacking and display values,
 * with a copy method that LayerHistory uses to snapshot a layer.
 */
package app.layer;

import app.bean.copy.Mask;
import app.gl6.GlUtil;

public class Layer {
    public float angle;
    /**
     * Starts out sharing the GlUtil.IDENTITY_MATRIX array; copy gives the new layer its own clone
     * of it.
     */
    public float[] meshPoints = GlUtil.IDENTITY_MATRIX;

    public int maxHeight = 1000;
    public int maxWidth = 1000;

    public Mask mask;
    public Quad quad;

    public float posX;
    public float posY;
    public int type;
    public int layerId;
    public int opacity;
    public int zIndex;

    public Layer(int id) {
        this.layerId = id;
    }

    public Layer copy() {
        Layer copy = new Layer(this.layerId);
        copy.posX = this.posX;
        copy.posY = this.posY;
        copy.angle = this.angle;
        copy.type = this.type;
        copy.layerId = this.layerId;
        copy.zIndex = this.zIndex;
        copy.label = this.label;
        // Mask and quad are duplicated through their own copy methods rather than shared between
        // the two layers.
        copy.mask = this.mask.copy();
        copy.quad = this.quad.copy();
        float[] points = this.meshPoints;
        if (points != null) {
            copy.meshPoints = (float[]) points.clone();
        }

        copy.opacity = this.opacity;
        copy.maxWidth = this.maxWidth;
        copy.maxHeight = this.maxHeight;
        return copy;
    }

    public String label;
}
