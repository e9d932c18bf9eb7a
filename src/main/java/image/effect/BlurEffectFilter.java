/*
 * Renders an input texture through one selectable blur or pixelation filter into a texture taken
 * from the render context. setEffect builds the filter, setSize fixes the output size, and process
 * activates the filter, applies the size and parameters, then draws into a newly bound target.
 * With no filter, the input is copied unchanged. release frees both the filter and the renderer
 * used for copying.
 */
package image.effect;

import android.text.TextUtils;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlRenderer;
import app.gl6.GlUtil;
import app.sticker.layout.BaseGlFilter;
import app.kernel.KernelHolder;
import app.kernel.KernelRenderer;

public class BlurEffectFilter extends BaseGlFilter {
    /**
     * Null when no effect is set or its name is unknown.
     */
    private KernelHolder effectFilter;
    private int width;
    private int height;
    private String effectName;

    private GlRenderer renderHelper;

    private void drawTexture(int textureId) {
        // Created on first use, so it is rebuilt on the next draw after release has cleared it.
        if (this.renderHelper == null) {
            this.renderHelper = new GlRenderer();
        }

        this.renderHelper.draw(null, null, textureId);
    }

    /**
     * Any name not listed returns null, which leaves process copying the input; setEffect screens
     * out null first, because a switch on a null string throws.
     */
    private KernelHolder createFilterByName(String name) {
        switch (name) {
            case "MotionBlur":
                return new DirectionalBlurFilter();
            case "SpinBlur":
                return new SpinBlurFilter();
            case "Pixelate":
                return new HexagonizationFilter();
            case "RGBBlur":
                return new RgbBlurFilter();
            case "GlassBlur":
                return new GlassBlurFilter();
            case "RadialBlur":
                return new LensBlurFilter();
            case "CenterBlur":
                return new CenterBlurFilter();

        }

        return null;
    }

    /**
     * Takes a width-by-height texture from the context, makes it the render target while drawTask
     * runs, then unbinds it and hands it to the caller; setSize must have run first or both sizes
     * are zero.
     */
    private Texture renderInFramebuffer(Runnable drawTask, RenderContext renderContext) {
        Texture texture = renderContext.obtainCompact(this.width, this.height);
        renderContext.bindTarget(texture);
        drawTask.run();
        renderContext.unbind();
        return texture;
    }

    // Maps the effect's parameter array onto the uniforms of the active filter type.
    private void applyParams(float[] params) {
        if (this.effectFilter != null) {
            // Runs even when params are too short for the active filter; then only the size is
            // updated and the filter keeps its previous values.
            this.effectFilter.onOutputSizeChanged(this.width, this.height);
            // Each branch needs a minimum parameter count and reads the values by position; for
            // the lens blur, params {0.3, 1, 0.5, 0.5} give radius 0.8, strength 1 and center
            // (0.5, 0.5), and the glass blur truncates its strength, so 7.9 becomes 7.
            if (this.effectFilter instanceof DirectionalBlurFilter && params.length >= 2) {
                ((DirectionalBlurFilter) this.effectFilter).setIntensity(params[0]);
                ((DirectionalBlurFilter) this.effectFilter).setDirection(params[1]);
            } else if (this.effectFilter instanceof SpinBlurFilter && params.length >= 3) {
                ((SpinBlurFilter) this.effectFilter).setAngle(params[0]);
                ((SpinBlurFilter) this.effectFilter).setCenterXY(params[1], params[2]);
            } else if (this.effectFilter instanceof LensBlurFilter && params.length >= 4) {
                ((LensBlurFilter) this.effectFilter).setRadius(params[0] + 0.5f);
                ((LensBlurFilter) this.effectFilter).setStrength(params[1]);
                ((LensBlurFilter) this.effectFilter).setCenterXY(params[2], params[3]);
            } else if (this.effectFilter instanceof GlassBlurFilter && params.length >= 1) {
                ((GlassBlurFilter) this.effectFilter).setStrength((int) params[0]);
            } else if (this.effectFilter instanceof HexagonizationFilter && params.length >= 2) {
                ((HexagonizationFilter) this.effectFilter).setOpacity(params[0]);
                ((HexagonizationFilter) this.effectFilter).setScale(params[1]);

            } else if (this.effectFilter instanceof RgbBlurFilter && params.length >= 4) {
                ((RgbBlurFilter) this.effectFilter).setIntensity(params[0], params[1], params[2]);
                ((RgbBlurFilter) this.effectFilter).setMode(params[3]);
            } else if (this.effectFilter instanceof CenterBlurFilter && params.length >= 2) {
                ((CenterBlurFilter) this.effectFilter).setFocusRadius(params[0]);
                ((CenterBlurFilter) this.effectFilter).setFocusAngle(params[1]);
            }

        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void release() {
        super.release();
        if (this.effectFilter != null) {
            this.effectFilter.destroy();
            this.effectFilter = null;
        }

        if (this.renderHelper != null) {
            this.renderHelper.release();
            this.renderHelper = null;
        }
    }

    public Texture process(int textureId, float[] floats, RenderContext renderContext) {
        if (this.effectFilter != null) {
            effectFilter.use();
            applyParams(floats);
            // Filter groups render to their own texture first, which is then copied into the target.
            if (this.effectFilter instanceof KernelRenderer) {
                int texture = effectFilter.onDraw(textureId, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
                return renderInFramebuffer(() -> drawTexture(texture), renderContext);
            }

            // A single filter draws directly while the context's target is bound, and its returned
            // id is ignored.
            return renderInFramebuffer(() -> {
                effectFilter.onDraw(textureId, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            }, renderContext);
        }
        return renderInFramebuffer(() -> {
            drawTexture(textureId);
        }, renderContext);
    }

    public void setEffect(String name) {
        // TextUtils.equals treats two nulls as equal, so repeating the current name, or null
        // twice, keeps the existing filter and its parameters.
        if (TextUtils.equals(name, this.effectName)) {
            return;
        }

        this.effectName = name;
        if (this.effectFilter != null) {
            // The old filter is destroyed before the field is replaced, including when the new
            // name is null or unknown.
            this.effectFilter.destroy();
        }

        this.effectFilter = name == null ? null : createFilterByName(name);
    }
}
