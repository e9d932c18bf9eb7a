/*
 * Cross-fades two textures. The fragment shader mixes the first and second image by progress, so 0
 * shows the first, 1 shows the second and 0.5 gives an even blend.
 */
package app.gl;

import app.gl.base.BaseGlFilter;
import app.gl4.Texture;

public class MixTransitionFilter extends BaseGlFilter {

    private float progress;
    private Texture firstImage, secondImage;

    public MixTransitionFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;uniform float progress;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2;void main()\n{\n     vec4 color1 = texture2D(inputImageTexture, textureCoordinate);\n     vec4 color2 = texture2D(inputImageTexture2, textureCoordinate);\n     gl_FragColor = mix(color1,color2,progress);\n}",
                true);
    }

    /**
     * The fields are assigned before draw, so onPreDraw reads this call's textures and progress.
     * They also stay set after the call.
     */
    public void setInputs(Texture first, Texture second, float progress) {
        firstImage = first;
        secondImage = second;
        this.progress = progress;
        super.draw();
    }


    /**
     * Binds the first texture to unit 0 and the second to unit 1. Both textures must have been
     * set, since getId is called on each.
     */
    @Override protected void onPreDraw() {
        program.setTextureId("inputImageTexture", 0, firstImage.getId());
        program.setTextureId("inputImageTexture2", 1, secondImage.getId());
        program.setFloat("progress", progress);
    }
}
