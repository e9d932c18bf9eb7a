/*
 * Runs a blur shader pass with a radius and two size factors taken straight from the caller. It
 * draws into the bound target and owns no frame buffer of its own.
 */
package imagefilter;

import app.mask.BaseShaderFilter;
import app.gl6.GlUtil;

public class GaussianBlurFilter extends BaseShaderFilter
{
    public GaussianBlurFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820597));
    }

    /**
     * The factors are passed through unchanged; SharpenFilter passes the pixel width and height of
     * its reduced frame buffer here, with a radius of 0.3.
     */
    public void renderPass(int textureId, float radius,float widthFactor, float heightFactor) {
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        setUniform("radius", "1f", radius);
        setUniform("imageWidthFactor", "1f", widthFactor);
        setUniform("imageHeightFactor", "1f", heightFactor);
        super.draw();
    }
}
