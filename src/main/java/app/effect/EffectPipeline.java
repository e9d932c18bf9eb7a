/*
 * Renders a blended texture from an input texture id into a new target taken from the render
 * context. A filter pipeline output is computed once and cached in filterId. render needs a usable
 * render context, and release frees the pipeline, the blend renderer and the cached texture.
 */
package app.effect;

import app.beauty4.Quad;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.BlendAlphaFilter;
import effects.FilterPipeline;

public class EffectPipeline {
    private FilterPipeline filter;
    private BlendAlphaFilter renderer;

    /**
     * -1 means not yet computed. The first render fills it from that call's id and reuses it until
     * release deletes it and resets it.
     */
    private int filterId = -1;

    public EffectPipeline(Quad quad) {
        initFilter(quad);
    }

    private void initFilter(Quad quad) {
        this.filter = new FilterPipeline(null, quad, null);
        this.renderer = new BlendAlphaFilter();
    }

    public Texture render(int id, int radius, int width, int height, float amount, RenderContext ctx) {
        if (filterId == -1) {
            filterId = filter.applyProgress(id);
        }

        Texture texture = ctx.obtainCompact(width, height);
        ctx.bindTarget(texture);
        renderer.drawBlend(id, filterId, radius, amount);
        ctx.unbind();

        return texture;
    }

    public void release() {
        if (filter != null) {
            filter.process();
            filter = null;
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        if (filterId != -1) {
            GlUtil.deleteTexture(filterId);
            filterId = -1;
        }
    }

}
