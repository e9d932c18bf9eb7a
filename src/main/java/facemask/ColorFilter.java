/*
 * Composites a layer texture over the frame in one draw: the frame's colour moves toward the
 * layer's by the layer alpha scaled by weight, and the frame keeps its own alpha.
 */
package facemask;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

/** Lays the face layer over the frame by the layer alpha, times weight. */
public class ColorFilter extends BaseGlFilter {

    public ColorFilter() {
        // The blend factor is clamped to 0..1, so a layer alpha of 0.8 with weight 2 gives the
        // full layer colour, and weight 0 leaves the frame unchanged.
        super("precision highp float;\\nattribute vec4 position;\\nattribute vec2 aTextureCoord;\\nvarying vec2 textureCoordinate;\\nuniform mat4 vertexMatrix;\\nuniform mat4 textureMatrix;\\nvoid main()\\n{\\n    gl_Position = vertexMatrix * position;\\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D layerTexture;\nuniform float weight;\nvoid main()\n{\n    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    vec4 layer = texture2D(layerTexture, textureCoordinate);\n    gl_FragColor = vec4(mix(base.rgb, layer.rgb, clamp(layer.a * weight, 0.0, 1.0)), base.a);\n}",
                true);
    }

    public void apply(int texture, int layerTexture, float weight) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("layerTexture", layerTexture, 1);
        setUniform("weight", "1f", weight);
        super.draw();
    }
}
