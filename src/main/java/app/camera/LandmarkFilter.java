/*
 * Base for filters that need tracking data. It reads face, body, eye and face-frame data from
 * static fields of RenderState2, substituting shared empty objects when the face frame or eye data
 * is missing. It adds a bypass flag that is checked before BaseFilter's enabled flag.
 */
package app.camera;

import app.gl4.Texture;
import app.render4.RenderState2;
import facedata.EyePoints;
import facedata.FaceFrame;
import preview.GlRenderer;

public abstract class LandmarkFilter extends BaseFilter {
    private static final FaceFrame defaultFaceArr = FaceFrame.empty();
    private static final EyePoints defaultEyePupil = EyePoints.empty();
    private boolean bypassed = false;

    public LandmarkFilter(GlRenderer renderHost) {
        super(renderHost);
    }

    public static EyePoints getEyePupil() {
        EyePoints result = RenderState2.renderer;
        return result == null ? defaultEyePupil : result;
    }
    public static FaceFrame getFaceArr() {
        FaceFrame result = RenderState2.source;
        return result == null ? defaultFaceArr : result;
    }

    @Override
    public Texture applyEffect(Texture input, int width, int height) {
        if (bypassed) {
            return input.retain();
        }
        return super.applyEffect(input, width, height);
    }


    /**
     * No empty default is substituted here or in getFaceLandmarks, so callers check for null and a
     * zero first entry.
     */
    public float[] getBodyLandmarks() {
        return RenderState2.buffer;
    }

    public float[] getFaceLandmarks() {
        return RenderState2.matrix;
    }

    protected final boolean approxNotEqual(float a, float b) {
        return  Math.abs(a - b) > 0.00001f;
    }

    public void setBypassed(boolean bypassed) {
        this.bypassed = bypassed;
    }
}
