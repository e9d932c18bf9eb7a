/*
 * Base class for the star shader effects. It loads a shader pair from the star folder, looks up
 * the shared attribute and uniform locations, and draws a full-screen quad. draw activates the
 * program and calls the setUniforms hook so subclasses add their own values. It then sets the
 * resolution and the params array, binds each input texture to its own unit, draws a four-vertex
 * triangle strip, and resets attribute, texture and program state.
 */
package app.gl.effect;

import android.opengl.GLES20;

import app.gl6.GlUtil;
import app.sticker.layout.BaseGlFilter;

public abstract class StarEffect extends BaseGlFilter {

    protected int positionLocation;
    protected int texCoordLocation;
    private int resolutionLocation;
    private int paramsLocation;

    public StarEffect(String vertex, String fragment) {
        // Both names get the same folder prefix, so subclasses pass only bare shader file names.
        super("shader/effect/star/" + vertex,
                "shader/effect/star/" + fragment);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        paramsLocation = GLES20.glGetUniformLocation(program, "uParams");
    }

    // Hook for subclasses to set their own uniforms before drawing
    protected void setUniforms(int[] textures, int width, int height, float[] params) {

    }

    public void draw(int[] textures, int width, int height, float[] params) {
        GLES20.glUseProgram(program);
        setUniforms(textures, width, height, params);

        GLES20.glUniform2f(resolutionLocation, width, height);
        // A null or empty params array leaves uParams untouched; otherwise all entries go up as
        // one float array.
        if (params != null && params.length > 0) {
            GLES20.glUniform1fv(paramsLocation, params.length, params, 0);
        }

        for (int i = 0; i < textures.length; i++) {
            int texture = textures[i];
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Unit 0 maps to inputImageTexture and unit i to inputImageTexture plus i+1, so unit 1
            // maps to inputImageTexture2.
            String uniformName = "inputImageTexture" + (i == 0 ? "" : (i + 1));
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, uniformName), i);
        }

        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 8 bytes is two floats per vertex, matching the packed quad buffers.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);
    }
}
