package app.gl.pool;

import android.opengl.GLES20;

import app.gl4.RenderContext;
import app.gl4.Texture;

/**
 * Offset-map helper of the body warp chain. A warp starts from a blank TEX_SIZE x TEX_SIZE offset
 * texture (all zero: no offset), draws its displacement into it, and TwoInputFilter then samples
 * the source through it. Shaders that read or write offsets get the TEX_SIZE define here.
 */
public final class LegPoolHelper {
    public static final int TEX_SIZE = 512;

    private LegPoolHelper() {
    }

    public static String patchShader(String shader) {
        return shader.replace("#TEX_SIZE_DEFINE", "#define TEX_SIZE " + TEX_SIZE + ".0");
    }

    public static Texture obtain(RenderContext rc) {
        Texture texture = rc.obtainPooled(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, TEX_SIZE, TEX_SIZE, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, Texture.TextureParams.NEAREST);
        rc.bindTarget(texture);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        rc.unbind();
        return texture;
    }
}
