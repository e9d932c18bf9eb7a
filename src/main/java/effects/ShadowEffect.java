/*
 * Builds a GPU graph that blurs a mask texture and combines it in a param filter with aspect,
 * viewport and resolution filters, then renders on demand. The mask filter and the three side
 * filters each start from the texture set by setIndex. The blurred mask is input 1 of each side
 * filter, and their outputs are param inputs 0, 1 and 2.
 */
package effects;

import app.beauty4.BlurHorizontalFilter;
import app.beauty4.BlurVerticalFilter;
import app.beauty4.GlFilter;
import app.beauty4.Quad;
import filter.AspectFilter;
import filter.ParamFilter;
import filter.ResolutionFilter;
import filter.ViewportFilter;

public class ShadowEffect extends AspectEffect {
    private BlurHorizontalFilter blurFilter;
    private BlurVerticalFilter maskFilter;
    private AspectFilter aspectFilter;
    private ViewportFilter viewportFilter;
    private ResolutionFilter resolutionFilter;
    private ParamFilter paramFilter;

    @Override
    public void process() {
        super.process();
    }

    public ShadowEffect(Quad quad) {
        super(null, quad, null);
        Quad reducedQuad = new Quad(quad, 1.0f);

        this.blurFilter = new BlurHorizontalFilter(null, reducedQuad);
        this.maskFilter = new BlurVerticalFilter(null, reducedQuad);
        this.aspectFilter = new AspectFilter(null, quad);
        this.viewportFilter = new ViewportFilter(null, quad);
        this.resolutionFilter = new ResolutionFilter(null, quad);
        this.paramFilter = new ParamFilter(null, quad);
        this.paramFilter.setParam(20.0f);

        chain.beginChainWithTexture(this.maskFilter)
                .append(this.blurFilter);
        chain.beginChainWithTexture(this.aspectFilter);
        chain.beginChain(this.blurFilter)
                .appendAt(this.aspectFilter, 1)
                .appendAt(this.paramFilter, 0);
        chain.beginChainWithTexture(this.viewportFilter);
        chain.beginChain(this.blurFilter)
                .appendAt(this.viewportFilter, 1)
                .appendAt(this.paramFilter, 1);
        chain.beginChainWithTexture(this.resolutionFilter);
        chain.beginChain(this.blurFilter)
                .appendAt(this.resolutionFilter, 1)
                .appendAt(this.paramFilter, 2);
        chain.setCurrent(this.paramFilter);
    }


    public void render(GlFilter.FinishListener listener) {
        this.chain.current.setFinishListener(listener);
        this.chain.applyAll(0.0f);
    }

    public void setIndex(int maskTexture) {
        // The same texture becomes input 0 of all four filters that begin chains from a texture.
        this.maskFilter.setInputCached(0, maskTexture, true);
        this.aspectFilter.setInputCached(0, maskTexture, true);
        this.viewportFilter.setInputCached(0, maskTexture, true);
        this.resolutionFilter.setInputCached(0, maskTexture, true);
    }

    public void updateScale(int width, int height, float aspectScale, float widthScale) {
        // The factor is the smaller scaled side over 1080, floored at 1, and both blur texel
        // scales get 2.5 times that factor. Height 2880, width 2160 and both scales 1 give a min
        // of 2160, a factor of 2 and a texel scale of 5.
        float heightScale = Math.max(1.0f, Math.min(height * aspectScale, width * widthScale)
                / 1080.0f);
        this.blurFilter.setTexelScale(heightScale * 5.0f * 0.5f);
        this.maskFilter.setTexelScale(heightScale * 5.0f * 0.5f);
    }

    public void setTransform(float[] uvCoords, float[] textureCoords) {
        // Hands both coordinate arrays to the chain's transformAll.
        if (this.chain != null) {
            this.chain.transformAll(uvCoords, textureCoords);
        }
   }
}
