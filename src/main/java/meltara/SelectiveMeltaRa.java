/*
 * Applies local tone adjustments that take effect around chosen points of an image.
 * applySelectiveTone turns the adjustment states into one scope texture per key through
 * SelectiveScopeFilter, then blends brightness, contrast, saturation, temperature and hue with the
 * input through SelectiveBlendFilter. When any vibrance point exists, it blurs that result and
 * mixes it through VibranceCurveFilter. The six scope textures are kept in fields between calls
 * and reused while their size still matches. setBufferPool, setTargetSize, setInputSize and
 * setMaskTexture must be called before applySelectiveTone, since every pass draws into textures
 * obtained from the buffer pool.
 */
package meltara;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

import app.curve3.AdjustState2;

import app.gl4.Texture;

import app.gl4.RenderContext;

import app.gl6.GlUtil;

import filter.blur.GaussianBlur;

import com.welnolix.perfectme.util.BitmapUtil;

public class SelectiveMeltaRa {
    private RenderContext bufferPool;
    /**
     * Stays -1 until setMaskTexture is called; it is bound as the scope filter's input image.
     */
    private int maskTextureId = -1;//遮罩贴纸id
    /**
     * Size of each scope texture; a cached scope texture of another size is released and replaced.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Size of the blended output and of the vibrance output.
     */
    private int inputWidth;
    private int inputHeight;

    private Texture brightnessTexture;//亮度
    private Texture saturationTexture;//饱和度
    private Texture contrastTexture;//对比度
    private Texture tempTexture;//色温
    private Texture hueTexture;//色相
    private Texture vibranceTexture;//自然饱和度

    /**
     * 8 by 8 texture returned instead of a rendered scope texture when no state sets a key; it is
     * shared across keys, so applyScopedCurve never releases it.
     */
    private Texture blankTexture;

    /**
     * Set by applyScopedCurve for the vibrance key; true means at least one state has both a
     * nonzero scope and a nonzero vibrance value.
     */
    private boolean vibranceUsed;

    private GaussianBlur blurFilter;

    private SelectiveScopeFilter scopeFilter;
    private SelectiveBlendFilter selectiveFilter;
    private VibranceCurveFilter vibranceFilter;

    public SelectiveMeltaRa() {
        //创建滤镜
        initFilters();
    }

    /**
     * Blurs in two passes, each drawing into a new pool texture: the first steps along y by
     * radius/height, and the second steps along x by radius/width. The input is retained and
     * released around its use and the intermediate texture is released, so the caller owns only
     * the returned texture.
     */
    private Texture blurPass(Texture input, int width, int height, float radius) {
        Texture scratch1 = input.retain();
        Texture horizontal = bufferPool.obtainCompact(width, height);
        bufferPool.bindTarget(horizontal);
        blurFilter.drawBlur(scratch1.getId(), 0f, radius / height);
        bufferPool.unbind();
        scratch1.release();

        Texture vertical = bufferPool.obtainCompact(width, height);
        bufferPool.bindTarget(vertical);
        blurFilter.drawBlur(horizontal.getId(), radius / width, 0f);
        bufferPool.unbind();
        horizontal.release();
        return vertical;
    }

    /**
     * Packs up to eight states whose scope and value for key both differ from zero, flipping y and
     * scaling scope by 4: a center of (0.3, 0.2) with scope 0.5 becomes position (0.3, 0.8) and
     * scope 2.0. With no such state and resetBlank set, it releases the old texture and returns
     * the blank one. Otherwise it draws into the old texture if its size matches, or into a new
     * pool texture.
     */
    private Texture applyScopedCurve(Texture scratch, List<AdjustState2> adjustStates, String key, boolean resetBlank) {
        Texture texture = scratch;
        int count = 0;
        float[] positions = new float[16];
        float[] intensities = new float[8];
        float[] scopes = new float[8];
        //处理调节参数
        for (int i = 0; i < adjustStates.size(); i++) {
            AdjustState2 state = adjustStates.get(i);
            Float scope = (Float) state.values.get("scope");
            if (scope != null && differs(scope, 0.0F)) {
                Float value = (Float) state.values.get(key);
                // States past the eighth are ignored, because the arrays hold eight points.
                if (value != null && differs(value, 0.0F) && count < intensities.length) {
                    int index = count * 2;
                    PointF center = state.center;
                    positions[index] = center.x;
                    positions[index + 1] = 1.0F - center.y;
                    intensities[count] = value;
                    scopes[count] = scope * 4.0F;
                    ++count;
                }
            }
        }

        if ("vibrance".equals(key)) {
            this.vibranceUsed = count != 0;
        }

        if (count == 0 && resetBlank) {
            if (texture != null && !texture.equals(this.blankTexture)) {
                texture.release();
            }
            if (this.blankTexture == null) {
                Bitmap bitmapWhite = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                if (bitmapWhite != null) {
                    int texId = GlUtil.loadTexture(bitmapWhite);
                    this.blankTexture = Texture.allocate(texId, 8, 8);
                }
                BitmapUtil.recycleBitmap(bitmapWhite);
            }
            return this.blankTexture;
        }

        // The blank texture is shared, so it is never drawn into; a fresh pool texture takes its
        // place.
        if (texture == null) {
            texture = this.bufferPool.obtainCompact(this.targetWidth, this.targetHeight);
        } else if (texture.equals(this.blankTexture)) {
            texture = this.bufferPool.obtainCompact(this.targetWidth, this.targetHeight);
        } else if (texture.getWidth() != this.targetWidth || texture.getHeight() != this.targetHeight) {
            texture.release();
            texture = this.bufferPool.obtainCompact(this.targetWidth, this.targetHeight);
        }

        this.scopeFilter.setBaseSize(this.targetWidth, this.targetHeight);
        //设置调节参数
        this.scopeFilter.setSelectiveParams(positions, intensities, scopes, count);
        this.bufferPool.bindTarget(texture);
        this.scopeFilter.setInputTexture(this.maskTextureId);
        this.scopeFilter.draw();
        this.bufferPool.unbind();
        return texture;
    }

    private void initFilters() {
        if (scopeFilter == null) {
            scopeFilter = new SelectiveScopeFilter();
        }
        if (selectiveFilter == null) {
            selectiveFilter = new SelectiveBlendFilter();
        }
        if (blurFilter == null) {
            blurFilter = new GaussianBlur();
        }
        if (vibranceFilter == null) {
            vibranceFilter = new VibranceCurveFilter();
        }

        Bitmap blankBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        if (blankBitmap != null) {
            int fallbackId = GlUtil.loadTexture(blankBitmap);
            if (this.blankTexture != null) {
                this.blankTexture.release();
                this.blankTexture = null;
            }
            this.blankTexture = Texture.allocate(fallbackId, 8, 8);
        }
        BitmapUtil.recycleBitmap(blankBitmap);
    }

    private boolean differs(float a, float b) {
        return Math.abs(a - b) > 1.0E-5F;
    }

    /**
     * The input is retained for the blend and released afterwards, and the returned texture
     * belongs to the caller. Vibrance is computed with resetBlank false, so its scope texture is
     * drawn even when no vibrance point exists. It is not part of the blend and is read only by
     * the vibrance pass.
     */
    public Texture applySelectiveTone(Texture inputId, List<AdjustState2> selectiveParams) {
        Texture inputTarget = inputId.retain();
        vibranceUsed = false;

        // 亮度
        brightnessTexture = applyScopedCurve(brightnessTexture, selectiveParams, "brightness", true);
        // 对比度
        contrastTexture = applyScopedCurve(contrastTexture, selectiveParams, "contrast", true);
        // 饱和度
        saturationTexture = applyScopedCurve(saturationTexture, selectiveParams, "saturation", true);
        // 自然饱和度
        vibranceTexture = applyScopedCurve(vibranceTexture, selectiveParams, "vibrance", false);
        // 色温
        tempTexture = applyScopedCurve(tempTexture, selectiveParams, "temp", true);
        // 色相
        hueTexture = applyScopedCurve(hueTexture, selectiveParams, "hue", true);

        //处理输出结果
        selectiveFilter.setTextures(brightnessTexture.getId(), contrastTexture.getId(),
                saturationTexture.getId(), tempTexture.getId(), hueTexture.getId()
        );
        //输出到fbo
        Texture result= bufferPool.obtainCompact(inputWidth, inputHeight);
        bufferPool.bindTarget(result);
        selectiveFilter.setInputTexture(inputTarget.getId());
        selectiveFilter.draw();
        bufferPool.unbind();
        inputTarget.release();

        if (vibranceUsed) {
            // 处理自然饱和度的高斯模糊
            int vibranceTexWidth = 720;
            // Keeps the input aspect ratio at a width of 720: a 1080 by 1920 input gives (720 /
            // 1080) * 1920 = 1280.
            int vibranceTexHeight = (int)((float)vibranceTexWidth / inputWidth * inputHeight);
            Texture vibranceTexture = blurPass(result, vibranceTexWidth, vibranceTexHeight, 1);

            // Feeds the blended image, its blurred copy and the vibrance scope texture to the
            // vibrance shader; after drawing, the blurred copy and the blended image are released.
            vibranceFilter.setTextures(result.getId(), vibranceTexture.getId(), this.vibranceTexture.getId());
            Texture final2 = bufferPool.obtainCompact(inputWidth, inputHeight);
            bufferPool.bindTarget(final2);
            vibranceFilter.draw();
            bufferPool.unbind();
            vibranceTexture.release();

            result.release();

            return final2;
        } else {
            return result;
        }
    }

    public void setBufferPool(RenderContext textureManager) {
        this.bufferPool = textureManager;
    }

    public void setTargetSize(int w, int h) {
        this.targetWidth = w;
        this.targetHeight = h;
    }

    public void setMaskTexture(int tid) {
        this.maskTextureId = tid;
    }

    public void setInputSize(int inputWidth, int inputHeight) {
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
    }
}
