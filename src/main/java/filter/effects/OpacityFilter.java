/*
 * Runs one OrientGradientBlurFilter effect as two chained passes on a render target. A mask
 * texture, a vector-field texture and a strength are supplied from outside. The filter keeps its
 * own retained reference to each texture, swaps it when a new texture arrives, and drops both on
 * release.
 */
package filter.effects;

import app.gl.filter2.OrientGradientBlurFilter;
import app.gl4.Texture;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;

public class OpacityFilter extends ChainedFilter {
    private Texture currentTexture;
    private OrientGradientBlurFilter opacityEffect;
    private Texture secondTexture;

    public OpacityFilter(RenderTarget renderTarget) {
        super(renderTarget);
        setupShader();
    }

    private void setupShader() {
        // Diffusion is fixed at 4.0. Both GlFilter passes wrap this single effect instance, so
        // every setting below applies identically to each pass.
        this.opacityEffect = new OrientGradientBlurFilter();
        this.opacityEffect.setDiffusion(4.0f);
        GlFilter firstFilter = new GlFilter(this.target, this.opacityEffect);
        GlFilter secondFilter = new GlFilter(this.target, this.opacityEffect);
        addInput(firstFilter, "uTexture")
                .connectNext(secondFilter, "uTexture")
                .createOutput();
    }

    @Override
    public void release() {
        // Releases the chain first, then this filter's hold on each texture. A texture that was
        // never set is skipped.
        super.release();
        Texture previous = this.currentTexture;
        if (previous != null) {
            previous.release();
        }
        Texture previousSecond = this.secondTexture;
        if (previousSecond != null) {
            previousSecond.release();
        }
    }

    public void setFirstTexture(Texture texture) {
        // Retains the new texture before releasing the old hold, so each texture has at most one
        // hold from here and the same texture given again is not freed in between.
        Texture previous = this.currentTexture;
        this.currentTexture = texture.retain();
        if (previous != null) {
            previous.release();
        }
        // The effect gets the texture id, not the object. A null argument fails at retain() before
        // any field changes.
        this.opacityEffect.setMaskTexture(this.currentTexture.getId());
    }

    /**
     * Uses the same retain-then-release order as setFirstTexture, here for the vector-field
     * texture.
     */
    public void setSecondTexture(Texture texture) {
        Texture previous = this.secondTexture;
        this.secondTexture = texture.retain();
        if (previous != null) {
            previous.release();
        }
        this.opacityEffect.setVecFieldTexture(this.secondTexture.getId());
    }

    /**
     * Writes to the shared effect, so the strength changes for both passes.
     */
    public void setOpacity(float opacity) {
        this.opacityEffect.setStrength(opacity);
    }
}
