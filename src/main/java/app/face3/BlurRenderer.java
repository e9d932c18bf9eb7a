/*
 * Runs one blur pass. It binds a single texture on unit 0 with nearest filtering, passes a
 * two-component step to the shader and draws the shared full-screen quad into whatever framebuffer
 * is bound. The shader sources come from two raw resources, with the float-texture define added to
 * the fragment source. The program lives from construction until release, and render must not be
 * called afterwards.
 */
package app.face3;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl7.ShaderSource;

public class BlurRenderer {
    private final ShaderProgram program;

    public BlurRenderer() {
        String vertexShader = GlUtil.readShaderFromRaw(2131820671);
        String fragmentShader = ShaderSource.withFloatTextureDefine(GlUtil.readShaderFromRaw(2131820670));
        this.program = new ShaderProgram(vertexShader, fragmentShader);
    }

    public void render(Texture texture, float offsetX, float offsetY) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.program.use();
        this.program.setTextureId("inputImageTexture", 0, texture.getId());
        Texture.TextureParams textureParams = Texture.TextureParams.NEAREST;
        // These apply to the texture bound by setTextureId.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, textureParams.minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, textureParams.magFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, textureParams.wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, textureParams.wrapT);
        // The offsets reach the shader unscaled as the vec2 uniform blurStep, so callers must
        // supply them in the units the shader samples with. Passing (0, 0) hands the shader a zero
        // step.
        this.program.setVec2("blurStep", offsetX, offsetY);
        int positionLoc = this.program.attribLocation("position");
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        int coordLoc = this.program.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(coordLoc, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadTextureBuffer);
        GLES20.glEnableVertexAttribArray(coordLoc);
        // 4 vertices draw the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        this.program.delete();
    }
}
