/*
 * Shows an auto-beauty preview on a GL texture view and exports the edited result. primaryFrame is
 * the base texture, with the beauty effect of the other faces baked in by applyAllFaces.
 * secondaryFrame stays the unedited image, shown when showEdited is off. onFrameUpdate runs the
 * face filter on the base for the selected face at an averaged, eased intensity.
 * processWithCallback rebakes on the full bitmap, draws at full size, and writes the bitmap back
 * to EditHistory. Low-end devices preview from the scaled bitmap.
 */
package com.welnolix.perfectme.view.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;
import com.welnolix.perfectme.manager.DeviceLevelManager;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.edit.EditCategory;
import app.beauty3.FaceBeautifier;
import app.gl6.FrameBuffer;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.util6.ToastUtil;
import analytics.events.EventLogger;

public class AutoBeautyTextureView extends BaseTextureView {
    public FaceInfoBean faceInfo;

    private float strength = 1.0f;
    private EffectRenderer effectRenderer;
    private FaceBeautifier retouchFilter;

    /**
     * Set in init() for any device level up to 2; such devices preview from the scaled bitmap.
     */
    private boolean lowEndDevice;
    private Paint paint = new Paint();

    /**
     * Sum of the skin intensity added for each face baked by applyAllFaces; applyBeauty averages
     * it together with the selected face over all faces.
     */
    private float intensitySum;
    private int appliedFaceCount;
    /**
     * True while onInitFilters bakes faces, so during that window onFrameUpdate draws the base
     * without the filter.
     */
    private boolean preparing;

    public AutoBeautyTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void saveResult(OnFinishListener listener) {
        OnFinishListener onFinish = () -> {
            FrameBuffer frameBuffer = new FrameBuffer();
            Texture out = applyBeauty(primaryFrame, true);
            // The preview size is saved and swapped for the full bitmap's size, so the viewport
            // and getResult() work at full resolution. It is then restored for later preview
            // draws.
            int previewWidth = imageWidth;
            int previewHeight = imageHeight;
            Bitmap fullBitmap = EditHistory.getInstance().getBitmap();
            imageWidth = fullBitmap.getWidth();
            imageHeight = fullBitmap.getHeight();
            frameBuffer.bind(imageWidth, imageHeight);
            GLES20.glViewport(0, 0, imageWidth, imageHeight);
            effectRenderer.draw(null, null, out.getId());
            Bitmap resultBit = getResult();
            imageWidth = previewWidth;
            imageHeight = previewHeight;
            frameBuffer.unbind();
            out.release();
            frameBuffer.release();
            // The listener is called only when a bitmap was read back.
            if (resultBit != null) {
                EditHistory.getInstance().updateBitmap(resultBit, false);

                listener.onFinish();

            }
        };

        // With faces present, applyAllFaces rebuilds the base from the full bitmap and then runs
        // onFinish. Without faces, onFinish draws the existing base directly.
        if (faceList != null && faceList.size() > 0) {
            this.applyAllFaces(onFinish, true);
        } else {
            onFinish.onFinish();
        }
    }

    private Bitmap getPreviewBitmap(){
        if (lowEndDevice) {
            return EditHistory.getInstance().getScaledBitmap();
        } else {
            return EditHistory.getInstance().getBitmap();
        }
    }

    public void initTextures() {
        if (primaryFrame == null) {
            // Both textures start from the same preview bitmap; only primaryFrame is later rebuilt
            // with faces baked in.
            primaryFrame = new Texture(getPreviewBitmap());
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(getPreviewBitmap());
        }
    }

    public void redraw() {
        // GL drawing belongs on the render thread, so the update is posted rather than run here.
        postToRenderThread(this::onFrameUpdate);
    }

    public void setFaceInfo(FaceInfoBean faceInfoBean) {
        this.faceInfo = faceInfoBean;
        if (retouchFilter != null) {
            retouchFilter.setFaceInfo(faceInfoBean);
        }
    }

    public float getStrength() {
        return this.strength;
    }


    @Override
    public void onFrameUpdate() {
        try {
            if (previewSurface == null) {
                return;
            }
            if (primaryFrame == null) {
                return;
            }

            initTextures();
            clearScreen();
            // While faces are being baked, or before the filter exists, the base is shown as is.
            if (preparing || retouchFilter == null) {
                setFrame(primaryFrame);
                return;
            }
            if (showEdited) {
                // applyBeauty returns a new texture on each call, which is released right after
                // setFrame.
                Texture lubanTex = applyBeauty(primaryFrame, true);

                setFrame(lubanTex);
                lubanTex.release();
            } else {
                setFrame(secondaryFrame);
            }
        } catch (Throwable e) {
            // Any error shows a string-resource message and finishes the host, so getContext()
            // must be an Activity.
            e.printStackTrace();
            ToastUtil.show(((Activity) getContext()).getString(2131886419));
            ((Activity) getContext()).finish();
        }
    }

    @Override
    protected void onSurfaceReady() {
        super.onSurfaceReady();
        // The filter is created once per surface and bound to the frame renderer.
        // onReleaseResources nulls it, so the next surface builds a new one.
        if (retouchFilter == null){
            retouchFilter = new FaceBeautifier();
            retouchFilter.setGlContext(frameRenderer);
        }
    }

    @Override
    public void onReleaseResources() {
        if (effectRenderer != null) {
            effectRenderer.release();
        }
        if (retouchFilter != null) {
            retouchFilter.release();
            retouchFilter = null;
        }
    }

    @Override
    public void onInitFilters() {
        initTextures();
        effectRenderer = new EffectRenderer();
        // preparing stays true through the bake, so the onFrameUpdate call inside applyAllFaces
        // shows the plain base. The call after the bake draws with the filter.
        preparing = true;
        getWidth();
        getHeight();

        if (faceList != null && faceList.size() > 0) {
            applyAllFaces(null, false);
        }
        preparing = false;
        onFrameUpdate();
    }

    @Override
    public void initSizes() {
        super.initSizes();
        // The image size follows the preview bitmap, so low-end devices measure the scaled bitmap.
        imageWidth = getPreviewBitmap().getWidth();
        imageHeight = getPreviewBitmap().getHeight();
        postToRenderThread(() -> {
            try {
                if (previewSurface != null) {
                    onFrameUpdate();
                }
            } catch (Exception e) {
                EventLogger.log("测试统计", "Face updateBitmapSize: " + e.getMessage());
            }
        });
    }

    public void init() {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5.0f);

        lowEndDevice = DeviceLevelManager.getLevel() <= 2;
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
            saveResult(listener);
    }

    /**
     * Rebuilds primaryFrame from the source bitmap, bakes in every face other than frameCount that
     * has auto beauty and a landmark, then redraws with frameCount selected. needFace picks the
     * full bitmap and reloads face data.
     */
    public void applyAllFaces(OnFinishListener listener, boolean needFace){
        try {
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            // saveResult passes true, so the export bakes on the full bitmap, while onInitFilters
            // bakes on the preview bitmap.
            primaryFrame = new Texture(needFace ? EditHistory.getInstance().getBitmap() : getPreviewBitmap());
            if (needFace) {
                saveHistoryTo(frameCount);
            }
            // Reset here so repeated calls do not accumulate; each baked face adds the skin value
            // once.
            intensitySum = 0.0f;
            appliedFaceCount = 0;

            // origin is a second handle on the new base. Each bake step releases the previous
            // handle and keeps the new result.
            Texture origin = primaryFrame.retain();
            // When face data and beans differ in count, or frameCount is out of range, nothing is
            // baked and the retained handle becomes the base.
            if (faceBeans == null || faceList == null || faceList.size() != faceBeans.size() || frameCount >= faceList.size()){
                primaryFrame.release();
                primaryFrame = origin;
            } else {
                Texture temp;
                // Bake the effect of every other edited face into the base texture
                for (int i = 0; i < faceBeans.size(); ++i) {
                    if (i != frameCount && hasAutoBeauty(i) && faceList.get(i).getLandmark() != null) {
                        setHistoryList(i);

                        intensitySum += AutoBeautyType.SKIN.getValue();
                        appliedFaceCount++;
                        faceList.get(i).getLandmark();
                        setFaceInfo(faceList.get(i));

                        // Baked with full set to false, so the filter runs at intensity 0 for
                        // these faces.
                        temp = applyBeauty(origin, false);
                        origin.release();
                        origin = temp;

                        saveHistoryTo(i);
                    }

                }

                // Switches back to the selected face, so later full-strength applyBeauty calls use
                // its face info over the baked base.
                setHistoryList(frameCount);

                {
                    faceList.get(frameCount).getLandmark();
                    setFaceInfo(faceList.get(frameCount));

                    primaryFrame.release();
                    primaryFrame = origin;

                    onFrameUpdate();
                }
            }
            // Runs after the bake whether or not any face qualified.
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The listener is not called, so a failed bake shows a message and closes the
            // activity, as a failed draw does.
            ToastUtil.show(((Activity) getContext()).getString(2131886419));
            ((Activity) getContext()).finish();
        }
    }

    public boolean hasAutoBeauty(int faceIndex) {
        // Returns true as soon as any auto-beauty intensity is non-zero; an all-zero or empty
        // array means the face is skipped.
        float[] intensities = faceBeans.get(faceIndex).getReshapeIntensitys(EditCategory.AUTO_BEAUTY);
        for (float v : intensities) {
            if (v != 0.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns a texture the caller must release, which is a retained copy of src when no
     * filter exists.
     */
    public synchronized Texture applyBeauty(Texture src, boolean full) {
        if (retouchFilter != null) {
            if (full) {
                // Averages over all faces, counting the selected face once. Faces without auto
                // beauty add nothing to the sum but still count in the divisor.
                float avgIntensity = (intensitySum + AutoBeautyType.SKIN.getValue()) / Math.max(1, faceBeans.size());
                // Ease-out curve on the averaged intensity, keeping its sign
                int sign = avgIntensity < 0 ? -1 : 1;
                // Worked example: if SKIN gave 0.5 and one other face was baked, two faces give
                // (0.5 + 0.5) / 2 = 0.5, eased to 1 - 0.5^3 = 0.875. An average of -0.5 gives
                // -0.875.
                avgIntensity = (float) (1 - Math.pow(1 - Math.abs(avgIntensity), 3));
                avgIntensity = Math.abs(avgIntensity);
                avgIntensity *= sign;

                retouchFilter.setIntensity(avgIntensity);
            } else {
                retouchFilter.setIntensity(0.f);
            }
            return retouchFilter.applyBeauty(src);
        }
        return src.retain();
    }
}
