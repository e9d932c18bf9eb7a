/*
 * Shows and exports image enhancement in three modes. onFrameUpdate picks its source in a fixed
 * order. First comes the server texture when mode is 2 and that texture exists. Next comes the
 * original frame when useIt is off or no local mask texture is set. Otherwise it shows the local
 * enhanced texture, either as is once animEnd is set or blended with the original through
 * enhanceFilter using mix. applyOutput follows the same order to read a bitmap into PageCache.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.media.render.filter.EnhanceFilter;
import app.gl4.Texture;
import app.gl4.RenderContext;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.data.PageCache;
import app.gl6.GlUtil;

public class EnhanceTextureView extends BaseTextureView {

    private EnhanceFilter enhanceFilter;
    /**
     * A value of -1 means no local result. A stored id is deleted when it is replaced or when
     * resources are released.
     */
    private int maskTextureId = -1;
    private boolean useIt = false;
    private float mix;
    private boolean animEnd = true;

    private Texture enhancedTexture;
    /** 0 shows the original, 1 the local enhancement (the mask texture), 2 the server result. */
    private int mode;
    private Texture serverTexture;

    public EnhanceTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyOutput(OnFinishListener listener) {
        Bitmap result;
        // Uses the same priority as onFrameUpdate, but a mid-animation blend is never exported;
        // the local texture is read whole.
        if (mode == 2 && serverTexture != null) {
            result = serverTexture.readBitmap(false);
        } else if (!useIt || maskTextureId == -1) {
            result = primaryFrame.readBitmap(false);
        } else {
            // The local texture is read at the size of primaryFrame.
            result = GlUtil.readTextureBitmap(maskTextureId, 0, 0, primaryFrame.getWidth(), primaryFrame.getHeight());
        }
        if (BitmapUtil.isValid(result)) {
            PageCache.getInstance().updateBitmap(result, false);
        }
        listener.onFinish();
    }

    public void setMaskTexture(int texture, int width, int height) {
        // The previous GL texture is deleted before the new id is stored, and enhancedTexture is
        // then built around the new id.
        if (maskTextureId != -1) {
            GlUtil.deleteTexture(maskTextureId);
        }
        maskTextureId = texture;
        enhancedTexture = Texture.createAndRetain(texture, width, height);
        postFaceUpdate();
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null || primaryFrame == null) {
            return;
        }
        clearScreen();

        if (mode == 2 && serverTexture != null) {
            setFrame(serverTexture);
        } else if (!useIt || maskTextureId == -1) {
            setFrame(primaryFrame);
        } else {
            if (animEnd) {
                setFrame(enhancedTexture);
            } else {
                // While the animation runs, each frame draws a fresh blend weighted by mix into a
                // temporary texture, which is released after setFrame.
                Texture texture = frameRenderer.obtain(imageWidth, imageHeight);
                frameRenderer.bindTarget(texture);
                enhanceFilter.apply(primaryFrame, maskTextureId, mix, imageWidth, scale);
                frameRenderer.unbind();
                setFrame(texture);
                texture.release();
            }
        }
    }

    @Override
    protected void onReleaseResources() {
        if (enhanceFilter != null) {
            enhanceFilter.release();
            enhanceFilter = null;
        }

        if (maskTextureId != -1) {
            GlUtil.deleteTexture(maskTextureId);
            maskTextureId = -1;
        }

        if (serverTexture != null) {
            serverTexture.release();
            serverTexture = null;
        }

        if (frameRenderer != null) {
            // frameRenderer is released here and recreated by onInitFilters.
            frameRenderer.release();
            frameRenderer = null;
        }
    }


    @Override
    public void onInitFilters() {
        if (enhanceFilter == null) {
            enhanceFilter = new EnhanceFilter();
        }
        if (frameRenderer == null) {
            frameRenderer = new RenderContext();
        }
        if (primaryFrame == null) {
            final Bitmap backupBitmap = PageCache.getInstance().getBackupBitmap();
            primaryFrame = new Texture(backupBitmap);
        }

        postToRenderThread(() -> {
            // The listener is notified only while no local mask texture exists, and it runs on the
            // render thread.
            if (primaryFrame != null && maskTextureId == -1) {
                if (texInitListener != null) {
                    texInitListener.onTexInit(primaryFrame);
                }
            }
        });
    }

    public void setAnimEnd(boolean animEnd) {
        this.animEnd = animEnd;
        postFaceUpdate();
    }

    public void setLineWidth(float lineWidth) {
        postFaceUpdate();
    }

    public void setMix(float mix) {
        this.mix = mix;
        postFaceUpdate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 0 turns useIt off, while modes 1 and 2 turn it on. Mode 2 without a server texture
        // therefore shows the local result when one is set.
        this.useIt = mode != 0;
        postFaceUpdate();
    }

    /**
     * Loads the server result file as a texture; runs on the render thread, where the texture is
     * created.
     */
    public void setServerEnhance(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that fails to decode leaves any earlier server texture in place.
        if (!BitmapUtil.isValid(bitmap)) {
            return;
        }
        if (serverTexture != null) {
            serverTexture.release();
        }
        serverTexture = new Texture(bitmap);
        postFaceUpdate();
    }

    public void setUseIt(boolean useIt) {
        this.useIt = useIt;
        postFaceUpdate();
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        applyOutput(listener);
    }


}
