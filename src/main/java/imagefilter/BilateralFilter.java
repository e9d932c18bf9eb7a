/*
 * Draws a texture with a step size and the image size as uniforms, into whatever target and
 * viewport the caller has already set up.
 */
package imagefilter;

import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class BilateralFilter extends BaseShaderFilter
{
    public BilateralFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820599));
    }

    public void renderPass(int texture) {
        useProgram();

        int maxSize = Math.max(inputWidth, inputHeight);

        bindTexture("inputImageTexture", texture, 0);
        // The step grows by one unit per 500 pixels of the longer side and never drops below 1;
        // e.g. 1920x1080 gives 3.84, while 400x300 gives 1.
        setUniform("bstep", "1f", Math.max(maxSize / 500f, 1f));

        setUniform("u_Size", "2f", new float[]{inputWidth, inputHeight});

        super.draw();
    }
}
