package com.welnolix.perfectme.view.texture;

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
import com.welnolix.perfectme.util.pose.PoseResult;
import com.welnolix.perfectme.util.pose.PoseSolver;

import java.util.List;

/**
 * Applies jawline, bulge, chin and stretch filters to one face at a time and keeps per-face
 * history across several detected faces.
 */
public class SideFaceTextureView extends BaseTextureView {
    private JawLineFilter jawlineFilter;
    private BulgeFilter bulgeFilter;
    private SideFaceWarpFilter chinFilter;
    private StretchFilter stretchFilter;

    private float[] normalizedLandmarks;
    private FaceInfoBean faceInfo;
    private float[] lightDirection = new float[3];

    private SideFaceModel model = new SideFaceModel();

    public SideFaceTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        if (effectTexture == null) {
            Bitmap temp = PageCache.getInstance().getBackupBitmap();
            effectTexture = new Texture(temp);
        }
        if (effectTexture2 == null) {
            effectTexture2 = new Texture(PageCache.getInstance().getBackupBitmap());
        }
    }

    @Override
    public void initEffect() {
        // With faces present, the current history is saved first, so switching faces can reload it
        // through setHistoryList.
        if (faceInfos != null && faceInfos.size() > 0) {
            saveHistory(frameCount);
            applyAllFaces(null, false);
        } else {
            drawContent();
        }
    }

    // Bakes the edits of all other faces into the base texture, then shows the current face.
    public void applyAllFaces(OnFinishListener listener, boolean save) {
        //判断当前线程是否是OpenGl线程
        if (getGLLooper() != Looper.myLooper()) {
            //不是OpenGL线程，抛到OpenGL线程重新执行此方法
            runOnGlThread(() -> applyAllFaces(listener, save));
            return;
        }
        try {
            if (effectTexture != null) {
                effectTexture.release();
            }
            // Starts again from the backup bitmap each time, so edits are not applied twice to an
            // already-edited texture.
            effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
            if (save) {
                saveHistory(frameCount);
            }
            // If the face and bean lists differ in size, or the current index is out of range,
            // nothing is drawn and the listener still fires.
            if (multiFaceBeans == null || faceInfos == null || !(faceInfos.size() == multiFaceBeans.size())
                    || !(frameCount < faceInfos.size())) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            for (int i = 0; i < multiFaceBeans.size(); i++) {
                // The current face is skipped here and drawn last, so its edit stays live on top
                // of the baked-in others.
                if (i != frameCount) {
                    if (!drawFrame(i)) {
                        continue;
                    }
                    if (faceInfos.get(i).getLandmark() == null) {
                        continue;
                    }
                    // The history, model and face info must all switch to face i before rendering,
                    // because getResTex reads only the current fields.
                    setHistoryList(i);
                    makeCurrent();
                    setFaceInfo(faceInfos.get(i));
                    // The lazy flag forces the edited result even while the original is being
                    // shown.
                    Texture temp = updateCropCoords(true);
                    if (effectTexture != null) {
                        effectTexture.release();
                    }
                    effectTexture = temp;
                    // Changing faces changes frameCount, so the face index is passed to
                    // saveHistory explicitly rather than relying on frameCount.
                    saveHistory(i);
                }
            }
            setHistoryList(frameCount);
            makeCurrent();
            setFaceInfo(faceInfos.get(frameCount));
            drawContent();
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        applyAllFaces(() -> {
            Texture temp = getResTex();
            // The merged texture is read back and released before the bitmap is handed to the page
            // cache. A null bitmap skips the listener.
            final Bitmap temp_bitmap = temp.readBitmap(false);
            temp.release();
            if (temp_bitmap != null) {
                PageCache.getInstance().updateBitmap(temp_bitmap, false);
                listener.onFinish();
            }
        }, true);
    }

    @Override
    public void drawContent() {
        try {
            if (screenSurface == null) {
                return;
            }
            Texture outputTexture = updateCropCoords(false);
            setEffect(outputTexture);
            outputTexture.release();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("MakeupTextureView", "onDrawPicture");
        }
    }

    // Returns the edited result, or a copy of the original texture when the original is shown.
    private Texture updateCropCoords(boolean islazy) {
        // Lazily creates the source textures if they are missing. Either branch returns a texture
        // that the caller must release.
        initView();
        clearFrame();
        if (showEdited || islazy) {
            return getResTex();
        }
        return effectTexture2.retain();
    }

    // Whether the face at the index has a non-default side-face edit as its latest history step.
    public boolean drawFrame(int index) {
        List<FaceHistoryBean> list = multiFaceBeans.get(index).getHistoryList();
        if (list.isEmpty()) {
            return false;
        }
        FaceHistoryBean faceHistoryBean = list.get(list.size() - 1);
        if (faceHistoryBean instanceof GLSideFaceActivity.SideFaceHistory) {
            return !((GLSideFaceActivity.SideFaceHistory) faceHistoryBean).model.isDef();
        }
        return false;
    }

    private GLSideFaceActivity.SideFaceHistory getLastSideFaceOp() {
        if (undoHistory.isEmpty()) {
            return null;
        }
        // Assumes every undo entry for this view is a SideFaceHistory, otherwise the cast throws.
        return (GLSideFaceActivity.SideFaceHistory) undoHistory.get(undoHistory.size() - 1);
    }

    private void makeCurrent() {
        // Resets the model first, so a face with no history renders with default values instead of
        // keeping the previous face's values.
        model.reset();
        GLSideFaceActivity.SideFaceHistory history = getLastSideFaceOp();
        if (history != null) {
            model.copyValue(history.model);
        }
    }

    private Texture getResTex() {
        if (faceInfos == null || faceInfos.isEmpty() || faceInfo == null) {
            // Without face data, a retained reference to the unedited base is returned, so the
            // caller's release stays balanced.
            return effectTexture.retain();
        }
        Texture lastTex = effectTexture.retain();
        // Each filter with a nonzero intensity takes the previous output and releases it. Zero
        // values are skipped, and the order jawline, bulge, chin, stretch is fixed.
        if (Float.compare(model.jawline, 0f) != 0) {
            jawlineFilter.setLightDirection(lightDirection);
            jawlineFilter.setLandmarks(normalizedLandmarks);
            jawlineFilter.setIntensity(model.jawline);
            jawlineFilter.setFaceRect(faceInfo.getRectF());
            Texture temp = jawlineFilter.render(lastTex, textureCache);
            lastTex.release();
            lastTex = temp;
        }
        if (Float.compare(model.bulge, 0f) != 0) {
            bulgeFilter.setLightDirection(lightDirection);
            bulgeFilter.setLandmarks(normalizedLandmarks);
            bulgeFilter.setIntensity(model.bulge);
            bulgeFilter.setFaceRect(faceInfo.getRectF());
            Texture temp = bulgeFilter.render(lastTex, textureCache);
            lastTex.release();
            lastTex = temp;
        }
        if (Float.compare(model.chin, 0f) != 0) {
            chinFilter.setLightDirection(lightDirection);
            chinFilter.setLandmarks(normalizedLandmarks);
            chinFilter.setIntensity(model.chin);
            chinFilter.setFaceRect(faceInfo.getRectF());
            Texture temp = chinFilter.render(lastTex, textureCache);
            lastTex.release();
            lastTex = temp;
        }
        if (Float.compare(model.stretch, 0f) != 0) {
            stretchFilter.setLightDirection(lightDirection);
            stretchFilter.setLandmarks(normalizedLandmarks);
            stretchFilter.setIntensity(model.stretch);
            stretchFilter.setFaceRect(faceInfo.getRectF());
            Texture temp = stretchFilter.render(lastTex, textureCache);
            lastTex.release();
            lastTex = temp;
        }

        return lastTex;
    }

    @Override
    protected void onTextureAvailable() {
        releaseSurfaces();
    }

    private void releaseSurfaces() {
        // The filters are created when the surface texture becomes available, so getResTex must
        // not run before that.
        jawlineFilter = new JawLineFilter();
        bulgeFilter = new BulgeFilter();
        chinFilter = new SideFaceWarpFilter();
        stretchFilter = new StretchFilter();
    }

    @Override
    public void onRelease() {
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
        // Landmarks are in detection-image pixels and get normalized to the 0–1 range by the
        // detection size, not the display size.
        int w = faceInfo.getDetectW();
        int h = faceInfo.getDetectH();
        this.faceInfo = faceInfo;
        normalizedLandmarks = normalizeLandmarks(faceInfo.getLandmark(), w, h);

        PoseResult poseResult = PoseSolver.solvePose(normalizedLandmarks, w, h);

        // The vector is (0, 0, -1, 0) rotated by the pose matrix. A w of 0 drops translation, and
        // only x, y and z are copied into the three-element field.
        float[] lightDirection = new float[4];
        lightDirection[2] = -1;
        Matrix.multiplyMV(lightDirection, 0, poseResult.matrix, 0, lightDirection, 0);

        System.arraycopy(lightDirection, 0, this.lightDirection, 0, this.lightDirection.length);
    }

    private float[] normalizeLandmarks(float[] landmarks, int width, int height) {
        float[] temp = new float[landmarks.length];
        // Landmarks are interleaved x,y pairs. For example, x=200 with a width of 400 becomes 0.5.
        for (int i = 0; i < landmarks.length; i += 2) {
            temp[i] = landmarks[i] / width;
            temp[i + 1] = landmarks[i + 1] / height;
        }
        return temp;
    }

    public void setModel(SideFaceModel model) {
        // Equal models skip the redraw. The model is copied, never aliased, so later changes to
        // the argument have no effect here.
        if (this.model.equals(model)) {
            return;
        }
        this.model.copyValue(model);
        requestDrawContent();
    }
}
