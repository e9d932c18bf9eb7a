/*
 * Draws a mask texture over each frame. applyEffect copies the input into a new compact texture of
 * the given size and blends the mask over it using the coordinates from setCoords. With no mask,
 * the input is returned retained. setMaskTexture retains the new mask, releases the old one and
 * clears the coordinates, so setCoords has to be called after it.
 */
package app.redact2;

import app.gl.ShowFilter2;
import app.gl4.Texture;

import app.gl.effect2.BlendProgram;

import preview.BaseDrawer;

public class MaskBlendFilter extends FilterBase {

    private float[] texCoords;
    private float[] vertexCoords;

    /**
     * Owned reference: retained in setMaskTexture and released on replacement or in release.
     */
    private Texture maskTexture;

    private ShowFilter2 blendFilter;
    private BlendProgram compositor;

    public MaskBlendFilter(BaseDrawer drawer) {
        super(drawer);
    }

    @Override
    public void release() {
        super.release();
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
        if (blendFilter != null) {
            blendFilter.release();
            blendFilter = null;
        }
        if (compositor != null) {
            compositor.release();
            compositor = null;
        }
    }

    @Override
    public Texture applyEffect(Texture source, int width, int height) {
        Texture input = source.retain();
        Texture output = null;

        if (maskTexture == null) {
            return input;
        }

        if (blendFilter == null) {
            blendFilter = new ShowFilter2();
        }

        if (compositor == null) {
            compositor = new BlendProgram(1);
        }

        output = glContext.obtainCompact(width, height);

        glContext.bindTarget(output);
        // The input is drawn first so the mask blends over a copy of the frame; null coordinates
        // are passed to the draw calls as they are.
        blendFilter.draw(input.getId(), null, null);
        blendFilter.drawBlend(maskTexture.getId(), vertexCoords, texCoords, false, true);
        glContext.unbind();
        input.release();
        return output;
    }

    public void setMaskTexture(Texture texture) {
        if (maskTexture != null) {
            maskTexture.release();
        }

        if (texture == null) {
            maskTexture = null;
        } else {
            maskTexture = texture.retain();
        }
        // Coordinates belong to the previous mask and are dropped with it.
        texCoords = null;
        vertexCoords = null;
    }

    public void setCoords(float[] vertices, float[] textureCoords) {
        vertexCoords = vertices;
        texCoords = textureCoords;
    }
}
