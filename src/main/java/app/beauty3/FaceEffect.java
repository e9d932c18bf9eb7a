/*
 * Runs two GPU effects over textures taken from a shared pool. applyMaskEffect blurs the input
 * three times with GlBlurFilter and blurs a copy of a second texture with BlurPass and then
 * GaussianBlur. BlendPass then merges these with the original and a callback mask. applyFaceMorph
 * warps a texture with ShadowEffect and reads the warped, original and mask images back as
 * bitmaps. FaceMorph combines those bitmaps on the CPU, and the result is cached per key.
 * setCallback, setFramePool and setGlFilter must be called first; setRatio and setPreviewSize feed
 * the radius scaling, and setPoints sends the same geometry to all four programs.
 */
package app.beauty3;

import filter.blur.GaussianBlur;

import effects.ShadowEffect;

import android.graphics.Bitmap;
import android.util.ArrayMap;
import android.util.Size;

import app.beauty4.GlBlurFilter;
import app.beauty4.Quad;
import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;

import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.util.FaceMorph;

public class FaceEffect {
    /**
     * Holds applyFaceMorph results by key; the entries stay until clearCache or release() releases
     * them.
     */
    private final ArrayMap<Integer, Texture> cache = new ArrayMap<>(4);

    private final GaussianBlur softenFilter = new GaussianBlur();

    private final GlBlurFilter blurFilter = new GlBlurFilter();

    private final BlurPass blurPass = new BlurPass();
    private final BlendPass maskBlendFilter = new BlendPass();

    private MaskRenderer callback;

    private RenderContext pool;

    private float ratioX;
    private float ratioY;

    private Size size;

    private ShowFilter2 glFilter;

    /**
     * Two-pass separable blur: the first pass steps along y only, the second along x over the
     * first pass's output. Because scale is fixed at 1, both passes run at full size. The
     * intermediate texture is recycled, and the returned texture belongs to the caller.
     */
    private Texture blurTwice(Texture texture, int width, int height, float radius) {
        float scale = 1f;

        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);

        Texture horizontal = pool.obtainCompact(scaledWidth, scaledHeight);
        Texture buffer = pool.obtainCompact(scaledWidth, scaledHeight);
        pool.bindTarget(horizontal);
        blurFilter.applyBlur(texture.getId(), 0, radius / scaledHeight);
        pool.unbind();

        pool.bindTarget(buffer);
        blurFilter.applyBlur(horizontal.getId(), radius / scaledWidth, 0);
        pool.unbind();

        pool.recycle(horizontal);
        return buffer;
    }

    private Texture radialBlur(Texture texture, int width, int height) {
        Texture output = pool.obtainCompact(width, height);
        pool.bindTarget(output);
        blurPass.applyBlur(texture.getId(), width, height, scaleFor(width) * 5);
        pool.unbind();
        return output;
    }

    /**
     * Same two-pass structure as blurTwice, but drawn with the GaussianBlur program.
     */
    private Texture blurTwiceCached(Texture texture, int width, int height, float radius) {
        float scale = 1f;

        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);

        Texture horizontal = pool.obtainCompact(scaledWidth, scaledHeight);
        Texture buffer = pool.obtainCompact(scaledWidth, scaledHeight);
        pool.bindTarget(horizontal);
        softenFilter.drawBlur(texture.getId(), 0, radius / scaledHeight);
        pool.unbind();

        pool.bindTarget(buffer);
        softenFilter.drawBlur(horizontal.getId(), radius / scaledWidth, 0);
        pool.unbind();

        pool.recycle(horizontal);
        return buffer;
    }

    /**
     * Ratio of the target width to the preview width, or 1 when no preview size is set. For
     * example, 540 against a 1080 preview gives 0.5, so radialBlur uses a radius of 2.5.
     */
    private float scaleFor(int width) {
        if (size == null) {
            return 1;
        }

        return 1f * width / size.getWidth();
    }

    public void clearCache() {
        for (Texture texture : cache.values()) {
            texture.release();
        }
        cache.clear();
    }

    public Texture applyFaceMorph(final int key, Texture texture, int width, int height, float left, float right, float[] srcPoints, float[] dstPoints) {
        // A cache hit returns the stored texture itself and runs no GL work. The key alone selects
        // the entry, so different points under the same key still return the first result.
        Texture cached = cache.get(key);
        if (cached != null) {
            return cached;
        }

        final int[] targetHolder = new int[1];
        final ShadowEffect touchToWarp = new ShadowEffect(new Quad(width, height));
        touchToWarp.setTransform(srcPoints, dstPoints);
        touchToWarp.updateScale(width, height, left, right);
        touchToWarp.setIndex(texture.getId());
        // render reports the index of its output texture through this callback; the one-element
        // array lets the lambda store that index for the draw below.
        touchToWarp.render(index -> targetHolder[0] = index);
        Texture warpTexture = pool.obtainCompact(width, height);
        pool.bindTarget(warpTexture);
        glFilter.draw(targetHolder[0], null, null);
        pool.unbind();
        touchToWarp.process();
        // The warped image has to be read back now, because warpTexture is reused below to hold
        // the unwarped source.
        Bitmap redirectBitmap = warpTexture.readPixels(false);
        Texture maskTexture = callback.createMaskSized("setf.png", width, height, 1);
        Bitmap alphaBitmap = maskTexture.readPixels(false);
        maskTexture.release();
        pool.bindTarget(warpTexture);
        glFilter.draw(texture.getId(), null, null);
        pool.unbind();
        Bitmap sourceBitmap = warpTexture.readPixels(false);
        warpTexture.release();
        Bitmap shadowBitmap = FaceMorph.spot2Sync(sourceBitmap, redirectBitmap, alphaBitmap);
        BitmapUtil.recycle(sourceBitmap);
        BitmapUtil.recycle(redirectBitmap);
        BitmapUtil.recycle(alphaBitmap);
        // When FaceMorph returns no bitmap, the input is retained and returned and nothing is
        // cached, so the next call with this key tries again.
        if (shadowBitmap == null) {
            return texture.retain();
        }
        Texture output = new Texture(shadowBitmap);
        BitmapUtil.recycle(shadowBitmap);
        cache.put(key, output);
        return output;
    }

    public void release() {
        softenFilter.releaseProgram();
        blurFilter.releaseProgram();
        blurPass.releaseProgram();
        maskBlendFilter.releaseProgram();
        clearCache();
    }

    public Texture applyMaskEffect(Texture oes, Texture texture, int width, int height, float intensity) {
        Texture scaledOut = pool.obtainCompact(width, height);
        pool.bindTarget(scaledOut);
        glFilter.draw(texture.getId(), null, null);
        pool.unbind();

        // blur radius is scaled relative to a 2980 px reference size
        float scale = Math.min(height * ratioX, width * ratioY) / (2980f);

        // Example: a 1080 by 1920 frame with both ratios at 1 gives min(1920, 1080) / 2980 ≈
        // 0.362, so radius ≈ 1.0. The three GlBlurFilter passes then use 5.0 and the GaussianBlur
        // pass uses 2.6. Ratios that were never set are 0 and give a radius of 0.
        float radius = 2.76f * scale;

        float blurRadius = 5f * radius;
        // Each blurTwice call feeds on the previous result, so oes is blurred three times in all,
        // and each intermediate is recycled once the next one exists.
        final Texture blurA = blurTwice(oes, width, height, blurRadius);
        final Texture blurB = blurTwice(blurA, width, height, blurRadius);
        pool.recycle(blurA);

        final Texture blurC = blurTwice(blurB, width, height, blurRadius);
        pool.recycle(blurB);

        Texture radialBlur = radialBlur(scaledOut, width, height);

        pool.recycle(scaledOut);

        float blurRadius2 = 2 * radius * 1.3f;
        final Texture blurD = blurTwiceCached(radialBlur, width, height, blurRadius2);
        pool.recycle(radialBlur);

        Texture debugTexture = callback.createMaskSized("mask_face_track.png", width, height, 1);
        Texture output = pool.obtainCompact(width, height);
        pool.bindTarget(output);
        maskBlendFilter.apply(oes.getId(), blurC.getId(), blurD.getId(), debugTexture.getId(), width, height, intensity);
        pool.unbind();

        blurC.release();
        blurD.release();
        debugTexture.release();
        return output;
    }

    public void setCallback(MaskRenderer callback) {
        this.callback = callback;
    }

    public void setFramePool(RenderContext pool) {
        this.pool = pool;
    }

    public void setRatio(float ratioX, float ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public void setPreviewSize(Size size) {
        this.size = size;
    }

    public void setGlFilter(ShowFilter2 glFilter) {
        this.glFilter = glFilter;
    }

    public void setPoints(float[] points, float[] texPoints) {
        softenFilter.setCoords(points, texPoints);
        blurFilter.setCoords(points, texPoints);
        blurPass.setCoords(points, texPoints);
        maskBlendFilter.setCoords(points, texPoints);
    }
}
