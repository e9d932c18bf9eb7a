/*
 * Feeds the photo, two blurred copies of the backup bitmap and a soft mask drawn from face
 * landmarks to warpFilter, at a strength kept per face. For one face, updateTextures builds three
 * textures: the blurred mask of two fold shapes, a lightly blurred copy and a strongly blurred
 * copy of the image. It can also bake the current output into primaryFrame, so later edits on
 * another face start from it. initView passes the chosen source, the blurred textures, the mask
 * and the strength to warpFilter.applyWarp. onFrameUpdate calls it for the preview surface, and
 * applyAndFinish calls it for an image-sized offscreen target whose pixels go to PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.face3.AngleUtils;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.MeshWarper;
import com.welnolix.perfectme.shader2.WarpFilter;
import com.welnolix.perfectme.util.Vector2;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

public class NasolabialTextureView extends BaseTextureView {
    /**
     * The strength initView uses right now; setStrength sets it, and updateTextures reloads it
     * from the slot of the face being switched to.
     */
    private float strength;
    /**
     * One slot per face index; setStrength writes slot frameCount, so a frameCount of 10 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public float[] strengths = new float[10];
    /**
     * Flat x,y pairs, point i at [2i] and [2i+1]; when a face has no landmarks the previous face's
     * array stays in use.
     */
    public int[] landmarks;
    private WarpFilter warpFilter;
    private Paint paint = new Paint();
    private GPUImage gpuImage;
    /**
     * GL texture ids; -1 means not uploaded yet, which makes OpenGlUtils.loadTexture allocate a
     * new id instead of overwriting this one.
     */
    private int blurTexture = -1;
    private int blurLargeTexture = -1;
    private int pathTexture = -1;

    public NasolabialTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only sets up paint as an opaque white, non-antialiased fill, which renderFoldMask uses
        // for both fold shapes.
        releaseSurfaces();
    }

    @Override
    public void onReleaseResources() {

    }

    /**
     * Draws unflipped (identity matrices) into a pooled image-sized texture and reads it with
     * getResult while the target is still bound; the listener only fires when a bitmap came back.
     */
    private void applyAndFinish(BaseTextureView.OnFinishListener onFinishListener) {
        Texture newTexture = frameRenderer.obtain(imageWidth, imageHeight);

        frameRenderer.bindTarget(newTexture);

        warpFilter.setProgram(GlUtil.IDENTITY_MATRIX);

        warpFilter.setTexture(GlUtil.IDENTITY_MATRIX);

        initView();
        Bitmap bitmap = getResult();

        frameRenderer.unbind();

        newTexture.release();

        if (bitmap != null) {
            PageCache.getInstance().updateBitmap(bitmap, false);
            onFinishListener.onFinish();
        }
    }

    @Override
    public void processWithCallback(BaseTextureView.OnFinishListener onFinishListener) {
        applyAndFinish(onFinishListener);
    }

    /**
     * Lazily creates both frames from the backup bitmap; with changeCrop it rebuilds the current
     * face's textures without baking and redraws, and any exception is swallowed.
     */
    public void updateCropCoords(boolean changeCrop) {
        if (primaryFrame == null || changeCrop) {
            try {
                if (primaryFrame == null) {
                    primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
                }
                if (secondaryFrame == null) {
                    secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
                }
                if (changeCrop) {
                    updateTextures(frameCount, true);
                    onFrameUpdate();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onFrameUpdate() {
        // Nothing can draw until the surface exists and onInitFilters has created warpFilter.
        if (previewSurface == null || warpFilter == null) {
            return;
        }
        updateCropCoords(false);

        clearScreen();

        // When suspended, the frame is drawn unflipped and never swapped onto the screen.
        if (suspended) {
            warpFilter.setProgram(GlUtil.IDENTITY_MATRIX);
        } else {
            warpFilter.setProgram(GlUtil.FLIP_Y_MATRIX);
        }

        // The viewport is inset by the offsets on every side; e.g. a 1080-wide view with offsetX
        // 40 gives x 40 and width 1000.
        GLES20.glViewport((int) offsetX, (int) offsetY,
                (int) (getWidth() - 2 * offsetX), (int) (getHeight() - 2 * offsetY));

        initView();
        if (!suspended) {
            eglCore.swapBuffers(previewSurface);
        }
    }

    @Override
    public void onInitFilters() {
        // The image size comes from the backup bitmap, which primaryFrame, secondaryFrame and the
        // mask bitmap are all built from.
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();

        gpuImage = new GPUImage(getContext());
        warpFilter = new WarpFilter();
        new MeshWarper();

        if (primaryFrame != null) {
            primaryFrame.release();
        }

        // Nulling primaryFrame lets the next updateCropCoords recreate it from the backup bitmap,
        // and the -1 ids make the next updateTextures allocate fresh textures.
        primaryFrame = null;
        blurTexture = -1;
        blurLargeTexture = -1;
        pathTexture = -1;
        // The first draw creates the frames through updateCropCoords(false);
        // updateCropCoords(true) then builds the textures for frameCount and draws again.
        onFrameUpdate();
        updateCropCoords(true);
        onFrameUpdate();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        strengths[frameCount] = strength;
        postToRenderThread(this::onFrameUpdate);
    }

    /**
     * Rebuilds the fold mask and both blur textures for face index. Unless fromHistory is set, it
     * also bakes the current warp into primaryFrame. Errors are swallowed, which leaves the old
     * textures in place.
     */
    public void updateTextures(int index, boolean fromHistory) {
        try {
            if (warpFilter == null) {
                return;
            }

            // The face entry itself is read unchecked on the next line for its angle, so a null
            // entry ends in the swallowed exception.
            if (faceList.get(index) != null && faceList.get(index).getLandmark() != null) {
                landmarks = faceList.get(index).getLandmarkInt();
            }
            strength = strengths[index];
            // The mask bitmap is recycled after upload, since the last argument is true.
            pathTexture = OpenGlUtils.loadTexture(renderFoldMask(landmarks, faceList.get(index).getAngle()), pathTexture, true);
            GPUImageFilter blurFilter = new GPUImageGaussianBlurFilter(0.6f);
            gpuImage.setFilter(blurFilter);
            gpuImage.setImage(PageCache.getInstance().getBackupBitmap());
            Bitmap blurredBitmap = gpuImage.getBitmapWithFilterApplied();
            blurFilter.destroy();
            // The GPUImage pass runs in its own EGL context, so this view's context is made
            // current again before uploading.
            eglCore.makeCurrent(previewSurface);
            blurTexture = OpenGlUtils.loadTexture(blurredBitmap, blurTexture, false);

            // The distance between landmarks 21 and 38 scales the large blur; e.g. a distance of
            // 300 gives a radius of 5.0 here and 7.5 for the mask in renderFoldMask.
            float len = Vector2.distance(getLandmarkPoint(landmarks, 21), getLandmarkPoint(landmarks, 38));

            GPUImageFilter blurFilter2 = new GPUImageGaussianBlurFilter(len / 60.0f);
            gpuImage.setFilter(blurFilter2);
            gpuImage.setImage(PageCache.getInstance().getBackupBitmap());
            Bitmap blurredBitmap2 = gpuImage.getBitmapWithFilterApplied();
            blurFilter2.destroy();
            eglCore.makeCurrent(previewSurface);
            blurLargeTexture = OpenGlUtils.loadTexture(blurredBitmap2, blurLargeTexture, false);

            // Baking renders the current output into a new image-sized texture; the old
            // primaryFrame is released only after initView has read it.
            if (!fromHistory) {
                Texture newTexture = frameRenderer.obtain(imageWidth, imageHeight);

                frameRenderer.bindTarget(newTexture);

                warpFilter.setProgram(GlUtil.IDENTITY_MATRIX);

                warpFilter.setTexture(GlUtil.IDENTITY_MATRIX);

                initView();

                frameRenderer.unbind();

                primaryFrame.release();

                primaryFrame = newTexture;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With showEdited off, the untouched secondaryFrame is the source and the strength is 0.
     */
    public void initView() {
        // Before the blur textures exist, secondaryFrame stands in for both blur inputs.
        if (blurTexture == -1) {
            warpFilter.applyWarp(showEdited ? primaryFrame.getId() : secondaryFrame.getId(),
                    secondaryFrame.getId(), secondaryFrame.getId(), pathTexture, showEdited ? strength : 0);
        } else {
            warpFilter.applyWarp(showEdited ? primaryFrame.getId() : secondaryFrame.getId(),
                    blurTexture, blurLargeTexture, pathTexture, showEdited ? strength : 0);
        }
    }

    public void releaseSurfaces() {
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
    }

    /**
     * Draws both fold shapes in white on a black image-sized RGB_565 bitmap, then blurs it by the
     * landmark distance / 40 to soften the mask edges. Returns null when there are no landmarks.
     */
    public Bitmap renderFoldMask(int[] landmarks, float angle) {
        if (landmarks == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF000000);
        Path path = new Path();
        float radians = AngleUtils.toRadians(angle);
        buildRightFold(landmarks.clone(), path, radians);
        canvas.drawPath(path, paint);
        path.reset();
        buildLeftFold(landmarks.clone(), path, radians);
        canvas.drawPath(path, paint);

        float len = Vector2.distance(getLandmarkPoint(landmarks, 21), getLandmarkPoint(landmarks, 38));

        GPUImageFilter blurFilter2 = new GPUImageGaussianBlurFilter(len / 40.0f);
        gpuImage.setFilter(blurFilter2);
        gpuImage.setImage(bitmap);
        Bitmap blurredBitmap2 = gpuImage.getBitmapWithFilterApplied();
        blurFilter2.destroy();
        eglCore.makeCurrent(previewSurface);

        return blurredBitmap2;

    }

    public void buildRightFold(int[] landmarks, Path path, float rotation) {
        // Landmarks are divided by the processed-to-backup width ratio; e.g. processed width 2000
        // and backup 1000 give rate 2, so a coordinate of 800 becomes 400.
        float rate = PageCache.getInstance().getProcessedBitmap().getWidth() / (float) PageCache.getInstance().getBackupBitmap().getWidth();
        int[] newLandmarks = new int[landmarks.length];
        System.arraycopy(landmarks, 0, newLandmarks, 0, landmarks.length);
        for (int i = 0; i < newLandmarks.length; i++) {
            newLandmarks[i] = (int) (newLandmarks[i] / rate);
        }
        PointF p3 = getLandmarkPoint(newLandmarks, 50);
        PointF p4 = getLandmarkPoint(newLandmarks, 58);
        PointF p5 = getLandmarkPoint(newLandmarks, 5);
        PointF p6 = getLandmarkPoint(newLandmarks, 2);
        PointF p7 = getLandmarkPoint(newLandmarks, 3);
        // p8 lies one third of the way from p4 to p5, and p9, the midpoint of points 2 and 3, is
        // the control point of the curve that closes the shape back to p3.
        PointF p8 = new PointF(p4.x + (p5.x - p4.x) / 3, p4.y + (p5.y - p4.y) / 3);
        PointF p9 = new PointF((p6.x + p7.x) / 2, (p6.y + p7.y) / 2);

        path.moveTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p8.x, p8.y);
        path.quadTo(p9.x, p9.y, p3.x, p3.y);

        // The shape moves by 1.2 × 0.4 × the p4-to-point-66 distance against the face angle; e.g.
        // angle 0 and distance 50 give a shift of (-24, 0).
        float len = Vector2.distance(p4, getLandmarkPoint(newLandmarks, 66));
        float dis = 0.4F * len;

        Matrix matrix = new Matrix();
        float dx = -(float) Math.cos(rotation) * dis;
        float dy = -(float) Math.sin(rotation) * dis;
        matrix.postTranslate(dx * 1.2f, dy * 1.2f);

        path.transform(matrix);
    }

    public void buildLeftFold(int[] landmarks, Path path, float rotation) {
        float rate = PageCache.getInstance().getProcessedBitmap().getWidth() / (float) PageCache.getInstance().getBackupBitmap().getWidth();
        int[] newLandmarks = new int[landmarks.length];
        System.arraycopy(landmarks, 0, newLandmarks, 0, landmarks.length);
        for (int i = 0; i < newLandmarks.length; i++) {
            newLandmarks[i] = (int) (newLandmarks[i] / rate);
        }

        PointF p3 = getLandmarkPoint(newLandmarks, 53);
        PointF p4 = getLandmarkPoint(newLandmarks, 62);
        PointF p5 = getLandmarkPoint(newLandmarks, 7);
        PointF p6 = getLandmarkPoint(newLandmarks, 9);
        PointF p7 = getLandmarkPoint(newLandmarks, 10);
        PointF p8 = new PointF(p4.x + (p5.x - p4.x) / 3, p4.y + (p5.y - p4.y) / 3);
        PointF p9 = new PointF((p6.x + p7.x) / 2, (p6.y + p7.y) / 2);

        path.moveTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p8.x, p8.y);
        path.quadTo(p9.x, p9.y, p3.x, p3.y);

        float len = Vector2.distance(p4, getLandmarkPoint(newLandmarks, 68));
        float dis = 0.4F * len;

        Matrix matrix = new Matrix();
        // Mirrors the right fold: with angle 0 and distance 50 this shape moves by (+24, 0).
        float dx = (float) Math.cos(rotation) * dis;
        float dy = -(float) Math.sin(rotation) * dis;
        matrix.postTranslate(dx * 1.2f, dy * 1.2f);
        path.transform(matrix);
    }

    private static PointF getLandmarkPoint(int[] landmarks, int index) {
        // Point i is read from [2i] and [2i+1], so index 66 needs at least 134 entries.
        return new PointF(landmarks[index * 2], landmarks[index * 2 + 1]);
    }
}
