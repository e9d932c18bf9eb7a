/*
 * Adds film grain to one image using an inline fragment shader. For each fragment, the shader
 * builds a pseudo-random value from the texture coordinate and shifts it into the range
 * -0.005..0.005. It scales that value by the grain uniform and adds it to all four color channels.
 * processFrame renders into a context target at the filter's input size and returns the input
 * retained on any exception.
 */
package imagefilter;

import android.util.Log;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.BaseShaderFilter;

public class GrainFilter extends BaseShaderFilter {

    public GrainFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n uniform highp float grain;\n \n void main() {\n     highp vec2 uv = textureCoordinate;\n     \n     highp vec4 color = texture2D(inputImageTexture,fract(uv));\n     \n     highp float x = (uv.x + 4.0) * (uv.y + 4.0) * 10.0;\n     highp vec4 grain = vec4(mod((mod(x, 13.0) + 1.0) * (mod(x, 123.0) + 1.0), 0.01) - 0.005) * grain;\n     \n     gl_FragColor = color + grain;\n }");
    }

    public void renderPass(int textureId, float grain) {

        // Logs the raw slider value at error level on every pass.
        Log.e("draw", grain + "");

        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        // Multiplies the slider by 30, so a value of 1.0 lets each noise sample shift color by up
        // to about ±0.15.
        setUniform("grain", "1f", grain * 30);

        super.draw();
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {

            Texture outputTexture = context.obtainCompact(inputWidth, inputHeight);
            context.bindTarget(outputTexture);
            renderPass(texture.getId(), intensity);
            context.unbind();

            return outputTexture;
        } catch (Exception e) {
            return texture.retain();
        }
    }
}
