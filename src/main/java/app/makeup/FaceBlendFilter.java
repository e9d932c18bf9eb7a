/*
 * Draws a caller-supplied indexed triangle mesh (vertexCoords, texCoords, indices) into a pooled
 * target the size of the input, then returns that target. The fragment source has the current
 * blend mode's code spliced in, and programs stay cached after the mode changes until release()
 * deletes all of them. setOverlay and setMask hand over textures that this filter then owns, and
 * each setter releases the texture it replaces.
 */
package app.makeup;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.makeup2.BlendShaders;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Blends an overlay texture onto the face mesh, limited by a face mask
 * (faceMaskTexture plus faceMaskRect, the UV crop rect of the mask).
 * Shader programs are cached per blend mode; srcTexture uses texture unit 0.
 */
public class FaceBlendFilter extends BaseFilter {
    public int blendMode;
    /**
     * Raw map from the boxed blendMode int to its compiled program. Switching back to an earlier
     * mode reuses that program instead of compiling again.
     */
    private Map shaderCache = new HashMap();
    /**
     * The program for the current mode. setBlendMode clears it so that ensureShader looks up the
     * new mode.
     */
    private ShaderProgram shader;
    public FloatBuffer texCoords;
    private Texture maskTexture;
    private float[] maskRect;
    public FloatBuffer vertexCoords;
    private Texture overlayTexture;
    public IntBuffer indices;

    private String applyBlendMode(String shaderSource) {
        // Each "#blend#" placeholder in the source is replaced with the blend code for the current
        // mode.
        return shaderSource.replace("#blend#", BlendShaders.getBlendSource(blendMode));
    }

    private void ensureShader() {
        if (shader == null) {
            // The cache is checked first. Assets are loaded and compiled only when the mode has no
            // cached program.
            shader = (ShaderProgram) shaderCache.get(blendMode);
        }
        if (shader == null) {
            String vertexSource = GlUtil.loadShaderFromAsset("shader/makeup/makeup_face_blend.vsh");
            String fragmentSource = applyBlendMode(GlUtil.loadShaderFromAsset("shader/makeup/makeup_face_blend.fsh"));
            shader = new ShaderProgram(vertexSource, fragmentSource);
            shaderCache.put(blendMode, shader);
        }
    }

    private void releaseMaskTexture() {
        Texture tex = maskTexture;
        if (tex != null) {
            tex.release();
            maskTexture = null;
        }
    }

    private void releaseOverlayTexture() {
        Texture tex = overlayTexture;
        if (tex != null) {
            tex.release();
            overlayTexture = null;
        }
    }

    @Override
    public void release() {
        super.release();
        releaseOverlayTexture();
        releaseMaskTexture();
        // Every cached program is deleted, not only the current one, because each mode compiled
        // its own.
        for (ShaderProgram shader : (Collection<ShaderProgram>) shaderCache.values()) {
            if (shader != null) {
                shader.delete();
            }
        }
        shaderCache.clear();
        shader = null;
    }

    @Override
    public Texture render(Texture texture) {
        BaseFilter.prepareBuffers(vertexCoords, indices);
        Texture output = renderContext.obtainCompact(texture.getWidth(), texture.getHeight());
        renderContext.bindTarget(output);
        ensureShader();
        ShaderProgram shader = this.shader;
        shader.use();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // The target is cleared to transparent so only mesh pixels carry colour.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        shader.setTextureId("srcTexture", 0, texture.getId());
        // Overlay and mask are dereferenced without a null check, so setOverlay and setMask must
        // come before render.
        shader.setTextureId("overlayTexture", 1, overlayTexture.getId());
        shader.setTextureId("faceMaskTexture", 2, maskTexture.getId());
        // The rect is uploaded as one vec4, so it needs at least four floats.
        shader.setVec4Array("faceMaskRect", 1, maskRect, 0);
        shader.setFloat("intensity", intensity * this.opacity);
        ((Buffer) vertexCoords).position(0);
        int attrib = shader.attribLocation("position");
        GLES20.glVertexAttribPointer(attrib, 2, GLES20.GL_FLOAT, false, 0, vertexCoords);
        GLES20.glEnableVertexAttribArray(attrib);
        ((Buffer) texCoords).position(0);
        int attrib2 = shader.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(attrib2, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(attrib2);
        ((Buffer) indices).position(0);
        // Every index in the buffer is drawn.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_INT, indices);
        renderContext.unbind();
        return output;
    }

    /**
     * Setting the same mode keeps the current program. Any other mode only clears the reference,
     * because the old program stays in the cache.
     */
    public void setBlendMode(int mode) {
        if (mode == blendMode) {
            return;
        }
        blendMode = mode;
        shader = null;
    }

    /**
     * Goes through setBlendMode, so a name change also drops the current program.
     */
    public void setBlendModeName(String name) {
        setBlendMode(BlendShaders.parseBlendMode(name));
    }

    public void setMask(Texture texture, float[] rect) {
        releaseMaskTexture();
        maskTexture = texture;
        maskRect = rect;
    }

    public void setOverlay(Texture texture) {
        releaseOverlayTexture();
        overlayTexture = texture;
    }
}
