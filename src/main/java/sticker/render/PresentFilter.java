/*
 * Draws a texture with caller-supplied 2D positions and texture coordinates, one triangle per
 * call. setPositions and setTexCoords must both run before drawing, because drawTexture reads both
 * buffers. StickerRenderer sets them again for every triangle when it warps a mesh. The attribute
 * and sampler handles are looked up once in the constructor and reused on every draw.
 */
package sticker.render;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import app.gl.base.BaseGlFilter;
import app.gl6.GlUtil;

public class PresentFilter extends BaseGlFilter {
    private FloatBuffer positionBuffer;
    private FloatBuffer texCoordBuffer;
    private float[] clearColor;

    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;

    public PresentFilter() {
        super(BaseGlFilter.getBeautyShaderPath("format_vs"), BaseGlFilter.getBeautyShaderPath("format_fsh"), true);

        clearColor = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

        positionHandle = program.attribLocation("position");
        texCoordHandle = program.attribLocation("texCoord");
        textureHandle = program.uniformLocation("texture");
    }

    public void draw(int texture) {
        this.drawTexture(texture, false);
    }

    /**
     * With blend set, blending with ONE and ONE_MINUS_SRC_ALPHA (the usual premultiplied-alpha
     * over) is enabled only for this draw and is disabled again at the end. Without it, the output
     * overwrites the bound target.
     */
    public void drawTexture(int texture, boolean blend) {
        program.use();

        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Each vertex has two float components, tightly packed.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);

        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // A strip of three vertices yields one triangle, so only the first three x/y pairs in each
        // buffer are used.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 3);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        if(blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        GLES20.glUseProgram(0);
        // GL errors are only logged, so the caller carries on after a failed draw.
        int errorCode = GLES20.glGetError();
        if (errorCode != GLES20.GL_NO_ERROR) {
            Log.e("ShowFilterV2", "error code=" + errorCode);
        }
    }

    /**
     * Each call builds a new buffer from the array, so later edits to the array do not affect
     * drawing.
     */
    public void setTexCoords(float[] coords) {
        this.texCoordBuffer = GlUtil.createFloatBuffer(coords);
    }

    public void setPositions(float[] coords) {
        this.positionBuffer = GlUtil.createFloatBuffer(coords);
    }
}
