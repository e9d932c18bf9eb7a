/*
 * Smooths a texture while keeping edges, in one draw over a 5x5 neighbourhood whose spacing and
 * edge strength are set by apply.
 */
package facemask;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

/** Edge-preserving smoothing: a 5x5 bilateral pass; texel steps per axis, strength weighs colour distance. */
public class SmoothFilter extends BaseGlFilter {

    public SmoothFilter() {
        // Each of the 25 samples weighs exp(-|s - c|^2 * strength). The centre sample always
        // weighs 1, so total never falls to zero. Strength 0 gives a plain box average, while a
        // large strength drops samples whose colour differs, which keeps edges.
        super("precision highp float;\\nattribute vec4 position;\\nattribute vec2 aTextureCoord;\\nvarying vec2 textureCoordinate;\\nuniform mat4 vertexMatrix;\\nuniform mat4 textureMatrix;\\nvoid main()\\n{\\n    gl_Position = vertexMatrix * position;\\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform vec2 texelStep;\nuniform float strength;\nvoid main()\n{\n    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n    vec3 sum = vec3(0.0);\n    float total = 0.0;\n    for (int i = -2; i <= 2; i++) {\n        for (int j = -2; j <= 2; j++) {\n            vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * texelStep).rgb;\n            vec3 d = s - c.rgb;\n            float w = exp(-dot(d, d) * strength);\n            sum += s * w;\n            total += w;\n        }\n    }\n    gl_FragColor = vec4(sum / total, c.a);\n}",
                true);
    }

    /**
     * A step of 2/width samples every second pixel, which widens the reach to 4 pixels on each
     * side.
     */
    public void apply(int texture, float texelWidth, float texelHeight, float strength) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", texture, 0);
        setUniform("texelStep", "2f", new float[]{texelWidth, texelHeight});
        setUniform("strength", "1f", strength);
        super.draw();
    }
}
