/*
 * Runs the structure tensor shader over the quad, giving it the size of one texel on each axis.
 */
package app.gl.filter2;

import android.opengl.GLES20;

/**
 * Computes the structure tensor of the input texture
 */
public class StructureTensorFilter extends BaseGlFilter {

    public StructureTensorFilter() {
        super("vertex.glsl", "structure_tensor_fs.glsl");
    }

    @Override
    protected void prepareDraw(int w, int h) {
        super.prepareDraw(w, h);

        // For a 1080 by 1920 target this uploads (1/1080, 1/1920).
        int uInverseResolutionLoc = program.uniformLocation("uInverseResolution");
        GLES20.glUniform2f(uInverseResolutionLoc, 1f / w, 1f / h);
    }

    @Override
    protected void drawFrame(int w, int h) {
        super.drawFrame(w, h);
    }
}
