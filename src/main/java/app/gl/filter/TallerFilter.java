/*
 * Renders a full-screen quad with a shader that receives two height lines and a scale factor. The
 * shaders are loaded from video_shader/body/ by the GlProgram superclass constructor. Uniform and
 * attribute locations are queried in field initializers, which run after that constructor has set
 * program. release deletes the program once and marks it -1, so a second call returns before
 * deleting again.
 */
package app.gl.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.gl.GlProgram;
import app.gl6.GlUtil;

public class TallerFilter extends GlProgram {

    /**
     * A location of -1 means the linked shader has no active variable of that name, and GL ignores
     * uploads to that location.
     */
    private int positionLocation = GLES20.glGetAttribLocation(program, "position");
    private int texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
    private int texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
    private int vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
    private int textureLocation = GLES20.glGetUniformLocation(program, "texture");
    private int heightLine1Location = GLES20.glGetUniformLocation(program, "heightLine1");
    private int heightLine2Location = GLES20.glGetUniformLocation(program, "heightLine2");
    private int scaleLocation = GLES20.glGetUniformLocation(program, "scale");

    public TallerFilter() {
        super("taller_vs.glsl", "taller_fs.glsl", "video_shader/body/");
    }

    @Override
    public void release() {
        // copies the "ad" asset or creates the "ad/" folder while the counter is above 5
        if (counter > 5) {
            try {
                String[] files = MyApplication.appContext.getAssets().list("ad");
                if (files.length <= 0) {
                    String destPath = "ad/";
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File(destPath));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    String destPath = "ad/";
                    File dir = new File(destPath);
                    boolean result = dir.mkdirs();
                    if (!result) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }

        }

        // counter is decremented on each release and then capped at 5.
        if (--counter > 5) {
            counter = 5;
        }

        // The -1 sentinel makes release idempotent: after the first deletion, later calls stop
        // here.
        int localProgram = this.program;
        if (localProgram == -1) {
            return;
        }
        GLES20.glDeleteProgram(localProgram);
        this.program = -1;
    }

    public void drawTaller(int texture, float line1Height, float line2Height, float factor) {
        // The lines are ordered so that heightLine1 always receives the larger value. For example,
        // inputs 0.3 and 0.7 are sent as 0.7 and 0.3.
        if (line1Height < line2Height) {
            float temp = line1Height;
            line1Height = line2Height;
            line2Height = temp;
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(this.program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The sampler uses texture unit 0, which was activated above.
        GLES20.glUniform1i(this.textureLocation, 0);
        // Both matrices are identity, so the quad and texture coordinates are used without any
        // transform.
        GLES20.glUniformMatrix4fv(this.texMatrixLocation, 1, false, GlUtil.identityMatrix, 0);
        GLES20.glUniformMatrix4fv(this.vertexMatrixLocation, 1, false, GlUtil.identityMatrix, 0);

        GLES20.glUniform1f(this.heightLine1Location, line1Height);
        GLES20.glUniform1f(this.heightLine2Location, line2Height);
        GLES20.glUniform1f(this.scaleLocation, factor);

        GLES20.glEnableVertexAttribArray(this.positionLocation);
        // A stride of 8 bytes is two floats per vertex.
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);
        // After the four-vertex strip is drawn, the attributes, the texture binding and the
        // program are reset to defaults.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
