/*
 * Draws a caller-supplied indexed lip mesh into a pooled target the size of the input, cleared to
 * transparent, then returns that target. The current frame is blended with the overlay. A mask
 * applies when one is set; otherwise the full rect is used. setOverlay and setMask hand over
 * textures that this filter owns, releasing the textures they replace. release() also deletes the
 * single program.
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

/**
 * Lip makeup filter: blends an overlay onto the lip mesh (makeup_lip shaders).
 * Parameters:
 *  srcTexture (sampler2D)     - current frame
 *  overlayTexture (sampler2D) - lip overlay
 *  maskTexture (sampler2D)    - optional lip mask, cropped by maskRect
 *  intensity (float)          - opacity
 */
public class LipMakeupFilter extends BaseFilter {
    public int blendMode;
    private ShaderProgram shader;
    public FloatBuffer texCoords;
    private Texture maskTexture;
    private float[] maskRect;
    public FloatBuffer vertexCoords;
    private Texture overlayTexture;
    /**
     * The mode the current program was built with. ensureShader compares it with blendMode.
     */
    private int shaderBlendMode;
    public IntBuffer indices;

    private String applyBlendMode(String shaderSource) {
        return shaderSource.replace("#blend#", BlendShaders.getBlendSource(blendMode));
    }

    /**
     * Compiled once per blend mode; a later mode change rebuilds the shader on the next render.
     */
    private void ensureShader() {
        if (shader != null && shaderBlendMode != blendMode) {
            shader.delete();
            shader = null;
        }
        if (shader == null) {
            shaderBlendMode = blendMode;
            String vertexSource = GlUtil.loadShaderFromAsset("shader/makeup/makeup_lip.vsh");
            String fragmentSource = applyBlendMode(GlUtil.loadShaderFromAsset("shader/makeup/makeup_lip.fsh"));
            shader = new ShaderProgram(vertexSource, fragmentSource);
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
        ShaderProgram shader = this.shader;
        if (shader != null) {
            shader.delete();
            this.shader = null;
        }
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
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        shader.setTextureId("srcTexture", 0, texture.getId());
        shader.setTextureId("overlayTexture", 1, overlayTexture.getId());
        // The mask is optional, but the overlay is not: overlayTexture is dereferenced above
        // without a check.
        if (maskTexture != null) {
            shader.setTextureId("maskTexture", 2, maskTexture.getId());
            shader.setVec4Array("maskRect", 1, maskRect, 0);
        } else {
            // No mask: bind no texture and use the full rect
            shader.setTextureId("maskTexture", 2, 0);
            // The rect (0, 0, 1, 1) spans the whole UV range, so no area is cropped out.
            shader.setVec4Array("maskRect", 1, new float[]{0.0f, 0.0f, 1.0f, 1.0f}, 0);
        }
        // featureScale scales this filter on top of intensity times opacity, e.g. 0.8 * 1.0 *
        // 0.5 = 0.4.
        shader.setFloat("intensity", intensity * this.opacity * featureScale);
        ((Buffer) vertexCoords).position(0);
        int attrib = shader.attribLocation("position");
        // A stride of 8 bytes is two floats, which is the same as tightly packed data for a
        // two-float attribute.
        GLES20.glVertexAttribPointer(attrib, 2, GLES20.GL_FLOAT, false, 8, vertexCoords);
        GLES20.glEnableVertexAttribArray(attrib);
        ((Buffer) texCoords).position(0);
        int attrib2 = shader.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(attrib2, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glEnableVertexAttribArray(attrib2);
        ((Buffer) indices).position(0);
        // The count comes from capacity(), not from the limit, so the whole allocated buffer must
        // hold valid indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_INT, indices);
        renderContext.unbind();
        return output;
    }

    /**
     * Only the field changes. The program is rebuilt at the next render, when ensureShader sees
     * the mismatch.
     */
    public void setBlendModeName(String name) {
        blendMode = BlendShaders.parseBlendMode(name);
    }

    /**
     * Takes ownership of the texture. Passing null selects the unmasked path in render.
     */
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
