package com.welnolix.perfectme.view.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.AttributeSet;

import app.gl4.Texture;
import app.device2.DeviceInfo;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.BitmapManager;
import app.beauty2.AutoBeautyType;
import com.welnolix.perfectme.edit.EditCategory;
import com.welnolix.perfectme.filter.face.FaceRetouchFilter;
import com.welnolix.perfectme.render.FrameBuffer;
import com.welnolix.perfectme.render.EffectRenderer;
import app.util6.ToastUtil;
import analytics.events.EventLogger;

public class AutoBeautyTextureView extends BaseTextureView {
    public FaceInfoBean faceInfo;

    private float strength = 1.0f;
    private EffectRenderer effectRenderer;
    private FaceRetouchFilter retouchFilter;

    private boolean lowEndDevice;
    private Paint paint = new Paint();

    private float intensitySum;
    private int appliedFaceCount;

    public AutoBeautyTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Runs the export after every other face is baked in at full resolution; the listener is
     * called only when a bitmap was read back.
     */
    private void saveResult(OnFinishListener listener) {
        OnFinishListener onFinish = () -> {
            FrameBuffer frameBuffer = new FrameBuffer();
            Texture out = applyBeauty(curTexture, true);
            frameBuffer.bind(imageWidth, imageHeight);
            GLES20.glViewport(0, 0, imageWidth, imageHeight);
            effectRenderer.draw(null, null, out.getId());
            Bitmap resultBit = getResult();
            frameBuffer.unbind();
            out.release();
            frameBuffer.release();
            if (resultBit != null) {
                BitmapManager.getInstance().setBitmap(resultBit, false);

                listener.onFinish();

            }
        };

        // With no faces the current texture is exported as is.
        if (faceInfoList != null && faceInfoList.size() > 0) {
            this.applyAllFaces(onFinish, true);
        } else {
            onFinish.onFinish();
        }
    }

    /**
     * Devices with level 2 or lower preview on the scaled bitmap.
     */
    private Bitmap getPreviewBitmap(){
        if (lowEndDevice) {
            return BitmapManager.getInstance().getScaledBitmap();
        } else {
            return BitmapManager.getInstance().getBitmap();
        }
    }

    public void initTextures() {
        if (curTexture == null) {
            curTexture = new Texture(getPreviewBitmap());
        }
        if (originTexture == null) {
            originTexture = new Texture(getPreviewBitmap());
        }
    }

    public void redraw() {
        runOnGLThread(this::drawContent);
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
    public void drawContent() {
        try {
            if (renderSurface == null) {
                return;
            }
            if (curTexture == null) {
                return;
            }

            initTextures();
            clearFrame();
            // While effects are being prepared or before the filter exists, the plain texture is
            // shown.
            if (preparing || retouchFilter == null) {
                drawTexture(curTexture);
                return;
            }
            if (showEdited) {
                Texture lubanTex = applyBeauty(curTexture, true);

                drawTexture(lubanTex);
                lubanTex.release();
            } else {
                drawTexture(originTexture);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any rendering failure shows a message and closes the activity; the context must be
            // an Activity.
            ToastUtil.show(((Activity) getContext()).getString(2131886419));
            ((Activity) getContext()).finish();
        }
    }

    @Override
    protected void onTextureAvailable() {
        super.onTextureAvailable();
        if (retouchFilter == null){
            retouchFilter = new FaceRetouchFilter();
            retouchFilter.init(glResource);
        }
    }

    @Override
    public void onRelease() {
        if (effectRenderer != null) {
            effectRenderer.release();
        }
        if (retouchFilter != null) {
            retouchFilter.release();
            retouchFilter = null;
        }
    }

    @Override
    public void initEffect() {
        initTextures();
        effectRenderer = new EffectRenderer();
        preparing = true;
        getWidth();
        getHeight();

        if (faceInfoList != null && faceInfoList.size() > 0) {
            applyAllFaces(null, false);
        }
        preparing = false;
        drawContent();
    }

    @Override
    public void updateSizes() {
        super.updateSizes();
        imageWidth = getPreviewBitmap().getWidth();
        imageHeight = getPreviewBitmap().getHeight();
        runOnGLThread(() -> {
            try {
                if (renderSurface != null) {
                    drawContent();
                }
            } catch (Exception e) {
                EventLogger.log("测试统计", "Face updateBitmapSize: " + e.getMessage());
            }
        });
    }

    public void init() {
        paint.setColor(-1);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5.0f);

        lowEndDevice = DeviceInfo.getLevel(MyApplication.appContext) <= 2;
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
            saveResult(listener);
    }

    /**
     * Rebuilds curTexture from the source bitmap, bakes in every face other than frameCount that
     * has auto beauty and a landmark, then redraws with frameCount selected. needFace picks the
     * full bitmap and reloads face data.
     */
    public void applyAllFaces(OnFinishListener listener, boolean needFace){
        try {
            if (curTexture != null) {
                curTexture.release();
            }
            curTexture = new Texture(needFace ? BitmapManager.getInstance().getBitmap() : getPreviewBitmap());
            if (needFace) {
                refreshFace(frameCount);
            }
            intensitySum = 0.0f;
            appliedFaceCount = 0;

            Texture origin = curTexture.copy();
            // When face and history lists disagree or frameCount is out of range, the unedited
            // copy is used.
            if (faceHistoryList == null || faceInfoList == null || faceInfoList.size() != faceHistoryList.size() || frameCount >= faceInfoList.size()){
                curTexture.release();
                curTexture = origin;
            } else {
                Texture temp;
                // Bake the effect of every other edited face into the base texture
                for (int i = 0; i < faceHistoryList.size(); ++i) {
                    if (i != frameCount && hasAutoBeauty(i) && faceInfoList.get(i).getLandmark() != null) {
                        setHistoryList(i);

                        // Adds SKIN once per baked face; applyBeauty averages this sum.
                        intensitySum += AutoBeautyType.SKIN.getValue();
                        appliedFaceCount++;
                        faceInfoList.get(i).getLandmark();
                        setFaceInfo(faceInfoList.get(i));

                        // The filter runs at intensity 0 for baked faces because full is false.
                        temp = applyBeauty(origin, false);
                        origin.release();
                        origin = temp;

                        refreshFace(i);
                    }

                }

                setHistoryList(frameCount);

                {
                    faceInfoList.get(frameCount).getLandmark();
                    setFaceInfo(faceInfoList.get(frameCount));

                    curTexture.release();
                    curTexture = origin;

                    drawContent();
                }
            }
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * True when any auto beauty intensity in that face's history is non-zero.
     */
    public boolean hasAutoBeauty(int i) {
        float[] f2 = faceHistoryList.get(i).getReshapeIntensitys(EditCategory.AUTO_BEAUTY);
        for (float v : f2) {
            if (v != 0.0f) {
                return true;
            }
        }
        return false;
    }

    public synchronized Texture applyBeauty(Texture src, boolean full) {
        if (retouchFilter != null) {
            if (full) {
                // Averages over all faces, including the current one, e.g. sum 0.4 plus SKIN 0.4
                // over 2 faces gives 0.4.
                float avgIntensity = (intensitySum + AutoBeautyType.SKIN.getValue()) / Math.max(1, faceHistoryList.size());
                // Ease-out curve on the averaged intensity, keeping its sign
                int sign = avgIntensity < 0 ? -1 : 1;
                // 1 - (1 - x)^3, e.g. 0.4 becomes 1 - 0.216 = 0.784.
                avgIntensity = (float) (1 - Math.pow(1 - Math.abs(avgIntensity), 3));
                avgIntensity = Math.abs(avgIntensity);
                avgIntensity *= sign;

                retouchFilter.setIntensity(avgIntensity);
            } else {
                retouchFilter.setIntensity(0.f);
            }
            return retouchFilter.process(src);
        }
        // Without a filter a copy is returned, so callers may always release the result.
        return src.copy();
    }
}
