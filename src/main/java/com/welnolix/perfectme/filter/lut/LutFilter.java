package com.welnolix.perfectme.filter.lut;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;

/**
 * Mixes an overlay image into the source with a blend mode's shader (the blend mode's srcId names
 * the shader resource), at the given opacity.
 */
public class LutFilter extends BaseGlFilter {
    /**
     * Passes each position through vertexMatrix, and each texture coordinate through textureMatrix
     * before it reaches the fragment shader.
     */
    private static final String VERTEX = "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}";

    private int srcId;

    public LutFilter() {
        super();
    }

    /** Rebuilds the program from the blend mode's shader when the mode changes. */
    public void setSrcId(int srcId) {
        // The early return needs a live program, so the same srcId rebuilds when there is no
        // program yet.
        if (this.srcId == srcId && program != null) {
            return;
        }
        this.srcId = srcId;
        // The old program is released and cleared before init builds the one for the new shader.
        releaseProgram();
        program = null;
        init(VERTEX, GlUtil.readShaderFromRaw(srcId));
    }

    public void setTextureMatrix(float[] matrix) {
        // Cloned, so later writes to the caller's array do not reach the stored matrix.
        textureMatrix = matrix.clone();
        textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);
    }

    public void draw(int srcTexture, int overlayTexture, float opacity) {
        // Until setSrcId has built a program, drawing does nothing.
        if (program == null) {
            return;
        }
        program.use();
        // The source goes on texture unit 0 and the overlay on unit 1.
        bindTexture("inputImageTexture", srcTexture, 0);
        bindTexture("inputImageTexture2", overlayTexture, 1);
        setUniform("opacity", "1f", opacity);
        draw();
    }
}
