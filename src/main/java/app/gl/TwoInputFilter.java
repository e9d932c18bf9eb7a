/*
 * Blends two textures in one pass with a shader pair read from raw resources. The constructor
 * replaces a placeholder in the fragment shader with a 512.0 texture-size define, passes the
 * result through LegPoolHelper.patchShader and compiles the program. render binds the source
 * texture to unit 0 and the reference texture to unit 1 and draws the shared quad buffers as a
 * triangle strip. release deletes the program, so render must not be called after it.
 */
package app.gl;

import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl.pool.LegPoolHelper;

public class TwoInputFilter {
    private final ShaderProgram program;

    public TwoInputFilter() {
        String vertexShader = GlUtil.readShaderFromRaw(R.raw.vshader);
        String fragmentShader = GlUtil.readShaderFromRaw(R.raw.two_input_filter_fshader);
        fragmentShader = this.processShader(fragmentShader);
        this.program = new ShaderProgram(vertexShader, fragmentShader);
    }

    private String processShader(String shader) {
        // Only that exact placeholder text is replaced; a shader without it passes through
        // unchanged.
        String injectedShader = shader.replace("#TEX_SIZE_DEFINE", "#define TEX_SIZE 512.0");
        injectedShader = LegPoolHelper.patchShader(injectedShader);
        return injectedShader;
    }

    public void render(int srcTex, int refTex) {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.program.use();

        this.program.setTextureId("inputImageTexture", 0, srcTex);
        this.program.setTextureId("inputImageTexture2", 1, refTex);

        Texture.TextureParams param = Texture.TextureParams.NEAREST;
        // glTexParameter acts on the texture bound to the currently active unit, so these
        // nearest-filter and wrap settings reach only that one texture, not both inputs.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, param.minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, param.magFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, param.wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, param.wrapT);
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        // The program and the textures are left bound after the draw.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        this.program.delete();
    }
}
