/*
 * Same mesh pass as the eye effect, but with its own eyebrow shader pair and a second per-vertex
 * texture coordinate. Each render fixes triangle winding in the index buffer, draws indexed
 * triangles into a fresh texture of the input's size with the input on unit 0 and the overlay on
 * unit 1, and returns it. blendMode picks blend code spliced into the fragment source, so a change
 * rebuilds the program on the next render; release deletes the program and the overlay it owns.
 */
package app.makeup;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.makeup2.BlendShaders;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class EyebrowEffect extends BaseFilter {
    public int blendMode;
    public FloatBuffer vertexCoords;
    public IntBuffer indices;
    public FloatBuffer texCoords;
    public FloatBuffer texCoord2Buffer;
    private ShaderProgram program;
    private int programBlendMode;
    private Texture overlayTexture;

    public EyebrowEffect() {

    }

    /**
     * Replaces every "#blend#" marker in the fragment source with the snippet for the current
     * blendMode; used only while compiling.
     */
    private String applyBlendMode(String name) {
        return name.replace(
                "#blend#",
                BlendShaders.getBlendSource(blendMode));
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
        // Flips in place any triangle whose orientation is not -1, through the buffer's backing
        // array.
        prepareBuffers(vertexCoords, indices);
        Texture out = renderContext.obtainCompact(in.getWidth(), in.getHeight());
        // Binding the output before the clear and the draw makes both land in out.
        renderContext.bindTarget(out);
        initProgram();
        ShaderProgram p = program;
        p.use();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        p.setTexture("srcTexture", 0, in);
        p.setTexture("overlayTexture", 1, overlayTexture);
        p.setFloat("intensity", intensity * opacity * featureScale);

        vertexCoords.position(0);
        int position = p.attribLocation("position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexCoords);
        GLES20.glEnableVertexAttribArray(position);

        texCoords.position(0);
        int texCoordLocation = p.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Read once per vertex, like vertexCoords, so it needs a pair for every index used by
        // indices.
        texCoord2Buffer.position(0);
        int tex2CoordLocation = p.attribLocation("inputTextureCoordinate2");
        GLES20.glVertexAttribPointer(tex2CoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoord2Buffer);
        GLES20.glEnableVertexAttribArray(tex2CoordLocation);

        indices.position(0);
        // Draws all indices.capacity() entries as unsigned ints, three per triangle.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_INT, indices);
        renderContext.unbind();

        return out;
    }

    private void initProgram() {
        // A program compiled for another blend mode has the wrong blend code baked in, so it is
        // deleted and rebuilt below.
        if (program != null && programBlendMode != blendMode) {
            program.delete();
            program = null;
        }
        if (program == null) {
            String vsh = GlUtil.loadShaderFromAsset(shaderDir + "makeup_eyebrow.vsh");
            String fsh = applyBlendMode(GlUtil.loadShaderFromAsset(shaderDir + "makeup_eyebrow.fsh"));
            program = new ShaderProgram(vsh, fsh);
            programBlendMode = blendMode;
        }
    }

    /**
     * Nulling after release keeps a later setOverlay or release from freeing the same texture
     * twice.
     */
    private void releaseOverlay() {
        if (overlayTexture != null) {
            overlayTexture.release();
            overlayTexture = null;
        }
    }

    /**
     * Only stores the parsed mode; the program is rebuilt on the next render.
     */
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
