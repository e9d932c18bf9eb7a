/*
 * All work runs on the render thread. setTextures uploads region masks from bitmaps and flags the
 * cache. onFrameUpdate creates the renderer and the four filters on first use and makes sure the
 * source textures exist, then rebuilds resultTexture only when flagged. The filter chain is a
 * reference-counted pipeline: each step releases its input and hands back a new texture, or passes
 * the input through when its filter or mask is missing. renderResult and captureBitmap rerun the
 * chain fresh without touching the cache, read the pixels while their target is bound, and release
 * everything afterwards.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.gl4.Texture;
import elrobex.DetailFilter;
import elrobex.EyeBrightenFilter;
import elrobex.EyeEffectManager;
import elrobex.WhitenFilter;

import com.welnolix.perfectme.activity.gledit.GLEditEyesActivity;
import com.welnolix.perfectme.activity.gledit.GLEyesManualActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;

/**
 * Applies four mask-driven filters (eye, brow, lip, nose) to primaryFrame. It caches the combined
 * output in resultTexture until needUpdateCache is set again.
 */
public class EyesManualTextureView extends FacePathTextureView {

    private EffectRenderer faceRenderer;
    /**
     * Default 0.5 each. brighten feeds elroBex, detail feeds browFilter, whiten feeds lipFilter,
     * color feeds noseFilter.
     */
    public float brightenIntensity = 0.5f;
    public float detailIntensity = 0.5f;
    public float whitenIntensity = 0.5f;
    public float colorIntensity = 0.5f;
    private EyeBrightenFilter elroBex;
    private DetailFilter browFilter;
    private WhitenFilter lipFilter;
    private EyeEffectManager noseFilter;

    private Texture eyeTexture;

    private Texture browTexture;

    private Texture lipTexture;

    private Texture noseTexture;
    /**
     * Set by setTextures or setNeedUpdateCache and cleared by the next onFrameUpdate that rebuilds
     * resultTexture.
     */
    private boolean needUpdateCache;
    private Texture resultTexture;
    private GLEyesManualActivity activity;
    /**
     * False only while setTextures is replacing mask textures on the render thread.
     */
    public boolean ready = true;


    public EyesManualTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * When the filter or mask is missing, src is returned as is with no release, so the caller
     * still owns exactly one reference either way.
     */
    private Texture applyElroBex(Texture src) {
        if (elroBex == null || eyeTexture == null) {
            return src;
        }

        elroBex.setFrameCache(frameRenderer);
        // The mask rectangle spans the whole image, so the brighten effect is limited only by the
        // eye mask's pixels.
        elroBex.setMaskRect(new RectF(0, 0, imageWidth, imageHeight));
        Texture tex = elroBex.renderMask(src, eyeTexture.getId(), imageWidth, imageHeight, brightenIntensity, false);
        src.release();
        return tex;
    }


    private Texture applyNoseFilter(Texture src) {
        if (noseFilter == null || noseTexture == null) {
            return src;
        }

        // Drops any mask the manager cached from an earlier run before rendering with the current
        // noseTexture.
        noseFilter.releaseCachedMask();
        noseFilter.setFrameCache(frameRenderer);

        Texture tex = noseFilter.renderFrame(src, noseTexture.getId(), imageWidth, imageHeight, colorIntensity);
        src.release();
        return tex;
    }

    private Texture applyBrowFilter(Texture src) {
        if (browFilter == null || browTexture == null) {
            return src;
        }


        browFilter.prepare();
        browFilter.setFrameCache(frameRenderer);
        Texture tex = browFilter.apply(src, browTexture, imageWidth, imageHeight, detailIntensity);
        src.release();
        return tex;
    }


    /**
     * Retaining first balances the release done by the first filter that runs, so the caller's
     * primaryFrame survives. The caller must release the returned texture.
     */
    private synchronized Texture applyAllFilters(Texture src) {
        Texture one = src.retain();
        // Order is elroBex, browFilter, lipFilter, then noseFilter. If only lipTexture exists, the
        // retained src passes unchanged through the first two steps; the lip step releases it,
        // which drops the retain, and returns a new texture.
        return applyNoseFilter(applyLipFilter(applyBrowFilter(applyElroBex(one))));
    }

    private Texture applyLipFilter(Texture src) {
        if (lipFilter == null || lipTexture == null) {
            return src;
        }

        lipFilter.setFrameCache(frameRenderer);
        Texture tex = lipFilter.apply(src, lipTexture, imageWidth, imageHeight, whitenIntensity);
        src.release();
        return tex;
    }

    public void setTextures(Bitmap eyeBitmap, Bitmap browBitmap, Bitmap lipBitmap, Bitmap noseBitmap, int[] magnifierParams, boolean force) {
        // The bitmaps are used only when this task runs on the render thread, so they must stay
        // valid until then.
        postToRenderThread(() -> {
            if (activity == null || faceRenderer == null) {
                return;
            }
            ready = false;

            // A mask is reloaded when force is set, when its mode or eraser is active in the
            // activity, or when no texture exists yet; the other masks keep their textures. A
            // failed upload leaves the field null, so that filter is skipped.
            if (force || activity.isBrighten() || activity.isBrightenEraser() || eyeTexture == null) {
                if (eyeTexture != null) {
                    eyeTexture.release();
                }
                try {
                    eyeTexture = new Texture(eyeBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    eyeTexture = null;
                }
            }

            if (force || activity.isDetail() || activity.isDetailEraser() || browTexture == null) {
                if (browTexture != null) {
                    browTexture.release();
                }
                try {
                    browTexture = new Texture(browBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    browTexture = null;
                }
            }

            if (force || activity.isWhiten() || activity.isWhitenEraser() || lipTexture == null) {
                if (lipTexture != null) {
                    lipTexture.release();
                }
                try {
                    lipTexture = new Texture(lipBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    lipTexture = null;
                }
            }

            if (force || activity.isColor() || activity.isColorEraser() || noseTexture == null) {
                if (noseTexture != null) {
                    noseTexture.release();
                }
                try {
                    noseTexture = new Texture(noseBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    noseTexture = null;
                }
            }

            if (magnifierParams != null) {
                // Cloned so later changes to the caller's array do not reach this view.
                this.magnifierParams = magnifierParams.clone();
            }
            ready = true;
            needUpdateCache = true;
            onFrameUpdate();
        });
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null) {
            return;
        }
        if (faceRenderer == null) {
            faceRenderer = new EffectRenderer();
        }
        if (elroBex == null) {
            elroBex = new EyeBrightenFilter(false);
        }
        if (browFilter == null) {
            browFilter = new DetailFilter(false);
        }
        if (lipFilter == null) {
            lipFilter = new WhitenFilter(false);
        }
        if (noseFilter == null) {
            noseFilter = new EyeEffectManager(false);
        }

        // Despite its name, this only creates primaryFrame, secondaryFrame and sourceTexture when
        // they are missing.
        releaseSurfaces();
        clearScreen();

        if (needUpdateCache || resultTexture == null) {
            needUpdateCache = false;
            // The chain's output is copied into the persistent resultTexture and then released, so
            // later frames reuse the copy until needUpdateCache is set again.
            Texture oldResultTexture = applyAllFilters(primaryFrame);

            if (resultTexture == null) {
                resultTexture = frameRenderer.obtain(imageWidth, imageHeight);
            }
            frameRenderer.bindTarget(resultTexture);
            faceRenderer.render(null, null, oldResultTexture.getId());
            frameRenderer.unbind();
            oldResultTexture.release();
        }

        // With showEdited off the comparison image in secondaryFrame is shown instead of the
        // cached result.
        setFrame(showEdited ? resultTexture : secondaryFrame);
    }


    @Override
    public void onInitFilters() {
        // Everything is created lazily inside onFrameUpdate, so no extra setup is needed here.
        onFrameUpdate();
    }


    public void setActivity(GLEyesManualActivity activity) {
        this.activity = activity;
    }

    public void setNeedUpdateCache(boolean need) {
        needUpdateCache = need;
    }

    public void releaseSurfaces() {
        if (primaryFrame == null) {
            // Existing textures are never replaced. primaryFrame prefers the manual activity's
            // cached bitmap and secondaryFrame prefers the eyes activity's core bitmap, each
            // falling back to the PageCache backup.
            Bitmap bitmap = GLEyesManualActivity.getCachedBitmap() != null
                    ? GLEyesManualActivity.getCachedBitmap()
                    : PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(bitmap);
        }
        if (secondaryFrame == null) {
            Bitmap bitmap = GLEditEyesActivity.getCoreBitmap() != null
                    ? GLEditEyesActivity.getCoreBitmap()
                    : PageCache.getInstance().getBackupBitmap();
            secondaryFrame = new Texture(bitmap);
        }
        if (sourceTexture == null) {
            sourceTexture = new Texture(maskBitmap);
        }
    }

    private void renderResult(OnFinishListener listener) {
        // Reruns the chain instead of using resultTexture, so the saved image reflects the current
        // masks even if the cache is stale. getResult reads while tex is still bound, and the
        // listener runs only for a non-null result.
        Texture oldTexture = applyAllFilters(primaryFrame);
        Texture tex = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(tex);
        faceRenderer.render(null, null, oldTexture.getId());
        Bitmap result = getResult();
        if (result != null) {
            PageCache.getInstance().updateBitmap(result, false);
            listener.onFinish();
        }
        frameRenderer.unbind();
        oldTexture.release();
        tex.release();
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        renderResult(listener);
    }

    public interface BitmapCallback {
        void onCaptured(Bitmap bitmap);
    }

    public void captureBitmap(BitmapCallback callback) {
        postToRenderThread(() -> {
            Texture oldTexture = applyAllFilters(primaryFrame);
            Texture tex = frameRenderer.obtain(imageWidth, imageHeight);
            frameRenderer.bindTarget(tex);
            faceRenderer.render(null, null, oldTexture.getId());
            // Pixels are read while tex is bound, so the bitmap holds the rendered result at image
            // size. The callback runs on the render thread, and a null callback still pays for the
            // render.
            Bitmap bitmap = GlUtil.readPixelsBitmap(0, 0, imageWidth, imageHeight);
            frameRenderer.unbind();
            oldTexture.release();
            tex.release();
            if (callback != null) {
                callback.onCaptured(bitmap);
            }
        });
    }

    public interface MagnifierCallback {

    }

    public void setMagnifierCallback(MagnifierCallback magnifierCallback) {
    }

    @Override
    public void onReleaseResources() {
        // Releases the filters, the renderer, the cached result and all four masks after the base
        // class frees its own resources.
        super.onReleaseResources();
        if (elroBex != null) {
            elroBex.release();
        }
        if (browFilter != null) {
            browFilter.release();
        }
        if (lipFilter != null) {
            lipFilter.release();
        }
        if (noseFilter != null) {
            noseFilter.release();
        }
        if (faceRenderer != null) {
            faceRenderer.release();
        }
        if (resultTexture != null) {
            resultTexture.release();
        }
        if (eyeTexture != null) {
            eyeTexture.release();
        }
        if (browTexture != null) {
            browTexture.release();
        }
        if (lipTexture != null) {
            lipTexture.release();
        }
        if (noseTexture != null) {
            noseTexture.release();
        }
    }
}
