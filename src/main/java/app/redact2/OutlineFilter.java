/*
 * Draws debug overlays of detected points onto the frame when the matching debug flag is on. Face
 * landmarks from the cached frame are drawn in red, one pass per face, and body shape points are
 * drawn in blue. Each pass renders onto the previous output and releases it, so exactly one
 * reference is returned.
 */
package app.redact2;

import app.makeup.OutlineRenderer;

import app.util2.DebugFlags;

import app.discover.CacheManager;

import facedata.FaceFrame;
import facedata.FaceLandmarks;
import facedata.ShapeData;

import app.gl4.Texture;

import preview.BaseDrawer;

public class OutlineFilter extends FilterBase {

    private OutlineRenderer renderer;

    public OutlineFilter(BaseDrawer env) {
        super(env);
    }

    /**
     * Created only when a debug overlay actually draws, so normal playback allocates no renderer.
     */
    private void ensureRenderer() {
        if (renderer == null) {
            renderer = new OutlineRenderer();
        }
    }

    @Override
    public void release() {
        super.release();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public Texture applyEffect(Texture sourceTexture, int frameWidth, int frameHeight) {
        Texture outputTexture = sourceTexture.retain();

        if (DebugFlags.isFacePointDebug()) {
            FaceFrame frame = CacheManager.getInstance().getFrameAt(currentTime);
            if (frame != null && frame.faceCount > 0) {
                ensureRenderer();
                FaceLandmarks[] faces = frame.faces;
                // Passes are chained: each face is drawn over the output of the previous face's
                // pass.
                for (FaceLandmarks face : faces) {
                    float[] points = face.computeLandmarks(false);
                    renderer.setColor(0xffff0000);
                    renderer.setLineSize(5.0f);
                    renderer.setPoints(points, true);
                    Texture temp = renderer.render(outputTexture, glContext);
                    outputTexture.release();
                    outputTexture = temp;
                }
            }
        }

        if (DebugFlags.isBodyPointDebug()) {
            ShapeData shape = CacheManager.getInstance().getColorAt(currentTime);
            if (shape != null && shape.count > 0) {
                ensureRenderer();
                // The first element is not a point coordinate, drop it
                float[] srcPoints = shape.points;
                // With n values in the array, the copy keeps values 1 through n-1, so n-1 values
                // are drawn.
                float[] acPoints = new float[srcPoints.length - 1];
                System.arraycopy(srcPoints, 1, acPoints, 0, srcPoints.length - 1);
                renderer.setColor(0xff0000ff);
                renderer.setLineSize(5.0f);
                renderer.setPoints(acPoints, true);
                Texture temp = renderer.render(outputTexture, glContext);
                outputTexture.release();
                // Returns straight away, so the body overlay is always the last one drawn.
                return temp;
            }
        }

        return outputTexture;
    }
}
