/*
 * Warps a face in a texture through a chain of GPU passes driven by landmarks given as interleaved
 * x,y in [-1, 1]. For each frame, updateLandmarks must run first. It converts the landmarks to
 * texture and pixel coordinates, lets the EffectStore derive mesh and quad parameters, and pushes
 * landmarks and strengths into each warp filter. applyReshape then renders the mesh warp into a
 * fresh texture and passes it through several stages, each drawing into a new pipeline texture and
 * releasing the previous one. It then blurs and blends the result with the input, and optionally
 * runs a final three-band mixer.
 */
package app.face3;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Size;

import com.welnolix.perfectme.bean.FaceData;

import org.opencv.android.OpenCVLoader;

import app.blur.FaceMeshUtils;
import app.eye.EyeEnlargeFilter;
import app.face4.ChinWarpFilter;
import app.face4.EyeWarpFilter;
import app.face4.FaceWarpFilter;
import app.face5.FilterChain;
import app.gl.GlProgram;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl7.ShaderSource;
import app.reshape.mask.FaceReshapeMask;
import app.reshape4.ReshapeType;

public class FaceReshaper {
    private final FaceReshapeFilter meshWarp = new FaceReshapeFilter();
    private final QuadDrawer quadDrawer = new QuadDrawer();
    private final EffectStore faceTracker = new EffectStore();
    private final QuadDrawer cheekWarp = new QuadDrawer();
    private final FaceReshapeMask eyeWarp = new FaceReshapeMask();
    private final EyeEnlargeFilter mouthWarp = new EyeEnlargeFilter();
    private final FaceWarpFilter chinWarp = new FaceWarpFilter();
    private final EyeWarpFilter lipWarp = new EyeWarpFilter();
    private final ChinWarpFilter jawlineWarp = new ChinWarpFilter();
    private final BlurRenderer blurPass = new BlurRenderer();
    private final BlendRenderer blender = new BlendRenderer();
    private final FilterChain mixer = new FilterChain();
    /**
     * Supplied by setPipeline and used for every texture allocation and render target; release()
     * never releases it.
     */
    private RenderContext pipeline;
    /**
     * Landmarks remapped from [-1, 1] to [0, 1]; rebuilt on every updateLandmarks call and read by
     * applyReshape, so it is null until that first call.
     */
    private float[] meshCoords;

    // Two-pass blur: vertical step first, then horizontal step.
    private Texture blurImage(Texture input) {
        // The offsets given to render are one texel in a single direction, e.g. a 512-pixel-high
        // input gives a vertical step of 1/512 and no horizontal step.
        int width = input.getWidth();
        int height = input.getHeight();
        Texture first = this.pipeline.obtainCopy(input);
        Texture second = this.pipeline.obtainCopy(input);
        this.pipeline.bindTarget(first);
        this.blurPass.render(input, 0.0f, 1.0f / ((float) height));
        this.pipeline.unbind();
        this.pipeline.bindTarget(second);
        this.blurPass.render(first, 1.0f / ((float) width), 0.0f);
        this.pipeline.unbind();
        // The vertical result is only the source of the horizontal pass, so it is released here;
        // the caller owns the returned texture.
        first.release();
        return second;
    }

    // Angle, in degrees, of the line from landmark 104 to landmark 105.
    private float computeFaceRadian(float[] landmarks, int width, int height) {
        // Each coordinate maps as (v * 0.5 + 0.5) * size, so -1 gives 0 and 1 gives the full width
        // or height; the array must hold at least 212 floats to reach indices 208 to 211.
        float w = width;
        float h = height;
        PointF p1 = new PointF(
                ((landmarks[208] * 0.5f) + 0.5f) * w,
                ((landmarks[209] * 0.5f) + 0.5f) * h
        );
        PointF p2 = new PointF(
                ((landmarks[210] * 0.5f) + 0.5f) * w,
                ((landmarks[211] * 0.5f) + 0.5f) * h
        );
        // atan2 yields radians in (-pi, pi], scaled to degrees; p2 directly right of p1 gives 0,
        // and p2 straight along +y gives 90.
        return (float) ((Math.atan2(p2.y - p1.y, p2.x - p1.x) / 3.141592653589793d) * 180.0d);
    }

    /**
     * Returns a fixed 512 by 512 target for the mesh warp, whatever the frame size.
     */
    private Texture createTexture() {
        // With float textures enabled the target is GL_RG16F, a two-channel 16-bit float format;
        // otherwise the pipeline's compact format is used.
        if (ShaderSource.isFloatTextureEnabled()) {
            return this.pipeline.obtainWithFormat(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES30.GL_RG16F,
                    512,
                    512,
                    0,
                    GLES30.GL_RG,
                    5131
            );
        }
        return this.pipeline.obtainCompact(512, 512);
    }

    /**
     * Allocates a fresh array on each call and walks the input as x,y pairs; with an odd length
     * the trailing float stays 0.
     */
    private void normalizeLandmarks(float[] landmarks) {
        this.meshCoords = new float[landmarks.length];
        for (int i = 0; i < landmarks.length / 2; i++) {
            float[] coords = this.meshCoords;
            int xi = i * 2;
            // (x + 1) / 2, e.g. -1 becomes 0 and 0 becomes 0.5.
            coords[xi] = (landmarks[xi] + 1.0f) / 2.0f;
            int yi = xi + 1;
            // Algebraically (1 + y) / 2, the same mapping as x, so y = 1 gives 1 and y = -1 gives
            // 0.
            coords[yi] = 1.0f - ((1.0f - landmarks[yi]) / 2.0f);
        }
    }

    /**
     * Must run before applyReshape on each frame; it refreshes meshCoords, the tracker state and
     * every warp filter's landmarks and strengths.
     */
    public void updateLandmarks(
            float[] landmarks,
            int imageWidth,
            int imageHeight,
            int warpType,
            float[] reshapeIntensities,
            float[] reshapeIntensities2
    ) {
        normalizeLandmarks(landmarks);
        float[] pixelCoords = new float[this.meshCoords.length];
        // Pixel space uses a downward y: x = (x + 1) * w / 2 and y = (1 - y) * h / 2, so on a
        // 1000-pixel-high image y = 1 lands on row 0 and y = -1 on row 1000.
        for (int i = 0; i < this.meshCoords.length / 2; i++) {
            int xi = i * 2;
            pixelCoords[xi] = ((landmarks[xi] + 1.0f) * imageWidth) / 2.0f;
            int yi = xi + 1;
            pixelCoords[yi] = ((1.0f - landmarks[yi]) * imageHeight) / 2.0f;
        }
        float rotDeg = computeFaceRadian(landmarks, imageWidth, imageHeight);
        FaceData data = new FaceData();
        data.imageWidth = imageWidth;
        data.imageHeight = imageHeight;
        data.landMarks = pixelCoords;
        // computeFaceRadian returns degrees, so the angle is turned back into radians here; 90
        // degrees becomes pi/2.
        data.faceRadian = (float) ((((double) rotDeg) * 3.141592653589793d) / 180.0d);
        // track must come before update, and both before the getters below, which read the
        // strengths derived from this frame's data.
        this.faceTracker.track(data, warpType, reshapeIntensities, reshapeIntensities2);
        this.faceTracker.update();
        Size size = new Size(imageWidth, imageHeight);
        this.eyeWarp.setLandmarks(pixelCoords, size);
        this.eyeWarp.setIntensity(this.faceTracker.getMaskIntensity());
        // Fixed 560-float buffer that FaceMeshUtils.computeExtendedLandmarks fills from the pixel
        // landmarks; only mouthWarp receives it.
        float[] extendedLandmarks = new float[560];
        FaceMeshUtils.computeExtendedLandmarks(pixelCoords, extendedLandmarks);
        this.mouthWarp.setLandmarks(extendedLandmarks, size);
        this.mouthWarp.setLeftIntensity(this.faceTracker.getLeftEyeIntensity());
        this.mouthWarp.setRightIntensity(this.faceTracker.getRightEyeIntensity());
        this.chinWarp.setFaceData(pixelCoords, size);
        this.chinWarp.setHorizontalStrength(this.faceTracker.getFaceWarpHorizontal());
        this.chinWarp.setVerticalStrength(this.faceTracker.getFaceWarpVertical());
        this.lipWarp.setFaceData(pixelCoords, size);
        this.lipWarp.setHorizontalStrength(this.faceTracker.getEyeWarpHorizontal());
        this.lipWarp.setVerticalStrength(this.faceTracker.getEyeWarpVertical());
        this.jawlineWarp.setFaceData(pixelCoords, size);
        this.jawlineWarp.setStrength(this.faceTracker.getChinStrength());
    }

    /**
     * Releases each GL-holding member; the pipeline from setPipeline is not released here.
     */
    public void release() {
        FaceReshapeFilter warp = this.meshWarp;
        if (warp != null) {
            warp.release();
        }
        GlProgram quad = this.quadDrawer;
        if (quad != null) {
            quad.release();
        }
        this.cheekWarp.release();
        this.eyeWarp.release();
        this.mouthWarp.release();
        this.chinWarp.release();
        this.lipWarp.release();
        this.jawlineWarp.release();
        this.blurPass.release();
        this.blender.release();
        this.mixer.release();
    }

    /**
     * Needs setPipeline and an updateLandmarks call for the current frame, since meshCoords and
     * all tracker parameters come from that call. The input is read but not released; the caller
     * keeps owning it and also owns the returned texture.
     */
    public Texture applyReshape(
            Texture input,
            int width,
            int height,
            float[] reshapeIntensities,
            float[] reshapeIntensities2
    ) {
        this.meshWarp.setVertexCoords(this.faceTracker.faceParams.vertexCoords);
        this.meshWarp.setTexCoords(this.faceTracker.faceParams.texCoords);
        this.meshWarp.setDrawOrder(this.faceTracker.faceParams.drawOrder);
        this.meshWarp.setFacePoints(this.meshCoords);
        this.meshWarp.setFaceRadian(this.faceTracker.faceParams.faceRadian);
        this.meshWarp.setReshapeIntensities(reshapeIntensities, reshapeIntensities2);
        Texture current = createTexture();
        this.pipeline.bindTarget(current);
        this.meshWarp.draw(width, height);
        this.pipeline.unbind();
        // Each optional stage follows one pattern: obtain a texture like the current one, draw the
        // current one into it, release the old one and continue with the new one, so only one
        // intermediate survives each stage.
        if (this.faceTracker.quadA.isActive()) {
            this.quadDrawer.setVertices(this.faceTracker.quadA.vertices);
            this.quadDrawer.setTexCoords(this.faceTracker.quadA.texCoords);
            this.quadDrawer.setIndices(this.faceTracker.quadA.indices);
            Texture next = this.pipeline.obtainCopy(current);
            this.pipeline.bindTarget(next);
            this.quadDrawer.drawTexture(current.getId());
            this.pipeline.unbind();
            current.release();
            current = next;
        }
        if (this.faceTracker.quadB.isActive()) {
            this.quadDrawer.setVertices(this.faceTracker.quadB.vertices);
            this.quadDrawer.setTexCoords(this.faceTracker.quadB.texCoords);
            this.quadDrawer.setIndices(this.faceTracker.quadB.indices);
            Texture next = this.pipeline.obtainCopy(current);
            this.pipeline.bindTarget(next);
            this.quadDrawer.drawTexture(current.getId());
            this.pipeline.unbind();
            current.release();
            current = next;
        }
        // The offset pass always runs; afterwards warped carries the chain and current is no
        // longer used.
        this.cheekWarp.setVertices(this.faceTracker.offsetParams.vertices);
        this.cheekWarp.setTexCoords(this.faceTracker.offsetParams.texCoords);
        this.cheekWarp.setIndices(this.faceTracker.offsetParams.indices);
        Texture warped = this.pipeline.obtainCopy(current);
        this.pipeline.bindTarget(warped);
        this.cheekWarp.drawTexture(current.getId());
        this.pipeline.unbind();
        current.release();
        // This stage runs only when isIntensityLow returns true and OpenCVLoader.initDebug
        // succeeds.
        if (this.eyeWarp.isIntensityLow() && OpenCVLoader.initDebug()) {
            Texture next = this.pipeline.obtainCopy(warped);
            this.pipeline.bindTarget(next);
            this.eyeWarp.draw(warped.getId());
            this.pipeline.unbind();
            warped.release();
            warped = next;
        }
        // This stage allocates its own output through the pipeline handed to setRenderHelper, so
        // only the old texture is released here.
        if (this.mouthWarp.isActive()) {
            this.mouthWarp.setRenderHelper(this.pipeline);
            Texture next = this.mouthWarp.applyEffect(warped);
            warped.release();
            warped = next;
        }
        if (this.chinWarp.isActive()) {
            Texture next = this.pipeline.obtainCopy(warped);
            this.pipeline.bindTarget(next);
            this.chinWarp.draw(warped.getId());
            this.pipeline.unbind();
            warped.release();
            warped = next;
        }
        if (this.lipWarp.isActive()) {
            Texture next = this.pipeline.obtainCopy(warped);
            this.pipeline.bindTarget(next);
            this.lipWarp.draw(warped.getId());
            this.pipeline.unbind();
            warped.release();
            warped = next;
        }
        if (this.jawlineWarp.isActive()) {
            Texture next = this.pipeline.obtainCopy(warped);
            this.pipeline.bindTarget(next);
            this.jawlineWarp.draw(warped.getId());
            this.pipeline.unbind();
            warped.release();
            warped = next;
        }
        Texture blurred = blurImage(warped);
        warped.release();
        // The blender reads the untouched input together with the blurred warp result and writes a
        // width by height output.
        Texture output = this.pipeline.obtainCompact(width, height);
        this.pipeline.bindTarget(output);
        this.blender.render(input.getId(), blurred.getId());
        this.pipeline.unbind();
        blurred.release();
        float upper = reshapeIntensities[ReshapeType.RESHAPE_TYPE_UPPER_FACE.ordinal()];
        float middle = reshapeIntensities[ReshapeType.RESHAPE_TYPE_MIDDLE_FACE.ordinal()];
        float lower = reshapeIntensities[ReshapeType.RESHAPE_TYPE_LOWER_FACE.ordinal()];
        // Comparison is exact: only when all three bands equal 0.5 is the mixer skipped and the
        // blend output returned, while 0.5001 in any band runs it. The array must be longer than
        // each of the three ordinals read above.
        if (Float.compare(upper, 0.5f) == 0
                && Float.compare(middle, 0.5f) == 0
                && Float.compare(lower, 0.5f) == 0) {
            return output;
        }
        // Reflects normalized y for the mixer: 1 - (1 + y) / 2 = (1 - y) / 2, so a meshCoords y of
        // 0.75 becomes 0.25, matching the downward pixel-space orientation.
        float[] flipped = new float[this.meshCoords.length];
        int i = 0;
        while (true) {
            float[] coords = this.meshCoords;
            if (i >= coords.length / 2) {
                break;
            }
            int xi = i * 2;
            flipped[xi] = coords[xi];
            int yi = xi + 1;
            flipped[yi] = 1.0f - coords[yi];
            i++;
        }
        // The mixer allocates its result from the pipeline; output is released afterwards, leaving
        // only result for the caller.
        this.mixer.setFrameBufferPool(this.pipeline);
        Texture result = this.mixer.applyFilter(
                output,
                width,
                height,
                flipped,
                upper,
                middle,
                lower
        );
        output.release();
        return result;
    }

    public void setPipeline(RenderContext pipeline) {
        this.pipeline = pipeline;
    }
}
