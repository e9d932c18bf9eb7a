/*
 * Combines two textures in one full-quad pass with the acne_add fragment shader, the first bound
 * to unit 0 and the second to unit 1. The program is built on the first draw and freed by release.
 */
package app.beauty5;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;

import app.gl4.ShaderProgram;
import app.gl6.GlUtil;

public class AcneRenderer {

    private ShaderProgram program;

    private void loadProgram() {
        if (program == null) {
            String vertexShaderSource = EncryptShaderUtil.instance.getShaderStringFromAsset("shader/beauty/base_vsh");
            String fragmentShaderSource = EncryptShaderUtil.instance.getShaderStringFromAsset("shader/beauty/acne_add_fsh");
            program = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
        }

    }

    /**
     * Clears the bound target to transparent, then draws GlUtil's shared quad as a four-vertex
     * triangle strip; needs a current GL context.
     */
    public void draw(int xSkinMosaicTexture, int eye_texture) {
        loadProgram();
        program.use();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // uniform
        program.setTextureId("inputImageTexture", 0, xSkinMosaicTexture);
        program.setTextureId("inputImageTexture2", 1, eye_texture);

        // position
        int position = program.attribLocation("position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        int coord = program.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadTextureBuffer);
        GLES20.glEnableVertexAttribArray(coord);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
