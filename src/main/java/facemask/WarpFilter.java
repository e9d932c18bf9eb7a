/*
 * Softens the face crop in one pass: each pixel moves toward the blur texture by an amount read
 * from a third texture, the weight texture.
 */
package facemask;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

/** Mixes the face crop toward its blur by the brightness of the blurred frame, a soft base for the smoothing passes. */
public class WarpFilter extends BaseGlFilter {

    public WarpFilter() {
        // The weight is the luma of the weight texture with the 0.299, 0.587, 0.114 coefficients,
        // halved, so white moves a pixel halfway to the blur and black leaves it as it was.
        super("precision highp float;\\nattribute vec4 position;\\nattribute vec2 aTextureCoord;\\nvarying vec2 textureCoordinate;\\nuniform mat4 vertexMatrix;\\nuniform mat4 textureMatrix;\\nvoid main()\\n{\\n    gl_Position = vertexMatrix * position;\\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D blurTexture;\nuniform sampler2D weightTexture;\nvoid main()\n{\n    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    vec4 blur = texture2D(blurTexture, textureCoordinate);\n    float w = dot(texture2D(weightTexture, textureCoordinate).rgb, vec3(0.299, 0.587, 0.114));\n    gl_FragColor = vec4(mix(base.rgb, blur.rgb, 0.5 * w), base.a);\n}",
                true);
    }

    /**
     * Units 0 to 2 hold the crop, the blur and the weight.
     */
    public void apply(int texture, int blurTexture, int weightTexture) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("blurTexture", blurTexture, 1);
        bindTexture("weightTexture", weightTexture, 2);
        super.draw();
    }
}
