/*
 * Renders a soft face-strength mask into a 128x128 texture from 106 face landmarks. setLandmarks
 * stores the points and measures the signed distances from landmark 46 to the lines through
 * landmarks 0–4 and 28–32. It then builds the vertex positions and the face rectangle. getResult
 * draws a fixed triangle mesh with a mask shader, blurs the result, flips it for mirrored input
 * and caches the output. Texture coordinates, triangle indices and mask bounds are static and
 * shared by all instances. setFboPool must be called before getResult, and reset clears the
 * per-face state so that setLandmarks accepts new points.
 */
package app.makeup2;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.beauty4.FaceCurves;
import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.makeup.BaseFilter;
import app.makeup.GaussianBlurFilter;
import app.util6.Assertions;
import app.util6.BufferUtil;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;

public class MakeupRenderer {

    private static final float OUTPUT_AREA_SCALE = 0.1f;
    private static final float FULL_MASK_AREA_RATIO = 0.7f;
    private static final float SIDE_MASK_AREA_RATIO = 0.4f;
    private static final float SIDE_ROTATION_THRESHOLD = 0.2f;

    private static final float OTHER_SIDE_MASK_AREA_RATIO = 0.6f;

    /**
     * Factor passed to lerpPoint when pushing contour and eye-arc points away from the nose center
     * to form the outer ring of the mesh.
     */
    private static final float MASK_RATIO = 1.25f;

    private final String shaderDir = "shader/makeup/";

    private final boolean mirrored;
    private int imageWidth;
    private int imageHeight;
    private PointF[] landmarks;
    private float leftRatio;
    private float rightRatio;

    private FloatBuffer positionBuffer;
    private final FloatBuffer textureCoordBuffer;
    private final IntBuffer indexBuffer;

    private ShaderProgram shaderProgram;
    private GaussianBlurFilter smoothFilter;
    private ShowFilter2 showFilter;

    private RenderContext fboPool;

    private float[] faceRect;
    /**
     * Set only inside getMaskBuffer, so it is filled once the first instance is constructed and
     * shared afterwards.
     */
    private static float[] maskRect;

    private static FloatBuffer maskBuffer;
    private static IntBuffer indexBufferCache;


    public MakeupRenderer(boolean mirrored) {
        //只加载一次, 多个MakeupRenderer实例共用
        textureCoordBuffer = getMaskBuffer();
        indexBuffer = getIndexBuffer();

        this.mirrored = mirrored;
    }

    /**
     * Converts the landmark list to a buffer via BufferUtil with the image size. It stores
     * faceRect as a padded bounding box of points 119–164, expressed as fractions of the image
     * size.
     */
    private FloatBuffer buildPositionBuffer() {
        List allPoints = buildLandmarkList();
        FloatBuffer buffer= BufferUtil.toFloatBuffer(allPoints, (float) imageWidth, (float) imageHeight);

        float minX = Float.MAX_VALUE;
        float maxX = 0.0f;
        float minY = Float.MAX_VALUE;
        float maxY = 0.0f;
        // 只用外扩后的轮廓点(119-164)计算包围盒
        for (int i = 119; i <= 164; i++) {
            PointF p= (PointF)allPoints.get(i);
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }

        float w = maxX - minX;
        float h = maxY - minY;
        // Example: w=400 and h=500 give bz=50, so minX 300 becomes 250 and then 0.25 on a
        // 1000-px-wide image.
        float bz = Math.max(w, h)* OUTPUT_AREA_SCALE;
        float[] rect = new float[]{
                minX-bz,
                minY-bz,
                w+bz*2,
                h+bz*2};
        GeometryUtils.roundAll(rect);
        rect[0] /= (float) imageWidth;
        rect[1] /= (float) imageHeight;
        rect[2] /= (float) imageWidth;
        rect[3] /= (float) imageHeight;
        this.faceRect = rect;
        return buffer;
    }

    /**
     * Runs the Gaussian blur with radius 5 and sigma 5 on two pooled textures. It returns the one
     * passed as tempTexture and releases the one passed as outputTexture. The caller owns the
     * returned texture.
     */
    private Texture smooth(Texture texture) {
        int width = texture.getWidth();
        int height = texture.getHeight();
        Texture fbo = fboPool.obtainCompact(width, height);
        Texture mtmp = fboPool.obtainCompact(width, height);

        if (smoothFilter == null) {
            smoothFilter = new GaussianBlurFilter();
        }
        GaussianBlurFilter filter = smoothFilter;
        filter.sourceTexture = texture;
        filter.outputTexture = fbo;
        filter.tempTexture = mtmp;
        filter.radius = 5;
        filter.sigma = 5;
        // One texel in texture-coordinate units, e.g. 1/128 for a 128-wide texture.
        filter.stepX = 1.0f / width;
        filter.stepY = 1.0f / height;
        filter.apply();

        fbo.release();
        return mtmp;
    }

    /**
     * Fixed triangle list indexing into the point order produced by buildLandmarkList. It is built
     * once into a static buffer and reused by every instance, so that point order must not change.
     */
    private IntBuffer getIndexBuffer() {
        if (indexBufferCache == null) {
            int[] indices = new int []{
                    37, 52, 34, 52, 37, 78, 52, 121, 34, 121, 52, 123, 34, 121, 119,
                    78, 37, 38, 52, 165, 125, 165, 52, 78, 41, 159, 161, 159, 41, 38,
                    165, 78, 79, 79, 78, 38, 141, 165, 143, 165, 141, 139, 133, 165, 135,
                    165, 133, 131, 79, 61, 165, 61, 79, 38, 165, 61, 145, 165, 131, 129,
                    38, 157, 159, 157, 38, 37, 37, 34, 157, 41, 161, 163, 41, 163,
                    151, 61, 38, 41, 61, 41, 149, 34, 119, 153, 123, 52, 125, 125,
                    165, 127, 127, 165, 129, 135, 165, 137, 137, 165, 139, 143, 165, 145, 145,
                    61, 147, 147, 61, 149, 149, 41, 151, 157, 34, 155, 155, 34, 153
            };
            indexBufferCache = IntBuffer.wrap(indices);
        }
        return indexBufferCache;
    }

    /**
     * Loads the per-vertex texture coordinates once and records their bounding box as maskRect [x,
     * y, w, h] for the shader. Vertex i of the position buffer reads entry i here, since both are
     * drawn through the same indexBuffer.
     */
    private FloatBuffer getMaskBuffer() {
        if (maskBuffer == null) {
            List maskPoints = FaceMakeupMesh.loadPointsFromResource("res/makeup/face_strength_mask_tex");
            FloatBuffer buffer = BufferUtil.toFloatBuffer(maskPoints, 1.0f, 1.0f);

            float minX = Float.MAX_VALUE;
            float maxX = 0.0f;
            float minY = Float.MAX_VALUE;
            float maxY = 0.0f;
            for (int i = 0; i < maskPoints.size(); i++) {
                PointF p = (PointF) maskPoints.get(i);
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }

            maskRect = new float[]{
                    minX,
                    minY,
                    maxX - minX,
                    maxY - minY
            };
            maskBuffer = buffer;
        }
        return maskBuffer;
    }

    private List buildLandmarkList() {
        List points = new ArrayList();
        float[] coords = new float[106*2];
        for (int i = 0; i < 106; i++) {
            points.add(landmarks[i]);
            coords[2*i] = landmarks[i].x;
            coords[2*i+1] = landmarks[i].y;
        }
        float[] bezierPoints = FaceCurves.buildEyeArc(coords);
        // Only the first two of every six floats are kept, giving one point per stride-6 record.
        for (int i = 0, len = bezierPoints.length; i < len; i+=6) {
            points.add(new PointF(bezierPoints[i], bezierPoints[i+1]));
        }

        // Midpoint of landmarks 43 and 49, used as the center from which outer points are expanded
        // and appended last.
        PointF nose = GeometryUtils.lerpPoint(landmarks[43], landmarks[49], 0.5f);
        for (int i = 0; i <= 32; i++) {
            points.add(GeometryUtils.lerpPoint(nose, landmarks[i], MASK_RATIO));
        }
        // At this point indices 106–118 refer to the eye-arc points just appended, so buildEyeArc
        // must yield at least 13 points or get(i) fails.
        for (int i = 106; i <= 118; i++) {
            points.add(GeometryUtils.lerpPoint(nose, (PointF) points.get(i), MASK_RATIO));
        }
        points.add(nose);
        return points;
    }

    private void initShader() {
        if (shaderProgram != null) return;
        String vshader = GlUtil.loadShaderFromAsset(shaderDir + "makeup_face_mask.vsh");
        String fshader = GlUtil.loadShaderFromAsset(shaderDir + "makeup_face_mask.fsh");
        shaderProgram = new ShaderProgram(vshader, fshader);
    }

    private Texture createBlankTexture() {
        Texture texture = fboPool.obtainCompact(128, 128);
        fboPool.bindTarget(texture);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        fboPool.unbind();
        return texture;
    }

    private Texture renderMask() {
        // Without landmarks, a cleared transparent texture is returned so that getResult still has
        // a texture to blur.
        if (landmarks == null) {
            Assertions.assertTrueMsg(false, new NullPointerException("landmarks为空"));
            return createBlankTexture();
        }
        BaseFilter.prepareBuffers(positionBuffer, indexBuffer);

         float left;
         float right;
         int ori;
        // The side with the smaller ratio sets ori to 1 (left) or -1 (right), and equal ratios
        // fall to the else branch. Both bounds come only from that smaller ratio: one is scaled by
        // 0.4 against threshold 0.2, the other by 0.7 against 0.6. In the else branch they are
        // mirrored as 1 minus those values.
        if (leftRatio < rightRatio) {
            ori = 1;
            left = SIDE_MASK_AREA_RATIO
                    * GeometryUtils2.inverseLerp(SIDE_ROTATION_THRESHOLD, 0.0f, leftRatio);
            right = FULL_MASK_AREA_RATIO
                    * GeometryUtils2.inverseLerp(OTHER_SIDE_MASK_AREA_RATIO, 0.0f, leftRatio);
        } else {
            ori = -1;
            right = 1.0f - SIDE_MASK_AREA_RATIO
                        * GeometryUtils2.inverseLerp(SIDE_ROTATION_THRESHOLD, 0.0f, rightRatio);
            left = 1.0f - FULL_MASK_AREA_RATIO
                        * GeometryUtils2.inverseLerp(OTHER_SIDE_MASK_AREA_RATIO, 0.0f, rightRatio);
        }

        // Renders into a 128x128 pooled target, the same size that createBlankTexture returns.
        Texture texture = fboPool.obtainCompact(128, 128);
        fboPool.bindTarget(texture);
        initShader();
        ShaderProgram shader = shaderProgram;
        shader.use();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        shader.setVec4Array("faceRect", 1, faceRect, 0);
        shader.setVec4Array("maskRect", 1, maskRect, 0);
        shader.setFloat("left", left);
        shader.setFloat("right", right);
        shader.setInt("ori", ori);

        // Each buffer is rewound because glVertexAttribPointer reads from the buffer's current
        // position.
        positionBuffer.position(0);
        int position = shader.attribLocation("position");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(position);

        textureCoordBuffer.position(0);
        int inputTextureCoordinate = shader.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(inputTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(inputTextureCoordinate);

        indexBuffer.position(0);
        // The count is the full capacity of the shared index buffer, so every triangle is drawn.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_INT, indexBuffer);
        fboPool.unbind();
        return texture;
    }

    /**-------------------------------------------public方法--------------------------------------*/

    public void reset() {
        // Clears per-face state, including the cached output, so the next setLandmarks call is
        // accepted. Shaders, filters and the static buffers are kept.
        if  (output != null) {
            output.release();
            output = null;
        }
        landmarks = null;
        imageWidth = 0;
        imageHeight = 0;
        leftRatio = 0.0f;
        rightRatio = 0.0f;
        positionBuffer = null;
    }

    public float[] getFaceRect() {
        // faceRect is set only by setLandmarks, so this must run after it. The mirrored flip is in
        // normalized units: y 0.2 with h 0.5 becomes 1 - 0.7 = 0.3.
        if (!mirrored) {
            return faceRect.clone();
        }
        float[] rect = faceRect.clone();
        rect[1] = 1.0f - (rect[1] + rect[3]);
        return rect;
    }

    private Texture output;

    public Texture getResult() {
        // Renders on the first call and caches output. Later calls return output.retain() until
        // reset or release clears it.
        if (output == null) {
            Texture texture = renderMask();
            Texture texture2 = smooth(texture);
            // The unblurred mask is no longer needed once smooth has returned its own texture.
            texture.release();
            if (mirrored) {
                // For mirrored input, the blurred mask is redrawn through ShowFilter2 with
                // CUBE_MATRIX_B into a new pooled target, and the blurred texture is then
                // released.
                Texture texture3 = fboPool.obtain(texture2.getWidth(), texture2.getHeight());
                if (showFilter == null) {
                    showFilter = new ShowFilter2();
                }
                fboPool.bindTarget(texture3);
                showFilter.draw(texture2.getId(), app.gl6.GlUtil.CUBE_MATRIX_B, null);
                fboPool.unbind();
                texture2.release();
                output = texture3;
            } else {
                output = texture2;
            }
        }
        return  output.retain();
    }

    public void release() {
        // Frees the GL objects owned by this instance. The static mask and index buffers stay for
        // other instances, and landmarks are left set.
        if (output != null) {
            output.release();
            output = null;
        }
        if (showFilter != null) {
            showFilter.release();
            showFilter = null;
        }
        if (smoothFilter != null) {
            smoothFilter.release();
            smoothFilter = null;
        }
        if (shaderProgram != null) {
            shaderProgram.delete();
            shaderProgram = null;
        }
    }

    public void setLandmarks(PointF[] points, int imageWidth, int imageHeight) {
        // Ignored while landmarks are already set; call reset first to supply a new face.
        if (landmarks != null) return;
        this.landmarks = points;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        float dist1 = GeometryUtils2.signedDistanceToLine(points[46], points[0], points[4]);
        float dist2 = GeometryUtils2.signedDistanceToLine(points[46], points[28], points[32]);
        // Each distance is divided by the larger one, so the farther side gets 1 and the nearer
        // side its fraction; e.g. dist1 30 and dist2 60 give leftRatio 0.5 and rightRatio 1.
        // Results are clamped to 0..1.
        float dist = Math.max(dist1, dist2);

        leftRatio = GeometryUtils2.clamp(dist1/dist, 0.0f, 1.0f);
        rightRatio = GeometryUtils2.clamp(dist2/dist, 0.0f, 1.0f);
        // Runs last because it reads the landmarks and image size assigned above.
        positionBuffer = buildPositionBuffer();
    }

    public void setFboPool(RenderContext fboPool) {
        // Every intermediate and output texture comes from this pool, so it must be set before
        // getResult.
        this.fboPool = fboPool;
    }
}
