package elrobex;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl.base.EyeTransform;
import app.gl4.RenderContext;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

/**
 * Shared body of the eye passes (DetailFilter, WhitenFilter): one fragment program that mixes the
 * source with its effect where the eye mask is white. The mask either comes from the caller or is
 * drawn by EyeMaskFilter from the eye centres and radii held by the EyeTransform, as
 * EyeBrightenFilter does. setFrameCache comes first.
 */
abstract class EyeRegionFilter {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n"
            + "}";

    private final ShaderProgram program;
    private EyeMaskFilter maskFilter;
    private EyeTransform eyeTransform;
    private RenderContext frameCache;

    EyeRegionFilter(String fragmentShader) {
        program = new ShaderProgram(VERTEX_SHADER, fragmentShader);
    }

    public void setEyeTransform(EyeTransform eyeTransform) {
        this.eyeTransform = eyeTransform;
    }

    public void setFrameCache(RenderContext frameCache) {
        this.frameCache = frameCache;
    }

    /** Draws the eye mask from the EyeTransform's centres and radii, then the effect through it. */
    Texture applyToEyes(Texture source, int width, int height, float intensity) {
        // The mask filter is created on the first eye draw, so it is made on the thread that
        // draws.
        if (maskFilter == null) {
            maskFilter = new EyeMaskFilter();
        }
        // setEyeTransform must be called first; a null transform throws here.
        float[] center1 = eyeTransform.getCenter1();
        float[] center2 = eyeTransform.getCenter2();
        // The mask comes from the frame cache at the same size as the output.
        Texture mask = frameCache.obtain(width, height);
        frameCache.bindTarget(mask);
        // Both centres are packed as x1, y1, x2, y2.
        maskFilter.drawEyeMask(source.getId(), width, height,
                new float[]{center1[0], center1[1], center2[0], center2[1]}, eyeTransform.getRadii());
        frameCache.unbind();
        Texture output = draw(source, mask.getId(), GlUtil.quadVertexBuffer, 2, GlUtil.quadTextureBuffer,
                GLES20.GL_TRIANGLE_STRIP, width, height, intensity);
        // The mask is returned to the cache only after the effect draw, which samples it.
        mask.release();
        return output;
    }

    /** The effect through a mask the caller painted over the whole picture (the manual eye tools). */
    public Texture apply(Texture source, Texture mask, int width, int height, float intensity) {
        return draw(source, mask.getId(), GlUtil.quadVertexBuffer, 2, GlUtil.quadTextureBuffer,
                GLES20.GL_TRIANGLE_STRIP, width, height, intensity);
    }

    Texture draw(Texture source, int maskTexture, FloatBuffer positions, int positionSize, FloatBuffer texCoords,
                 int drawMode, int width, int height, float intensity) {
        Texture output = frameCache.obtain(width, height);
        frameCache.bindTarget(output);
        program.use();
        program.setTextureId("inputImageTexture", 0, source.getId());
        program.setTextureId("maskTexture", 1, maskTexture);
        // One-pixel steps in texture space: a width of 720 gives 1/720.
        program.setVec2("texelSize", 1f / width, 1f / height);
        program.setFloat("intensity", intensity);
        // The buffers are rewound, so shared quad buffers read from the first vertex even if
        // another user has moved their position.
        positions.position(0);
        texCoords.position(0);
        program.setAttribPointer("position", positionSize, GLES20.GL_FLOAT, positions);
        program.setAttribPointer("inputTextureCoordinate", 2, GLES20.GL_FLOAT, texCoords);
        // Always four vertices, whether they are drawn as a strip or a fan.
        GLES20.glDrawArrays(drawMode, 0, 4);
        frameCache.unbind();
        // The caller owns the returned texture and releases it.
        return output;
    }

    /**
     * Neither the frame cache nor the eye transform is touched; only this pass's own programs are
     * deleted.
     */
    public void release() {
        program.delete();
        if (maskFilter != null) {
            maskFilter.release();
            maskFilter = null;
        }
    }
}
