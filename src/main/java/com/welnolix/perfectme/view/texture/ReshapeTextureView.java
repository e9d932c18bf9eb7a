package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import app.gl4.Texture;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.render.EffectRenderer;
import app.gl6.GlUtil;
import com.welnolix.perfectme.shader2.MeshRenderer;
import com.welnolix.perfectme.meshwarp.MeshWarpFilter;

/**
 * Warps the image with a mesh. The optional lock mask is kept and drawn through meshRenderer.
 */
public class ReshapeTextureView extends BaseTextureView {
    private MeshWarpFilter meshWarp;
    private MeshRenderer meshRenderer;
    private EffectRenderer maskRenderer;
    public boolean reshapeDone;
    private Paint paint = new Paint();
    private Texture reshapedTexture;
    private int lockMaskTexture = -1;

    public ReshapeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    @Override
    public void onRelease() {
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
        // The id is deleted but not reset to -1.
        if (lockMaskTexture != -1) {
            GlUtil.deleteTexture(lockMaskTexture);
        }
    }

    private void applyAndFinish(BaseTextureView.OnFinishListener onFinishListener) {
        if (effectTexture != null) {
            effectTexture.release();
        }

        // Warps a fresh texture from the backup bitmap at image size, so the saved result does not
        // depend on the view-sized preview.
        effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());

        bindReshapeTarget(true);

        Texture newTexture = framebuffer.createTexture(imageWidth,
                imageHeight);

        framebuffer.bindFramebuffer(newTexture);

        if (lockMaskTexture != -1) {
            meshRenderer.setProgram(GlUtil.TRANSFORM);
            meshRenderer.render(effectTexture2.getId(), reshapedTexture.getId(), lockMaskTexture,
                    new float[]{imageWidth, imageHeight});
        } else {
            maskRenderer.render(GlUtil.TRANSFORM, null, reshapedTexture.getId());
        }

        Bitmap bitmap = getResult();

        framebuffer.unbindFramebuffer();

        newTexture.release();

        if (bitmap != null) {
            // The true flag differs from the other views when storing the bitmap.
            PageCache.getInstance().updateBitmap(bitmap, true);
            onFinishListener.onFinish();
        }
    }

    // Renders the warped mesh into the reshaped texture, at image size when applying, else at view size
    private void bindReshapeTarget(boolean apply) {
        int width = viewWidth;
        int height = viewHeight;
        if (apply) {
            width = imageWidth;
            height = imageHeight;
        }

        // The texture is reused unless its size changed between the preview at view size and the
        // apply at image size.
        if (reshapedTexture == null) {
            reshapedTexture = framebuffer.createTexture(width, height);
        } else if (reshapedTexture.getWidth() != width || reshapedTexture.getHeight() != height) {
            reshapedTexture.release();
            reshapedTexture = framebuffer.createTexture(width, height);
        }

        framebuffer.bindFramebuffer(reshapedTexture);
        meshWarp.drawFrame(effectTexture.getId());
        framebuffer.unbindFramebuffer();
    }

    private void getReshapedTexture() {
        bindReshapeTarget(false);
    }

    /**
     * Bakes the current warp, through the old lock mask, into effectTexture2 so later warps build
     * on it before a new mask replaces it.
     */
    private void releaseSurfaces() {
        updateCropCoords(true);
        getReshapedTexture();
        meshRenderer.setProgram(GlUtil.IDENTITY);

        Texture newTexture = framebuffer.createTexture(imageWidth, imageHeight);
        framebuffer.bindFramebuffer(newTexture);
        meshRenderer.render(effectTexture2.getId(), reshapedTexture.getId(), lockMaskTexture,
                new float[]{imageWidth, imageHeight});
        framebuffer.unbindFramebuffer();

        effectTexture2.release();
        effectTexture2 = newTexture;
    }

    @Override
    public void setOnFinishListener(BaseTextureView.OnFinishListener onFinishListener) {
        applyAndFinish(onFinishListener);
    }

    public void updateCropCoords(boolean changeCrop) {
        if (effectTexture == null || changeCrop) {
            try {
                if (effectTexture == null) {
                    effectTexture = new Texture(PageCache.getInstance().getBackupBitmap());
                }
                if (changeCrop) {
                    if (effectTexture2 == null) {
                        effectTexture2 = new Texture(PageCache.getInstance().getBackupBitmap());
                    }
                    requestRender();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public byte[] getVerticesData() {
        return meshWarp != null ? meshWarp.initBuffers() : null;
    }

    @Override
    public void drawContent() {
        Texture tempTexture = null;

        try {
            if (screenSurface == null || meshWarp == null) {
                return;
            }

            framebuffer.beginFrame();

            updateCropCoords(false);

            clearFrame();

            // enabled marks the first frame after initEffect, which shows the unwarped source
            // once.
            if (enabled) {
                enabled = false;
                tempTexture = effectTexture;
            } else {
                if (reshapeDone) {
                    tempTexture = effectTexture;
                } else {
                    getReshapedTexture();

                    if (lockMaskTexture != -1) {
                        // With a lock mask the temp texture is view-sized, otherwise image-sized.
                        tempTexture = framebuffer.createTexture(viewWidth, viewHeight);

                        framebuffer.bindFramebuffer(tempTexture);

                        meshRenderer.setProgram(GlUtil.TRANSFORM);
                        meshRenderer.render(effectTexture2.getId(), reshapedTexture.getId(),
                                lockMaskTexture, new float[]{imageWidth, imageHeight});

                    } else {
                        tempTexture = framebuffer.createTexture(imageWidth, imageHeight);

                        framebuffer.bindFramebuffer(tempTexture);

                        maskRenderer.render(GlUtil.TRANSFORM, null, reshapedTexture.getId());
                    }

                    framebuffer.unbindFramebuffer();
                }
            }

            setEffect(tempTexture);

            // Only per-frame temp textures are released; effectTexture must stay alive.
            if (!tempTexture.equals(effectTexture)) {
                tempTexture.release();
            }

            // Any exception skips endFrame and the temp texture release for that frame.
            framebuffer.endFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEffect() {
        meshWarp = new MeshWarpFilter();
        meshWarp.setAspectRatio(new int[]{imageWidth, imageHeight});
        meshRenderer = new MeshRenderer();
        maskRenderer = new EffectRenderer();

        if (effectTexture != null) {
            effectTexture.release();
        }

        effectTexture = null;
        // This makes the next draw show the plain source before any warp.
        enabled = true;
        updateCropCoords(true);
    }

    public void setLockMask(Bitmap bitmap) {
        if (meshWarp == null) {
            return;
        }
        runOnGlThread(() -> {
            releaseSurfaces();
            if (lockMaskTexture != -1) {
                GlUtil.deleteTexture(lockMaskTexture);
            }
            lockMaskTexture = GlUtil.uploadBitmap(bitmap);
            meshWarp.loadMaskTexture(lockMaskTexture);

            requestRender();
        });
    }

    public void setVerticesData(byte[] data) {
        if (meshWarp != null) {
            meshWarp.loadMaskBytes(data);
        }
    }

    @Override
    public void updateSizes() {
        super.updateSizes();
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


    public void movePoint(PointF s, PointF e, float radius, int[] magnifierRect) {
        if (meshWarp == null) {
            return;
        }
        runOnGlThread(() -> {
            this.magnifierRect = magnifierRect;
            // The radius is divided by scale to turn screen pixels into mesh units at the current
            // zoom.
            meshWarp.applyDragWarp(s, e, radius / scale);
            requestRender();
        });
    }

    public void pushPoint(PointF s, PointF e, float radius, int[] magnifierRect) {
        if (meshWarp == null) {
            return;
        }
        runOnGlThread(() -> {
            this.magnifierRect = magnifierRect;
            // This is checked again because onRelease may clear meshWarp before the queued task
            // runs.
            if (meshWarp == null) {
                return;
            }
            meshWarp.applyScaleWarp(s, e, radius / scale);
            requestRender();
        });
    }

    public void pullPoint(PointF s, PointF e, float radius, int[] magnifierRect) {
        if (meshWarp == null) {
            return;
        }
        runOnGlThread(() -> {
            if (meshWarp == null) {
                return;
            }
            this.magnifierRect = magnifierRect;
            meshWarp.applyShiftWarp(s, e, radius / scale);
            requestRender();
        });
    }

    public void moveVertex(PointF e, float xRadio, float yRadio) {
        if (meshWarp == null) {
            return;
        }
        runOnGlThread(() -> {
            meshWarp.applyPointWarp(e, xRadio, yRadio);
            requestRender();
        });
    }
}
