/*
 * Detects faces and irises on each frame without changing the image. processFrame first checks
 * that the device has at least 6 GB of RAM. It then scales the input so its long side is at most
 * 400 pixels and draws the rotated texture into a compact target. The RGBA pixels are read back
 * and passed to a face model and then to the native iris helper. Faces are published to
 * RenderState2 before iris detection runs, and detectIris takes its faces from getFaceArr. Finally
 * both results are mapped back through the rotation and published again, and the input texture is
 * returned retained.
 */
package app.camera;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.prilaren.jni.facelib.IrisHelper;

import facedata.EyePoints;
import facedata.ExtendedFaceLandmarks;
import facedata.FaceFrame;
import facedata.FaceLandmarks;

import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.pixel.PixelFormat;
import app.render4.RenderState2;
import app.segment.ModelRunner;
import app.util2.DeviceTier;

import preview.GlRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class IrisProcessor extends LandmarkFilter {
    private ShowFilter2 irisHelper;
    private int width;
    private int height;
    private ByteBuffer pixelBuffer;
    private byte[] pixelBytes;
    private float[] mvpMatrix = new float[16];
    private ModelRunner faceDetector = new ModelRunner();

    public IrisProcessor(GlRenderer renderer) {
        super(renderer);
        ensureHelper();
    }

    private boolean isIrisEnabled() {
        return DeviceTier.hasAtLeast6GbRam();
    }

    private void applyLeftEye(byte[] pixels) {
        RenderState2.setRenderer(detectIris(pixels, width, height));
    }

    private void applyRightEye(byte[] pixels) {
        RenderState2.setSource(detectFaces(pixels, width, height));
    }

    private byte[] readPixels(Texture texture) {
        float[] transform = getSettings().getRotationMatrix();
        // The draw matrix combines the current rotation with the fixed cube matrix, so the
        // read-back pixels are upright for the detectors.
        Matrix.multiplyMM(mvpMatrix, 0, transform, 0, GlUtil.CUBE_MATRIX_B, 0);
        int size = width * height * 4;
        // The buffers are reallocated only when the size changes; for example, 400x225 needs
        // 360000 bytes. The returned array is reused, so its contents are overwritten on the next
        // frame.
        if (pixelBuffer == null || pixelBuffer.capacity() != size) {
            pixelBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            pixelBytes = new byte[size];
        }
        Texture normalized = glContext.obtainCompact(width, height);
        glContext.bindTarget(normalized);
        irisHelper.draw(texture.getId(), mvpMatrix, null);
        // The read happens while the compact target is bound, before it is unbound and released;
        // the buffer is rewound so the copy below starts at byte 0.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer.position(0));
        glContext.unbind();
        normalized.release();
        pixelBuffer.get(pixelBytes);
        return pixelBytes;
    }

    private float[] toRect(float[] coords) {
        // Orders two corners into min/max form; for example, (5,9,2,3) becomes (2,3,5,9).
        return new float[]{
                Math.min(coords[0], coords[2]), Math.min(coords[1], coords[3]),
                Math.max(coords[0], coords[2]), Math.max(coords[1], coords[3])
        };
    }

    private void ensureHelper() {
        if (irisHelper == null) {
            irisHelper = new ShowFilter2();
        }
    }

    private float[] mapToScreen(float[] matrix) {
        return getSettings().rotatePoints(matrix);
    }

    private void applyIrisResults() {
        applyFaceMesh();
        applyLandmarks();
    }

    private void applyFaceMesh() {
        FaceFrame faceFrame = getFaceArr();
        if (faceFrame != null && !faceFrame.isEmpty()) {
            // Each detected face is stored with its rotated landmarks and rectangle alongside the
            // raw values, and the rotated rectangle is reordered by toRect because rotation can
            // swap corners.
            FaceLandmarks[] exFaces = new FaceLandmarks[faceFrame.faceCount];
            int i = 0;
            for (FaceLandmarks face : faceFrame.faces) {
                float[] exlds = mapToScreen(face.getLandmarksRaw());
                float[] exRect = mapToScreen(face.getFaceRect());
                exFaces[i] = new ExtendedFaceLandmarks(exlds, toRect(exRect), face.getLandmarksRaw(), face.getFaceRect());
                i++;
            }
            RenderState2.setSource(new FaceFrame(exFaces.length, exFaces));
        }
    }

    private void applyLandmarks() {
        EyePoints eyePoints = getEyePupil();
        if (eyePoints != null && !eyePoints.isEmpty()) {
            // the first value is skipped, the rest are x/y pairs
            float[] photo = new float[eyePoints.getData().length - 1];
            System.arraycopy(eyePoints.getData(), 1, photo, 0, photo.length);
            int i;
            // image coordinates to clip space
            for (i = 0; i < photo.length / 2; i++) {
                // For example, x 0.25 becomes -0.5 and y 0.25 becomes 0.5, with y flipped so that
                // up is positive.
                photo[i * 2] = (photo[i * 2] - 0.5f) * 2.0f;
                photo[(i * 2) + 1] = (0.5f - photo[(i * 2) + 1]) * 2.0f;
            }
            mapToScreen(photo);
            // clip space back to image coordinates
            for (i = 0; i < photo.length / 2; i++) {
                // These are the inverse steps: x -0.5 returns to 0.25 and y 0.5 returns to 0.25.
                photo[i * 2] = (photo[i * 2] + 1.0f) / 2.0f;
                photo[(i * 2) + 1] = (1.0f - photo[(i * 2) + 1]) / 2.0f;
            }
            float[] eyeRaw = eyePoints.getData();
            // The mapped pairs are written back after the leading value, which stays unchanged.
            System.arraycopy(photo, 0, eyeRaw, 1, photo.length);
            RenderState2.setRenderer(new EyePoints(eyeRaw));
        }
    }

    private void normalizeCoords(float[] coords, int width, int height) {
        // Starts at index 1, leaving the leading value alone, and divides each x by the width and
        // each y by the height; with width 400, x 200 becomes 0.5.
        for (int i = 1; i < coords.length; i += 2) {
            coords[i] = coords[i] / ((float) width);
            coords[i + 1] = coords[i + 1] / ((float) height);
        }
    }

    private void computeInputSize(int width, int height) {
        // Example: 1080x1920 has a long side of 1920, so the scale is 400/1920 and the result is
        // 225x400; with rotation 90 it becomes 400x225. Inputs no larger than 400 keep their size.
        int max = Math.max(width, height);
        if (max <= 400) {
            this.width = width;
            this.height = height;
        } else {
            float nw = ((float) 400) / max;
            this.width = Math.round(width * nw);
            this.height = Math.round(height * nw);
        }
        if (getSettings().getRotation() % 180 != 0) {
            int tempHeight = this.height;
            this.height = this.width;
            this.width = tempHeight;
        }
    }

    public EyePoints detectIris(byte[] pixels, int width, int height) {
        FaceFrame faceFrame = getFaceArr();
        if (faceFrame != null && !faceFrame.isEmpty()) {
            float[] points = faceFrame.toScreenPoints(width, height);
            // Runs only when faces are available and returns null otherwise. An empty native
            // result becomes the single value {0}, so the EyePoints always has its leading
            // element.
            IrisHelper.init();
            float[] leftEye = IrisHelper.nativeProcessIris(points, pixels, pixels.length, width, height, PixelFormat.PIXEL_RGBA.getId(), 0);
            if (leftEye != null && leftEye.length > 0) {
                normalizeCoords(leftEye, width, height);
            } else {
                leftEye = new float[]{0};
            }
            return new EyePoints(leftEye);
        }
        return null;
    }

    public FaceFrame detectFaces(byte[] pixels, int width, int height) {
        List<float[]> faces = this.faceDetector.runModel(pixels, width, height, true, true);
        FaceLandmarks[] f = new FaceLandmarks[faces.size()];
        for (int i = 0; i < faces.size(); i++) {
            float[] faceData = faces.get(i);
            // the last four values are the face rectangle
            f[i] = new FaceLandmarks(
                    Arrays.copyOf(faceData, faceData.length - 4),
                    Arrays.copyOfRange(faceData, faceData.length - 4, faceData.length)
            );
        }
        // Faces are ordered by the rectangle's first coordinate, largest first, and at most three
        // are kept.
        Arrays.sort(f, (a, b) -> Float.compare(b.getFaceRect()[0], a.getFaceRect()[0]));
        if (f.length > 3) {
            f = Arrays.copyOf(f, 3);
        }
        return new FaceFrame(f.length, f);
    }

    @Override
    public void release() {
        // The drawing helper, the face model and the native iris state are each released.
        super.release();
        if (this.irisHelper != null) {
            this.irisHelper.release();
        }
        this.faceDetector.release();
        IrisHelper.dispose();
    }

    @Override
    public Texture processFrame(Texture texture, int width, int height) {
        // On devices below the RAM threshold no detection runs and the frame passes through.
        if (!isIrisEnabled()) {
            return texture.retain();
        }
        computeInputSize(width, height);
        byte[] pixels = readPixels(texture);
        applyRightEye(pixels);
        applyLeftEye(pixels);
        applyIrisResults();
        return texture.retain();
    }

}
