/*
 * Converts a face-tracked mask into an image-space mask in three offscreen passes. First
 * FaceTrackMapFilter draws the face mesh from setFaceData into a square MESH_COUNT texture. Next a
 * regular grid covering the output is drawn with this class's shader, sampling that mesh texture
 * and the input frame. Finally BlendFilter blends the result with a mask image rendered by
 * EyeTransform, whose geometry setFaceRect supplies. setFaceData and setFrameBufferPool must be
 * called before convert, and the grid buffers are built lazily on the GL thread at the first draw.
 */
package mask;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.welnolix.perfectme.manager.DeviceLevelManager;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import blend.BlendFilter;
import app.blur.EyeGeometry;
import app.gl6.GlUtil;
import app.gl.base.BaseGlFilter;
import app.gl.base.EyeTransform;
import mesh.FaceMesh;
import mesh.FaceTrackMapFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;

public class FaceTrackMaskConverter extends BaseGlFilter {
    /**
     * Grid resolution per side: 128 when DeviceLevelManager reports video available, 256
     * otherwise.
     */
    private static final int MESH_SIZE = DeviceLevelManager.isVideoAvailable()
            ? 128
            : 256;
    /**
     * Spacing between grid points in 0..1 texture space, so the last point lands exactly on 1;
     * with 256 points the step is 1/255.
     */
    private static final float MESH_STEP = 1 / (float) (MESH_SIZE - 1);
    private static final int MESH_COUNT = MESH_SIZE;

    /**
     * One-element arrays so glGenBuffers can write the GL buffer names into them; 0 means the
     * buffer has not been created yet.
     */
    private final int[] texCoordBufferId = new int[]{0};
    private final int[] indexBufferId = new int[]{0};
    private EyeTransform glRenderer;
    private RenderContext frameBufferPool;
    private int maskTextureId;
    public FloatBuffer texCoordBuffer;
    public IntBuffer indexBuffer;
    /**
     * Set only when the index buffer is built, so it holds a valid value only after
     * getIndexBufferId has run once.
     */
    private int indexCount;
    private FaceMesh faceData;
    private FaceTrackMapFilter maskFilter;
    private BlendFilter blendFilter;

    public FaceTrackMaskConverter() {
        super("face_track_mask_convert.vsh", "face_track_mask_convert.fsh");
        loadResources();
    }

    /**
     * Renders the loaded mask image through EyeTransform into a new pooled texture of the output
     * size; the caller releases it.
     */
    private Texture createMeshFrame(int width, int height) {
        Texture meshFrame = this.frameBufferPool.obtainCompact(width, height);
        this.frameBufferPool.bindTarget(meshFrame);
        glRenderer.renderTexture(maskTextureId, null);
        this.frameBufferPool.unbind();
        return meshFrame;
    }

    private void drawMesh(Texture meshFrame, Texture srcTexture, RectF rect) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(this.programId);

        // faceRect is packed as left, top, width, height; convert passes the unit rect, which
        // gives (0, 0, 1, 1).
        setUniform("faceRect", "4f", new float[]{rect.left, rect.top, rect.width(), rect.height()});

        bindTexture("maskOffset", srcTexture.getId(), 1);
        // Both input textures are switched to nearest sampling right after they are bound.
        Texture.TextureParams textureParams = Texture.TextureParams.NEAREST;
        srcTexture.applyParams(textureParams);

        bindTexture("src2mask", meshFrame.getId(), 2);
        meshFrame.applyParams(textureParams);

        // The grid's 0..1 coordinates feed the position attribute directly. The attribute pointer
        // records the bound VBO, so the buffer can be unbound right after.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getTexCoordBufferId()[0]);
        int aPosition = GLES20.glGetAttribLocation(this.programId, "position");
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //顶点索引Veo
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, getIndexBufferId()[0]);
        // indexCount is filled in by getIndexBufferId, which runs on the line above, and the type
        // matches the int indices uploaded there.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glUseProgram(0);
    }

    private int[] getIndexBufferId() {
        if (indexBufferId[0] == 0) {
            // Two triangles per grid cell: with 256 points per side there are 255 × 255 cells,
            // giving 6 × 65025 = 390150 indices.
            indexCount = 6 * (MESH_SIZE - 1) * (MESH_SIZE - 1);
            int[] indexBuf = new int[indexCount];
            int index = 0;
            for (int y = 0; y < MESH_SIZE - 1; y++) {
                for (int x = 0; x < MESH_SIZE - 1; x++) {
                    // For cell (0, 0) at size 256 the corners are 0, 1, 256 and 257, producing the
                    // triangles (0, 1, 256) and (1, 256, 257).
                    int squareSV = x + MESH_SIZE * y;
                    int squareEV = x + 1 + MESH_SIZE * y;
                    int squareSV2 = x + MESH_SIZE * (y + 1);
                    indexBuf[index] = (squareSV);
                    indexBuf[index + 1] = (squareEV);
                    indexBuf[index + 2] = (squareSV2);

                    indexBuf[index + 3] = (squareEV);
                    indexBuf[index + 4] = (squareSV2);
                    indexBuf[index + 5] = (squareSV2 + 1);

                    index += 6;
                }
            }
            this.indexBuffer = GlUtil.createIntBuffer(indexBuf);
            int[] vboIds = new int[1];
            // The current element-buffer binding is saved and restored at the end, so building
            // this VBO leaves the binding other code set up unchanged.
            GLES20.glGetIntegerv(GLES20.GL_ELEMENT_ARRAY_BUFFER_BINDING, vboIds, 0);

            GLES20.glGenBuffers(1, indexBufferId, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId[0]);
            // Index data takes 4 bytes per int.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 4, indexBuffer, GLES20.GL_STATIC_DRAW);

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vboIds[0]);
        }
        return indexBufferId;
    }

    private int[] getTexCoordBufferId() {
        if (texCoordBufferId[0] == 0) {
            int count = MESH_SIZE * MESH_SIZE;
            float[] texCoordinates = new float[count * 2];
            for (int y = 0; y < MESH_SIZE; y++) {
                for (int x = 0; x < MESH_SIZE; x++) {
                    // Each vertex stores x then y, row by row; at size 256, vertex (255, 0) gets
                    // (1, 0).
                    texCoordinates[2 * x + 2 * MESH_SIZE * y] = x * MESH_STEP;
                    texCoordinates[2 * x + 2 * MESH_SIZE * y + 1] = y * MESH_STEP;
                }
            }

            this.texCoordBuffer = GlUtil.createFloatBuffer(texCoordinates);
            int[] vboIds = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, vboIds, 0);

            GLES20.glGenBuffers(1, texCoordBufferId, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId[0]);
            // Each vertex holds 2 floats of 4 bytes, so 256 × 256 vertices take 524288 bytes.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, count * 4 * 2, texCoordBuffer, GLES20.GL_STATIC_DRAW);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[0]);
        }
        return texCoordBufferId;
    }

    /**
     * Helper filters are created only if absent. If the asset bitmap cannot be read, maskTextureId
     * keeps its previous value, which is 0 on the first load.
     */
    private void loadResources() {
        if (maskFilter == null) {
            maskFilter = new FaceTrackMapFilter();
        }
        if (blendFilter == null) {
            blendFilter = new BlendFilter();
        }
        if (glRenderer == null) {
            glRenderer = new EyeTransform();
        }

        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("video_shader/texture/mask_face_track.png");
        if (bitmap != null) {
            this.maskTextureId = GlUtil.loadBitmapTexture(bitmap);
            // The bitmap is recycled right after upload, since only the GL texture is kept.
            bitmap.recycle();
        }
    }

    /**
     * The input frame is only read and not released; the returned pooled texture belongs to the
     * caller.
     */
    public Texture convert(Texture frame, int destWidth, int destHeight, boolean isVideo) {
        RectF rect = new RectF(0, 0, 1, 1);

        Texture meshFrame;

        //创建Mesh
        {
            // The face mesh's existing VBOs are handed to the map filter by GL name rather than
            // copied.
            maskFilter.setIndexBuffer(this.faceData.getIndexBuffer()[0], this.faceData.indexCount);
            maskFilter.setVertexBuffer(this.faceData.getCoordBuffer()[0]);
            maskFilter.setTexCoordBuffer(this.faceData.getTexCoordBuffer()[0]);

            Texture tempFrame = this.frameBufferPool.obtainCompact(MESH_COUNT, MESH_COUNT);
            this.frameBufferPool.bindTarget(tempFrame);
            maskFilter.drawCropped(rect);
            this.frameBufferPool.unbind();
            meshFrame = tempFrame;
        }

        Texture fillMeshFrame;

        //根据参数填充
        {
            Texture tempFrame = this.frameBufferPool.obtainCompact(destWidth, destHeight);
            this.frameBufferPool.bindTarget(tempFrame);
            drawMesh(meshFrame, frame, new RectF(0, 0, 1, 1));
            this.frameBufferPool.unbind();

            // The mesh texture is released as soon as the grid pass has sampled it.
            meshFrame.release();
            fillMeshFrame = tempFrame;
        }

        Texture nodeFrame = createMeshFrame(destWidth, destHeight);

        Texture renderFrame = this.frameBufferPool.obtainCompact(destWidth, destHeight);
        this.frameBufferPool.bindTarget(renderFrame);
        // Video frames get a Y-flip on the blend vertices; still images get the identity matrix.
        blendFilter.setVertexMatrix(isVideo ? GlUtil.flipYMatrix : GlUtil.identityMatrix);
        blendFilter.blend(fillMeshFrame, nodeFrame);
        this.frameBufferPool.unbind();

        nodeFrame.release();
        fillMeshFrame.release();
        return renderFrame;
    }

    public void setFaceData(FaceMesh faceData) {
        this.faceData = faceData;
    }

    public void setFaceRect(EyeGeometry.EyePoints rect) {
        glRenderer.setMesh(rect);
    }

    public void setFrameBufferPool(RenderContext frameBufferPool) {
        this.frameBufferPool = frameBufferPool;
    }

    @Override
    public void release() {
        super.release();

        if (this.maskFilter != null) {
            this.maskFilter.release();
            this.maskFilter = null;
        }
        if (this.blendFilter != null) {
            this.blendFilter.release();
            this.blendFilter = null;
        }
        if (this.glRenderer != null) {
            this.glRenderer.release();
            this.glRenderer = null;
        }


        this.indexBuffer = null;
        this.texCoordBuffer = null;
        // Buffer names are reset to 0 after deletion, so the lazy getters would rebuild them on
        // their next use.
        if (this.texCoordBufferId[0] > 0) {
            GLES20.glDeleteBuffers(1, this.texCoordBufferId, 0);
            this.texCoordBufferId[0] = 0;
        }
        if (this.indexBufferId[0] > 0) {
            GLES20.glDeleteBuffers(1, this.indexBufferId, 0);
            this.indexBufferId[0] = 0;
        }
        GlUtil.deleteTexture(this.maskTextureId);
    }
}
