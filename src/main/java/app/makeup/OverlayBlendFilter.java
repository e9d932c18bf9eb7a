/*
 * Draws the input and the overlay through a lazily created FilterEffectParams into a pooled target
 * the input's size, passing intensity × opacity as the amount. The filter owns the overlay
 * texture: the setter releases the previous one, and release() frees it together with the program
 * object.
 */
package app.makeup;

import app.gl.base.FilterEffectParams;
import app.gl4.Texture;

/**
 * Blends an overlay texture over the input, scaled by the filter intensity.
 */
public class OverlayBlendFilter extends BaseFilter {
    private FilterEffectParams blendProgram;
    private Texture overlayTexture;

    private void releaseOverlayTexture() {
        Texture tex = overlayTexture;
        if (tex != null) {
            tex.release();
            overlayTexture = null;
        }
    }

    @Override
    public void release() {
        super.release();
        releaseOverlayTexture();
        if (blendProgram != null) {
            blendProgram.release();
            blendProgram = null;
        }
    }

    @Override
    public Texture render(Texture texture) {
        if (blendProgram == null) {
            blendProgram = new FilterEffectParams();
        }
        Texture output = renderContext.obtainCompact(texture.getWidth(), texture.getHeight());
        renderContext.bindTarget(output);
        // Dereferences overlayTexture without a check, so setOverlayTexture must come before
        // render.
        blendProgram.apply(texture.getId(), overlayTexture.getId(), intensity * this.opacity, 0.0f);
        renderContext.unbind();
        return output;
    }

    /**
     * Takes ownership of the texture and releases the one it replaces.
     */
    public void setOverlayTexture(Texture texture) {
        releaseOverlayTexture();
        this.overlayTexture = texture;
    }
}
