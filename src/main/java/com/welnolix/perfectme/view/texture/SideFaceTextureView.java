/*
 * Renders side-face reshaping edits on a photo that may hold several detected faces. setFaceInfo
 * turns a face's landmarks into fractions of the detection size and derives a light direction from
 * the estimated head pose. getResTex then runs, in a fixed order, each of the four filters whose
 * model value is nonzero, each taking the previous texture as input. applyAllFaces rebuilds the
 * base texture from the backup bitmap, bakes every other edited face into it, and then restores
 * the current face for preview. The filters exist only between onSurfaceReady and
 * onReleaseResources, so drawing needs the surface to be ready.
 */
package com.welnolix.perfectme.view.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl4.Texture;

import com.welnolix.perfectme.activity.gledit.GLSideFaceActivity;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.SideFaceModel;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.shader2.sideface.BulgeFilter;
import com.welnolix.perfectme.sideface.JawLineFilter;
import com.welnolix.perfectme.sideface.SideFaceWarpFilter;
import com.welnolix.perfectme.shader2.sideface.StretchFilter;
import com.welnolix.perfectme.util.LogUtil;
import app.pose.FacePose;
import app.pose.PoseProjector;
import app.util6.ToastUtil;

import java.util.List;

public class SideFaceTextureView extends BaseTextureView {
    /**
     * Created in onSurfaceReady and set to null in onReleaseResources; getResTex uses these
     * filters without null checks.
     */
    private JawLineFilter jawlineFilter;
    private BulgeFilter bulgeFilter;
    private SideFaceWarpFilter chinFilter;
    private StretchFilter stretchFilter;

    /**
     * Interleaved x,y landmarks of the current face, each divided by the detection width or
     * height; set only by setFaceInfo.
     */
    private float[] normalizedLandmarks;
    private FaceInfoBean faceInfo;
    /**
     * Keeps only the first three components of the four-element vector computed in setFaceInfo.
     */
    private float[] lightDirection = new float[3];

    /**
     * Edit values of the current face; a field equal to zero makes getResTex skip its filter.
     */
    private SideFaceModel model = new SideFaceModel();

    public SideFaceTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Existing textures are kept, so this creates each texture from the backup bitmap only on
     * first use.
     */
    public void initView() {
        if (primaryFrame == null) {
            Bitmap temp = PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(temp);
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
    }

    @Override
    public void onInitFilters() {
        if (faceList != null && faceList.size() > 0) {
            saveHistoryTo(frameCount);
            applyAllFaces(null, false);
        } else {
            onFrameUpdate();
        }
    }

    // Bakes the edits of all other faces into the base texture, then shows the current face.
    public void applyAllFaces(OnFinishListener listener, boolean save) {
        //判断当前线程是否是OpenGl线程
        if (getGLLooper() != Looper.myLooper()) {
            //不是OpenGL线程，抛到OpenGL线程重新执行此方法
            postToRenderThread(() -> applyAllFaces(listener, save));
            return;
        }
        try {
            // Each call restarts from the backup bitmap, so repeated calls don't stack the same
            // face edits twice.
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
            if (save) {
                saveHistoryTo(frameCount);
            }
            // Mismatched face lists or an out-of-range frameCount end the call early, but the
            // listener still runs so the caller can finish.
            if (faceBeans == null || faceList == null || !(faceList.size() == faceBeans.size())
                    || !(frameCount < faceList.size())) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            // The result of each baked face becomes the new primaryFrame, so edits accumulate:
            // with three faces and frameCount 1, face 0 is baked over the backup, then face 2 over
            // that.
            for (int i = 0; i < faceBeans.size(); i++) {
                if (i != frameCount) {
                    if (!hasFaceEdit(i)) {
                        continue;
                    }
                    if (faceList.get(i).getLandmark() == null) {
                        continue;
                    }
                    setHistoryList(i);
                    makeCurrent();
                    setFaceInfo(faceList.get(i));
                    // Passing true takes the edited path even when showEdited is false, so the
                    // bake never grabs the original texture.
                    Texture temp = updateCropCoords(true);
                    if (primaryFrame != null) {
                        primaryFrame.release();
                    }
                    primaryFrame = temp;
                    // Changing faces changes frameCount, so the face index is passed to
                    // saveHistoryTo explicitly rather than relying on frameCount.
                    saveHistoryTo(i);
                }
            }
            // Restores the current face's history, model and landmarks, so the preview applies
            // only this face on top of the baked texture.
            setHistoryList(frameCount);
            makeCurrent();
            setFaceInfo(faceList.get(frameCount));
            onFrameUpdate();
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The listener is not called, so a failed bake shows a message and closes the
            // activity.
            ToastUtil.show(((Activity) getContext()).getString(2131886419));
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        // On the render thread, the callback applies the current face's model to the baked
        // primaryFrame; if readBitmap gives null, the listener is not called.
        applyAllFaces(() -> {
            Texture temp = getResTex();
            final Bitmap temp_bitmap = temp.readBitmap(false);
            temp.release();
            if (temp_bitmap != null) {
                PageCache.getInstance().updateBitmap(temp_bitmap, false);
                listener.onFinish();
            }
        }, true);
    }

    @Override
    public void onFrameUpdate() {
        try {
            if (previewSurface == null) {
                return;
            }
            Texture outputTexture = updateCropCoords(false);
            setFrame(outputTexture);
            // setFrame has received the texture, and this only drops the local reference, which
            // both branches of updateCropCoords hand out.
            outputTexture.release();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("MakeupTextureView", "onDrawPicture");
        }
    }

    // Returns the edited result, or a copy of the original texture when the original is shown.
    private Texture updateCropCoords(boolean islazy) {
        initView();
        clearScreen();
        // islazy overrides showEdited, so baking always gets edited output.
        if (showEdited || islazy) {
            return getResTex();
        }
        // Retained so the caller can release it the same way as a getResTex result.
        return secondaryFrame.retain();
    }

    // Whether the face at the index has a non-default side-face edit as its latest history step.
    public boolean hasFaceEdit(int index) {
        List<FaceHistoryBean> list = faceBeans.get(index).getHistoryList();
        if (list.isEmpty()) {
            return false;
        }
        FaceHistoryBean faceHistoryBean = list.get(list.size() - 1);
        // Only the latest entry is checked, and only side-face history counts; any other entry
        // type means no edit.
        if (faceHistoryBean instanceof GLSideFaceActivity.SideFaceHistory) {
            return !((GLSideFaceActivity.SideFaceHistory) faceHistoryBean).model.isDef();
        }
        return false;
    }

    /**
     * Returns the latest entry, or null when the history is empty; the cast requires that entry to
     * be side-face history.
     */
    private GLSideFaceActivity.SideFaceHistory getLastSideFaceOp() {
        if (historyList.isEmpty()) {
            return null;
        }
        return (GLSideFaceActivity.SideFaceHistory) historyList.get(historyList.size() - 1);
    }

    private void makeCurrent() {
        // The reset comes first, so a face with an empty history ends up with a default model.
        model.reset();
        GLSideFaceActivity.SideFaceHistory history = getLastSideFaceOp();
        if (history != null) {
            model.copyValue(history.model);
        }
    }

    private Texture getResTex() {
        // Without faces or face info, the result is a retained copy of the unedited primaryFrame.
        if (faceList == null || faceList.isEmpty() || faceInfo == null) {
            return primaryFrame.retain();
        }
        // The extra reference lets every step release its input the same way, including the first,
        // which releases only this retained copy. Example: jawline 0 and bulge 0.3 runs just the
        // bulge filter on primaryFrame.
        Texture lastTex = primaryFrame.retain();
        if (Float.compare(model.jawline, 0f) != 0) {
            jawlineFilter.setLightDirection(lightDirection);
            jawlineFilter.setLandmarks(normalizedLandmarks);
            jawlineFilter.setIntensity(model.jawline);
            jawlineFilter.setFaceRect(faceInfo.getRectF());
            Texture temp = jawlineFilter.render(lastTex, frameRenderer);
            lastTex.release();
            lastTex = temp;
        }
        if (Float.compare(model.bulge, 0f) != 0) {
            bulgeFilter.setLightDirection(lightDirection);
            bulgeFilter.setLandmarks(normalizedLandmarks);
            bulgeFilter.setIntensity(model.bulge);
            bulgeFilter.setFaceRect(faceInfo.getRectF());
            Texture temp = bulgeFilter.render(lastTex, frameRenderer);
            lastTex.release();
            lastTex = temp;
        }
        if (Float.compare(model.chin, 0f) != 0) {
            chinFilter.setLightDirection(lightDirection);
            chinFilter.setLandmarks(normalizedLandmarks);
            chinFilter.setIntensity(model.chin);
            chinFilter.setFaceRect(faceInfo.getRectF());
            Texture temp = chinFilter.render(lastTex, frameRenderer);
            lastTex.release();
            lastTex = temp;
        }
        if (Float.compare(model.stretch, 0f) != 0) {
            stretchFilter.setLightDirection(lightDirection);
            stretchFilter.setLandmarks(normalizedLandmarks);
            stretchFilter.setIntensity(model.stretch);
            stretchFilter.setFaceRect(faceInfo.getRectF());
            Texture temp = stretchFilter.render(lastTex, frameRenderer);
            lastTex.release();
            lastTex = temp;
        }

        return lastTex;
    }

    @Override
    protected void onSurfaceReady() {
        releaseSurfaces();
    }

    private void releaseSurfaces() {
        jawlineFilter = new JawLineFilter();
        bulgeFilter = new BulgeFilter();
        chinFilter = new SideFaceWarpFilter();
        stretchFilter = new StretchFilter();
    }

    @Override
    public void onReleaseResources() {
        if (chinFilter != null) {
            chinFilter.release();
            chinFilter = null;
        }
        if (bulgeFilter != null) {
            bulgeFilter.release();
            bulgeFilter = null;
        }
        if (stretchFilter != null) {
            stretchFilter.release();
            stretchFilter = null;
        }
        if (jawlineFilter != null) {
            jawlineFilter.release();
            jawlineFilter = null;
        }
    }

    public void setFaceInfo(FaceInfoBean faceInfo) {
        int w = faceInfo.getDetectW();
        int h = faceInfo.getDetectH();
        this.faceInfo = faceInfo;
        // A landmark at (200, 300) with a 400 by 600 detection size becomes (0.5, 0.5).
        normalizedLandmarks = normalizeLandmarks(faceInfo.getLandmark(), w, h);

        FacePose poseResult = PoseProjector.estimatePose(normalizedLandmarks, w, h);

        // The vector (0, 0, -1, 0) has w zero, so translation drops out and the result is the
        // negated third column of poseMatrix.
        float[] lightDirection = new float[4];
        float[] lightVector = new float[4];
        lightVector[2] = -1;
        Matrix.multiplyMV(lightDirection, 0, poseResult.poseMatrix, 0, lightVector, 0);

        System.arraycopy(lightDirection, 0, this.lightDirection, 0, this.lightDirection.length);
    }

    private float[] normalizeLandmarks(float[] landmarks, int width, int height) {
        float[] temp = new float[landmarks.length];
        // Expects interleaved x,y pairs, so the array length should be even.
        for (int i = 0; i < landmarks.length; i += 2) {
            temp[i] = landmarks[i] / width;
            temp[i + 1] = landmarks[i + 1] / height;
        }
        return temp;
    }

    public void setSideFaceModel(SideFaceModel model) {
        // An equal model skips the redraw; otherwise the values are copied into the existing
        // model, not the passed reference.
        if (this.model.equals(model)) {
            return;
        }
        this.model.copyValue(model);
        postFaceUpdate();
    }
}
