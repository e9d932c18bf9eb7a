package app.makeup;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.makeup2.BlendShaders;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

/**
 * Like EyeEffect, but with the eyebrow shaders and a second texture-coordinate stream.
 */
public class EyebrowEffect extends BaseFilter {
    public int blendMode;
    public FloatBuffer vertexBuffer;
    public IntBuffer indexBuffer;
    public FloatBuffer texCoordBuffer;
    public FloatBuffer texCoord2Buffer;
    private ShaderProgram program;
    private Texture overlayTexture;

    public EyebrowEffect() {

    }

    private String applyBlendMode(String name) {
        return name.replace(
                "#blend#",
                BlendShaders.getBlendSource(blendMode));
    }

    /**
     * Releases the overlay and deletes the program, so the next render loads and compiles the
     * shaders again.
     */
    @Override
    public void runAfterDraw() {
        super.runAfterDraw();
        releaseOverlay();
        if (program != null) {
            program.delete();
            program = null;
        }
    }


    @Override
    public Texture renderEffect(Texture in) {
        sortTriangleWinding(vertexBuffer, indexBuffer);
        Texture out = target.obtainCompact(in.getWidth(), in.getHeight());
        // Bound before glClear so the clear hits out. Pixels outside the triangles stay
        // transparent.
        target.bindTarget(out);
        initProgram();
        ShaderProgram p = program;
        p.use();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        p.setTexture("srcTexture", 0, in);
        p.setTexture("overlayTexture", 1, overlayTexture);
        p.setFloat("intensity", intensity * alpha * scale);

        // Each attribute buffer is reset to position 0, because glVertexAttribPointer reads from
        // the current position.
        vertexBuffer.position(0);
        int position = p.attribLocation("position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);

        texCoordBuffer.position(0);
        int texCoordLocation = p.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Read once per vertex, like vertexBuffer, so it needs a pair for every index used by
        // indexBuffer.
        texCoord2Buffer.position(0);
        int tex2CoordLocation = p.attribLocation("inputTextureCoordinate2");
        GLES20.glVertexAttribPointer(tex2CoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoord2Buffer);
        GLES20.glEnableVertexAttribArray(tex2CoordLocation);

        indexBuffer.position(0);
        // The count is capacity, so every index in the buffer is drawn.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_INT, indexBuffer);
        target.unbind();

        return out;
    }

    private void initProgram() {
        if (program == null) {
            String vsh = GlUtil.loadShaderFromAsset(shaderDir + "makeup_eyebrow.vsh");
            String fsh = applyBlendMode(GlUtil.loadShaderFromAsset(shaderDir + "makeup_eyebrow.fsh"));
            program = new ShaderProgram(vsh, fsh);
        }
    }

    private void releaseOverlay() {
        if (overlayTexture != null) {
            overlayTexture.release();
            overlayTexture = null;
        }
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = BlendShaders.parseBlendMode(blendMode);
    }

    /**
     * Takes ownership of dst. The previous overlay is released here, and this one is released in
     * runAfterDraw.
     */
    public void setOverlay(Texture dst) {
        releaseOverlay();
        overlayTexture = dst;
    }
}
