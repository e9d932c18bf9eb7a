/*
 * Enlarges the left and right eyes in a GPU texture by drawing a triangle mesh whose positions
 * come from face landmarks and whose texture coordinates come from fixed tables. setLandmarks
 * stores 280 landmark points, the frame size, a scale factor and an angle. applyEffect then builds
 * a 105-point list for each eye: 22 contour landmarks, their centre, three rings pushed out from
 * each contour point and from four in-between points, and the four frame corners. Each eye with
 * non-zero intensity is drawn in its own pass into a copy of the current result, using a lazily
 * built shader program and mask texture.
 */
package app.eye;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.gl4.RenderContext;
import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl7.ShaderSource;
import app.util6.Assertions;
import app.util6.BufferUtil;
import app.util6.GeometryUtils;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BitmapUtil;

public class EyeEnlargeFilter {

    /**
     * Fixed x,y pairs laid out in the same slot order that addEyeContourPoints and
     * createCornerPoints produce; applyEffect passes this table as the left eye's
     * inputTextureCoordinate attribute.
     */
    private static final float[] vertexCoords = new float[]{0.380711f, 0.487596f, 0.403786f, 0.459927f, 0.437066f, 0.422947f, 0.47214f, 0.398741f, 0.509964f, 0.388641f, 0.549151f, 0.388067f, 0.586123f, 0.396784f, 0.622379f, 0.415199f, 0.655335f, 0.441871f, 0.683394f, 0.480372f, 0.707438f, 0.529925f, 0.723733f, 0.566168f, 0.696831f, 0.569437f, 0.658794f, 0.574216f, 0.622653f, 0.579745f, 0.58902f, 0.588184f, 0.555562f, 0.594961f, 0.522278f, 0.594115f, 0.488626f, 0.587274f, 0.45684f, 0.573699f, 0.427379f, 0.548609f, 0.399786f, 0.513537f, 0.552227f, 0.504546f, 0.289864f, 0.483788f, 0.199017f, 0.479981f, 0.10817f, 0.476174f, 0.346095f, 0.371084f, 0.288403f, 0.28224f, 0.230711f, 0.193397f, 0.389832f, 0.328109f, 0.342598f, 0.233271f, 0.295364f, 0.138433f, 0.444769f, 0.294789f, 0.417398f, 0.190838f, 0.390027f, 0.086886f, 0.501646f, 0.282721f, 0.493328f, 0.1768f, 0.48501f, 0.07088f, 0.555468f, 0.285585f, 0.561786f, 0.183104f, 0.568103f, 0.080622f, 0.605922f, 0.301208f, 0.625721f, 0.205632f, 0.64552f, 0.110056f, 0.653834f, 0.32942f, 0.685289f, 0.243642f, 0.716744f, 0.157864f, 0.698237f, 0.370059f, 0.741139f, 0.298248f, 0.784041f, 0.226436f, 0.735098f, 0.425457f, 0.786803f, 0.370543f, 0.838507f, 0.315628f, 0.761206f, 0.485264f, 0.814975f, 0.440602f, 0.868744f, 0.39594f, 0.777759f, 0.602753f, 0.831785f, 0.639339f, 0.885811f, 0.675924f, 0.702677f, 0.653542f, 0.708523f, 0.737646f, 0.714369f, 0.821751f, 0.665663f, 0.661877f, 0.672532f, 0.749537f, 0.679401f, 0.837198f, 0.632951f, 0.670523f, 0.643249f, 0.7613f, 0.653547f, 0.852077f, 0.601022f, 0.682315f, 0.613023f, 0.776447f, 0.625025f, 0.870579f, 0.560455f, 0.693901f, 0.565349f, 0.792841f, 0.570242f, 0.891781f, 0.515716f, 0.696569f, 0.509155f, 0.799023f, 0.502593f, 0.901478f, 0.470367f, 0.690953f, 0.452108f, 0.794633f, 0.433849f, 0.898313f, 0.421705f, 0.673415f, 0.386571f, 0.773132f, 0.351437f, 0.872848f, 0.374695f, 0.638198f, 0.322012f, 0.727788f, 0.269328f, 0.817377f, 0.337902f, 0.597214f, 0.276018f, 0.680892f, 0.214134f, 0.76457f, 0.312799f, 0.418777f, 0.233349f, 0.363792f, 0.153899f, 0.308807f, 0.77719f, 0.539062f, 0.838794f, 0.530078f, 0.900398f, 0.521094f, 0.742212f, 0.63862f, 0.774141f, 0.709438f, 0.806071f, 0.780255f, 0.308165f, 0.548177f, 0.22608f, 0.595788f, 0.143996f, 0.643399f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Second fixed table in the same slot order; applyEffect feeds it to the right eye's
     * inputTextureCoordinate attribute, while both eyes take their positions from the
     * landmark-built buffers.
     */
    private static final float[] textureCoords = new float[]{0.616091f, 0.550824f, 0.59299f, 0.521814f, 0.559619f, 0.483071f, 0.524174f, 0.457892f, 0.485649f, 0.447809f, 0.445557f, 0.447714f, 0.407601f, 0.457001f, 0.370282f, 0.476178f, 0.336053f, 0.503764f, 0.306229f, 0.543379f, 0.280022f, 0.594245f, 0.262157f, 0.631434f, 0.289394f, 0.634426f, 0.32792f, 0.638861f, 0.364613f, 0.644308f, 0.398804f, 0.65305f, 0.432954f, 0.66023f, 0.467218f, 0.659622f, 0.502139f, 0.652966f, 0.535335f, 0.639335f, 0.566383f, 0.613644f, 0.595748f, 0.577543f, 0.439406f, 0.567687f, 0.708504f, 0.549443f, 0.800917f, 0.548062f, 0.89333f, 0.546681f, 0.653149f, 0.433247f, 0.713308f, 0.34468f, 0.773467f, 0.256113f, 0.608852f, 0.387727f, 0.658085f, 0.292383f, 0.707319f, 0.197039f, 0.552325f, 0.352345f, 0.580477f, 0.246798f, 0.608628f, 0.14125f, 0.49358f, 0.340037f, 0.501511f, 0.232266f, 0.509442f, 0.124495f, 0.43852f, 0.343581f, 0.431484f, 0.239448f, 0.424447f, 0.135315f, 0.387091f, 0.35996f, 0.366582f, 0.262919f, 0.346072f, 0.165877f, 0.338231f, 0.389002f, 0.306181f, 0.301826f, 0.274131f, 0.214651f, 0.292928f, 0.430223f, 0.249803f, 0.356681f, 0.206677f, 0.28314f, 0.254588f, 0.486016f, 0.202948f, 0.428652f, 0.151307f, 0.371288f, 0.226348f, 0.546763f, 0.172674f, 0.499281f, 0.119f, 0.451799f, 0.206934f, 0.667865f, 0.151711f, 0.704295f, 0.096489f, 0.740726f, 0.283979f, 0.720006f, 0.278564f, 0.805587f, 0.27315f, 0.891167f, 0.32131f, 0.728045f, 0.3147f, 0.817228f, 0.308089f, 0.906412f, 0.354138f, 0.73661f, 0.343663f, 0.828912f, 0.333189f, 0.921214f, 0.386275f, 0.748688f, 0.373746f, 0.844327f, 0.361217f, 0.939965f, 0.427548f, 0.760792f, 0.422143f, 0.861355f, 0.416737f, 0.961918f, 0.473301f, 0.763862f, 0.479383f, 0.868101f, 0.485466f, 0.972341f, 0.519892f, 0.758636f, 0.537646f, 0.864306f, 0.555399f, 0.969976f, 0.570137f, 0.741295f, 0.604939f, 0.843255f, 0.639741f, 0.945216f, 0.618933f, 0.705787f, 0.671484f, 0.797929f, 0.724034f, 0.890072f, 0.657576f, 0.664042f, 0.719405f, 0.750541f, 0.781234f, 0.83704f, 0.686197f, 0.48271f, 0.767854f, 0.429102f, 0.84951f, 0.375493f, 0.208628f, 0.601748f, 0.146167f, 0.590657f, 0.083705f, 0.579565f, 0.24332f, 0.704945f, 0.210864f, 0.776961f, 0.178408f, 0.848976f, 0.688659f, 0.614754f, 0.771399f, 0.665325f, 0.854138f, 0.715895f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Triangle list over slots 0–104, three indices per triangle. The first two triangles
     * (101,102,103 and 102,103,104) span the four frame corners, so the whole frame is drawn. The
     * next 22 fan from centre 22 around contour points 0–21. The rest join the contour to its
     * inner ring and neighbouring rings to each other, with 89–100 filling the gaps beside contour
     * points 0 and 11.
     */
    private static final int[] indices = new int[]{101, 102, 103, 102, 103, 104, 22, 0, 1, 22, 1, 2, 22, 2, 3, 22, 3, 4, 22, 4, 5, 22, 5, 6, 22, 6, 7, 22, 7, 8, 22, 8, 9, 22, 9, 10, 22, 10, 11, 22, 11, 12, 22, 12, 13, 22, 13, 14, 22, 14, 15, 22, 15, 16, 22, 16, 17, 22, 17, 18, 22, 18, 19, 22, 19, 20, 22, 20, 21, 22, 21, 0, 23, 0, 89, 0, 89, 1, 89, 1, 26, 1, 26, 2, 26, 2, 29, 2, 29, 3, 29, 3, 32, 3, 32, 4, 32, 4, 35, 4, 35, 5, 35, 5, 38, 5, 38, 6, 38, 6, 41, 6, 41, 7, 41, 7, 44, 7, 44, 8, 44, 8, 47, 8, 47, 9, 47, 9, 50, 9, 50, 10, 50, 10, 53, 10, 53, 11, 53, 11, 92, 11, 92, 56, 23, 0, 98, 0, 98, 21, 98, 21, 86, 21, 86, 20, 86, 20, 83, 20, 83, 19, 83, 19, 80, 19, 80, 18, 80, 18, 77, 18, 77, 17, 77, 17, 74, 17, 74, 16, 74, 16, 71, 16, 71, 15, 71, 15, 68, 15, 68, 14, 68, 14, 65, 14, 65, 13, 65, 13, 62, 13, 62, 12, 62, 12, 59, 12, 59, 11, 59, 11, 95, 11, 95, 56, 23, 24, 89, 24, 89, 90, 24, 25, 90, 25, 90, 91, 89, 90, 26, 90, 26, 27, 90, 91, 27, 91, 27, 28, 26, 27, 29, 27, 29, 30, 27, 28, 30, 28, 30, 31, 29, 30, 32, 30, 32, 33, 30, 31, 33, 31, 33, 34, 32, 33, 35, 33, 35, 36, 33, 34, 36, 34, 36, 37, 35, 36, 38, 36, 38, 39, 36, 37, 39, 37, 39, 40, 38, 39, 41, 39, 41, 42, 39, 40, 42, 40, 42, 43, 41, 42, 44, 42, 44, 45, 42, 43, 45, 43, 45, 46, 44, 45, 47, 45, 47, 48, 45, 46, 48, 46, 48, 49, 47, 48, 50, 48, 50, 51, 48, 49, 51, 49, 51, 52, 50, 51, 53, 51, 53, 54, 51, 52, 54, 52, 54, 55, 53, 54, 92, 54, 92, 93, 54, 55, 93, 55, 93, 94, 92, 93, 56, 93, 56, 57, 93, 94, 57, 94, 57, 58, 56, 57, 95, 57, 95, 96, 57, 58, 96, 58, 96, 97, 95, 96, 59, 96, 59, 60, 96, 97, 60, 97, 60, 61, 59, 60, 62, 60, 62, 63, 60, 61, 63, 61, 63, 64, 62, 63, 65, 63, 65, 66, 63, 64, 66, 64, 66, 67, 65, 66, 68, 66, 68, 69, 66, 67, 69, 67, 69, 70, 68, 69, 71, 69, 71, 72, 69, 70, 72, 70, 72, 73, 71, 72, 74, 72, 74, 75, 72, 73, 75, 73, 75, 76, 74, 75, 77, 75, 77, 78, 75, 76, 78, 76, 78, 79, 77, 78, 80, 78, 80, 81, 78, 79, 81, 79, 81, 82, 80, 81, 83, 81, 83, 84, 81, 82, 84, 82, 84, 85, 83, 84, 86, 84, 86, 87, 84, 85, 87, 85, 87, 88, 86, 87, 98, 87, 98, 99, 87, 88, 99, 88, 99, 100, 98, 99, 23, 99, 23, 24, 99, 100, 24, 100, 24, 25};

    /**
     * Filled by setLandmarks. The left-eye contour is 132–153, the right eye reads 154–175, and
     * 104 and 105 give the angle.
     */
    private final PointF[] landmarks = new PointF[280];
    /**
     * Eye width divided by the frame width and height, sent to the shader as the scaleFactor
     * uniform.
     */
    private final PointF scaleFactor = new PointF(1, 1);
    private Size size;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private IntBuffer indexBuffer;

    private Texture leftEyeTexture;
    private Texture rightEyeTexture;

    /**
     * Angle from landmark 104 to landmark 105, set in setLandmarks and sent as the radian uniform.
     */
    private float radian;
    /**
     * Per-eye strength; a value that GeometryUtils.isZero accepts skips that eye's pass entirely.
     */
    private float leftIntensity;
    private float rightIntensity;

    /**
     * 程序及着色器
     */
    private ShaderProgram program;

    /**
     * 辅助渲染
     */
    private RenderContext renderHelper;

    /**
     * Expects base to hold exactly 22 contour points. It appends the centre at slot 22, then point
     * i's three rings at 23+3i, 24+3i and 25+3i, then four extra triples at 89, 92, 95 and 98,
     * leaving 101 points. The hard-coded slots 23, 26, 53, 56, 59 and 86 below depend on this
     * layout, and the index table depends on the caller appending corners at 101–104.
     */
    private void addEyeContourPoints(List<PointF> base, int eye) {
        final PointF center = new PointF(0, 0);
        for (int i = 0; i < base.size(); ++i) {
            center.x += base.get(i).x;
            center.y += base.get(i).y;
        }
        center.x /= base.size();
        center.y /= base.size();
        base.add(center);

        // SIZE - 2 = 22 is the contour length; RADIUS = 11 is the contour point across from point
        // 0.
        final int SIZE = 24;
        final int RADIUS = (SIZE - 2) / 2;
        final float OFFSET = 0.5f;
        float RATIO = 0.17f;
        // Base ring step: 17% of the distance between contour points 0 and 11. For example, points
        // 60 units apart give 10.2.
        float ratio = GeometryUtils.distance(base.get(0), base.get(RADIUS)) * RATIO;
        // push every contour point outward into three rings
        for (int i = 0; i < SIZE - 2; ++i) {
            // Indices wrap around the contour: for i = 0, prev is 21, and for i = 21, next is 0.
            int prev = (i - 1 + SIZE - 2) % (SIZE - 2);
            int next = (i + 1) % (SIZE - 2);
            PointF prevPoint = base.get(prev);
            PointF currentPoint = base.get(i);
            PointF nextPoint = base.get(next);

            PointF offsetPoint;
            // At points 0 and 11, the direction is the arcMidpoint of the vectors pointing from
            // each neighbour to the point. Everywhere else it comes from computeOffsetPoint, which
            // takes the half-angle of the vectors from the point toward its neighbours.
            if (i == 0 || i == RADIUS) {
                PointF s1 = GeometryUtils.subtractPoints(currentPoint, prevPoint);
                PointF s2 = GeometryUtils.subtractPoints(currentPoint, nextPoint);
                offsetPoint = GeometryUtils.arcMidpoint(s1, s2);
            } else {
                offsetPoint = computeOffsetPoint(currentPoint, prevPoint, nextPoint, eye);
            }

            // |i - 11| is 11 at i = 0 and 0 at i = 11, so spacing grows toward point 0. r =
            // ratio·(1 + 0.5·t), so t = 1 gives 1.5·ratio and t = 0 gives ratio.
            float t = GeometryUtils.inverseLerp(0, RADIUS, Math.abs(i - RADIUS));
            float r = ratio * (1 + OFFSET * t);

            // Rings sit at 1, 2 and 3 times r along offsetPoint and are appended in that order,
            // which fixes their slot positions.
            final PointF p0 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 1 * r));
            final PointF p1 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 2 * r));
            final PointF p2 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 3 * r));
            base.add(p0);
            base.add(p1);
            base.add(p2);
        }

        {
            // Extra ring halfway between contour points 0 and 1. Its direction comes from their
            // inner rings at slots 23 and 26, and its distance of 10.5 from index 11 gives
            // near-maximum spacing. It lands in slots 89–91.
            PointF currentPoint = GeometryUtils.lerpPoint(base.get(0), base.get(1), OFFSET);
            PointF prevPoint = base.get(23);
            PointF nextPoint = base.get(26);
            PointF offsetPoint = computeOffsetPoint(currentPoint, prevPoint, nextPoint, eye);
            float t = GeometryUtils.inverseLerp(0, RADIUS, Math.abs(RADIUS - OFFSET));
            float r = ratio * (1 + OFFSET * t);
            final PointF p0 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 1 * r));
            final PointF p1 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 2 * r));
            final PointF p2 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 3 * r));
            base.add(p0);
            base.add(p1);
            base.add(p2);
        }
        {
            // Halfway between contour points 10 and 11, using their inner rings 53 and 56. A
            // distance of 0.5 from index 11 gives near-minimum spacing. It lands in slots 92–94.
            PointF currentPoint = GeometryUtils.lerpPoint(base.get(RADIUS - 1), base.get(RADIUS), OFFSET);
            PointF prevPoint = base.get(53);
            PointF nextPoint = base.get(56);
            PointF offsetPoint = computeOffsetPoint(currentPoint, prevPoint, nextPoint, eye);
            float t = GeometryUtils.inverseLerp(0, RADIUS, Math.abs(-OFFSET));
            float r = ratio * (1 + OFFSET * t);
            final PointF p0 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 1 * r));
            final PointF p1 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 2 * r));
            final PointF p2 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 3 * r));
            base.add(p0);
            base.add(p1);
            base.add(p2);
        }
        {
            // Halfway between contour points 11 and 12, using inner rings 56 and 59; lands in
            // slots 95–97.
            PointF currentPoint = GeometryUtils.lerpPoint(base.get(RADIUS), base.get(RADIUS + 1), OFFSET);
            PointF prevPoint = base.get(56);
            PointF nextPoint = base.get(59);
            PointF offsetPoint = computeOffsetPoint(currentPoint, prevPoint, nextPoint, eye);
            float t = GeometryUtils.inverseLerp(0, RADIUS, Math.abs(OFFSET));
            float r = ratio * (1 + OFFSET * t);
            final PointF p0 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 1 * r));
            final PointF p1 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 2 * r));
            final PointF p2 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 3 * r));
            base.add(p0);
            base.add(p1);
            base.add(p2);
        }
        {
            // Halfway between contour points 21 and 0, using inner rings 86 and 23; lands in slots
            // 98–100. This reads slots the main loop must already have filled.
            PointF currentPoint = GeometryUtils.lerpPoint(base.get(SIZE - 3), base.get(0), OFFSET);
            PointF prevPoint = base.get(86);
            PointF nextPoint = base.get(23);
            PointF offsetPoint = computeOffsetPoint(currentPoint, prevPoint, nextPoint, eye);
            float t = GeometryUtils.inverseLerp(0, RADIUS, Math.abs(RADIUS - OFFSET));
            float r = ratio * (1 + OFFSET * t);
            final PointF p0 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 1 * r));
            final PointF p1 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 2 * r));
            final PointF p2 = GeometryUtils.addPoints(currentPoint, GeometryUtils.scalePoint(offsetPoint, 3 * r));
            base.add(p0);
            base.add(p1);
            base.add(p2);
        }
    }

    /**
     * Collects left contour landmarks 132–153 in order, adds rings with eye 0, appends the frame
     * corners, and converts all 105 points using the frame width and height. Reads size and
     * landmarks, so setLandmarks must run first.
     */
    private FloatBuffer buildLeftEyeCoords() {
        List<PointF> coordsLeft = new ArrayList<>();
        for (int i = 132; i <= 153; ++i) {
            coordsLeft.add(landmarks[i]);
        }

        addEyeContourPoints(coordsLeft, 0);

        coordsLeft.addAll(createCornerPoints(size.getWidth(), size.getHeight()));

        return BufferUtil.toFloatBuffer(coordsLeft, size.getWidth(), size.getHeight());
    }

    private FloatBuffer buildRightEyeCoords() {
        List<PointF> coordsRight = new ArrayList<>();
        // The right contour is taken as 165 down to 154, then 175 down to 166, so slot 0 is 165
        // and slot 11 is 154.
        final int[] indices = new int[]{165, 164, 163, 162, 161, 160, 159, 158, 157, 156, 155, 154, 175, 174, 173, 172, 171, 170, 169, 168, 167, 166};
        for (int i = 0; i <= 21; ++i) {
            coordsRight.add(landmarks[indices[i]]);
        }

        addEyeContourPoints(coordsRight, 1);

        coordsRight.addAll(createCornerPoints(size.getWidth(), size.getHeight()));

        return BufferUtil.toFloatBuffer(coordsRight, size.getWidth(), size.getHeight());
    }

    /**
     * Draws one eye into whatever target the caller has bound. It clears to transparent, samples
     * the source on unit 0 and the mask on unit 1, takes positions from vertexBuffer and texture
     * coordinates from texCoordBuffer, and draws every index.
     */
    private void drawEye(Texture sourceTexture, Texture texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, IntBuffer indexBuffer, float intensity) {
        // The source is sampled with nearest filtering during this pass and rebound with linear
        // filtering at the end, so later users of that texture see linear parameters.
        Texture.TextureParams params = Texture.TextureParams.NEAREST;
        sourceTexture.bindWithParams(params);
        initProgram();
        program.use();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.setTextureId("srcTexture", 0, sourceTexture.getId());
        {
            // These calls act on whichever texture is bound to GL_TEXTURE_2D on the active unit
            // after setTextureId, re-applying the nearest-filter parameters.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, params.minFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, params.magFilter);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, params.wrapS);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, params.wrapT);
        }
        program.setTextureId("maskTexture", 1, texture.getId());
        program.setFloat("intensity", intensity);
        program.setFloat("radian", radian);
        program.setVec2("size", size.getWidth(), size.getHeight());
        program.setVec2("scaleFactor", scaleFactor.x, scaleFactor.y);
        int posLocation = program.attribLocation("position");
        GLES20.glVertexAttribPointer(posLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(posLocation);
        int texLocation = program.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(texLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texLocation);

        // The count is the capacity of the index table, so every triangle is drawn; reading starts
        // at the buffer position, which getIndexBuffer resets to 0.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_INT, indexBuffer);

        sourceTexture.bindWithParams(Texture.TextureParams.LINEAR);
    }

    /**
     * Wraps the static index table once and rewinds it on every call.
     */
    private IntBuffer getIndexBuffer() {
        if (indexBuffer == null) {
            indexBuffer = IntBuffer.wrap(indices);
        }
        indexBuffer.position(0);
        return indexBuffer;
    }

    /**
     * Built once as a direct, native-order buffer with 4 bytes per float. put leaves the position
     * at the end, and GL reads from the current position, so it is rewound to 0 on every call.
     */
    private FloatBuffer getVertexBuffer() {
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(4 * vertexCoords.length)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(vertexCoords);
        }
        vertexBuffer.position(0);
        return vertexBuffer;
    }

    /**
     * Same lazy build and rewind as getVertexBuffer, using the second coordinate table.
     */
    private FloatBuffer getTexCoordBuffer() {
        if (texCoordBuffer == null) {
            texCoordBuffer = ByteBuffer.allocateDirect(4 * textureCoords.length)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(textureCoords);
        }
        texCoordBuffer.position(0);
        return texCoordBuffer;
    }

    /**
     * Corners in the order (0,0), (w,0), (0,h), (w,h); as slots 101–104 they form the two
     * frame-covering triangles of the index table.
     */
    private List<PointF> createCornerPoints(float width, float height) {
        final List<PointF> corners = new ArrayList<>();

        corners.add(new PointF(0, 0));
        corners.add(new PointF(width, 0));
        corners.add(new PointF(0, height));
        corners.add(new PointF(width, height));
        return corners;
    }

    /**
     * Passes the vectors from o to its two neighbours to halfAngleDirection; for eye 1 they are
     * passed in swapped order.
     */
    private PointF computeOffsetPoint(PointF o, PointF p1, PointF p2, int eye) {
        if (eye == 0) {
            PointF s1 = GeometryUtils.subtractPoints(p1, o);
            PointF s2 = GeometryUtils.subtractPoints(p2, o);
            return GeometryUtils.halfAngleDirection(s1, s2);
        } else {
            PointF s1 = GeometryUtils.subtractPoints(p2, o);
            PointF s2 = GeometryUtils.subtractPoints(p1, o);
            return GeometryUtils.halfAngleDirection(s1, s2);
        }
    }

    /**
     * Compiled once from the vs_eye and fs_eye raw resources, with the fragment source first
     * passed through withFloatTextureDefine. Like all GL calls here, this needs a current GL
     * context.
     */
    private void initProgram() {
        if (program == null) {
            String vertex = GlUtil.readShaderFromRaw(R.raw.vs_eye);
            String frag = GlUtil.readShaderFromRaw(R.raw.fs_eye);
            frag = ShaderSource.withFloatTextureDefine(frag);
            program = new ShaderProgram(vertex, frag);
        }
    }

    /**
     * Loads the asset once, builds the texture, then recycles the bitmap. release() nulls the
     * field, so the next call reloads it.
     */
    private Texture getLeftEyeTexture() {
        if (leftEyeTexture == null) {
            Bitmap bitmap = BitmapUtil.loadAssetBitmap("texture/eyeleft__png.png");
            leftEyeTexture = new Texture(bitmap);
            BitmapUtil.recycleBitmap(bitmap);
        }
        Assertions.assertNotNull(leftEyeTexture);
        return leftEyeTexture;
    }

    private Texture getRightEyeTexture() {
        if (rightEyeTexture == null) {
            Bitmap bitmap = BitmapUtil.loadAssetBitmap("texture/eyeright__png.png");
            rightEyeTexture = new Texture(bitmap);
            BitmapUtil.recycleBitmap(bitmap);
        }
        Assertions.assertNotNull(rightEyeTexture);
        return rightEyeTexture;
    }

    /**
     * True when either eye would get a pass in applyEffect.
     */
    public boolean isActive() {
        return !GeometryUtils.isZero(leftIntensity) || !GeometryUtils.isZero(rightIntensity);
    }

    /**
     * Deletes the program and both mask textures and nulls the fields, so initProgram and the
     * texture getters rebuild them on next use.
     */
    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
        if (leftEyeTexture != null) {
            leftEyeTexture.release();
            leftEyeTexture = null;
        }
        if (rightEyeTexture != null) {
            rightEyeTexture.release();
            rightEyeTexture = null;
        }
    }

    /**
     * Needs setLandmarks and setRenderHelper to have run first. Coordinates are rebuilt on every
     * call, so new landmarks take effect on the next frame.
     */
    public Texture applyEffect(Texture input) {
        FloatBuffer leftCoords = buildLeftEyeCoords();
        FloatBuffer rightCoords = buildRightEyeCoords();
        FloatBuffer vertexBuffer = getVertexBuffer();
        FloatBuffer texCoordBuffer = getTexCoordBuffer();
        IntBuffer indexBuffer = getIndexBuffer();

        // Retaining first balances the release done in each pass. With both intensities zero, the
        // caller gets the input back holding one extra reference.
        Texture result = input.retain();
        if (!GeometryUtils.isZero(leftIntensity)) {
            // Each pass draws from the current result into a fresh copy, then releases the old
            // result. The right pass therefore starts from the left pass's output.
            Texture temp = renderHelper.obtainCopy(result);
            renderHelper.bindTarget(temp);
            // For the left eye, leftCoords feed the position attribute and the first static table
            // feeds the texture-coordinate attribute.
            drawEye(result, getLeftEyeTexture(), leftCoords, vertexBuffer, indexBuffer, leftIntensity);
            renderHelper.unbind();
            result.release();
            result = temp;
        }
        if (!GeometryUtils.isZero(rightIntensity)) {
            Texture temp = renderHelper.obtainCopy(result);
            renderHelper.bindTarget(temp);
            // For the right eye, rightCoords feed positions and the second static table feeds
            // texture coordinates.
            drawEye(result, getRightEyeTexture(), rightCoords, texCoordBuffer, indexBuffer, rightIntensity);
            renderHelper.unbind();
            result.release();
            result = temp;
        }

        return result;
    }

    /**
     * Asserts at least 560 floats (x,y pairs for 280 points) and a positive size. Only the first
     * 280 pairs are read.
     */
    public void setLandmarks(float[] landmarks, Size size) {
        Assertions.assertTrue(landmarks != null && landmarks.length >= this.landmarks.length * 2);
        Assertions.assertTrue(size != null && size.getWidth() > 0 && size.getHeight() > 0);

        this.size = size;
        for (int i = 0; i < this.landmarks.length; ++i) {
            float x = landmarks[2 * i];
            float y = landmarks[2 * i + 1];
            this.landmarks[i] = new PointF(x, y);
        }
        // 1.5 times the distance between left contour points 0 and 11 (landmarks 132 and 143). For
        // example, 80 apart in a 1000×800 frame gives 120 and a scaleFactor of (0.12, 0.15).
        float eyeWidth = GeometryUtils.distance(this.landmarks[132], this.landmarks[143]) * 1.5f;
        scaleFactor.set(eyeWidth / size.getWidth(), eyeWidth / size.getHeight());
        radian = GeometryUtils.angleBetween(this.landmarks[104], this.landmarks[105]);
    }

    /**
     * Supplies the copy and target binding used by each pass in applyEffect, so it must be set
     * first.
     */
    public void setRenderHelper(RenderContext renderHelper) {
        this.renderHelper = renderHelper;
    }

    /**
     * Read on the next applyEffect; a value that isZero accepts skips the left pass.
     */
    public void setLeftIntensity(float leftIntensity) {
        this.leftIntensity = leftIntensity;
    }

    /**
     * Read on the next applyEffect; a value that isZero accepts skips the right pass.
     */
    public void setRightIntensity(float rightIntensity) {
        this.rightIntensity = rightIntensity;
    }
}
