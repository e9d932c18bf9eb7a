/*
 * Draws a source frame and a mapping frame through a fragment shader read from a raw resource,
 * with an opacity uniform. The no-argument constructor uses a fixed default resource id.
 */
package app.gl.effect2;

import app.gl.base.BaseGlFilter;

import app.gl6.GlUtil;

public class ReshapeEffect extends BaseGlFilter {
    /**
     * Raw resource id of the fragment shader this instance was built from.
     */
    public final int shaderResId;

    public ReshapeEffect() {
        // default fragment shader raw resource
        this(2131820553);
    }

    public ReshapeEffect(int shaderResId) {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                GlUtil.readShaderFromRaw(shaderResId), true);
        this.shaderResId = shaderResId;
    }

    public void drawWithOpacity(int srcFrame, int mappingFrame, float opacity) {
        // Returns without drawing while the program object is null.
        if (program == null) {
            return;
        }

        program.use();

        // Source goes to unit 0 and mapping to unit 1; opacity goes straight into the 1f uniform.
        bindTexture("inputImageTexture", srcFrame, 0);
        bindTexture("inputImageTexture2", mappingFrame, 1);
        setUniform("opacity", "1f", opacity);

        super.draw();
    }

}
