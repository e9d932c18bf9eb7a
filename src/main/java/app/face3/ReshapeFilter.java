/*
 * Wraps FaceReshaper as a per-frame filter. process returns its input when no mesh points are set.
 * Otherwise it runs the optional mesh pass, feeds landmarks and intensities to the reshaper, and
 * puts the same mesh pass on both sides of the reshape. Every path returns a texture that the
 * caller must release.
 */
package app.face3;

import app.gl.GlProgram;
import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.reshape4.ReshapeUtil;

public class ReshapeFilter {
    private FaceReshaper reshaper;
    private ShowFilter2 canvas;
    private int warpType;
    private float[] meshPoints;
    private boolean enabled;

    /**
     * Leaves the mesh pass off, so applyMeshPass only retains its input.
     */
    public ReshapeFilter() {
        this(false);
    }

    /**
     * When disabled, returns the input retained so the caller can release it like any other
     * result. When enabled, draws the input through GlUtil.flipYMatrix into a same-size texture,
     * creating the canvas lazily because release clears it.
     */
    private Texture applyMeshPass(Texture input, RenderContext context) {
        if (!this.enabled) {
            return input.retain();
        }
        if (this.canvas == null) {
            this.canvas = new ShowFilter2();
        }
        Texture output = context.obtainCompact(input.getWidth(), input.getHeight());
        context.bindTarget(output);
        this.canvas.draw(input.getId(), GlUtil.flipYMatrix, null);
        context.unbind();
        return output;
    }

    public void initialize() {
        if (this.reshaper == null) {
            this.reshaper = new FaceReshaper();
        }
        this.canvas = new ShowFilter2();
    }

    public void release() {
        FaceReshaper current = this.reshaper;
        if (current != null) {
            current.release();
            this.reshaper = null;
        }
        GlProgram program = this.canvas;
        if (program != null) {
            program.release();
            this.canvas = null;
        }
    }

    /**
     * Landmarks are updated before applyReshape because the reshaper reads the state that call
     * produces; each intermediate texture is released once the next stage holds its result.
     */
    public Texture process(
            Texture input,
            float[] reshapeIntensities,
            float[] reshapeIntensities2,
            RenderContext context
    ) {
        if (this.meshPoints == null) {
            return input.retain();
        }
        if (this.reshaper == null) {
            this.reshaper = new FaceReshaper();
        }
        this.reshaper.setPipeline(context);
        Texture meshInput = applyMeshPass(input, context);
        this.reshaper.updateLandmarks(
                this.meshPoints,
                meshInput.getWidth(),
                meshInput.getHeight(),
                this.warpType,
                reshapeIntensities,
                reshapeIntensities2
        );
        Texture warped = this.reshaper.applyReshape(
                meshInput,
                meshInput.getWidth(),
                meshInput.getHeight(),
                reshapeIntensities,
                reshapeIntensities2
        );
        meshInput.release();
        Texture result = applyMeshPass(warped, context);
        warped.release();
        return result;
    }

    /**
     * Keeps the caller's array by reference; null makes process return its input unchanged.
     */
    public void setMeshPoints(float[] points) {
        if (points == null) {
            this.meshPoints = null;
            return;
        }
        this.meshPoints = points;
    }

    /**
     * Stores the ordinal returned by ReshapeUtil.shapeOrdinal, not the raw type.
     */
    public void setWarpType(int type) {
        this.warpType = ReshapeUtil.shapeOrdinal(type);
    }

    public ReshapeFilter(boolean enabled) {
        this.enabled = enabled;
    }
}
