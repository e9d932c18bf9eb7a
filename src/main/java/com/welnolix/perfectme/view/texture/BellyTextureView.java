/*
 * Reshapes a body image on the GL render thread in two passes. First, BodyReshapeFilter warps the
 * image once for each anchor from PointsProvider that has a strength; then a FaceWarpGrid mesh,
 * bent by the state's points, is drawn with ShrinkGlFilter. The preview renders the scaled bitmap
 * at output size, while export and getBellyBitmap switch through markPreviewDirty to the current
 * bitmap rendered at its own size. When input is disabled, the preview shows secondaryFrame
 * unwarped. primaryFrame can instead be decoded from the state's stickerPath.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import app.beauty4.FaceWarpGrid;
import app.gl.filter.BodyReshapeFilter;
import app.gl4.Texture;
import app.gl6.GlRenderer;
import app.gl6.GlUtil;
import app.mask.ShrinkGlFilter;
import app.util6.Logger;

import com.welnolix.perfectme.activity.gledit.GLBellyActivity;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.BitmapUtil;

import java.util.List;

public class BellyTextureView extends BaseTextureView {
    private ShrinkGlFilter meshRenderer;
    private BodyReshapeFilter warpMesh;
    private GlRenderer warpFilter;
    private GLBellyActivity.BellyState bellyInfo;
    private FaceWarpGrid bellyWarper;
    private String imagePath;
    private PointsProvider pointsProvider;
    public float[][][] warpGrid;
    private float[] warpOffsets;
    private boolean usePreviewImage;


    public BellyTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSurfaceReady() {

    }

    private void resetToDefault() {
        // Returns to preview textures after a full-size render. imagePath was nulled by
        // markPreviewDirty, so the scaled bitmap is loaded here, and the next refreshImagePath
        // reloads the file if stickerPath is set.
        if (primaryFrame != null) {
            primaryFrame.release();
            primaryFrame = null;
        }
        usePreviewImage = false;
        ensureTextures();
    }

    private void applyFace(float[][][] warpData, GLBellyActivity.BellyPoint pt) {
        FaceWarpGrid grid = bellyWarper;
        if (grid == null) return;
        grid.setGrid(warpData);
        // y is flipped, so posY 0.2 becomes 0.8. Strength maps as 0 → 1, 0.5 → 0 and 1 → -1, and
        // size is squared, so 0.3 gives 0.09.
        grid.applyWarp(new PointF(pt.posX, 1 - pt.posY), -pt.strength * 2.0F + 1.0F, pt.size * pt.size);
    }

    private void refreshImagePath() {
        // The frame is reloaded only when the path changes. TextUtils.equals treats two nulls as
        // equal, and a null stickerPath after a set path reloads from EditHistory.
        if (bellyInfo != null && !TextUtils.equals(bellyInfo.stickerPath, imagePath)) {
            imagePath = bellyInfo.stickerPath;
            if (primaryFrame != null) {
                primaryFrame.release();
                primaryFrame = null;
            }
            ensureTextures();
        }
    }

    private void initBellyRenderers() {
        if (warpMesh == null) {
            warpMesh = new BodyReshapeFilter();
        }
        if (meshRenderer == null) {
            meshRenderer = new ShrinkGlFilter();
        }
        initWarper();
    }

    private void initWarper() {
        if (bellyWarper == null) {
            bellyWarper = new FaceWarpGrid();
            // The grid is sized to the scaled bitmap, and warpGrid points at the static shared
            // grid rather than holding a copy.
            bellyWarper.initGrid(EditHistory.getInstance().getScaledBitmap().getWidth(), EditHistory.getInstance().getScaledBitmap().getHeight());
            warpGrid = FaceWarpGrid.sharedGrid;
        }
    }

    private Texture warpWithInfo(Texture input, int w, int h) {
        // Returns input itself, with unchanged ownership, when nothing applies. Otherwise it
        // releases input and returns a new texture. Points are applied to a fresh copy of warpGrid
        // on every call, so the baseline grid is never bent.
        if (!bellyInfo.hasActivePoint()) return input;
        if (FaceWarpGrid.sharedBuffer == null) return input;
        float[][][] matrix = FaceWarpGrid.copyGrid(warpGrid);
        for (GLBellyActivity.BellyPoint pt : (List<GLBellyActivity.BellyPoint>) bellyInfo.points) {
            if (!pt.hasStrength()) continue;
            applyFace(matrix, pt);
        }
        if (matrix == null) return input;
        meshRenderer.setVertexCoords(FaceWarpGrid.buildTriangleVertices(matrix));
        meshRenderer.setTextureCoords(FaceWarpGrid.sharedBuffer);
        Texture cache = frameRenderer.obtainCompact(w, h);
        frameRenderer.bindTarget(cache);
        meshRenderer.draw(input.getId(), w, h);
        frameRenderer.unbind();
        input.release();
        return cache;
    }

    private Texture prepareBelly(boolean b) {
        // Returns a texture the caller must release. Passing true forces the warp even when input
        // is disabled.
        clearScreen();
        if (!inputEnabled && !b) {
            return secondaryFrame.retain();
        }
        refreshImagePath();
        return applyMeshWarp(primaryFrame);
    }

    private void markPreviewDirty() {
        // The next ensureTextures then loads the current bitmap at full size instead of the scaled
        // one.
        usePreviewImage = true;
        if (primaryFrame != null) {
            primaryFrame.release();
            primaryFrame = null;
        }
        imagePath = null;
    }

    private Texture applyMeshWarp(Texture input) {
        Texture working = input.retain();
        if (bellyInfo == null) return working;
        float[] faces = pointsProvider.getFaceAnchors();
        // Full-size renders use the texture's own size; the preview uses outputWidth x
        // outputHeight.
        int w = usePreviewImage ? working.getWidth() : outputWidth;
        int h = usePreviewImage ? working.getHeight() : outputHeight;
        if (frameRenderer != null && faces != null) {
            // the first element holds the count, the rest are the offsets
            if (warpOffsets == null || warpOffsets.length != faces.length - 1) {
                warpOffsets = new float[faces.length - 1];
            }
            System.arraycopy(faces, 1, warpOffsets, 0, warpOffsets.length);

            // The bound is a float from the array; with faces[0] = 2, anchors 0 and 1 are tried,
            // and each one without strength is skipped.
            for (int i = 0; i < faces[0]; i++) {
                if (!bellyInfo.hasStrengthAt(i)) continue;
                float scale = bellyInfo.getStrength(i);
                // Each pass copies working, draws the reshape into texB, then copies that back, so
                // working always ends a pass as its own obtained texture.
                Texture texA = copyTexture(working);
                working.release();
                Texture texB = frameRenderer.obtainCompact(w, h);
                frameRenderer.bindTarget(texB);
                warpMesh.reset();
                warpMesh.setSize(w, h);
                warpMesh.setBellyScale(i, scale);
                warpMesh.applyReshape(warpOffsets, i, 0);
                warpMesh.draw(texA.getId());
                frameRenderer.unbind();
                texA.release();
                working = copyTexture(texB);
                texB.release();
            }
        }
        return warpWithInfo(working, w, h);
    }

    /**
     * Returns a new same-size copy that the caller owns; input is left for the caller to release.
     */
    private Texture copyTexture(Texture input) {
        if (warpFilter == null) {
            warpFilter = new GlRenderer();
        }
        Texture out = frameRenderer.obtainCompact(input.getWidth(), input.getHeight());
        frameRenderer.bindTarget(out);
        warpFilter.draw(GlUtil.CUBE_MATRIX_A, null, input.getId());
        frameRenderer.unbind();
        return out;
    }

    public void setBellyInfo(GLBellyActivity.BellyState info) {
        // The state is copied, so later changes by the caller do not reach rendering. No redraw is
        // requested here, unlike updateBellyInfo.
        bellyInfo = new GLBellyActivity.BellyState(info);
    }

    @Override
    public void onFrameUpdate() {
        try {
            if (previewSurface != null) {
                Texture work = prepareBelly(false);
                setFrame(work);
                work.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("BellyTextureView", "onDrawPicture");
        }
    }

    @Override
    protected void onReleaseResources() {
        if (warpFilter != null) {
            warpFilter.release();
            warpFilter = null;
        }
        if (warpMesh != null) {
            warpMesh.release();
            warpMesh = null;
        }
        if (meshRenderer != null) {
            meshRenderer.release();
            meshRenderer = null;
        }
        if (bellyWarper != null) {
            bellyWarper.release();
            bellyWarper = null;
        }
    }

    @Override
    public void onInitFilters() {
        // The first frame loads textures through clearScreen; the listener is then handed
        // primaryFrame on the render thread.
        onFrameUpdate();
        if (texInitListener != null) {
            postToRenderThread(() -> texInitListener.onTexInit(primaryFrame));
        }
    }

    public void getBellyBitmap(Consumer<Bitmap> consumer) {
        postToRenderThread(() -> {
            if (consumer == null) {
                return;
            }
            // Switches to full-size textures, renders, then restores preview textures before the
            // read. The consumer runs on the render thread, and a null consumer skips all of this.
            markPreviewDirty();
            Texture output = prepareBelly(true);
            resetToDefault();
            Bitmap bitmap = output.readPixels(false);
            output.release();
            consumer.accept(bitmap);
        });
    }

    public void ensureTextures() {
        // Priority order: the decoded file at imagePath, then the current bitmap in full-size
        // mode, then the scaled bitmap.
        if (primaryFrame == null) {
            if (imagePath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                primaryFrame = new Texture(bitmap);
                BitmapUtil.recycleBitmap(bitmap);
            } else {
                primaryFrame = new Texture(usePreviewImage
                        ? EditHistory.getInstance().getCurrentBitmap()
                        : EditHistory.getInstance().getScaledBitmap());
            }
        }
        if (secondaryFrame == null) {
            secondaryFrame = new Texture(EditHistory.getInstance().getScaledBitmap());
        }
    }

    public void setBellyCallback(PointsProvider pointsProvider) {
        this.pointsProvider = pointsProvider;
    }

    @Override
    public void setOnTexInitListener(TexInitListener listener) {
        // When the frame already exists, the listener is notified once on the render thread and
        // none is stored; otherwise the base class keeps it.
        if (primaryFrame != null && listener != null) {
            texInitListener = null;
            postToRenderThread(() -> listener.onTexInit(primaryFrame));
        } else {
            super.setOnTexInitListener(listener);
        }
    }

    @Override
    public void clearScreen() {
        // Also ensures renderers and textures exist, so prepareBelly can rely on them right after
        // this call.
        super.clearScreen();
        initBellyRenderers();
        ensureTextures();
    }

    @Override
    public void processWithCallback(OnFinishListener renderCallback) {
        // Renders at full size, draws into an imageWidth x imageHeight target and reads the result
        // there. The callback runs only when a bitmap was read.
        markPreviewDirty();
        if (warpFilter == null) {
            warpFilter = new GlRenderer();
        }
        Texture input = prepareBelly(true);
        Texture output = frameRenderer.obtainCompact(imageWidth, imageHeight);
        frameRenderer.bindTarget(output);
        warpFilter.draw(null, null, input.getId());
        Bitmap bmp = getResult();
        frameRenderer.unbind();
        input.release();
        output.release();
        if (bmp != null) {
            EditHistory.getInstance().updateBitmap(bmp, false);
            renderCallback.onFinish();
        }
    }

    public void updateBellyInfo(GLBellyActivity.BellyState state) {
        setBellyInfo(state);
        super.postFaceUpdate();
    }

    public void drawBitmapPreview(Bitmap bmp) {
        postToRenderThread(new Runnable() {
            @Override
            public void run() {
                // Shows the given bitmap directly, without any warp, until the next frame update
                // redraws.
                if (previewSurface == null || !BitmapUtil.isBitmapValid(bmp)) {
                    return;
                }
                Texture src = new Texture(bmp);
                setFrame(src);
                src.release();
            }
        });
    }

    /**
     * getFaceAnchors returns the anchor count in element 0 and the per-anchor offsets after it, or
     * null when there are none.
     */
    public interface PointsProvider {
        float[] getFaceAnchors();
    }


}
