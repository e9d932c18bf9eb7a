/*
 * Draws one full-screen quad that samples two input textures, bound to units 0 and 1, through a
 * shader built from two raw resources with the float-texture define added to the fragment source.
 * The program is compiled once in the constructor and reused by every render call. After release
 * deletes it, render must not be called.
 */
package app.face3;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl7.ShaderSource;

public class BlendRenderer {
    private final ShaderProgram program;

    public BlendRenderer() {
        String vertexShader = GlUtil.readShaderFromRaw(2131820550);
        String fragmentShader = GlUtil.readShaderFromRaw(2131820558);
        this.program = new ShaderProgram(vertexShader, ShaderSource.withFloatTextureDefine(fragmentShader));
    }

    public void render(int textureId1, int textureId2) {
        // Clearing to fully transparent black first means nothing from the bound framebuffer's
        // earlier contents survives the draw.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.program.use();
        this.program.setTextureId("inputImageTexture", 0, textureId1);
        this.program.setTextureId("inputImageTexture2", 1, textureId2);
        // glTexParameter acts only on the texture bound to the active unit. The position of these
        // calls after the two setTextureId calls therefore decides which input gets nearest
        // filtering and these wrap modes.
        Texture.TextureParams textureParams = Texture.TextureParams.NEAREST;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, textureParams.minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, textureParams.magFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, textureParams.wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, textureParams.wrapT);
        int positionLocation = this.program.attribLocation("position");
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        int texCoordLocation = this.program.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadTextureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // 4 vertices draw the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        this.program.delete();
    }
}
