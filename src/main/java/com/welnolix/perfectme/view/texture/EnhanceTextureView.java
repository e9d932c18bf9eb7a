package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.media.render.filter.EnhanceFilter;
import app.gl4.Texture;
import app.gl.TextureManager;
import app.device2.BitmapUtil;
import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;

/**
 * View that shows the original or the enhanced texture, or an animated mix of the two while the
 * animation is running.
 */
public class EnhanceTextureView extends BaseTextureView {

    private EnhanceFilter enhanceFilter;
    private int maskTextureId = -1;
    private boolean useIt = false;
    private float mix;
    private boolean animEnd = true;

    private Texture enhancedTexture;

    public EnhanceTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Exports the enhanced mask texture only when enhancement is on and a mask exists; otherwise
     * it exports the original. The listener is always called.
     */
    private void applyOutput(OnFinishListener listener) {
        Bitmap result;
        if (!useIt || maskTextureId == -1) {
            result = effectTexture.readBitmap(false);
        } else {
            result = GlUtil.readTextureBitmap(maskTextureId, 0, 0, effectTexture.getWidth(), effectTexture.getHeight());
        }
        if (BitmapUtil.isUsable(result)) {
            PageCache.getInstance().updateBitmap(result, false);
        }
        listener.onFinish();
    }

    public void setMaskTexture(int texture, int width, int height) {
        // Deletes the previous GL texture before taking ownership of the new id.
        if (maskTextureId != -1) {
            GlUtil.deleteTexture(maskTextureId);
        }
        maskTextureId = texture;
        enhancedTexture = Texture.createAndRetain(texture, width, height);
        requestDrawContent();
    }

    @Override
    public void drawContent() {
        if (screenSurface == null || effectTexture == null) {
            return;
        }
        clearFrame();

        if (!useIt || maskTextureId == -1) {
            setEffect(effectTexture);
        } else {
            // Once the animation has ended, the enhanced texture is shown directly, skipping the
            // mix pass.
            if (animEnd) {
                setEffect(enhancedTexture);
            } else {
                Texture texture = textureCache.createDefaultTexture(imageWidth, imageHeight);
                textureCache.attachTexture(texture);
                // mix blends the original with the enhanced texture during the animation.
                enhanceFilter.apply(effectTexture, maskTextureId, mix, imageWidth, scale);
                textureCache.unbindFramebuffer();
                setEffect(texture);
                texture.release();
            }
        }
    }

    @Override
    protected void onRelease() {
        if (enhanceFilter != null) {
            enhanceFilter.release();
            enhanceFilter = null;
        }

        if (maskTextureId != -1) {
            GlUtil.deleteTexture(maskTextureId);
            maskTextureId = -1;
        }

        if (textureCache != null) {
            textureCache.release();
            textureCache = null;
        }
    }


    @Override
    public void initEffect() {
        if (enhanceFilter == null) {
            enhanceFilter = new EnhanceFilter();
        }
        if (textureCache == null) {
            textureCache = new TextureManager();
        }
        if (effectTexture == null) {
            final Bitmap backupBitmap = PageCache.getInstance().getBackupBitmap();
            effectTexture = new Texture(backupBitmap);
        }

        runOnGlThread(() -> {
            // The texture-ready listener is notified only before any enhanced mask has arrived.
            if (effectTexture != null && maskTextureId == -1) {
                if (texInitListener != null) {
                    texInitListener.onTexInit(effectTexture);
                }
            }
        });
    }

    public void setAnimEnd(boolean animEnd) {
        this.animEnd = animEnd;
        requestDrawContent();
    }

    public void setLineWidth(float lineWidth) {
        requestDrawContent();
    }

    public void setMix(float mix) {
        this.mix = mix;
        requestDrawContent();
    }

    public void setUseIt(boolean useIt) {
        this.useIt = useIt;
        requestDrawContent();
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        applyOutput(listener);
    }


}
