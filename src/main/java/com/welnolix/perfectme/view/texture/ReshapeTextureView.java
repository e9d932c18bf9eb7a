/*
 * Previews and applies a mesh warp. meshWarp draws primaryFrame, the backup bitmap, through its
 * deformed mesh into reshapedTexture. The screen or the result then shows that texture through
 * maskRenderer or, once a lock mask is loaded, through meshRenderer, which combines
 * secondaryFrame, reshapedTexture and lockMaskTexture. Gesture methods queue warp edits on the
 * render thread and then call postFaceUpdate. setLockMask first bakes the current output into
 * secondaryFrame, then swaps in the new mask. Filters and textures exist only between
 * onInitFilters and onReleaseResources.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.gl.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.MeshRenderer;
import com.welnolix.perfectme.meshwarp.MeshWarpFilter;

public class ReshapeTextureView extends BaseTextureView {
    private MeshWarpFilter meshWarp;
    private MeshRenderer meshRenderer;
    private EffectRenderer maskRenderer;
    /**
     * When set, onFrameUpdate shows primaryFrame as it is and skips the warp.
     */
    public boolean reshapeDone;
    private Paint paint = new Paint();
    /**
     * Kept across frames and reallocated only when its size changes between view size and image
     * size.
     */
    private Texture reshapedTexture;
    /**
     * -1 means no lock mask, which sends rendering through maskRenderer instead of meshRenderer.
     */
    private int lockMaskTexture = -1;

    public ReshapeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only sets up paint as an opaque white, non-antialiased fill.
        initView();
    }

    @Override
    public void onReleaseResources() {
        if (meshWarp != null) {
            meshWarp.release();
            meshWarp = null;
        }
        if (meshRenderer != null) {
            meshRenderer.release();
            meshRenderer = null;
        }
        if (maskRenderer != null) {
            maskRenderer.release();
            maskRenderer = null;
        }
        if (reshapedTexture != null) {
            reshapedTexture.release();
            reshapedTexture = null;
        }
        // The id is deleted and reset to -1.
        if (lockMaskTexture != -1) {
            GlUtil.deleteTexture(lockMaskTexture);
            lockMaskTexture = -1;
        }
    }

    private void applyAndFinish(BaseTextureView.OnFinishListener onFinishListener) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }

        // primaryFrame is rebuilt from the backup bitmap, and the warp is redone on it at full
        // image size.
        primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());

        // After this, reshapedTexture has the image size, so the next preview frame reallocates it
        // at view size.
        bindReshapeTarget(true);

        Texture newTexture = frameRenderer.obtain(imageWidth,
                imageHeight);

        frameRenderer.bindTarget(newTexture);

        if (lockMaskTexture != -1) {
            meshRenderer.setProgram(GlUtil.FLIP_Y_MATRIX);
            meshRenderer.render(secondaryFrame.getId(), reshapedTexture.getId(), lockMaskTexture,
                    new float[]{imageWidth, imageHeight});
        } else {
            maskRenderer.render(GlUtil.FLIP_Y_MATRIX, null, reshapedTexture.getId());
        }

        Bitmap bitmap = getResult();

        frameRenderer.unbind();

        newTexture.release();

        if (bitmap != null) {
            // The listener fires only when getResult returned a bitmap.
            PageCache.getInstance().updateBitmap(bitmap, true);
            onFinishListener.onFinish();
        }
    }

    // Renders the warped mesh into the reshaped texture, at image size when applying, else at view size
    private void bindReshapeTarget(boolean apply) {
        int width = getViewWidth();
        int height = getViewHeight();
        if (apply) {
            width = imageWidth;
            height = imageHeight;
        }

        // Example: a 1080×1920 view over a 3000×4000 image gives a 1080×1920 texture for preview
        // and 3000×4000 when applying.
        if (reshapedTexture == null) {
            reshapedTexture = frameRenderer.obtain(width, height);
        } else if (reshapedTexture.getWidth() != width || reshapedTexture.getHeight() != height) {
            reshapedTexture.release();
            reshapedTexture = frameRenderer.obtain(width, height);
        }

        frameRenderer.bindTarget(reshapedTexture);
        meshWarp.drawFrame(primaryFrame.getId());
        frameRenderer.unbind();
    }

    private void renderReshapedTexture() {
        bindReshapeTarget(false);
    }

    /**
     * Bakes the current warp, through the old lock mask, into secondaryFrame so later warps build
     * on it before a new mask replaces it.
     */
    private void releaseSurfaces() {
        // updateCropCoords(true) makes sure secondaryFrame exists before the bake renders from it.
        updateCropCoords(true);
        renderReshapedTexture();
        meshRenderer.setProgram(GlUtil.IDENTITY_MATRIX);

        Texture newTexture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(newTexture);
        meshRenderer.render(secondaryFrame.getId(), reshapedTexture.getId(), lockMaskTexture,
                new float[]{imageWidth, imageHeight});
        frameRenderer.unbind();

        secondaryFrame.release();
        secondaryFrame = newTexture;
    }

    @Override
    public void processWithCallback(BaseTextureView.OnFinishListener onFinishListener) {
        applyAndFinish(onFinishListener);
    }

    public void updateCropCoords(boolean changeCrop) {
        // Unlike primaryFrame, secondaryFrame is only created on the changeCrop path, which also
        // schedules a redraw; any exception is swallowed.
        if (primaryFrame == null || changeCrop) {
            try {
                if (primaryFrame == null) {
                    primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
                }
                if (changeCrop) {
                    if (secondaryFrame == null) {
                        secondaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
                    }
                    postFaceUpdate();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null before onInitFilters or after release; setVerticesData passes bytes back
     * through loadMaskBytes.
     */
    public byte[] getVerticesData() {
        return meshWarp != null ? meshWarp.initBuffers() : null;
    }

    @Override
    public void onFrameUpdate() {
        Texture tempTexture = null;

        try {
            // The early return still goes through the catch-free path with tempTexture left null,
            // and nothing is drawn.
            if (previewSurface == null || meshWarp == null) {
                return;
            }

            frameRenderer.clear();

            updateCropCoords(false);

            clearScreen();

            // enabled marks the first frame after onInitFilters, which shows the unwarped source
            // once.
            if (enabled) {
                enabled = false;
                tempTexture = primaryFrame;
            } else {
                if (reshapeDone) {
                    tempTexture = primaryFrame;
                } else {
                    renderReshapedTexture();

                    if (lockMaskTexture != -1) {
                        // The lock-mask path renders at view size, while the no-mask path below
                        // renders at image size.
                        tempTexture = frameRenderer.obtain(getViewWidth(), getViewHeight());

                        frameRenderer.bindTarget(tempTexture);

                        meshRenderer.setProgram(GlUtil.FLIP_Y_MATRIX);
                        meshRenderer.render(secondaryFrame.getId(), reshapedTexture.getId(),
                                lockMaskTexture, new float[]{imageWidth, imageHeight});

                    } else {
                        tempTexture = frameRenderer.obtain(imageWidth, imageHeight);

                        frameRenderer.bindTarget(tempTexture);

                        maskRenderer.render(GlUtil.FLIP_Y_MATRIX, null, reshapedTexture.getId());
                    }

                    frameRenderer.unbind();
                }
            }

            setFrame(tempTexture);

            // Only per-frame temp textures are released; primaryFrame must stay alive.
            if (!tempTexture.equals(primaryFrame)) {
                tempTexture.release();
            }

            frameRenderer.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitFilters() {
        meshWarp = new MeshWarpFilter();
        // Relies on imageWidth and imageHeight, which initSizes takes from the backup bitmap.
        meshWarp.setAspectRatio(new int[]{imageWidth, imageHeight});
        meshRenderer = new MeshRenderer();
        maskRenderer = new EffectRenderer();

        if (primaryFrame != null) {
            primaryFrame.release();
        }

        primaryFrame = null;
        enabled = true;
        updateCropCoords(true);
    }

    public void setLockMask(Bitmap bitmap) {
        // meshWarp is checked before posting and again in the task, since onReleaseResources may
        // clear it in between.
        if (meshWarp == null) {
            return;
        }
        postToRenderThread(() -> {
            if (meshWarp == null) {
                return;
            }
            // The bake runs with the old mask, before that mask is deleted and replaced.
            releaseSurfaces();
            if (lockMaskTexture != -1) {
                GlUtil.deleteTexture(lockMaskTexture);
            }
            lockMaskTexture = GlUtil.uploadBitmap(bitmap);
            meshWarp.loadMaskTexture(lockMaskTexture);

            postFaceUpdate();
        });
    }

    public void setVerticesData(byte[] data) {
        if (meshWarp != null) {
            meshWarp.loadMaskBytes(data);
        }
    }

    @Override
    public void initSizes() {
        super.initSizes();
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();
    }

    public void initView() {
        {
            paint.setColor(0xFFFFFFFF);
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(5);
        }
    }


    public void movePoint(PointF s, PointF e, float radius, int[] magnifierParams) {
        if (meshWarp == null) {
            return;
        }
        postToRenderThread(() -> {
            if (meshWarp == null) {
                return;
            }
            // magnifierParams is stored by reference, not copied.
            this.magnifierParams = magnifierParams;
            // The radius is divided by the view's scale first; e.g. radius 60 at scale 2 reaches
            // meshWarp as 30.
            meshWarp.applyDragWarp(s, e, radius / scale);
            postFaceUpdate();
        });
    }

    public void pushPoint(PointF s, PointF e, float radius, int[] magnifierParams) {
        if (meshWarp == null) {
            return;
        }
        postToRenderThread(() -> {
            this.magnifierParams = magnifierParams;
            // This is checked again because onReleaseResources may clear meshWarp before the queued task
            // runs.
            if (meshWarp == null) {
                return;
            }
            meshWarp.applyScaleWarp(s, e, radius / scale);
            postFaceUpdate();
        });
    }

    public void pullPoint(PointF s, PointF e, float radius, int[] magnifierParams) {
        if (meshWarp == null) {
            return;
        }
        postToRenderThread(() -> {
            if (meshWarp == null) {
                return;
            }
            this.magnifierParams = magnifierParams;
            meshWarp.applyShiftWarp(s, e, radius / scale);
            postFaceUpdate();
        });
    }

    /**
     * Unlike the other gestures, the ratios are passed unscaled and magnifierParams is left as it
     * is.
     */
    public void moveVertex(PointF e, float xRadio, float yRadio) {
        if (meshWarp == null) {
            return;
        }
        postToRenderThread(() -> {
            if (meshWarp == null) {
                return;
            }
            meshWarp.applyPointWarp(e, xRadio, yRadio);
            postFaceUpdate();
        });
    }
}
