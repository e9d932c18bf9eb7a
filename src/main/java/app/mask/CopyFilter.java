/*
 * Draws a texture unchanged onto the bound target, using a pass-through shader that is built
 * lazily on the first draw. process gets a texture of the source's size from RenderContext, binds
 * it, draws into it and returns it, leaving that texture to the caller. The quad is drawn as
 * indexed triangles from vertexCoords, textureCoords and indices, which callers may replace
 * through the setters or the public fields.
 */
package app.mask;

import android.opengl.GLES20;

import app.gl4.RenderContext;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class CopyFilter {
    public float[] vertexCoords = new float[]{
            -1.0f, 1.0f,   // top left
            -1.0f, -1.0f,   // bottom left
            1.0f, -1.0f,  // bottom right
            1.0f, 1.0f,   // top right
    };
    public float[] textureCoords = new float[]{
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };
    /**
     * Two triangles, 0-1-2 and 0-2-3, cover the quad whose corners run top-left, bottom-left,
     * bottom-right, top-right.
     */
    public short[] indices = {0, 1, 2, 0, 2, 3};
    private ShaderProgram program;

    /**
     * Deferred to draw rather than the constructor, so the object can be created before a GL
     * context is current.
     */
    private void createProgram() {
        if (program == null) {
            program = new ShaderProgram(
                    "" +
                            "precision highp float;\n" +
                            "attribute vec4 position;\n" +
                            "attribute vec2 aTextureCoord;\n" +
                            "varying vec2 textureCoordinate;\n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = position;\n" +
                            "    textureCoordinate = aTextureCoord;" +
                            "}",
                    "" +
                            "precision highp float;\n" +
                            "varying vec2 textureCoordinate;" +
                            "" +
                            "uniform sampler2D inputImageTexture;" +
                            "" +
                            "void main()\n" +
                            "{\n" +
                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                            "}"
            );
        }
    }

    /**
     * Must run on the thread whose GL context is current; the returned texture is not released
     * here.
     */
    public Texture process(Texture source, RenderContext frameBuffer) {
        Texture dst = frameBuffer.obtainCompact(source.getWidth(), source.getHeight());
        frameBuffer.bindTarget(dst);
        draw(source);
        frameBuffer.unbind();
        return dst;
    }

    /**
     * Resetting program to null lets a later draw build it again.
     */
    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }

    public void draw(Texture src) {
        createProgram();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        program.use();
        // Sampler unit 0 is passed for inputImageTexture together with src's id.
        int textureId = 0;
        program.setTextureId("inputImageTexture", textureId, src.getId());
        int position = program.attribLocation("position");
        int numComponents = 2;
        // Stride 0 means tightly packed pairs. Buffers are rebuilt from the current arrays on
        // every draw, so setter changes take effect on the next call.
        GLES20.glVertexAttribPointer(position, numComponents, GLES20.GL_FLOAT, false, 0, GlUtil.createFloatBuffer(vertexCoords));
        GLES20.glEnableVertexAttribArray(position);
        int aTextureCoord = program.attribLocation("aTextureCoord");
        GLES20.glVertexAttribPointer(aTextureCoord, numComponents, GLES20.GL_FLOAT, false, 0, GlUtil.createFloatBuffer(textureCoords));
        GLES20.glEnableVertexAttribArray(aTextureCoord);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, GlUtil.createShortBuffer(indices));
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        // Unbinding the texture and the program leaves neutral state for the next filter that
        // shares the context.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Null restores a default of 0-1-2 and 1-2-3, which differs from the field's initial 0-1-2 and
     * 0-2-3.
     */
    public void setIndices(short[] indices) {
        if (indices == null) {
            indices = new short[]{0, 1, 2, 1, 2, 3};
        }
        this.indices = indices;
    }

    /**
     * Null restores a copy of GlUtil.quadTextureCoords, so later edits to this array never change
     * the shared one.
     */
    public void setTextureCoords(float[] textureCoords) {
        if (textureCoords == null) {
            textureCoords = GlUtil.quadTextureCoords.clone();
        }
        this.textureCoords = textureCoords;
    }

    public void setVertexCoords(float[] vertexCoords) {
        if (vertexCoords == null) {
            vertexCoords = GlUtil.quadVertices.clone();
        }
        this.vertexCoords = vertexCoords;
    }
}
