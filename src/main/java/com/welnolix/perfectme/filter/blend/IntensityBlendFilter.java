/*
 * Blends two textures on the GPU with a strength factor. The constructor pairs a pass-through
 * vertex shader with a fragment shader loaded by path. setupProgram caches the "intensity" uniform
 * location once the program is built, and render binds both inputs, uploads the stored intensity
 * and draws.
 */
package com.welnolix.perfectme.filter.blend;

import android.opengl.GLES20;

import app.effect.gl.ShaderFilter;

public class IntensityBlendFilter extends ShaderFilter {

    /**
     * Defaults to 1 until setIntensity is called; a new value reaches the GPU only on the next
     * render.
     */
    private float intensity = 1f;
    private int intensityLocation;

    public IntensityBlendFilter() {
        // The vertex stage multiplies each position by vertexMatrix and each texture coordinate by
        // textureMatrix, then passes the coordinate on as textureCoordinate.
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                ShaderFilter.beautyShaderPath("kftnbbhg"), true);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected void setupProgram(String vertexSource, String fragmentSource) {
        super.setupProgram(vertexSource, fragmentSource);
        this.intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
    }

    public void render(int textureid, int textureid2) {
        GLES20.glUseProgram(programId);
        // glUseProgram has to come first because glUniform1f writes to whichever program is
        // current; the two inputs go to texture units 0 and 1 so their samplers don't overwrite
        // each other.
        GLES20.glUniform1f(intensityLocation, intensity);
        setInputTexture("inputImageTexture", textureid, 0);
        setInputTexture("inputImageTexture2", textureid2, 1);
        super.draw();
    }

}
