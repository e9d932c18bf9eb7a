/*
 * Sharpens or softens the whole frame by drawing it through a SharpenFilter into a pooled texture.
 * Strength 0.5 is neutral; other values are mapped by lerpFirstT between -0.6 and 0.6 before
 * rendering.
 */
package app.camera;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.sticker.layout.SharpenFilter;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;
import preview.GlRenderer;

public class StrengthFilter extends BaseFilter {
    private RenderContext fboPool;
    private SharpenFilter sharpener;
    private float strength = 0.5f;

    public StrengthFilter(GlRenderer renderHost) {
        super(renderHost);
        initResources();
    }

    private void initResources() {
        if (sharpener == null) {
            sharpener = new SharpenFilter();
        }
        fboPool = renderHost.getConfig();
    }

    @Override
    public void release() {
        super.release();
        if (sharpener != null) {
            sharpener.release();
            sharpener = null;
        }
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        Texture currentTexture = input.retain();
        
        // At the neutral 0.5 no render pass runs, and the input is returned holding just the extra
        // reference.
        if (!GeometryUtils.FloatCompare.equalsEpsilon(strength, 0.5f)) {
            Texture resultTexture = fboPool.obtainCompact(width, height);
            fboPool.bindTarget(resultTexture);
            sharpener.render(currentTexture.getId(), 
                GeometryUtils2.lerpFirstT(strength, -0.6f, 0.6f));
            fboPool.unbind();
            currentTexture.release();
            currentTexture = resultTexture;
        }
        
        return currentTexture;
    }

    public void setStrength(float value) {
        // Takes effect on the next processFrame.
        strength = value;
    }
}
