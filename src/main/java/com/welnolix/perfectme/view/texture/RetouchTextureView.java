package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.face3.ReshapeFilter;
import app.gl4.Texture;

import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ReshapeType;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.gl.EffectRenderer;

/**
 * The face retouch screen's view: warps each face by its reshape sliders (intensities for the
 * left side, intensities2 for the right). Faces other than the selected one (frameCount) are
 * baked into primaryFrame from their saved values; the selected face is drawn live on top.
 */
public class RetouchTextureView extends FaceTextureView {
    /** The history entry being edited; the screen clears it when it resets all faces. */
    public FaceHistoryBean currentHistory;

    private boolean retouch;
    private int shapeMode;
    private ReshapeFilter reshapeFilter;
    private EffectRenderer bitmapCapture;

    public RetouchTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the view serves the retouch screen. */
    public void setRetouch(boolean retouch) {
        this.retouch = retouch;
    }

    /** The face shape mode the warp uses. */
    public void setFaceIndex(int shapeMode) {
        this.shapeMode = shapeMode;
    }

    /** Points the warp at the face, in the -1..1, y-up coordinates it takes. */
    private void setFace(FaceInfoBean face, int width, int height) {
        float[] points = FaceDetector.normalizeBeanLandmarks(face);
        normalizeCoords(points, width, height);
        reshapeFilter.setMeshPoints(points);
    }

    private Texture warp(Texture input, int mode) {
        reshapeFilter.setWarpType(mode);
        return reshapeFilter.process(input, intensities, intensities2, frameRenderer);
    }

    /**
     * Re-posts itself onto the GL looper from any other thread. Restarts from the backup bitmap,
     * bakes every other face, then draws the selected one; the listener runs in any case.
     */
    public void redrawAllFaces(OnFinishListener listener, boolean needSave) {
        // Every step below touches GL state, so the call is re-posted and handled on the GL looper
        // only.
        if (getGLLooper() != Looper.myLooper()) {
            postToRenderThread(() -> redrawAllFaces(listener, needSave));
            return;
        }
        if (reshapeFilter == null) {
            reshapeFilter = new ReshapeFilter();
            reshapeFilter.initialize();
        }
        // Starts again from the backup bitmap each time, so faces baked by an earlier call are not
        // warped twice.
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        // The selected face's values are stored before the loop, because each setHistoryList call
        // inside it replaces the live values.
        if (needSave) {
            saveHistoryTo(frameCount);
        }
        int width = PageCache.getInstance().getProcessedBitmap().getWidth();
        int height = PageCache.getInstance().getProcessedBitmap().getHeight();
        // Unless both lists match in size and frameCount is in range, nothing is baked and the
        // plain backup picture shows.
        if (faceList != null && faceBeans != null && faceList.size() == faceBeans.size() && frameCount < faceList.size()) {
            for (int i = 0; i < faceList.size(); i++) {
                // The selected face is drawn live later. A face without landmarks cannot be
                // placed, so it is left as it is.
                if (i == frameCount || faceList.get(i).getLandmark() == null) {
                    continue;
                }
                setHistoryList(i);
                setFace(faceList.get(i), width, height);
                // setHistoryList put this face's values, its shape mode included, into ReshapeType.
                Texture baked = warp(primaryFrame, (int) ReshapeType.RESHAPE_TYPE_SHAPE_MODE.getLeftValue());
                // warp returns a new texture, so the previous frame is released to avoid leaking
                // one texture per face.
                primaryFrame.release();
                primaryFrame = baked;
            }
            // The loop left the last baked face's values loaded, so the selected face's values and
            // shape mode are loaded back.
            setHistoryList(frameCount);
            shapeMode = (int) ReshapeType.RESHAPE_TYPE_SHAPE_MODE.getLeftValue();
            setFace(faceList.get(frameCount), width, height);
        }
        onFrameUpdate();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /** Returns a texture the caller releases: the warped face, or the plain frame. */
    private Texture render() {
        // onFrameUpdate checks primaryFrame before this runs. The plain branch retains it, so the
        // caller can release either branch the same way.
        if (showEdited && reshapeFilter != null && primaryFrame != null) {
            return warp(primaryFrame, shapeMode);
        }
        return primaryFrame.retain();
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || primaryFrame == null) {
            return;
        }
        clearScreen();
        Texture result = render();
        setFrame(result);
        result.release();
    }

    @Override
    public void onInitFilters() {
        // With faces present, the first draw also saves the selected face's history. Without
        // faces, only the backup picture is shown.
        if (faceList != null && faceList.size() > 0) {
            redrawAllFaces(null, true);
        } else {
            if (primaryFrame == null) {
                primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
            }
            onFrameUpdate();
        }
    }

    @Override
    protected void onReleaseResources() {
        super.onReleaseResources();
        if (reshapeFilter != null) {
            reshapeFilter.release();
            reshapeFilter = null;
        }
        if (bitmapCapture != null) {
            bitmapCapture.release();
            bitmapCapture = null;
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        // The listener runs only when a bitmap is read back.
        postToRenderThread(() -> {
            if (bitmapCapture == null) {
                bitmapCapture = new EffectRenderer();
            }
            Texture result = render();
            // The target is at image size, so the read-back bitmap has full resolution rather than
            // the preview's size.
            Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(texture);
            bitmapCapture.draw(null, null, result.getId());
            Bitmap bitmap = getResult();
            frameRenderer.unbind();
            result.release();
            texture.release();
            if (bitmap != null) {
                PageCache.getInstance().updateBitmap(bitmap, false);
                listener.onFinish();
            }
        });
    }
}
