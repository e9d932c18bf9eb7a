/*
 * Draws one full pass that blends a softened layer over an input texture. apply selects the shader
 * program, sizes the viewport, binds the four textures and sets intensity, and then the base class
 * draws.
 */
package app.beauty3;

import app.gl.base.BaseGlFilter;

import android.opengl.GLES20;

/**
 * Final pass of FaceEffect: the two blur levels are averaged into a smooth skin layer, which
 * replaces the original where the face mask (red channel) is set, scaled by intensity.
 */
public class BlendPass extends BaseGlFilter {

    public BlendPass() {
        // The mix factor is the mask's red value times intensity. With a red value of 0.8 and an
        // intensity of 0.5 the factor is 0.4, so the output is 60% base and 40% skin. A factor of
        // zero leaves the input unchanged, and alpha always comes from the input.
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D blurTexture;\nuniform sampler2D detailTexture;\nuniform sampler2D maskTexture;\nuniform float intensity;\nvoid main()\n{\n    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n    vec3 skin = mix(texture2D(blurTexture, textureCoordinate).rgb, texture2D(detailTexture, textureCoordinate).rgb, 0.5);\n    float m = texture2D(maskTexture, textureCoordinate).r * intensity;\n    gl_FragColor = vec4(mix(base.rgb, skin, m), base.a);\n}",
                true);
    }

    public void apply(int texture, int blurTexture, int detailTexture, int maskTexture, int width, int height, float intensity) {
        GLES20.glUseProgram(programId);
        GLES20.glViewport(0, 0, width, height);
        // Each sampler gets a distinct unit from 0 to 3. If two samplers shared a unit, they would
        // read the same texture.
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("blurTexture", blurTexture, 1);
        bindTexture("detailTexture", detailTexture, 2);
        bindTexture("maskTexture", maskTexture, 3);
        // Intensity is sent as a single float uniform.
        setUniform("intensity", "1f", intensity);
        super.draw();
    }
}
