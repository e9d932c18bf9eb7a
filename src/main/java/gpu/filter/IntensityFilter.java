/*
 * Draws two textures through a fragment shader from getBeautyShaderPath, weighted by a float
 * intensity uniform. The vertex shader transforms positions by vertexMatrix and texture
 * coordinates by textureMatrix. initBuffersAndProgram finds the uniform, setIntensity stores a
 * value, and drawWithTextures uploads that value and binds both textures before the base draw.
 */
package gpu.filter;

import android.opengl.GLES20;
import app.gl.base.BaseGlFilter;

public class IntensityFilter extends BaseGlFilter {

    private int intensityLocation;
    private float intensity = 1.0f;

    public IntensityFilter() {
        super("precision highp float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 aTextureCoord;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                "}", getBeautyShaderPath("kftnbbhg"), true);
    }

    public void drawWithTextures(int tex1, int tex2) {
        // The program is made current first because glUniform1f writes to whichever program is in
        // use.
        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(intensityLocation, intensity);
        bindTexture("inputImageTexture", tex1, 0);
        bindTexture("inputImageTexture2", tex2, 1);
        super.draw();
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
    }
}
