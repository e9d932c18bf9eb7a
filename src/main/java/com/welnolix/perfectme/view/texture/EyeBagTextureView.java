/*
 * Removes eye bags on one face at a time with GL. For the selected face it draws a filled, blurred
 * mask under both eyes from landmark points and uploads it as a GL texture. That mask goes to
 * EyeBagProgram together with primaryFrame, secondaryFrame and a mesh-warped landmarkTexture.
 * Other faces are baked into primaryFrame one after another, so only the current face stays
 * adjustable through its slot in strengths. onInitFilters must run first to set the image size and
 * create both programs; processWithCallback then renders at image size and stores the bitmap in
 * PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.shader2.EyeBagProgram;
import com.welnolix.perfectme.shader2.MeshWarper;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.Vector2;

import app.gl4.Texture;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

public class EyeBagTextureView extends BaseTextureView {
    private EyeBagProgram filterRenderer;
    /**
     * Image-sized render target that applyFace fills by mesh-warping primaryFrame; passed to the
     * shader as its third texture.
     */
    private Texture landmarkTexture;
    private MeshWarper warpMesh;

    private float strength;
    /**
     * GL texture id of the current face's blurred mask, or -1 when none is loaded yet; the old id
     * is deleted before a new mask is uploaded.
     */
    private int faceIndex = -1;

    public int[] landmarkPoints; // landmark
    /**
     * One strength per face, indexed by frameCount or a face index, so face indexes must stay
     * below 10; applyFace reloads strength from here.
     */
    public float[] strengths = new float[10]; // strength list

    // 眼袋 左右point indexes
    private final int[] leftEyeIndices = {13, 20, 19, 18, 17};
    /**
     * Five landmarks per eye, traced in this order; the first and last are used as the eye's ends
     * when the curve under the eye is built.
     */
    private final int[] rightEyeIndices = {34, 35, 36, 37, 30};

    // mask
    private Paint paint = new Paint();
    /**
     * Blurs the mask bitmap in drawEyeBagMask.
     */
    private GPUImage gpuFilter;

    public EyeBagTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets up the mask paint and the GPUImage blur helper before any mask can be drawn.
        makeCurrent();
    }

    // 应用当前编辑，保存到PageCache中并回调监听器
    private void renderResult(OnFinishListener listener) {
        // Draws at image size into an offscreen texture with the identity matrix, so the readback
        // is not flipped and matches the bitmap size. A null result skips both the cache update
        // and the listener.
        Texture texture = frameRenderer.obtain(imageWidth, imageHeight);

        frameRenderer.bindTarget(texture);
        filterRenderer.setMode(GlUtil.IDENTITY_MATRIX);
        filterRenderer.setOutputMode(GlUtil.IDENTITY_MATRIX);
        initView();

        // bitmap
        Bitmap result = getResult();
        // getResult must run while the frameRenderer is still bound; unbinding first would read the
        // screen instead.
        frameRenderer.unbind();
        texture.release();
        if (result != null) {
            PageCache.getInstance().updateBitmap(result, false);
            listener.onFinish();
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        renderResult(listener);
    }

    @Override
    public void onReleaseResources() {

    }

    public void updateCropCoords(boolean init) {
        // Creates missing textures even when init is false, so onFrameUpdate can draw before
        // onInitFilters has run fully. Any exception here is swallowed and the frame just stays
        // stale.
        if (primaryFrame == null || init) {
            try {
                if (primaryFrame == null) {
                    primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
                }
                if (secondaryFrame == null) {
                    secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
                }
                if (landmarkTexture == null) {
                    landmarkTexture = frameRenderer.obtain(imageWidth, imageHeight);
                }

                // when init
                if (init) {
                    // saveBitmap true keeps the current face unbaked, so later strength changes
                    // still apply to it.
                    applyFace(frameCount, true);
                    onFrameUpdate();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || filterRenderer == null) {
            return;
        }

        updateCropCoords(false);

        // 背景颜色
        clearScreen();
        // While suspended the frame is drawn unflipped and not swapped, so nothing is presented;
        // otherwise the Y flip matches screen orientation.
        if (suspended) {
            filterRenderer.setMode(GlUtil.IDENTITY_MATRIX);
        } else {
            filterRenderer.setMode(GlUtil.FLIP_Y_MATRIX);
        }

        // Insets the viewport by offsetX and offsetY on each side; for a 1080-wide view with
        // offsetX 40 it starts at x 40 and is 1000 wide.
        GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - offsetX * 2), (int) (getHeight() - offsetY * 2));
        initView();
        // 双缓冲
        if (!suspended) {
            eglCore.swapBuffers(previewSurface);
        }
    }

    @Override
    public void onInitFilters() {
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();
        // Nulling primaryFrame forces updateCropCoords to rebuild it from the current backup
        // bitmap.
        primaryFrame = null;
        landmarkTexture = null;
        filterRenderer = new EyeBagProgram();
        warpMesh = new MeshWarper();
        onFrameUpdate();
        // The first onFrameUpdate may draw nothing if the textures are not ready yet. The second
        // draws once the current face has been applied.
        updateCropCoords(true);
        onFrameUpdate();

    }

    public void setStrength(float value) { // update control strength
        strength = value;
        // Stores the value under the current face, so switching faces and back restores it through
        // applyFace.
        strengths[frameCount] = value;

        postToRenderThread(this::onFrameUpdate);
    }

    /**
     * Example: a slider value of 0.5 reaches the shader as 0.6 while showEdited is on.
     */
    public void initView() {
        // With showEdited off, secondaryFrame is drawn at zero strength, which shows the
        // comparison image.
        filterRenderer.draw(
                (showEdited ? primaryFrame : secondaryFrame).getId(),
                primaryFrame.getId(),
                landmarkTexture.getId(),
                faceIndex,
                showEdited ? strength * 1.2f : 0f
        );
    }

    public void releaseSurfaces() {
        // Runs on the render thread because it deletes and creates GL textures.
        postToRenderThread(() -> {
            // Restarts from the backup bitmap, then bakes every face except the current one into
            // primaryFrame, leaving the current face live and adjustable.
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());

            if (faceList != null) {
                // set other face params
                if (faceList.size() > 1 && frameCount < faceList.size()) {
                    for (int i = 0; i < faceList.size(); i++) {
                        if (i != frameCount) {
                            applyFace(i, false);
                        }
                    }
                }
            }
            // update current face
            updateCropCoords(true);
        });
    }

    public void makeCurrent() {
        // mask drawing
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5f);
        // mask filter
        gpuFilter = new GPUImage(getContext());
    }

    /**
     * Builds the mask for faceIdx, reloading landmarkPoints only when that face has landmarks, so
     * a face without them reuses the previous face's points. It then refreshes landmarkTexture
     * through the mesh warp. With saveBitmap false the face is also baked into primaryFrame.
     */
    public void applyFace(int faceIdx, boolean saveBitmap) {
        if (filterRenderer == null) {
            return;
        }

        if (faceList.size() > faceIdx && faceList.get(faceIdx).getLandmark() != null) {
            this.landmarkPoints = faceList.get(faceIdx).getLandmarkInt();
        }

        // Restores this face's own strength, so baking draws each face at the value last set for
        // it.
        strength = strengths[faceIdx];
        Bitmap maskBitmap = drawEyeBagMask(landmarkPoints, faceList.get(faceIdx).getAngle());
        if (faceIndex != -1) {
            GLES20.glDeleteTextures(1, new int[]{faceIndex}, 0);
        }
        faceIndex = GlUtil.loadTexture(maskBitmap);
        // The bitmap is no longer needed once its pixels are in the GL texture.
        maskBitmap.recycle();
        // draw into landmark texture
        frameRenderer.bindTarget(landmarkTexture);
        warpMesh.warp(
                primaryFrame.getId(),
                0f,
                0.0208f,
                0.0138799995f
        );
        frameRenderer.unbind();

        // Baking: renders the current result into a new texture and replaces primaryFrame with
        // it, so the next face is applied on top.
        if (!saveBitmap) {
            Texture dstTex = frameRenderer.obtain(imageWidth, imageHeight);

            frameRenderer.bindTarget(dstTex);
            filterRenderer.setMode(GlUtil.IDENTITY_MATRIX);
            initView();

            frameRenderer.unbind();
            if (primaryFrame != null)
                primaryFrame.release();
            primaryFrame = dstTex;
        }
    }


    /**
     * Returns an image-sized mask, white under both eyes on black and Gaussian-blurred. With null
     * landmarks it returns an all-black RGB_565 bitmap with no blur.
     */
    public Bitmap drawEyeBagMask(int[] landmarks, float angle) {
        // blank bitmap return
        if (landmarks == null) {
            return Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
        }

        // draw mask on original-landmarkPoint face
        Bitmap mask = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);

        canvas.drawColor(Color.BLACK);
        Path path = new Path();

        // add eye bag path
        addEyeBagPath(landmarks.clone(), leftEyeIndices, path, angle, true);
        addEyeBagPath(landmarks.clone(), rightEyeIndices, path, angle, false);

        // move
        Matrix matrix = new Matrix();
        // The distance between landmarks 21 and 38, taken from the unscaled landmarks, sets both
        // the downward shift and the blur. For a distance of 200 the path moves down 20 px and the
        // blur size is 4.
        float yDiff = Vector2.distance(landmarkPoint(landmarks, 21), landmarkPoint(landmarks, 38));
        matrix.postTranslate(0, yDiff / 10f);
        path.transform(matrix);

        // path
        canvas.drawPath(path, paint);

        // filter the mask
        GPUImageFilter nGPU = new GPUImageGaussianBlurFilter(yDiff / 50f);

        gpuFilter.setFilter(nGPU);
        gpuFilter.setImage(mask);
        Bitmap bitmap = gpuFilter.getBitmapWithFilterApplied();

        nGPU.destroy();
        // Makes this view's EGL context current again, so the GLES calls that follow in applyFace
        // target it and not the context used for the blur.
        eglCore.makeCurrent(previewSurface);
        return bitmap;
    }


    /**
     * Traces the five listed points as a polyline, then closes it with a cubic curve from the last
     * point back to the first that sags below the eye.
     */
    public void addEyeBagPath(int[] landmarks, int[] indices, Path path, float angle, boolean left) {
        // landmark processed scale
        float scaleFactor = (float) PageCache.getInstance().getProcessedBitmap().getWidth()
                / PageCache.getInstance().getBackupBitmap().getWidth();

        // scale
        int[] shrunkLandmarks = new int[landmarks.length];
        System.arraycopy(landmarks, 0, shrunkLandmarks, 0, landmarks.length);
        for (int i = 0; i < shrunkLandmarks.length; i++) {
            shrunkLandmarks[i] = (int) (shrunkLandmarks[i] / scaleFactor);
        }

        // add points at first
        for (int i = 0; i < indices.length; i++) {
            if (i == 0) {
                path.moveTo(shrunkLandmarks[indices[i] * 2], shrunkLandmarks[indices[i] * 2 + 1]);
            } else {
                path.lineTo(shrunkLandmarks[indices[i] * 2], shrunkLandmarks[indices[i] * 2 + 1]);
            }
        }

        // get end points
        PointF firstPoint = landmarkPoint(shrunkLandmarks, indices[0]);
        PointF lastPoint = landmarkPoint(shrunkLandmarks, indices[indices.length - 1]);
        float eyeLength = Vector2.distance(firstPoint, lastPoint);
        // bezier curve control point
        Matrix angle1Mat = new Matrix();
        float[] cp1;
        // dist: 0.2*eyeLength
        if (left) {
            // Example for the left eye with ends (100,200) and (160,200): eyeLength is 60, cp1 is
            // (88,254) and cp2 is (160,254). The right eye pushes cp1 outward the other way, to x
            // plus 12.
            cp1 = new float[]{firstPoint.x - eyeLength * 0.2f, firstPoint.y + eyeLength * 0.9f};
        } else {
            cp1 = new float[]{firstPoint.x + eyeLength * 0.2f, firstPoint.y + eyeLength * 0.9f};
        }
        float[] cp2 = new float[]{lastPoint.x, lastPoint.y + eyeLength * 0.9f};
        // first control point rotation
        angle1Mat.setRotate(angle, (firstPoint.x + lastPoint.x) / 2, (firstPoint.y + lastPoint.y) / 2);
        angle1Mat.mapPoints(cp1);
        Matrix angle2Mat = new Matrix();
        angle2Mat.setRotate(angle, (firstPoint.x + lastPoint.x) / 2, (firstPoint.y + lastPoint.y) / 2);
        angle2Mat.mapPoints(cp2);
        // The curve starts at the last traced point and goes through cp2 and then cp1 back to the
        // first point, closing the region that FILL paints.
        path.cubicTo(cp2[0], cp2[1], cp1[0], cp1[1], shrunkLandmarks[indices[0] * 2], shrunkLandmarks[indices[0] * 2 + 1]);
    }

    /**
     * Landmarks are stored flat as x,y pairs, so point i sits at 2i and 2i+1.
     */
    private static PointF landmarkPoint(int[] landmarks, int index) {
        return new PointF(landmarks[index * 2], landmarks[index * 2 + 1]);
    }

}
