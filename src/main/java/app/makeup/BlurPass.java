/*
 * Runs one single-axis blur pass by drawing a full-screen quad with a blur program built from raw
 * shader resources. The program samples inputTexture and writes into outputTexture, which is
 * attached as colour attachment 0 of whichever framebuffer is bound. Callers set the public fields
 * before each draw(). One instance can do a horizontal pass and then a vertical pass by swapping
 * textures and offsets between draws. The program is built when the object is created, and
 * release() deletes it.
 */
package app.makeup;

import android.opengl.GLES20;

import app.gl4.Texture;
import app.gl6.GlUtil;
import com.welnolix.perfectme.R;

public class BlurPass {
    public Texture inputTexture;
    public Texture outputTexture;
    public float offsetX;
    public float offsetY;
    public int radius;
    /**
     * Built once per instance at construction. release() deletes it and stores 0.
     */
    private int program = app.gl6.GlUtil.createProgram(app.gl6.GlUtil.readShaderFromRaw(R.raw.one_blur_vertex), app.gl6.GlUtil.readShaderFromRaw(R.raw.one_blur_fragment));
    /**
     * glUniform1fv uploads 33 values starting at index 0, so this array must hold at least 33
     * floats.
     */
    public float[] weights;

    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    public void draw() {
        GLES20.glViewport(0, 0, outputTexture.getWidth(), outputTexture.getHeight());
        // The caller must bind the framebuffer first.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, outputTexture.getTarget(), outputTexture.getId(), 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int attrib = GLES20.glGetAttribLocation(program, "position");
        GLES20.glVertexAttribPointer(attrib, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(attrib);
        int attrib2 = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(attrib2, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadTextureBuffer);
        GLES20.glEnableVertexAttribArray(attrib2);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(inputTexture.getTarget(), inputTexture.getId());
        // These parameters go to GL_TEXTURE_2D, so they affect the input only when its target is
        // 2D. Clamp-to-edge keeps taps near a border from wrapping to the opposite side.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // oneStep is the texture-coordinate distance between taps. Giving one axis a zero offset
        // confines the blur to the other axis.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "oneStep"), offsetX, offsetY);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "blurRadius"), radius);
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "weights"), 33, weights, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
