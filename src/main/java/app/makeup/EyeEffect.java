/*
 * Draws a triangle mesh over the input into a new texture of the same size, using a shader that
 * mixes the input with an overlay through blend code chosen by blendMode. Callers fill
 * vertexCoords, indices and texCoords, hand over an overlay with setOverlay, and then go through
 * BaseFilter.apply, which sets renderContext before render runs. The program is compiled lazily
 * and kept until blendMode differs from the mode it was built with, or until release frees it
 * together with the overlay.
 */
package app.makeup;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.makeup2.BlendShaders;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class EyeEffect extends BaseFilter {
    private ShaderProgram program;
    private int programBlendMode;
    public int blendMode;
    public FloatBuffer vertexCoords;
    public IntBuffer indices;
    public FloatBuffer texCoords;
    private Texture overlayTexture;

    /**
     * The snippet is put into the source before compiling. A new blendMode therefore takes effect
     * when the program is rebuilt on the next render.
     */
    private String applyBlendMode(String name) {
        return name.replace(
                "#blend#",
                BlendShaders.getBlendSource(blendMode));
    }

    private void initProgram() {
        // programBlendMode holds the mode the current program was compiled for; a mismatch means
        // the spliced blend code is stale, so the old program is deleted.
        if (program != null && programBlendMode != blendMode) {
            program.delete();
            program = null;
        }
        if (program == null) {
            final String vsh = GlUtil.loadShaderFromAsset(shaderDir + "makeup_blend.vsh");
            final String fsh = applyBlendMode(GlUtil.loadShaderFromAsset(shaderDir + "makeup_blend.fsh"));
            program = new ShaderProgram(vsh, fsh);
            programBlendMode = blendMode;
        }
    }

    private void releaseOverlay() {
        if (overlayTexture != null) {
            overlayTexture.release();
            overlayTexture = null;
        }
    }

    @Override
    public void release() {
        super.release();
        releaseOverlay();
        if (program != null) {
            program.delete();
            program = null;
        }
    }


    @Override
    public Texture render(Texture in) {
        // Rewrites indices in place through its backing array, so indices must be array-backed; it
        // runs every frame before drawing.
        prepareBuffers(vertexCoords, indices);
        Texture out = renderContext.obtainCompact(in.getWidth(), in.getHeight());
        renderContext.bindTarget(out);
        initProgram();
        ShaderProgram p = program;
        p.use();
        // Clearing to transparent zero leaves every pixel outside the mesh empty in the output.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        p.setTexture("srcTexture", 0, in);
        p.setTexture("overlayTexture", 1, overlayTexture);
        // Same product that apply tested against zero; for example 0.5, 1 and 1 give 0.5.
        p.setFloat("intensity", intensity * opacity * featureScale);

        vertexCoords.position(0);
        int position = p.attribLocation("position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexCoords);
        GLES20.glEnableVertexAttribArray(position);

        texCoords.position(0);
        int texCoordLocation = p.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        indices.position(0);
        // All capacity() entries are drawn, so the buffer should hold whole triangles, and every
        // index needs an x,y pair in vertexCoords and texCoords.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_INT, indices);
        renderContext.unbind();

        return out;
    }

    public void setBlendModeName(String blendMode) {
        this.blendMode = BlendShaders.parseBlendMode(blendMode);
    }

    /**
     * Takes ownership of dst. The previous overlay is released here, and this one is released in
     * release.
     */
    public void setOverlay(Texture dst) {
        releaseOverlay();
        overlayTexture = dst;
    }
}
