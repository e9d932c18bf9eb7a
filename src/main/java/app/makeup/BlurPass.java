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
     * The program is compiled in the field initialiser, so a GL context must be current when this
     * object is created.
     */
    private int program = app.gl6.GlUtil.createProgram(app.gl6.GlUtil.readShaderFromRaw(R.raw.one_blur_vertex), app.gl6.GlUtil.readShaderFromRaw(R.raw.one_blur_fragment));
    public float[] weights;

    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    public void draw() {
        GLES20.glViewport(0, 0, outputTexture.getWidth(), outputTexture.getHeight());
        // 36160 is GL_FRAMEBUFFER and 36064 GL_COLOR_ATTACHMENT0; the caller must bind the
        // framebuffer first.
        GLES20.glFramebufferTexture2D(36160, 36064, outputTexture.getTarget(), outputTexture.getId(), 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(16384);
        GLES20.glUseProgram(program);
        int attrib = GLES20.glGetAttribLocation(program, "position");
        GLES20.glVertexAttribPointer(attrib, 2, 5126, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(attrib);
        int attrib2 = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(attrib2, 2, 5126, false, 0, GlUtil.quadTextureBuffer);
        GLES20.glEnableVertexAttribArray(attrib2);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(inputTexture.getTarget(), inputTexture.getId());
        // Linear filtering (9729) and clamp-to-edge (33071), set on GL_TEXTURE_2D (3553) whatever
        // target the input reports.
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "oneStep"), offsetX, offsetY);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "blurRadius"), radius);
        // 33 weights cover the centre plus 32 taps per side, so radius must be at most 32.
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "weights"), 33, weights, 0);
        GLES20.glDrawArrays(5, 0, 4);
    }
}
