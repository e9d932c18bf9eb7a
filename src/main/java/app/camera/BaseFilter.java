/*
 * Base for the camera filters. applyEffect either hands back the input with one more reference
 * while the filter is switched off, or delegates to the subclass's processFrame. Subclasses can
 * read shared transform state through getSettings and react to viewport changes.
 */
package app.camera;

import app.gl4.Texture;
import app.redact2.BaseEffectFilter;
import camera.control.TransformMatrices;
import preview.GlRenderer;

public abstract class BaseFilter extends BaseEffectFilter {
    protected boolean enabled = true;

    public BaseFilter(GlRenderer renderHost) {
        super(renderHost);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Texture applyEffect(Texture input, int width, int height) {
        if (!enabled) {
            // Retaining keeps ownership uniform: callers release whatever applyEffect returns.
            return input.retain();
        }
        return processFrame(input, width, height);
    }

    public abstract Texture processFrame(Texture input, int width, int height);

    protected TransformMatrices getSettings() {
        // Assumes the host is a FilterChain; any other host throws ClassCastException here.
        return ((FilterChain) renderHost).getGlStateHolder();
    }

    public void onViewportChanged(int width, int height, int rotation) {
    }
}
