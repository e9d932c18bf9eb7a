/*
 * Single-stage filter group whose GlFilter hands drawing to a CurveRenderer along with a two-value
 * parameter array. frameCallback looks up the input texture by its uniform location and passes its
 * id, the parameters, the target texture id and the flags to drawCurve.
 */
package filters2;

import app.gl4.Texture;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderCompat;
import app.render5.RenderTarget;
import app.render5.ShaderProgram;
import app.sticker.layout.CurveRenderer;
import java.util.Map;

/**
 * Filter group that draws the input texture through a curve renderer.
 */
public class CurveFilter extends ChainedFilter {

    private CurveRenderer curveTool;
    private float[] curveParams;

    public CurveFilter(RenderTarget target){
        super(target);
        setupCurve();
    }

    private void setupCurve() {
        // Index 0 starts at 0 and is overwritten by setCurveStrength; index 1 stays 0.25.
        curveParams = new float[]{0f, 0.25f};
        curveTool = new CurveRenderer();
        // GlFilter wrapping the curve callback
        addInput(new GlFilter(target, frameCallback), "inputImageTexture")
                .createOutput();
    }

    public void setCurveStrength(float val){
        // Scales strength by 0.2: 1.0 stores 0.2 and 0.5 stores 0.1.
        curveParams[0] = val * 0.2f;
    }

    /**
     * Field initializers run before the constructor body, so this is non-null when setupCurve
     * passes it to GlFilter; curveTool is read only inside its methods, after setupCurve has set
     * it.
     */
    private final ShaderProgram frameCallback = new ShaderProgram() {
        @Override
        public void draw(Map<Integer, Texture> textures, int textureId, int flags) {
            // grab input texture bound to the expected location
            Texture inputTexture = textures.get(curveTool.getUniformLocation("inputImageTexture"));
            // Skips the draw when no texture is bound at that location.
            if (inputTexture == null) return;
            curveTool.drawCurve(inputTexture.getId(), curveParams, textureId, flags);
        }

        @Override
        public boolean isReady() {
            return RenderCompat.isSupported(this);
        }

        @Override
        public int getProgramId() {
            return curveTool.programId;
        }

        @Override
        public void release() {
            curveTool.release();
        }
    };
}
