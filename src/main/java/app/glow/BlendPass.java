package app.glow;

import app.gl.ShowFilter2;
import app.gl6.GlUtil;

/**
 * Lays a processed frame over the frame it was made from, into the bound target: the base is
 * drawn first, then the processed one on top with premultiplied-alpha blending. With flip on and
 * no vertex matrix given, both are drawn Y-flipped.
 */
public class BlendPass extends ShowFilter2 {
    private boolean flip = true;

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void blend(int baseTexture, int overlayTexture, float[] vertexMatrix, float[] texMatrix) {
        float[] matrix = vertexMatrix != null ? vertexMatrix : (flip ? GlUtil.flipYMatrix : null);
        draw(baseTexture, matrix, texMatrix);
        drawBlend(overlayTexture, matrix, texMatrix, false, true);
    }
}
