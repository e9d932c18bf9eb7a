/*
 * Blurs a texture in two chained OrientGaussianBlurFilter passes, first along x and then along y.
 * The step of each pass is recomputed from the size of every incoming texture.
 */
package filter.effects;

import app.gl.filter2.OrientGaussianBlurFilter;
import app.gl4.Texture;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;

public class TwoPassBlurFilter extends ChainedFilter {
    private final OrientGaussianBlurFilter horizontalOffset;
    private final OrientGaussianBlurFilter verticalOffset;

    public TwoPassBlurFilter(RenderTarget renderTarget) {
        super(renderTarget);
        this.horizontalOffset = new OrientGaussianBlurFilter();
        this.verticalOffset = new OrientGaussianBlurFilter();
        addInput(new GlFilter(renderTarget, this.horizontalOffset), "uTexture")
                .connectNext(new GlFilter(renderTarget, this.verticalOffset), "uTexture")
                .createOutput();
    }

    /**
     * Offsets are refreshed before the texture is forwarded, so a texture with a new size is
     * blurred with matching steps.
     */
    @Override
    public void accept(String name, Texture texture) {
        setTexelSize(texture.getWidth(), texture.getHeight());
        super.accept(name, texture);
    }

    /**
     * Each step is four texels, since 1/(size*0.25) = 4/size. For example, a width of 1080 gives
     * an x offset of about 0.0037. A width or height of zero gives an infinite offset through
     * float division rather than an exception.
     */
    public void setTexelSize(int width, int height) {
        this.horizontalOffset.setOffset(1.0f / (((float) width) * 0.25f), 0.0f);
        this.verticalOffset.setOffset(0.0f, 1.0f / (((float) height) * 0.25f));
    }
}
