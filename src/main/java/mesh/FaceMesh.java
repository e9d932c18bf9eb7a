/*
 * Builds a triangle mesh over a face image from landmark points and uploads it to OpenGL ES 2.0
 * buffers. setPoints converts native [-1,1] landmarks to pixels. buildCoords then extends them
 * through buildPointList with sampled eye-arc points, points derived from the face centre, the
 * centre itself and the four image corners. It normalizes them to [0,1] and computes a bounding
 * box. The constant textureCoords and triangleIndices are wrapped into buffers once, while
 * coordinates are rebuilt on every setPoints. The get*Buffer methods lazily create GL buffer
 * objects, so they must run after setPoints on a thread with a current GL context.
 */
package mesh;

import app.beauty4.FaceCurves;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Size;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gl6.GlUtil;

import app.util6.GeometryUtils;

public class FaceMesh {

    /**
     * Copy of the size passed to setPoints; every division to normalized form and the corner
     * points use it, so it must be set before buildPointList or buildCoords run.
     */
    public Size imageSize;
    /**
     * Interleaved x,y of every mesh point after clamping to the image and dividing by its size, so
     * each value lies in [0,1].
     */
    public float[] normalizedCoords;
    /**
     * Interleaved landmark coordinates in pixels with y pointing down, holding the same values as
     * points; FaceCurves.buildEyeArc reads them.
     */
    public float[] pixelCoords;
    
    public FloatBuffer coordBuffer; // holds normalized (x,y) of all mesh points
    public int coordCount; // number of coordinates in buffer (2 * # of points)
    /**
     * Built once from textureCoords on the first setPoints and never rebuilt; texCoordCount is its
     * float count.
     */
    public FloatBuffer texCoordBuffer;
    public int texCoordCount;
    /**
     * Built once from triangleIndices on the first setPoints; indexCount is its int count, three
     * per triangle.
     */
    public IntBuffer indexBuffer;
    public int indexCount;

    /**
     * Landmarks in pixels, one per native x,y pair; buildPointList reads indices 0 to 32, 43 and
     * 49, so at least 50 landmarks are required.
     */
    public PointF[] points;

    public FaceMesh() {
    }

    /**
     * Each id sits in a one-element array because glGenBuffers writes into an array; 0 means no GL
     * buffer yet, which the getters test before uploading.
     */
    private final int coordBufferId[] = {0};
    private final int texCoordBufferId[] = {0};
    private final int indexBufferId[] = {0};


    /**
     * Creates and uploads the vertex buffer on the first call after each buildCoords, sizing it as
     * coordCount floats of 4 bytes, e.g. 10 points give 20 floats and 80 bytes. The current
     * GL_ARRAY_BUFFER binding is read first and rebound afterwards, so the caller's binding is
     * left as it was. The id array itself is returned.
     */
    public int[] getCoordBuffer() {
        if (coordBufferId[0] == 0) { // create buffer
            int[] bound_buffer_id = {0};
            GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, bound_buffer_id, 0);

            GLES20.glGenBuffers(1, coordBufferId, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, coordBufferId[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, coordCount * 4, coordBuffer, GLES20.GL_STATIC_DRAW);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bound_buffer_id[0]);
        }
        return coordBufferId;
    }

    /**
     * Rebuilds the normalized coordinates and bounding box from the current points; setPoints
     * calls it after assigning points, pixelCoords and imageSize.
     */
    private void buildCoords() {
        List<PointF> allPoints = buildPointList();

        normalizedCoords = new float[allPoints.size() * 2];
        coordCount = normalizedCoords.length;

        for (int i = 0; i < allPoints.size(); i++) {
            PointF pt = allPoints.get(i);
            float x = pt.x;
            float y = pt.y;

            // Clip any points that lie outside the image
            x = Math.min(Math.max(0, x), imageSize.getWidth());
            y = Math.min(Math.max(0, y), imageSize.getHeight());

            // Clamping and then dividing keeps each value in [0,1]: on a 640x480 image x=-12 gives
            // 0, x=700 gives 1, and (480,120) gives (0.75,0.25).
            normalizedCoords[i * 2 + 0] = x / imageSize.getWidth();
            normalizedCoords[i * 2 + 1] = y / imageSize.getHeight();
        }

        // Deleting the old GL buffer and zeroing its id makes the next getCoordBuffer upload the
        // new coordinates; when a buffer exists this needs the GL context.
        if (coordBufferId[0] > 0) {
            GLES20.glDeleteBuffers(1, coordBufferId, 0);
            coordBufferId[0] = 0;
        }
        coordBuffer = GlUtil.createFloatBuffer(normalizedCoords);

        // bounding box of the outer face points, normalized to the image size

        float boundingLeft = Float.MAX_VALUE;
        float boundingTop = Float.MAX_VALUE;
        float boundingRight = 0;
        float boundingBottom = 0;
        // Indices 119 to 164 are fixed positions in the list from buildPointList, so it must hold
        // at least 165 entries. The raw pixel values are used here rather than the clamped ones,
        // so the normalized box can extend outside [0,1].
        for (int i = 119; i <= 164; ++i) {
            PointF pt = allPoints.get(i);
            boundingLeft = Math.min(boundingLeft, pt.x);
            boundingTop = Math.min(boundingTop, pt.y);
            boundingRight = Math.max(boundingRight, pt.x);
            boundingBottom = Math.max(boundingBottom, pt.y);
        }
        // Each edge is divided by the matching image dimension, e.g. a right edge at 600 on a
        // 640-wide image becomes 0.9375.
        boundingLeft /= imageSize.getWidth();
        boundingTop /= imageSize.getHeight();
        boundingRight /= imageSize.getWidth();
        boundingBottom /= imageSize.getHeight();

        boundingBox = new RectF(boundingLeft, boundingTop, boundingRight, boundingBottom);
    }

    /**
     * Normalized box rewritten by each buildCoords; null until setPoints has run.
     */
    public RectF boundingBox;

    /**
     * Constant interleaved pairs that createTexCoordBuffer wraps unchanged into texCoordBuffer;
     * unlike the vertex coordinates they do not depend on setPoints.
     */
    public final float[] textureCoords = {
                    0.255945f, 0.420272f,
                    0.256665f, 0.449287f,
                    0.258499f, 0.478525f,
                    0.262483f, 0.507999f,
                    0.268164f, 0.537352f,
                    0.27546f, 0.566619f,
                    0.283646f, 0.595303f,
                    0.294277f, 0.62306f,
                    0.308529f, 0.649588f,
                    0.326546f, 0.673935f,
                    0.347122f, 0.696612f,
                    0.369976f, 0.717679f,
                    0.394031f, 0.737404f,
                    0.419596f, 0.755411f,
                    0.447266f, 0.770616f,
                    0.47838f, 0.779723f,
                    0.511047f, 0.78199f,
                    0.543007f, 0.777783f,
                    0.572734f, 0.767141f,
                    0.598566f, 0.751217f,
                    0.622099f, 0.732821f,
                    0.644746f, 0.712826f,
                    0.666082f, 0.691475f,
                    0.68537f, 0.668576f,
                    0.701934f, 0.644341f,
                    0.714709f, 0.617939f,
                    0.724141f, 0.590433f,
                    0.731163f, 0.561952f,
                    0.736679f, 0.533022f,
                    0.740629f, 0.504119f,
                    0.74337f, 0.475288f,
                    0.744479f, 0.446464f,
                    0.744694f, 0.417685f,
                    0.291291f, 0.386173f,
                    0.323519f, 0.356695f,
                    0.363734f, 0.351955f,
                    0.404851f, 0.35878f,
                    0.441875f, 0.3711f,
                    0.552769f, 0.369072f,
                    0.590719f, 0.357002f,
                    0.631247f, 0.351406f,
                    0.671041f, 0.358583f,
                    0.701397f, 0.39f,
                    0.500469f, 0.430512f,
                    0.500983f, 0.470683f,
                    0.501507f, 0.510452f,
                    0.502336f, 0.549683f,
                    0.447837f, 0.57138f,
                    0.474739f, 0.57776f,
                    0.502984f, 0.581916f,
                    0.531165f, 0.576531f,
                    0.557347f, 0.569286f,
                    0.340395f, 0.430098f,
                    0.362615f, 0.41665f,
                    0.417237f, 0.424129f,
                    0.43452f, 0.443984f,
                    0.41045f, 0.444535f,
                    0.360228f, 0.439917f,
                    0.565717f, 0.443645f,
                    0.582195f, 0.423628f,
                    0.636838f, 0.416151f,
                    0.659101f, 0.429115f,
                    0.639962f, 0.438723f,
                    0.590257f, 0.443885f,
                    0.326342f, 0.375573f,
                    0.363875f, 0.374041f,
                    0.403094f, 0.381121f,
                    0.439463f, 0.391383f,
                    0.555514f, 0.389665f,
                    0.592457f, 0.379427f,
                    0.630888f, 0.373086f,
                    0.667426f, 0.376745f,
                    0.390983f, 0.413799f,
                    0.384856f, 0.444893f,
                    0.387661f, 0.432251f,
                    0.608522f, 0.413355f,
                    0.616128f, 0.444008f,
                    0.61234f, 0.431564f,
                    0.466551f, 0.434958f,
                    0.533672f, 0.434114f,
                    0.452382f, 0.520495f,
                    0.549074f, 0.518403f,
                    0.433087f, 0.551304f,
                    0.570472f, 0.548707f,
                    0.398247f, 0.622796f,
                    0.438787f, 0.617309f,
                    0.479465f, 0.613084f,
                    0.502453f, 0.617205f,
                    0.52575f, 0.612024f,
                    0.567534f, 0.614691f,
                    0.609598f, 0.618985f,
                    0.582905f, 0.658264f,
                    0.543364f, 0.684866f,
                    0.506234f, 0.691755f,
                    0.469109f, 0.686855f,
                    0.426918f, 0.661837f,
                    0.408244f, 0.62637f,
                    0.472741f, 0.631329f,
                    0.502954f, 0.632828f,
                    0.533752f, 0.629669f,
                    0.600016f, 0.622853f,
                    0.538579f, 0.655891f,
                    0.504507f, 0.661088f,
                    0.470652f, 0.657533f,
                    0.387661f, 0.432251f,
                    0.61234f, 0.431564f,
                    0.255973f, 0.384295f,
                    0.265157f, 0.340725f,
                    0.290367f, 0.300383f,
                    0.329885f, 0.266018f,
                    0.381018f, 0.239971f,
                    0.440281f, 0.224018f,
                    0.503635f, 0.219247f,
                    0.566764f, 0.225981f,
                    0.625364f, 0.243762f,
                    0.675443f, 0.271379f,
                    0.713588f, 0.30695f,
                    0.737199f, 0.348049f,
                    0.744666f, 0.391877f,
                    0.071609f, 0.355815f,
                    0.072869f, 0.406592f,
                    0.076079f, 0.457759f,
                    0.08305f, 0.509338f,
                    0.092992f, 0.560706f,
                    0.105759f, 0.611924f,
                    0.120085f, 0.662119f,
                    0.138689f, 0.710695f,
                    0.163631f, 0.757119f,
                    0.195161f, 0.799726f,
                    0.231168f, 0.839411f,
                    0.271163f, 0.876278f,
                    0.31326f, 0.910797f,
                    0.357998f, 0.942309f,
                    0.406421f, 0.968917f,
                    0.46087f, 0.984854f,
                    0.518038f, 0.988823f,
                    0.573967f, 0.981459f,
                    0.625989f, 0.962837f,
                    0.671196f, 0.934969f,
                    0.712378f, 0.902777f,
                    0.75201f, 0.867786f,
                    0.789348f, 0.83042f,
                    0.823103f, 0.790348f,
                    0.85209f, 0.747937f,
                    0.874447f, 0.701734f,
                    0.890951f, 0.653598f,
                    0.90324f, 0.603755f,
                    0.912893f, 0.553129f,
                    0.919806f, 0.502548f,
                    0.924603f, 0.452094f,
                    0.926544f, 0.401652f,
                    0.92692f, 0.351289f,
                    0.071658f, 0.292856f,
                    0.08773f, 0.216609f,
                    0.131847f, 0.14601f,
                    0.201003f, 0.085871f,
                    0.290486f, 0.040289f,
                    0.394196f, 0.012372f,
                    0.505067f, 0.004021f,
                    0.615542f, 0.015806f,
                    0.718093f, 0.046924f,
                    0.805731f, 0.095253f,
                    0.872484f, 0.157502f,
                    0.913802f, 0.229426f,
                    0.926871f, 0.306125f,
                    0.501727f, 0.506214f,
                    0.0f, 0.0f,
                    0.0f, 0.0f,
                    0.0f, 0.0f,
                    0.0f, 0.0f
    };

    /**
     * Same lazy create-and-rebind pattern as getCoordBuffer, but nothing resets texCoordBufferId,
     * so these constant coordinates are uploaded at most once per FaceMesh.
     */
    public int[] getTexCoordBuffer() {
        if (texCoordBufferId[0] == 0) { // create buffer
            int[] bound_buffer_id = {0};
            GLES20.glGetIntegerv(GLES20.GL_ARRAY_BUFFER_BINDING, bound_buffer_id, 0);

            GLES20.glGenBuffers(1, texCoordBufferId, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordCount * 4, texCoordBuffer, GLES20.GL_STATIC_DRAW);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bound_buffer_id[0]);
        }

        return texCoordBufferId;
    }

    /**
     * Constant triangles of three indices each, such as 37, 52, 34, into the list from
     * buildPointList; the highest index, 165, needs at least 166 points in that list.
     */
    public final int[] triangleIndices = {
                    37, 52, 34,
                    52, 37, 78,

                    52, 121, 34,
                    121, 52, 123,

                    34, 121, 119,
                    78, 37, 38,

                    52, 165, 125,
                    165, 52, 78,

                    41, 159, 161,
                    159, 41, 38,

                    165, 78, 79,
                    79, 78, 38,

                    141, 165, 143,
                    165, 141, 139,

                    133, 165, 135,
                    165, 133, 131,

                    79, 61, 165,
                    61, 79, 38,

                    165, 61, 145,
                    165, 131, 129,

                    38, 157, 159,
                    157, 38, 37,

                    37, 34, 157,
                    41, 161, 163,

                    41, 163, 151,
                    61, 38, 41,

                    61, 41, 149,
                    34, 119, 153,

                    123, 52, 125,
                    125, 165, 127,

                    127, 165, 129,

                    135, 165, 137,
                    137, 165, 139,

                    143, 165, 145,
                    145, 61, 147,

                    147, 61, 149,
                    149, 41, 151,

                    157, 34, 155,
                    155, 34, 153,

    };

    /**
     * Uploads indexCount ints of 4 bytes each to GL_ELEMENT_ARRAY_BUFFER, saving and rebinding
     * that binding around the upload; nothing resets the id, so it is uploaded at most once.
     */
    public int[] getIndexBuffer() {
        if (indexBufferId[0] == 0) { // create buffer
            int[] bound_buffer_id = {0};
            GLES20.glGetIntegerv(GLES20.GL_ELEMENT_ARRAY_BUFFER_BINDING, bound_buffer_id, 0);

            GLES20.glGenBuffers(1, indexBufferId, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId[0]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 4, indexBuffer, GLES20.GL_STATIC_DRAW);

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bound_buffer_id[0]);
        }

        return indexBufferId;
    }

    private void createIndexBuffer() {
        // The null check makes later setPoints calls reuse the first buffer, since triangleIndices
        // never changes.
        if (indexBuffer == null) {
            indexCount = triangleIndices.length;
            indexBuffer = GlUtil.createIntBuffer(triangleIndices);
        }
    }

    private void createTexCoordBuffer() {
        // The null check makes later setPoints calls reuse the first buffer, since textureCoords
        // never changes.
        if (texCoordBuffer == null) {
            texCoordCount = textureCoords.length;
            texCoordBuffer = GlUtil.createFloatBuffer(textureCoords);
        }
    }

    /**
     * Returns a new list on each call. Its order matters because triangleIndices and the
     * bounding-box loop refer to fixed positions in it. The order is: the landmarks, then every
     * third eye-arc point, then 33 points from landmarks 0 to 32, then 13 from list entries 106 to
     * 118. The face centre follows, then the top-left, top-right, bottom-left and bottom-right
     * corners.
     */
    public List<PointF> buildPointList() {
        List<PointF> allPoints = new ArrayList<>();
        Collections.addAll(allPoints, points);

        // The arc comes back as interleaved x,y floats computed from the pixel coordinates.
        float[] eyeArc = FaceCurves.buildEyeArc(pixelCoords);

        // i counts x,y pairs and steps by 3, so every third pair is kept: a 20-float arc has 10
        // pairs and adds pairs 0, 3, 6 and 9.
        for (int i = 0; i < eyeArc.length / 2; i += 3) {
            allPoints.add(new PointF(eyeArc[i * 2], eyeArc[i * 2 + 1]));
        }

        // The centre comes from lerpPoint on landmarks 43 and 49 with factor 0.5, and each of the
        // following derived points comes from lerpPoint on the centre and one point with factor
        // 1.75.
        PointF centreOfFace = GeometryUtils.lerpPoint(points[43], points[49], .5f);
        for (int i = 0; i <= 32; ++i) {
            allPoints.add(GeometryUtils.lerpPoint(centreOfFace, points[i], 1.75f));
        }
        // Reads list entries 106 to 118, which were added before this method began appending
        // derived points, so the list must already hold at least 119 entries; appending never
        // shifts those indices.
        for (int i = 106; i <= 118; ++i) {
            allPoints.add(GeometryUtils.lerpPoint(centreOfFace, allPoints.get(i), 1.75f));
        }

        allPoints.add(centreOfFace);
        // The corners are in pixels; buildCoords maps them to (0,0), (1,0), (0,1) and (1,1).
        allPoints.add(new PointF(0, 0)); // top left
        allPoints.add(new PointF(imageSize.getWidth(), 0));
        allPoints.add(new PointF(0, imageSize.getHeight()));
        allPoints.add(new PointF(imageSize.getWidth(), imageSize.getHeight()));
        return allPoints;
    }

    /**
     * Entry point that must run before any buffer getter. nativePoints holds interleaved x,y
     * pairs; with an odd length, the last slot of pixelCoords stays 0 and no point is made for it.
     */
    public void setPoints(float[] nativePoints, Size size) {
        imageSize = new Size(size.getWidth(), size.getHeight());
        pixelCoords = new float[nativePoints.length];
        points = new PointF[nativePoints.length / 2];

        float width = imageSize.getWidth();
        float height = imageSize.getHeight();
        // Native points are in [-1,1] with y pointing up; convert to pixels with y pointing down
        for (int i = 0; i < nativePoints.length / 2; i++) {
            // On a 640x480 image, native (0.5, 0.5) gives px=1.5*640/2=480 and py=0.5*480/2=120,
            // and native (-1, 1) maps to the top-left pixel (0, 0).
            float px = (nativePoints[i * 2 + 0] + 1) * width / 2;
            float py = (1 - nativePoints[i * 2 + 1]) * height / 2;
            pixelCoords[i * 2 + 0] = px;
            pixelCoords[i * 2 + 1] = py;

            PointF pt = new PointF(px, py);
            points[i] = pt;
        }

        // buildCoords must come after the loop because it reads points, pixelCoords and imageSize;
        // the two create calls after it only build on the first setPoints.
        buildCoords();
        createTexCoordBuffer();
        createIndexBuffer();
    }




}
