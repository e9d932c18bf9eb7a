/*
 * Draws one pass that binds five textures to units 0 to 4 and runs a fragment shader loaded from a
 * shader path. The inline vertex shader transforms position by vertexMatrix and texture
 * coordinates by textureMatrix.
 */
package filters;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class BlendFilter extends BaseGlFilter {

    public BlendFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("sep_even_blend.fsh"), true);
    }

    public void applyTextures(Texture swapped, Texture edgesBilateral, Texture variance,
                              Texture varianceEdges, Texture ior) {
        // The program must be in use before textures are bound to its uniforms.
        program.use();
        bindTexture("inputImageTexture", swapped.getId(), 0);
        bindTexture("inputImageTexture2", edgesBilateral.getId(), 1);
        bindTexture("inputImageTexture3", variance.getId(), 2);
        bindTexture("inputImageTexture4", varianceEdges.getId(), 3);
        bindTexture("inputImageTexture5", ior.getId(), 4);
        super.draw();
    }
}
