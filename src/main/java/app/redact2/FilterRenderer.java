/*
 * Applies a colour filter in two optional stages. First a LUT pass uses baseLayer at the current
 * intensity. Then an overlay image, optionally drawn through a mask, is placed on a quad sized to
 * cover the view and blended over the frame with ReshapeEffect at the same intensity. applyFilter
 * loads both images from file paths and sizes the quad, and onAttach restores the saved filter
 * step from the segment pool through that same call. The Async setters queue their change with
 * runSync, while the plain ones write directly.
 */
package app.redact2;

import app.gl.ShowFilter2;
import app.gl.base.FilterEffectParams;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.beauty2.BlendMode;

import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.manager.FilterDownloadUtils;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.step.FilterRedactStep;
import com.prilaren.utils.EncryptShaderUtil;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;

import app.sticker2.FilterTransform;

import app.gl.effect2.MakeupEffect;
import app.gl.effect2.ReshapeEffect;

import preview.BaseDrawer;

public class FilterRenderer extends FilterBase {

    private MakeupEffect filterBlend;
    private ReshapeEffect filterLut;
    private Texture baseLayer;
    private Texture overlayLayer;
    private Texture maskLayer;
    private float intensity;
    private ShowFilter2 filterShader;
    private FilterEffectParams filterEffect;
    private FilterTransform filterConfig;
    private float[] lutPoints;
    private boolean filterEnabled;
    private Matrix transformMatrix = new Matrix();


    public FilterRenderer(BaseDrawer drawer) {
        super(drawer);
    }

    /**
     * Maps the overlay rectangle's corners, in the order left-top, right-top, left-bottom,
     * right-bottom, to GL clip space: rotate about the centre in view pixels, scale by 2 over the
     * view size, shift by -1, then flip y. With a 1080-wide view, x 0 becomes -1 and x 1080
     * becomes 1; y 0 ends up at 1, the top.
     */
    private void updateLutPoints() {
        // 计算Lut位置
        lutPoints = new float[] {
            filterConfig.getLeft(), filterConfig.getTop(),
            filterConfig.getRight(), filterConfig.getTop(),
            filterConfig.getLeft(), filterConfig.getBottom(),
            filterConfig.getRight(), filterConfig.getBottom(),
        };
        transformMatrix.reset();
        transformMatrix.postRotate(filterConfig.rotation, filterConfig.getCenterX(), filterConfig.getCenterY());
        transformMatrix.postScale(2f/ viewWidth, 2f/ viewHeight);
        transformMatrix.postTranslate(-1, -1);
        transformMatrix.postScale(1, -1);
        transformMatrix.mapPoints(lutPoints);
    }

    /**
     * Passing true also frees the blend effect; applyFilter passes false because it recreates that
     * effect itself.
     */
    private void releaseLayers(boolean release) {
        if (baseLayer != null) {
            baseLayer.release();
            baseLayer = null;
        }
        if (overlayLayer != null) {
            overlayLayer.release();
            overlayLayer = null;
        }
        if (maskLayer != null) {
            maskLayer.release();
            maskLayer = null;
        }
        if (release && filterLut != null) {
            filterLut.release();
            filterLut = null;
        }
    }

    /**
     * Sizes the overlay to cover the whole view at its own aspect ratio, centred. For a 1000x500
     * overlay (ratio 2) in a 1080x1920 view (ratio 0.5625), the overlay ratio is larger, so the
     * height is fixed and the size is 3840x1920. For a 500x1000 overlay in a 1080x1080 view, the
     * size is 1080 wide and 2160 high.
     */
    private void buildFilterConfig() {
        float contentWidth = overlayLayer.getWidth();
        float contentHeight = overlayLayer.getHeight();

        float width = viewWidth;
        float height = viewHeight;

        if (overlayLayer != null) {
            filterConfig = new FilterTransform();

            float scaleX = contentWidth / contentHeight;
            float scaleY = width / height;
            float filterWidth, filterHeight;
            if (scaleX < scaleY) {
                filterHeight = width / scaleX;
                filterWidth = width;
            } else {
                filterWidth = height * scaleX;
                filterHeight = height;
            }
            filterConfig.setSize(filterWidth, filterHeight);
            filterConfig.setCenter(width / 2, height / 2);
        }
    }

    public void setIntensityAsync(float intensity) {
        runSync(() -> {
            if (filterEffect == null) {
                filterEffect = new FilterEffectParams();
            }
            this.intensity = intensity;
        });
    }

    /**
     * An invalid bitmap leaves the previous mask in place; a valid one replaces and releases it.
     * With recycle true, the bitmap is recycled after upload, so the caller must not use it again.
     */
    public void setOverlayBitmapAsync(Bitmap bitmap, boolean recycle) {
        runSync(() -> {
            if (BitmapUtil.isValid(bitmap)) {
                if (maskLayer != null) {
                    maskLayer.release();
                }
                maskLayer = new Texture(bitmap);
                if (recycle) {
                    bitmap.recycle();
                }
            }
        });
    }

    public void applyFilterAsync(String lut, String bg, BlendMode bgBlendMode, float intensity) {
        runSync(() -> applyFilter(lut, bg, bgBlendMode, intensity));
    }

    public void setFilterConfig(FilterTransform filterConfig) {
        this.filterConfig = filterConfig;
    }

    public void applyFilter(String lut, String bg, BlendMode bgBlendMode, float intensity) {
        // Layers are dropped, but the blend effect is kept because it is replaced just below;
        // filterConfig is cleared so that a call without a usable overlay leaves none.
        releaseLayers(false);
        filterConfig = null;
        if (filterEffect == null) {
            filterEffect = new FilterEffectParams();
        }
        if (filterShader == null) {
            filterShader = new ShowFilter2();
            filterShader.setClearColor(0.f, 0.f, 0.f, 0.f);
        }
        if (filterLut != null) {
            filterLut.release();
        }
        // The blend effect is rebuilt on every call from the given mode's source id.
        filterLut = new ReshapeEffect(bgBlendMode.getSrcId());
        Bitmap lutBitmap = EncryptShaderUtil.instance.getImageFromFullPath(lut);
        // Each bitmap is uploaded to a texture and then recycled; a missing or recycled bitmap
        // leaves that layer null, which skips its stage in applyEffect.
        if (lutBitmap != null && !lutBitmap.isRecycled()) {
            baseLayer = new Texture(lutBitmap);
            BitmapUtil.recycle(lutBitmap);
        }

        Bitmap bgBitmap = EncryptShaderUtil.instance.getImageFromFullPath(bg);
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            overlayLayer = new Texture(bgBitmap);
            BitmapUtil.recycle(bgBitmap);
            buildFilterConfig();
        }
        this.intensity = intensity;
    }


    public void setIntensity(float intensity) {
        if (filterEffect == null) {
            filterEffect = new FilterEffectParams();
        }

        this.intensity = intensity;
    }

    public void setFilterEnabledAsync(boolean enabled) {
        runSync(() -> {
            filterEnabled = enabled;
        });
    }

    public boolean hasMaskLayer() {
        return maskLayer != null;
    }

    public FilterTransform getFilterConfig() {
        return filterConfig;
    }

    /**
     * Frees the blend and shader, then, through releaseLayers(true), the three layers and the
     * blend effect.
     */
    @Override
    public void release() {
        super.release();
        if (filterBlend != null) {
            filterBlend.release();
            filterBlend = null;
        }
        if (filterShader != null) {
            filterShader.release();
            filterShader = null;
        }
        releaseLayers(true);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        applyRestoredFilter();
    }

    private void applyRestoredFilter() {
        FilterRedactStep filterRedactStep = RedactSegmentPool.getInstance().getRestoreFilterEditStep();
        if (filterRedactStep != null) {
            if (filterRedactStep.getSegments().getFilterBean() == null) return;
            FilterBean filterBean = filterRedactStep.getSegments().getFilterBean();
            // The flag change is queued, while the filter itself is loaded immediately below.
            setFilterEnabledAsync(false);
            // Stored percentages become fractions: intensityPro 80 gives 0.8 for applyFilter. The
            // later setIntensity replaces it with the segment progress, so a progress of 60 gives
            // 0.6, and that is the value applyEffect uses.
            float blendIntensity = 1.f * filterBean.intensityPro / 100.f;
            File lutFile = FilterDownloadUtils.getLutFile(filterBean);
            File blendFile = FilterDownloadUtils.getBlendFile(filterBean);
            applyFilter(lutFile == null ? null : lutFile.getPath(),
                    blendFile == null ? null : blendFile.getPath(),
                    filterBean.blendMode,
                    blendIntensity);
            setIntensity(1.f * filterRedactStep.getSegments().getProgress() / 100.f);
        }
    }

    /**
     * Runs the stages only while filterEnabled is false and intensity is not at or below zero;
     * otherwise the input is returned retained. Each stage renders into a new glContext texture
     * and releases the previous current.
     */
    @Override
    public Texture applyEffect(Texture input, int w, int h) {
        Texture current = input.retain();
        if (!filterEnabled && !(intensity <= 0.f)) {
            if (baseLayer != null) {
                Texture outputTexture = glContext.obtain(w, h);
                glContext.bindTarget(outputTexture);
                filterEffect.apply(current.getId(), baseLayer.getId(), intensity, -0.05f);
                glContext.unbind();
                current.release();
                current = outputTexture;
            }

            if (overlayLayer != null) {
                Texture overlayTexture = overlayLayer.retain();
                // With a mask, the overlay is first drawn through it into a temporary texture of
                // the overlay's size. The retained reference is released beforehand, so
                // overlayTexture holds one reference either way for the release below.
                if (maskLayer != null) {
                    if (filterBlend == null) {
                        filterBlend = new MakeupEffect();
                    }
                    overlayTexture.release();
                    overlayTexture = glContext.obtain(overlayLayer.getWidth(), overlayLayer.getHeight());
                    glContext.bindTarget(overlayTexture);

                    filterBlend.drawMaskedDefault(overlayLayer.getId(), maskLayer.getId(), GlUtil.identityMatrix);
                    glContext.unbind();
                }
                // Recomputed every frame so the quad follows the current view size and
                // filterConfig.
                updateLutPoints();

                Texture vecTexture = glContext.obtain(w, h);
                glContext.bindTarget(vecTexture);
                filterShader.updateVertices(lutPoints);
                filterShader.draw(overlayTexture.getId(), null, GlUtil.CUBE_MATRIX_A);
                glContext.unbind();
                overlayTexture.release();

                Texture outputTexture = glContext.obtain(w, h);
                glContext.bindTarget(outputTexture);
                // Mixes the frame with the drawn overlay at intensity, using the blend effect
                // built in applyFilter.
                filterLut.drawWithOpacity(current.getId(), vecTexture.getId(), intensity);
                glContext.unbind();
                vecTexture.release();
                current.release();
                current = outputTexture;
            }
        }
        return current;
    }
}
