/*
 * Composites expression images onto detected faces in a photo using GL textures, then shows or
 * saves the result. buildCropBean (and getCropMatrix through it) works out each face's crop
 * centre, size and upright angle and caches it in cropBeans. setFaceExpression loads an expression
 * PNG, places it at that crop centre in an output-sized texture, and stores it in faceTextures.
 * getFaceTexture blends every stored face texture over the base frame and adds a border pass.
 * onFrameUpdate displays the result when input is enabled, and processWithCallback writes it back
 * to the edit history, so a crop bean must exist for a key before an expression is set for it.
 */
package com.welnolix.perfectme.view;

import app.enhance.EmojiTaskManager;
import app.gl.ShowFilter2;
import app.gl.effect2.BlendProgram;
import app.gl.effect2.FaceBorderFilter;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.storage2.AppDirs;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.Assertions;
import app.util6.FileUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.expression.ExpressionItemBean;
import com.welnolix.perfectme.bean.expression.FaceCropBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.FaceTextureHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceExpressionTextureView extends BaseTextureView implements FaceTextureHost {
    public final int startIndex = 0;
    public final int maxFaces = 32;

    /**
     * One output-sized texture per face key, each holding a single placed expression; a null value
     * marks a face reset to "None", and getFaceTexture skips it.
     */
    private final Map<Integer, Texture> faceTextures = new HashMap<>();
    /**
     * Crop geometry per face key: buildCropBean fills it, and setFaceExpression completes it with
     * the texture-space centre and the result size that the border pass needs.
     */
    private final SparseArray<FaceCropBean> cropBeans = new SparseArray<>();

    private BlendProgram blendProgram;
    private ShowFilter2 showFilter;
    private FaceBorderFilter faceBorderFilter;

    /**
     * Maps the full-screen quad to the expression's rectangle in clip space; setFaceExpression
     * rebuilds it just before calling drawWithMatrix.
     */
    private final Matrix textureMatrix = new Matrix();

    public FaceExpressionTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ping-pongs through renderer textures: it copies primaryFrame, then for each face blends the
     * face texture over it and runs the border filter on the pre-blend and blended images. The
     * caller owns the returned texture and must release it, as both callers do.
     */
    private Texture getFaceTexture(){
        // The filters are created lazily and set to null in onReleaseResources, so they are
        // rebuilt on the next composite after a release.
        if (blendProgram == null) {
            blendProgram = new BlendProgram(0);
        }
        if (showFilter == null) {
            showFilter  = new ShowFilter2();
        }
        if (faceBorderFilter == null) {
            faceBorderFilter = new FaceBorderFilter();
        }
        // drawWithMatrix changes this shared filter's vertices, so the buffers are reset before
        // this plain full-frame copy.
        showFilter .resetBuffers();
        Texture tempTexture = frameRenderer.obtain(outputWidth, outputHeight);
        frameRenderer.bindTarget(tempTexture);
        GlUtil.clearColor(0);
        showFilter.draw(primaryFrame.getId(), null, null);
        frameRenderer.unbind();
        for (int face : faceTextures.keySet()) {
            Texture t = faceTextures.get(face);
            if (t == null) {
                continue;
            }
            // src keeps the image from before this face's blend, because the border pass reads
            // both it and the blended result.
            Texture src = tempTexture;
            tempTexture = frameRenderer.obtain(outputWidth, outputHeight);
            frameRenderer.bindTarget(tempTexture);
            GlUtil.clearColor(0);
            blendProgram.drawBlend(src.getId(), t.getId(), 1f);
            frameRenderer.unbind();
            {//绘制边框
                Texture src1 = frameRenderer.obtain(outputWidth, outputHeight);
                FaceCropBean cropBean = cropBeans.get(face);
                frameRenderer.bindTarget(src1);
                GlUtil.clearColor(0);
                float widthDiff = cropBean.cropWidth - cropBean.resultWidth;
                float heightDiff = cropBean.cropHeight - cropBean.resultHeight;
                // Border width in image pixels, never below 20. Example: cropWidth 300,
                // resultWidth 260, cropHeight 320, resultHeight 250, border 30 gives widthDiff
                // 40, heightDiff 70, and max(20, max(40, 30 - 70)) = 40.
                float expected = Math.max(20, Math.max(widthDiff, cropBean.border - Math.max(widthDiff, heightDiff)));
                float realWidth = cropBean.resultWidth;
                float realHeight= cropBean.resultHeight;
                // The border counts on both sides, so it is trimmed twice from the result size;
                // with resultWidth 260, expected 40, imageWidth 1000 and outputWidth 500, the
                // inner width is (260 - 80) * 0.5 = 90 output pixels.
                float border = expected * 2;
                faceBorderFilter.drawFaceBorder(src.getId(), tempTexture.getId(), expected * (outputWidth * 1.0f / imageWidth), new float[]{cropBean.cenXInTexture, cropBean.cenYInTexture}, new float[]{outputWidth * (realWidth - border) / imageWidth, outputHeight * (realHeight- border) / imageHeight}, new float[]{outputWidth, outputHeight});
                frameRenderer.unbind();
                // Both inputs are released and src1 becomes the input for the next face, so faces
                // accumulate; with no faces stored, the plain copy is returned.
                src.release();
                tempTexture.release();
                tempTexture = src1;
            }
        }
        return tempTexture;
    }

    /**
     * Maps the quad's four corners through textureMatrix and draws the texture into that quad on
     * whatever target is currently bound.
     */
    private void drawWithMatrix(Texture texture) {
        if (showFilter == null) {
            showFilter  = new ShowFilter2();
        }
        float[] vertices = new float[]{
                -1f, -1f,
                1f, -1f,
                -1f, 1f,
                1f, 1f
        };
        textureMatrix.mapPoints(vertices);
        showFilter.updateVertices(vertices);
        showFilter.drawClear(texture.getId(), null, null, false);
    }

    /**
     * The path comes from defaultSize and the task id; a missing file gives null, and so does a
     * file that BitmapFactory cannot decode.
     */
    private Bitmap loadExpressionBitmap(ExpressionItemBean expression) {
        String path = EmojiTaskManager.buildPngPath(defaultSize, expression.taskId);
        if (FileUtils.fileExists(path)) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    /**
     * Frames are built from the current history bitmap only when they are missing, so frames that
     * already exist are not refreshed here.
     */
    private void ensureTextures() {
        Bitmap bitmap = EditHistory.getInstance().getCurrentBitmap();
        if (primaryFrame == null) {
            primaryFrame = new Texture(bitmap);
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(bitmap);
        }
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null) {
            return;
        }
        ensureTextures();
        clearScreen();
        // Retains one reference to the base frame; when compositing, that reference is dropped
        // first, so exactly one texture is released after setFrame.
        Texture texture = primaryFrame.retain();
        if (inputEnabled) {
            texture.release();
            texture = getFaceTexture();
        }
        setFrame(texture);
        texture.release();
    }

    @Override
    protected void onReleaseResources() {
        if (showFilter != null) {
            showFilter.release();
            showFilter = null;
        }
        if (blendProgram != null) {
            blendProgram.release();
            blendProgram = null;
        }
        if (faceBorderFilter != null) {
            faceBorderFilter.release();
            faceBorderFilter = null;
        }
        for (Texture t : faceTextures.values()) {
            if (t != null) {
                t.release();
            }
        }
        faceTextures.clear();
    }

    @Override
    public void onInitFilters() {
        postFaceUpdate();
    }

    @Override
    public void processFaceInfo(FaceInfoBean list, final OnFinishListener callback) {
        // Does no face processing; it just reports completion on the UI thread after 500 ms.
        postDelayed(() -> {
            if (callback != null) {
                callback.onFinish();
            }
        }, 500);
    }

    @Override
    public void processFaceInfoList(List list, final OnFinishListener callback) {
        postDelayed(() -> {
            if (callback != null) {
                callback.onFinish();
            }
        }, 500);
    }

    @Override
    public boolean isFaceEnabled() {
        return false;
    }

    @Override
    public void onHistoryChanged(FaceHistoryBean bean) {

    }

    @Override
    public void onHistoryRestored(FaceHistoryBean bean) {

    }

    /**
     * The path depends only on defaultSize; faceIndex is used only in the assertion that it is
     * within faceList.
     */
    public String getTempPath(int faceIndex) {
        Assertions.assertTrue(faceList != null && faceList.size() > faceIndex);
        return AppDirs.getExpressionDir().getPath() + "/" + defaultSize + "_tmp.png";
    }

    /**
     * Returns a new FaceCropBean built from the cached entry rather than the cached instance, and
     * computes and caches the entry on the first call.
     */
    public FaceCropBean buildCropBean(int faceIndex) {
        FaceCropBean cropBean = cropBeans.get(faceIndex);
        if (cropBean != null) {
            return new FaceCropBean(cropBean);
        }
        FaceInfoBean faceInfo = faceList.get(faceIndex);
        RectF rect = faceInfo.getRectF();
        int detectCenterX = (int) rect.centerX();
        int detectCenterY = (int) rect.centerY();
        // Padding is 15% of the shorter side: a 200x250 face rect gives padding 30 and a 260x310
        // crop.
        int padding = (int) (0.15f * Math.min(rect.width(), rect.height()));
        int cropWidth = (int) rect.width() + padding * 2;
        int cropHeight = (int) rect.height() + padding * 2;
        float halfDetect = (float) cropWidth * 0.5f;
        // If the crop would cross an image edge, it shrinks to twice the distance to the nearest
        // edge and keeps its centre; a centre x of 100 with width 260 needs half 130 > 100, so
        // cropWidth becomes 200.
        if ((float) detectCenterX - halfDetect < 0 || (float) detectCenterX + halfDetect > imageWidth) {
            cropWidth = Math.min(detectCenterX, imageWidth - detectCenterX) * 2;
        }
        halfDetect = (float) cropHeight * 0.5f;
        if ((float) detectCenterY - halfDetect < 0 || (float) detectCenterY + halfDetect > imageHeight) {
            cropHeight = Math.min(detectCenterY, imageHeight - detectCenterY) * 2;
        }
        float[] land = faceInfo.getLandmark();
        // dy is taken the other way round from dx, so in y-down image coordinates a positive angle
        // means counterclockwise; dx 100 and dy 10 give about 5.7°, which the 8° threshold snaps
        // to 0.
        int dx = (int) land[64] - (int) land[0];
        int dy = (int) land[1] - (int) land[65];
        double radians = Math.atan2(dy, dx);
        float angle = (float) (radians * 180 / Math.PI);
        if (Math.abs(angle) <= 8f) {
            angle = 0f;
        }
        cropBean = new FaceCropBean(angle, cropWidth, cropHeight, padding, detectCenterX, detectCenterY);
        // Stored under faceIndex; setFaceExpression and getFaceTexture read it as defaultSize.
        cropBeans.put(faceIndex, cropBean);
        return new FaceCropBean(cropBean);
    }

    /**
     * Maps the photo into the face crop: the crop centre goes to the middle of a cropWidth x
     * cropHeight bitmap and the face is turned upright by the crop angle.
     */
    public Matrix getCropMatrix(int faceIndex) {
        FaceCropBean cropBean = buildCropBean(faceIndex);
        Matrix matrix = new Matrix();
        // Moves the face centre to the origin, rotates it there, then shifts it to the crop's
        // middle; any other order would rotate about the image origin.
        matrix.postTranslate(-cropBean.centerXInDetectBitmap, -cropBean.centerYInDetectBitmap);
        matrix.postRotate(cropBean.angle);
        matrix.postTranslate(cropBean.cropWidth / 2f, cropBean.cropHeight / 2f);
        return matrix;
    }

    /**
     * "None" removes the expression but keeps a null placeholder under the key; otherwise the crop
     * bean for defaultSize must already exist.
     */
    public void setFaceExpression(ExpressionItemBean bean) {
        if (faceList == null || bean == null) {
            return;
        }
        Texture faceTexture = faceTextures.get(defaultSize);
        if (bean.innerName.equals("None")) {
            if (faceTexture != null) {
                faceTexture.release();
            }
            faceTextures.put(defaultSize, null);
            return;
        }
        Bitmap expressionBitmap = loadExpressionBitmap(bean);
        if (expressionBitmap == null) {
            return;
        }
        // The old texture is released only after the new bitmap has loaded, so a failed load keeps
        // the previous expression.
        if (faceTexture != null) {
            faceTexture.release();
        }
        FaceCropBean cropBean = cropBeans.get(defaultSize);
        // Normalises the crop centre to 0..1 of the image size.
        float cenX = cropBean.centerXInDetectBitmap * 1.0f / imageWidth;
        float cenY = cropBean.centerYInDetectBitmap * 1.0f / imageHeight;
        cropBean.cenXInTexture = cenX;
        cropBean.cenYInTexture = cenY;
        Texture srcTexture = new Texture(expressionBitmap);
        cropBean.resultWidth = srcTexture.getWidth();
        cropBean.resultHeight = srcTexture.getHeight();
        // The bitmap is recycled once the texture has been built from it.
        expressionBitmap.recycle();

        Texture tmp = frameRenderer.obtain(outputWidth, outputHeight);
        textureMatrix.reset();
        // The quad spans the full image, so it is scaled by the result's share of the image size:
        // 260 px in a 1000 px image gives 0.26. cen * 2 - 1 maps 0..1 to clip space, so 0.5
        // becomes 0.
        textureMatrix.postScale(srcTexture.getWidth() * 1.0f / imageWidth, srcTexture.getHeight() * 1.0f / imageHeight);
        textureMatrix.postTranslate(cenX * 2f - 1f, cenY * 2f - 1f);

        frameRenderer.bindTarget(tmp);
        GlUtil.clearColor(0);
        drawWithMatrix(srcTexture);
        frameRenderer.unbind();

        srcTexture.release();
        faceTextures.put(defaultSize, tmp);
    }

    /**
     * Composites, reads the pixels and releases the texture before touching history; an invalid
     * bitmap is skipped, but the callback still runs.
     */
    @Override
    public void processWithCallback(final OnFinishListener callback) {
        Texture texture = getFaceTexture();
        Bitmap bitmap = texture.readPixels(false);
        texture.release();
        if (BitmapUtils.isValid(bitmap)) {
            EditHistory.getInstance().updateBitmap(bitmap, false);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

}
