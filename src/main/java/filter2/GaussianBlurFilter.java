/*
 * Blurs a texture in two chained render passes of the same size. The first pass draws the source
 * into an intermediate texture, the second draws that into a new output texture, and the
 * intermediate is then released. Both passes share one sigma through setSigma. The passes must be
 * initialized before blur, and after destroy both are null.
 */
package filter2;

import android.util.Log;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class GaussianBlurFilter {
    private BlurPassOneFilter blurPassOne;
    private BlurPassTwoFilter blurPassTwo;

    private boolean initialized;

    public GaussianBlurFilter() {
        this.blurPassOne = new BlurPassOneFilter();
        this.blurPassTwo = new BlurPassTwoFilter();
    }

    /**
     * The caller owns the returned texture and must release it; the input texture id is left
     * alone.
     */
    public Texture blur(int textureId, int width, int height, RenderContext renderContext) {
        blurPassOne.onOutputSizeChanged(width, height);
        blurPassTwo.onOutputSizeChanged(width, height);
        Texture midTexture = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(midTexture);
        blurPassOne.onDraw(textureId, GlUtil.VERTEX_BUFFER_FULL, GlUtil.TEX_BUFFER_FULL);
        renderContext.unbind();
        Texture outTexture = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(outTexture);
        blurPassTwo.onDraw(midTexture.getId(), GlUtil.VERTEX_BUFFER_FULL, GlUtil.TEX_BUFFER_FULL);
        renderContext.unbind();
        midTexture.release();
        return outTexture;
    }

    public void ensureInitialized() {
        // initialize sets the flag itself, so repeated calls here init the passes only once;
        // calling initialize directly skips this check.
        if (!this.initialized) {
            initialize();
        }
    }

    public final void initialize() {
        this.initialized = true;
        this.blurPassOne.onInit();
        this.blurPassTwo.onInit();
    }

    public void destroy() {
        if (this.blurPassOne != null) {
            this.blurPassOne.destroy();
            this.blurPassOne = null;
        }
        if (this.blurPassTwo != null) {
            this.blurPassTwo.destroy();
            this.blurPassTwo = null;
        }
        this.initialized = false;
    }

    public void setSigma(float sigma) {
        // After destroy the passes are null and sigma is not forwarded, though it is still logged.
        if (this.blurPassTwo != null && this.blurPassOne != null) {
            this.blurPassTwo.setSigma(sigma);
            this.blurPassOne.setSigma(sigma);
        }
        Log.e("GaussianBlurFilter", "setSigma: sigma = " + sigma);
    }
}
