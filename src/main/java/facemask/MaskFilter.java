/*
 * Composites the processed face crop into frame space in one pass. Each fragment is mapped into
 * crop space through center and size. Fragments outside the crop become transparent, and those
 * inside take the crop colour, moved toward the average of the two blur levels by the mask's red
 * channel.
 */
package facemask;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

/** Puts the processed face crop back at its place in the full frame (center and size in 0..1): the two blur levels fill the contour mask, alpha is 0 outside the face. */
public class MaskFilter extends BaseGlFilter {

    public MaskFilter() {
        // For center 0.5, 0.4 and size 0.2, 0.3, frame coordinate 0.6, 0.4 maps to uv 1.0, 0.5,
        // which is the crop's right edge; anything beyond it is cleared to alpha 0.
        super("precision highp float;\\nattribute vec4 position;\\nattribute vec2 aTextureCoord;\\nvarying vec2 textureCoordinate;\\nuniform mat4 vertexMatrix;\\nuniform mat4 textureMatrix;\\nvoid main()\\n{\\n    gl_Position = vertexMatrix * position;\\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D blurTexture;\nuniform sampler2D blurTexture2;\nuniform sampler2D maskTexture;\nuniform vec2 center;\nuniform vec2 size;\nvoid main()\n{\n    vec2 uv = (textureCoordinate - center) / size + 0.5;\n    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {\n        gl_FragColor = vec4(0.0);\n        return;\n    }\n    vec4 face = texture2D(inputImageTexture, uv);\n    vec3 blur = mix(texture2D(blurTexture, uv).rgb, texture2D(blurTexture2, uv).rgb, 0.5);\n    gl_FragColor = vec4(mix(face.rgb, blur, texture2D(maskTexture, uv).r), 1.0);\n}",
                true);
    }

    /**
     * These defaults make uv equal the frame coordinate, so the crop covers the whole frame until
     * setCenter and setSize are called.
     */
    private float[] center = {0.5f, 0.5f};
    private float[] size = {1f, 1f};

    public void setCenter(float[] center) {
        // The array is kept, not copied, so later changes to it show in the next apply.
        this.center = center;
    }

    public void setSize(float[] size) {
        this.size = size;
    }

    public void apply(int texture, int blurTexture, int blurTexture2, int maskTexture) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("blurTexture", blurTexture, 1);
        bindTexture("blurTexture2", blurTexture2, 2);
        bindTexture("maskTexture", maskTexture, 3);
        setUniform("center", "2f", center);
        setUniform("size", "2f", size);
        super.draw();
    }
}
