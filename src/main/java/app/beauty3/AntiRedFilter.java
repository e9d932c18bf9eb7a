/*
 * Mixes a frame with a processed copy of itself. The input is first combined with a cached asset
 * image through FilterEffectParams, then BlendRenderer mixes that result back over the original
 * through a mask from the MaskRenderer, weighted by the caller's intensity. setCallback and
 * setFramePool must be called before applyAntiRed, since every step draws into a texture obtained
 * from the pool and bound as the target. The GL helpers are created lazily on first use, and
 * release() drops them so that a later call rebuilds them.
 */
package app.beauty3;

import app.gl6.GlUtil;

import app.gl.ShowFilter2;
import app.gl.base.BlendRenderer;
import app.gl.base.FilterEffectParams;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;

public class AntiRedFilter {
    private Texture lutTexture;

    private MaskRenderer callback;

    private RenderContext pool;

    private ShowFilter2 shaderFilter;
    private FilterEffectParams meltaRa;
    private BlendRenderer blendFilter;

    private boolean enabled = false;

    /**
     * While enabled is false the callback mask is returned directly. Otherwise it is redrawn into
     * a pool texture and the original is released, so either way the caller gets exactly one
     * texture to release.
     */
    private Texture renderOptionalLayer(int width, int height) {
        Texture texture = callback.createMask("setf.png", width, height);
        if (!enabled) {
            return texture;
        }
        if (shaderFilter == null){
            shaderFilter = new ShowFilter2();
        }
        Texture shaderResult = pool.obtainCompact(width, height);
        pool.bindTarget(shaderResult);
        shaderFilter.draw(texture.getId(), null, GlUtil.TEXTURE_MATRIX);
        pool.unbind();
        texture.release();
        return shaderResult;
    }

    private Texture blendLayers(Texture base, Texture overlay, int width, int height, float mix) {
        if (meltaRa == null){
            meltaRa = new FilterEffectParams();
        }
        Texture result = pool.obtainCompact(width, height);
        pool.bindTarget(result);
        meltaRa.apply(base.getId(), overlay.getId(), mix, -0.05f);
        pool.unbind();
        return result;
    }

    private Texture blendThreeLayers(Texture base, Texture overlay, Texture mask, int width, int height, float intensity) {
        if (blendFilter == null){
            blendFilter = new BlendRenderer();
        }
        Texture result = pool.obtainCompact(width, height);
        pool.bindTarget(result);
        blendFilter.blend(base.getId(), overlay.getId(), mask.getId(), intensity, 1);
        pool.unbind();
        return result;
    }

    /**
     * The asset is decoded only on the first call. retain() gives the caller its own reference to
     * release, while the field keeps the cached texture until release().
     */
    private Texture loadLutTexture() {
        if (lutTexture == null) {
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("shader/texture/anti_red_lut.jpg");
            lutTexture = new Texture(bitmap);
        }
        return lutTexture.retain();
    }

    public Texture applyAntiRed(Texture texture, int width, int height, float intensity) {
        Texture lut = loadLutTexture();
        Texture desaturated = blendLayers(texture, lut, width, height, 1f);
        lut.release();
        Texture mask = renderOptionalLayer(width, height);
        // The untouched input is passed again here, so the masked blend weighs the original
        // against the processed copy by intensity.
        Texture result = blendThreeLayers(texture, desaturated, mask, width, height, intensity);
        desaturated.release();
        mask.release();
        return result;
    }

    public void release() {
        if (lutTexture != null) {
            lutTexture.release();
            lutTexture = null;
        }
        if (blendFilter != null){
            blendFilter.release();
            blendFilter = null;
        }
        if (meltaRa != null){
            meltaRa.release();
            meltaRa = null;
        }
    }

    public void setCallback(MaskRenderer callback) {
        this.callback = callback;
    }

    public void setFramePool(RenderContext pool) {
        this.pool = pool;
    }
}
