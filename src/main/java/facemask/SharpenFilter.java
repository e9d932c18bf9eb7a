/*
 * Blends the face crop with two smoothed versions of it in one pass, driven by a mask that carries
 * a separate weight in each channel.
 */
package facemask;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

/** Picks per pixel between the face crop and its two smoothing levels through the cropped mask (red: first level, green: second). */
public class SharpenFilter extends BaseGlFilter {

    public SharpenFilter() {
        // The mixes chain: red first moves the crop toward the first level, then green moves that
        // result toward the second. With red 1 and green 0.5 the output is half of each level; the
        // crop's alpha is kept.
        super("precision highp float;\\nattribute vec4 position;\\nattribute vec2 aTextureCoord;\\nvarying vec2 textureCoordinate;\\nuniform mat4 vertexMatrix;\\nuniform mat4 textureMatrix;\\nvoid main()\\n{\\n    gl_Position = vertexMatrix * position;\\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D smoothTexture;\nuniform sampler2D smoothTexture2;\nuniform sampler2D maskTexture;\nvoid main()\n{\n    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    vec4 m = texture2D(maskTexture, textureCoordinate);\n    vec3 c = mix(base.rgb, texture2D(smoothTexture, textureCoordinate).rgb, m.r);\n    gl_FragColor = vec4(mix(c, texture2D(smoothTexture2, textureCoordinate).rgb, m.g), base.a);\n}",
                true);
    }

    /**
     * Units 0 to 3 hold the crop, the two levels and the mask.
     */
    public void apply(int texture, int smoothTexture, int smoothTexture2, int maskTexture) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("smoothTexture", smoothTexture, 1);
        bindTexture("smoothTexture2", smoothTexture2, 2);
        bindTexture("maskTexture", maskTexture, 3);
        super.draw();
    }
}
