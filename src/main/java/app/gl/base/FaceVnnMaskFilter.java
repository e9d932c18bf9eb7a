/*
 * Draws a texture through an indexed triangle mesh, with an optional second mask texture. setMesh,
 * or setVertices, setIndices and setDefaultTexCoords, supply the geometry, and setVnnMask supplies
 * a retained mask and its rectangle. renderMasked binds both textures, sets the rectangle, the
 * mask flag and a channel color, then draws with glDrawElements. Vertices and indices must be set
 * before the first render, because renderMasked reads their buffers directly. The mask's retain is
 * dropped when it is replaced and in releaseProgram.
 */
package app.gl.base;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.blur.EyeGeometry;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class FaceVnnMaskFilter extends BaseGlFilter {

    /**
     * These are assigned by the initBuffersAndProgram override during the base constructor. They
     * have no initializers, so those values survive; adding an initializer would reset them
     * afterwards.
     */
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    protected int vertexMatrixHandle;

    protected int colorRatioHandle;

    protected int vnnTextureHandle;
    private Texture vnnMaskTexture;

    protected int vnnRectHandle;
    private float[] vnnRect;

    private static final float[] DEFAULT_VNN_RECT = new float[]{0.0f, 0.0f, 1.0f, 1.0f};
    /**
     * This initializer runs after the base constructor. The v = 0 row comes first here, the
     * reverse of the base default quad.
     */
    private float[] defaultTexCoords = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    protected int hasVnnMaskLocation;

    private FloatBuffer vertexBuffer3;
    private ShortBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;
    private int texCoordCount;

    /**
     * getBeautyShaderPath returns asset text, and true makes the base use that text directly as
     * shader source.
     */
    public FaceVnnMaskFilter() {
        super(BaseGlFilter.getBeautyShaderPath("face_vnn_mask_vsh"),
                BaseGlFilter.getBeautyShaderPath("face_vnn_mask_fsh"),
                true);
    }

    /**
     * 1, 2 and 3 pick red, green and blue; any other value gives white, such as the 4 that
     * renderTextureWithCoords passes.
     */
    protected float[] getChannelColor(int which) {
        float[] out;
        switch (which) {
            case 1:
                out = new float[]{1.0f, 0.0f, 0.0f, 1.0f};
                break;
            case 2:
                out = new float[]{0.0f, 1.0f, 0.0f, 1.0f};
                break;
            case 3:
                out = new float[]{0.0f, 0.0f, 1.0f, 1.0f};
                break;
            default:
                out = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
                break;
        }
        return out;
    }

    public void renderTexture(int texture, float[] matrix) {
        renderTextureWithCoords(texture, matrix, defaultTexCoords);
    }

    public void renderTextureWithCoords(int texture, float[] matrix, float[] texCoords) {
        renderMasked(texture, matrix, texCoords, 4);
    }

    public void renderMasked(int texture, float[] matrix, float[] texCoords, int maskChannel) {
        float[] matrix2 = matrix;
        // A null matrix draws the mesh untransformed.
        if (matrix == null) {
            matrix2 = GlUtil.IDENTITY_MATRIX;
        }

        // Set the background clear color
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Use the program object
        GLES20.glUseProgram(programId);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(textureHandle, 0);

        // The mask flag becomes 1 only when a mask is held and its id is positive. The mask is
        // bound to unit 1 even when its id is 0.
        int hasVnnMask = 0;
        if (vnnMaskTexture != null) {
            program.setTextureWithParams("sTexture2", 1, vnnMaskTexture.getId(), Texture.TextureParams.LINEAR);
            if (vnnMaskTexture.getId() > 0) {
                hasVnnMask = 1;
            }
        }

        float[] rect = vnnRect;
        // Without a stored rectangle, the shader gets the full unit rectangle (0, 0, 1, 1).
        if (rect != null) {
            GLES20.glUniform4fv(vnnRectHandle, 1, rect, 0);
        } else {
            GLES20.glUniform4fv(vnnRectHandle, 1, DEFAULT_VNN_RECT, 0);
        }

        GLES20.glUniform1i(hasVnnMaskLocation, hasVnnMask);

        float[] colorRatio = getChannelColor(maskChannel);
        GLES20.glUniform4f(colorRatioHandle, colorRatio[0], colorRatio[1], colorRatio[2], colorRatio[3]);

        GLES20.glUniformMatrix4fv(vertexMatrixHandle, 1, false, matrix2, 0);

        GLES20.glEnableVertexAttribArray(positionHandle);
        // Stride 0 means two tightly packed floats per vertex.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer3);

        // The buffer is reallocated only when the length differs from the last call. texCoordCount
        // starts at 0, so the first call allocates; for example, 8 floats allocate 32 bytes.
        if (texCoords != null && texCoords.length != texCoordCount) {
            ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * Float.SIZE / 8);
            texCoordBuffer = bb.order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordCount = texCoords.length;
        }

        texCoordBuffer.clear();
        texCoordBuffer.put(texCoords).position(0);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // setIndices sizes indexBuffer to exactly the index count, so capacity draws all of them;
        // 6 indices draw two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * The new mask is retained before the previous one is released, so each held texture carries
     * one retain. A null texture clears both the mask and the rectangle.
     */
    public void setVnnMask(Texture texture, float[] rect) {
        // Retaining before the release keeps the count above zero when the texture passed is the
        // one already held.
        Texture retained = texture == null ? null : texture.retain();
        if (vnnMaskTexture != null) {
            vnnMaskTexture.release();
            vnnMaskTexture = null;
            vnnRect = null;
        }

        // A null texture leaves the filter with no mask and no rectangle.
        if (texture == null) {
            return;
        }

        this.vnnMaskTexture = retained;
        vnnRect = rect;
    }


    public void setDefaultTexCoords(float[] texCoords) {
        // Stores the caller's array, which renderTexture later copies into texCoordBuffer.
        defaultTexCoords = texCoords;
    }

    public void setVertices(float[] vertices) {
        // A buffer is built when none exists or the size changes, at 4 bytes per float; 12 floats
        // take 48 bytes.
        if (vertexBuffer3 == null || vertexBuffer3.capacity() != vertices.length) {
            ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * Float.SIZE / 8);
            vertexBuffer3 = bb.order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertexBuffer3.clear();
        vertexBuffer3.put(vertices).position(0);
    }

    public void setIndices(short[] indices) {
        // Indices use 2 bytes each, and capacity equals the index count that renderMasked draws.
        if (indexBuffer == null || indexBuffer.capacity() != indices.length) {
            ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * Short.SIZE / 8);
            indexBuffer = bb.order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        indexBuffer.clear();
        indexBuffer.put(indices).position(0);
    }

    public void setMesh(EyeGeometry.EyePoints mesh) {
        // Sets the vertices, the default texture coordinates and the indices from one mesh.
        setVertices(mesh.vertices);
        setDefaultTexCoords(mesh.texCoords);
        setIndices(mesh.indices);
    }

    @Override
    protected void initBuffersAndProgram(String vertexShaderSource, String fragmentShaderSource) {
        // Calls super first so that programId exists before these names are queried. All of this
        // runs inside the base constructor.
        super.initBuffersAndProgram(vertexShaderSource, fragmentShaderSource);
        positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");

        texCoordHandle = GLES20.glGetAttribLocation(programId, "aTexCoord");

        textureHandle = GLES20.glGetUniformLocation(programId, "sTexture");
        vertexMatrixHandle = GLES20.glGetUniformLocation(programId, "vertexMatrix");

        colorRatioHandle = GLES20.glGetUniformLocation(programId, "colorChannelRatio");

        vnnTextureHandle = GLES20.glGetUniformLocation(programId, "sTexture2");
        vnnRectHandle = GLES20.glGetUniformLocation(programId, "vnnRect");
        hasVnnMaskLocation = GLES20.glGetUniformLocation(programId, "hasVNNMask");
    }

    @Override
    public void releaseProgram() {
        // Also drops this filter's retain on the mask texture, so a held mask is not kept alive by
        // the filter.
        super.releaseProgram();
        if (vnnMaskTexture != null) {
            vnnMaskTexture.release();
            vnnMaskTexture = null;
        }
    }
}
