/*
 * Applies the makeup model held in the shared camera parameter store to each preview texture.
 * processFrame loads the current model into a MakeupRenderer2 and gets its effect list. It runs
 * the overlay-blend effects over the whole frame first. Then, for each detected face, it gives the
 * renderer that face's landmarks in pixels plus its pupil points and chains the remaining effects.
 * Every stage retains its input and releases each intermediate it replaces, so the caller always
 * gets one texture it must release. Frames pass through unchanged when OpenCV failed to load, when
 * the model has no intensity or parts, or after release().
 */
package app.camera;

import app.camera.state.CameraParamManager;
import app.camera.state.MakeupSection;
import app.makeup.BaseFilter;
import app.makeup.EyeEnlargeFilter;
import app.makeup.OverlayBlendFilter;
import app.makeup2.MakeupRenderer2;
import app.gl4.Texture;

import com.welnolix.perfectme.bean.makeup.MakeupModel;

import facedata.EyePoints;
import facedata.FaceFrame;
import facedata.FaceLandmarks;

import preview.GlRenderer;

import java.util.List;

import org.opencv.android.OpenCVLoader;

public class MakeupFilter extends LandmarkFilter {

    private MakeupRenderer2 renderer;
    private final MakeupSection section;
    private final boolean openCvReady;

    /**
     * Scratch buffer of 80 floats reused for every face's pupil points. The same array goes to the
     * renderer each time, so the next face overwrites its contents.
     */
    private float[] tempPoints = new float[80];

    public MakeupFilter(GlRenderer glRenderer) {
        super(glRenderer);

        section = CameraParamManager.getInstance().getStore().makeup;

        renderer = new MakeupRenderer2(true);
        renderer.setTextureSource(glContext);
        renderer.setPreviewMode(true);

        openCvReady = OpenCVLoader.initDebug();
    }

    /**
     * Reads the store on every call, so each frame sees whatever model is currently set there.
     */
    private MakeupModel getMakeupModel() {
        return CameraParamManager.getInstance().getStore().makeup.getModel();
    }

    /**
     * True only when a model is set, its intensity is above zero and it has at least one part.
     */
    public boolean hasMakeup() {
        MakeupModel model = getMakeupModel();
        return model != null
               && model.makeupIntensity > 0
               && !model.partBeanMap.isEmpty();
    }

    private Texture applyFaceParts(List<BaseFilter> effects,
                                   Texture input,
                                   int viewW, int viewH) {
        // Retaining means releasing src after the first effect drops only this method's reference.
        // With no faces, the retained input itself is returned for the caller to release.
        Texture src = input.retain();

        FaceFrame faceArray = getFaceArr();
        if (faceArray == null || !faceArray.hasFaces()) return src;

        EyePoints eyePoints = getEyePupil();

        for (int faceIdx = 0; faceIdx < faceArray.faces.length; faceIdx++) {
            FaceLandmarks face = faceArray.faces[faceIdx];

            // When the pupils for this face can't be copied, null is passed on for this face
            // only; the scratch buffer is kept for later faces and frames.
            float[] pupilPoints = eyePoints.copyPoints(faceIdx, tempPoints) ? tempPoints : null;

            float[] geoPoints = face.getExpandedLandmarks();
            float[] pixelPoints = toPixelCoords(geoPoints, viewW, viewH);
            renderer.applyFaceLandmarks(pixelPoints, pupilPoints, viewW, viewH, faceIdx);

            // Non-overlay effects run once per face and chain their outputs. With two faces, each
            // effect is applied twice, each time after the renderer received that face's
            // landmarks.
            for (BaseFilter effect : effects) {
                if (effect instanceof OverlayBlendFilter) continue;

                if (effect instanceof EyeEnlargeFilter) {
                    ((EyeEnlargeFilter) effect).setMirrored(true);
                }

                Texture output = effect.apply(src, glContext);
                src.release();
                src = output;
            }
        }

        return src;
    }

    private Texture applyGlobalEffects(List<BaseFilter> effects, Texture input) {
        Texture src = input.retain();
        for (BaseFilter effect : effects) {
            if (!(effect instanceof OverlayBlendFilter)) continue;
            Texture output = effect.apply(src, glContext);
            src.release();
            src = output;
        }
        return src;
    }

    // Maps normalized [-1, 1] coordinates to pixels, flipping the y axis.
    private float[] toPixelCoords(float[] points, int width, int height) {
        float[] pixels = new float[points.length];
        // Expects interleaved x,y pairs. With width 720 and height 1280, (0, 0.5) becomes (360,
        // 320) and (-1, 1) becomes the top-left corner (0, 0).
        for (int j = 0; j < points.length; j += 2) {
            pixels[j] = (points[j] + 1f) / 2f * width;
            int j1 = j + 1;
            pixels[j1] = (-points[j1] + 1f) / 2f * height;
        }
        return pixels;
    }

    @Override
    public void release() {
        super.release();
        // Nulling the renderer makes later processFrame calls return the frame unchanged and keeps
        // a second release from reaching it.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public Texture processFrame(Texture texture, int w, int h) {
        // Retained so that every path, including the early exit, returns a texture the caller
        // owns.
        Texture src = texture.retain();
        if (!openCvReady || !hasMakeup() || renderer == null) return src;

        MakeupModel model = getMakeupModel();
        renderer.applyMakeupModel(model);

        List<BaseFilter> effects = renderer.getAllEffects();

        // 1: overlay effects over the whole frame, 2: effects placed per face
        if (section.isEnabledFor(1)) {
            Texture output = applyGlobalEffects(effects, src);
            src.release();
            src = output;
        }

        if (section.isEnabledFor(2)) {
            Texture output = applyFaceParts(effects, src, w, h);
            src.release();
            src = output;
        }

        return src;
    }
}
