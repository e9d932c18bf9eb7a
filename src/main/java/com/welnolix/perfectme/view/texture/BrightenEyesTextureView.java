/*
 * Brightens the eyes of detected faces with a radial blur shader driven by a mask of two white
 * circles. Eye centers and radii come from fixed indices in a face's landmark array, scaled from
 * processed-bitmap to backup-bitmap pixels. Each face keeps its own level in brightenLevels.
 * releaseSurfaces bakes every other face into the primary frame, then loads the current face for
 * live preview. onFrameUpdate and applyAndSave both draw through initView, which blends the source
 * and mask textures using the current level.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.RadialBlurProgram;
import com.welnolix.perfectme.util.Vector2;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class BrightenEyesTextureView extends BaseTextureView {
    private RadialBlurProgram brightenFilter;
    private float brighten;
    /**
     * Flat x,y pairs: element 2k is the x and 2k+1 the y of point k.
     */
    public int[] landmarks;
    /**
     * Eye centers and radii are written by drawEyeMask and read by initView.
     */
    private float[] leftEyeCenter;
    private float[] rightEyeCenter;
    private float leftEyeRadius;
    private float rightEyeRadius;
    /**
     * Texture id of the uploaded eye mask; -1 means no mask is loaded yet.
     */
    private int textureId = -1;
    /**
     * One stored level per face index, so switching faces restores the level set earlier.
     */
    public float[] brightenLevels = new float[10];

    private Paint paint = new Paint();

    /**
     * makeCurrent allocates the eye-center arrays that drawEyeMask writes into, so it must run
     * before any mask is drawn.
     */
    public BrightenEyesTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        makeCurrent();
    }

    //保存数据
    private void applyAndSave(OnFinishListener listener) {
        // Renders into a fresh image-sized target with flipped coordinates, then reads the result
        // with getResult.
        updateCropCoords(false);
        clearScreen();
        Texture target = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(target);
        brightenFilter.setVertexCoords(GlUtil.FLIP_Y_MATRIX);
        brightenFilter.setTexCoords(GlUtil.FLIP_Y_MATRIX);
        initView();

        Bitmap copy = getResult();
        if (copy != null) {
            PageCache.getInstance().updateBitmap(copy, false);
            listener.onFinish();
        }
        target.release();
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        applyAndSave(listener);
    }

    /**
     * Reloads the mask only when the primary frame or mask is missing, or when force is set. Any
     * exception thrown while loading ends the update without a redraw.
     */
    public void updateCropCoords(boolean force) {
            if (primaryFrame != null && textureId != -1 && !force) {
                // do nothing
            } else {
                try {
                    if (primaryFrame == null) {
                        Bitmap temp = PageCache.getInstance().getBackupBitmap();
                        primaryFrame = new Texture(temp);
                    }
                    if (secondaryFrame == null) {
                        Bitmap temp = PageCache.getInstance().getProcessedBitmap();
                        secondaryFrame = new Texture(temp);
                    }
                    //绘制图片
                    Bitmap bitmap = drawEyeMask(landmarks);
                    if (bitmap == null) {
                        return;
                    }
                    // Passing the current id lets the upload reuse the existing mask texture.
                    textureId = OpenGlUtils.loadTexture(bitmap, textureId, true);

                    if (textureId == -1) {
                        return;
                    }
                    onFrameUpdate();
                } catch (Exception e) {
                }
            }
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || brightenFilter == null) {
            return;
        }
        updateCropCoords(false);
        clearScreen();
        // While suspended, the frame is drawn with flipped vertex coordinates and is not presented
        // to the preview surface.
        if (suspended) {
            brightenFilter.setVertexCoords(GlUtil.FLIP_Y_MATRIX);
        } else {
            brightenFilter.setVertexCoords(GlUtil.IDENTITY_MATRIX);
        }
        // The viewport covers the image area inside the letterbox offsets.
        GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - offsetX * 2), (int) (getHeight() - offsetY * 2));
        initView();
        if (!suspended) {
            eglCore.presentFrame(previewSurface);
        }
    }

    @Override
    public void onReleaseResources() {
    }

    /**
     * Clearing primaryFrame and textureId makes the first onFrameUpdate rebuild both through
     * updateCropCoords.
     */
    @Override
    public void onInitFilters() {
        Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        primaryFrame = null;
        textureId = -1;
        brightenFilter = new RadialBlurProgram();
        onFrameUpdate();
    }

    /**
     * Stores the level under the current face index before redrawing on the render thread.
     */
    public void setBrighten(float brighten) {
        this.brighten = brighten;
        brightenLevels[frameCount] = brighten;
        postToRenderThread(this::onFrameUpdate);
    }

    /**
     * With showEdited, the primary frame is drawn with the eye mask and current level. Otherwise
     * the secondary frame is passed as both inputs with a level of 0.
     */
    public void initView() {
        Texture texture = showEdited ? primaryFrame : secondaryFrame;
        brightenFilter.draw(texture.getId(), showEdited ? textureId : secondaryFrame.getId()
                , imageWidth, imageHeight, showEdited ? brighten : 0f,
                leftEyeCenter, rightEyeCenter, leftEyeRadius, rightEyeRadius);

    }

    /**
     * Runs on the render thread. It starts from a fresh backup texture, so no earlier brightening
     * stays baked in.
     */
    public void releaseSurfaces() {
        postToRenderThread(()->{
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            Bitmap temp = PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(temp);

            // With several faces, every other face is first baked into primaryFrame at its own
            // level, then the current face's landmarks and level are loaded for live editing.
            if (faceList != null && faceList.size() > 1 && frameCount < faceList.size() && faceList.get(frameCount).getLandmark() != null) {
                //涂抹其他人脸
                for (int i = 0; i < faceList.size(); i++) {
                    if (i != frameCount) {
                        drawFrame(i);
                    }
                }

                //处理当前人脸
                brighten = brightenLevels[frameCount];
                landmarks = faceList.get(frameCount).getLandmarkInt();
            }

            // Forcing the update rebuilds the mask from the restored landmarks even though a mask
            // already exists.
            updateCropCoords(true);
        });
    }

    public void makeCurrent() {
        leftEyeCenter = new float[2];
        rightEyeCenter = new float[2];

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);//实心
    }

    /**
     * Renders one face into the primary frame at that face's stored level. It changes the shared
     * landmarks, brighten and mask texture as it does so.
     */
    public void drawFrame(int index) {
        if (brightenFilter == null || faceList == null || faceList.get(index) == null) {
            return;
        }
        landmarks = faceList.get(index).getLandmarkInt();
        //涂抹程度
        brighten = brightenLevels[index];

        Bitmap maskBitmap = drawEyeMask(landmarks);
        textureId = OpenGlUtils.loadTexture(maskBitmap, textureId, true);
        frameRenderer.bindTarget(primaryFrame);
        brightenFilter.setVertexCoords(GlUtil.FLIP_Y_MATRIX);
        initView();
        frameRenderer.unbind();
    }

    /**
     * Returns an image-sized mask. With null landmarks it returns a bitmap without circles and
     * leaves the eye fields unchanged.
     */
    public Bitmap drawEyeMask(int[] landmarks) {
        if (landmarks == null) {
            return Bitmap.createBitmap(imageWidth,imageHeight, Bitmap.Config.ARGB_8888);
        }

        // Converts landmark coordinates to backup-bitmap pixels. A processed width of 2000 over a
        // backup width of 1000 gives a scale of 2, so a landmark at x=600 lands at 300.
        float scalX = (float) PageCache.getInstance().getProcessedBitmap().getWidth()  / PageCache.getInstance().getBackupBitmap().getWidth() ;

        float x1 = landmarks[42];
        float y1 = landmarks[43];
        leftEyeCenter[0] = x1/scalX ;
        leftEyeCenter[1] = y1/scalX ;
        float x2 = landmarks[76];
        float y2 = landmarks[77];
        rightEyeCenter[0] = x2/scalX ;
        rightEyeCenter[1] = y2/scalX ;

        int leftX1 = landmarks[30];
        int leftY1 = landmarks[31];
        int leftX2 = landmarks[38];
        int leftY2 = landmarks[39];
        // The radius is half the distance between two landmark points, scaled the same way as the
        // centers.
        leftEyeRadius = Vector2.distance(leftX1, leftY1, leftX2, leftY2) / 2f /scalX;

        int rightX1 = landmarks[64];
        int rightY1 = landmarks[65];
        int rightX2 = landmarks[72];
        int rightY2 = landmarks[73];
        rightEyeRadius = Vector2.distance(rightX1, rightY1, rightX2, rightY2) / 2f /scalX;

        Bitmap result = Bitmap.createBitmap(imageWidth,imageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        // Black background with white filled circles, using the paint set in makeCurrent.
        canvas.drawColor(Color.BLACK);
        canvas.drawCircle(leftEyeCenter[0], leftEyeCenter[1], leftEyeRadius, paint);
        canvas.drawCircle(rightEyeCenter[0], rightEyeCenter[1], rightEyeRadius, paint);
        return result;
    }

}
