/*
 * Draws a texture through a manual stretch shader with the ShaderProgram wrapper, passing the top
 * and bottom distances and a scale on each call. Nothing but the program is kept between draws.
 */
package app.body;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;

import app.gl6.GlUtil;
import app.gl7.ShaderSource;

public class StretchManualRenderer {

    private final ShaderProgram renderer;

    public StretchManualRenderer() {
        String vertexShaderStr = GlUtil.loadShaderFromAsset("video_shader/body/body_vs.glsl");
        String fragmentShaderStr = GlUtil.loadShaderFromAsset("video_shader/body/stretch_manual.glsl");
        renderer = new ShaderProgram(vertexShaderStr, ShaderSource.withFloatTextureDefine(fragmentShaderStr));
    }

    public void draw(int textureId, float distanceTop, float distanceBottom, float strength) {
        // use must come first so the uniform and attribute settings below go to this program.
        renderer.use();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderer.setTextureId("inputImageTexture", 0, textureId);
        // These texture parameters apply to whichever texture is bound to GL_TEXTURE_2D at this
        // point.
        Texture.TextureParams params = Texture.TextureParams.NEAREST;
        int minFilter = params.minFilter;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, params.magFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, params.wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, params.wrapT);
        renderer.setMatrix4("vertexMatrix", 1, false, GlUtil.identityMatrix, 0);
        renderer.setMatrix4("textureMatrix", 1, false, GlUtil.identityMatrix, 0);
        renderer.setFloat("distanceTop", distanceTop);
        renderer.setFloat("distanceBottom", distanceBottom);
        // Strength maps linearly to scale: 0 gives 1.0 and 1 gives 1.5.
        renderer.setFloat("scale", 1.0f + strength * 0.5f);
        renderer.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
        renderer.setAttribPointer("texCoord", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        renderer.delete();
    }
}
