/*
 * Builds the touch-up result as a chain of blends. apply starts from a retained reference to the
 * input. For each active region it warps that region's padded mask through the landmark mesh into
 * a scratch texture, then blends the current result with it into a new texture, which becomes the
 * next result. init creates the mask textures, both tables, the mesh renderer and the filter
 * together on the first apply that has landmarks, and release frees them together. Without
 * setLandmarks, apply returns the input retained and unchanged.
 */
package com.welnolix.perfectme.touchup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;

import java.util.Arrays;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mesh.LandmarkMeshRenderer;

import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.TouchUpMask;
import com.welnolix.perfectme.face.FaceMeshWarp;
import com.welnolix.perfectme.util.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * The touch-up pass of the makeup screen, done the way TouchUpTextureView does it: each region
 * with a non-zero TouchUpMask value has its mask warped onto the face and is blended through the
 * touch-up lookup tables. Runs on the GL thread; textures load on first use.
 */
public class TouchUpProcessor {
    /**
     * Indexed by TouchUpMask ordinal. -1 marks a region with no mask path or a mask that failed to
     * load, and apply skips it.
     */
    private final int[] maskTextures = new int[TouchUpMask.values().length];
    private int lut001Texture = -1;
    private int lut002Texture = -1;
    private LandmarkMeshRenderer meshRenderer;
    private MaskBlendFilter blendFilter;
    private float[] landmarks;

    /** Face landmarks in picture pixels (106 points). */
    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    private void init() {
        // blendFilter is assigned last in init, so it doubles as the flag that everything else is
        // already loaded. release sets it back to null, so the next apply reloads everything.
        if (blendFilter != null) {
            return;
        }
        for (TouchUpMask mask : TouchUpMask.values()) {
            maskTextures[mask.ordinal()] = mask.getMaskPath() == null ? -1 : loadMask(mask.getMaskPath());
        }
        // MaskBlendFilter uses lut001 for non-negative region values and lut002 for negative ones.
        lut001Texture = OpenGlUtils.loadTexture(BitmapUtils.decodeAssetBitmap("touch_up/positive/lut/lut001.png"), -1, true);
        lut002Texture = OpenGlUtils.loadTexture(BitmapUtils.decodeAssetBitmap("touch_up/positive/lut/lut002.png"), -1, true);
        meshRenderer = new LandmarkMeshRenderer("touch_up/landmarks.json", 300);
        blendFilter = new MaskBlendFilter();
    }

    /** The mask, at most 300x300, centred on black the size of the processed picture. */
    private int loadMask(String assetPath) {
        Bitmap bitmap = BitmapUtils.scaleToFit(BitmapUtils.decodeAssetBitmap(assetPath), 300.0, 300.0);
        // When decoding or scaling gives null, the region's slot stays -1 and the region is never
        // blended.
        if (bitmap == null) {
            return -1;
        }
        Bitmap screen = PageCache.getInstance().getProcessedBitmap();
        // The mask is centred on a black canvas the size of the processed picture. For example, a
        // 1080x1440 picture with a 300x225 mask puts the mask at (390, 607.5).
        Bitmap padded = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(padded);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, (padded.getWidth() - bitmap.getWidth()) / 2f, (padded.getHeight() - bitmap.getHeight()) / 2f, null);
        return OpenGlUtils.loadTexture(padded, -1, true);
    }

    /** Returns a new texture the caller owns; the input stays the caller's. */
    public Texture apply(Texture input, RenderContext context) {
        // Retained even when nothing is blended, so the caller always owns exactly one reference.
        // Each loop pass releases the previous result, and the first pass releases this extra
        // reference, not the caller's own.
        Texture result = input.retain();
        if (landmarks == null) {
            return result;
        }
        init();
        // Landmarks are in processed-picture pixels, so the warp transforms use that bitmap's
        // size, while rendering uses the input texture's size, w x h.
        int width = PageCache.getInstance().getProcessedBitmap().getWidth();
        int height = PageCache.getInstance().getProcessedBitmap().getHeight();
        int w = input.getWidth();
        int h = input.getHeight();
        for (TouchUpMask mask : TouchUpMask.values()) {
            // AUTO is never blended here, and a region whose value is 0 is left untouched.
            if (mask == TouchUpMask.AUTO || mask.getValue() == 0 || maskTextures[mask.ordinal()] == -1) {
                continue;
            }
            meshRenderer.setLandmarks(mask == TouchUpMask.FOREHEAD
                    ? FaceMeshWarp.createContourTransform(landmarks, width, height)
                    : FaceMeshWarp.createEllipseTransform(landmarks, width, height), false);
            Texture warped = context.obtain(w, h);
            context.bindTarget(warped);
            GLES20.glViewport(0, 0, w, h);
            // Cleared to opaque black, so pixels outside the warped mesh have a blue channel of 0
            // and get no blend.
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            meshRenderer.draw(maskTextures[mask.ordinal()]);
            context.unbind();

            Texture blended = context.obtain(w, h);
            context.bindTarget(blended);
            GLES20.glViewport(0, 0, w, h);
            // blend reads the textures by index in this order: current result, first table, second
            // table, warped mask. The signed region value picks the table and sets the strength,
            // and the weights (0, 0, 1) read only the mask's blue channel.
            blendFilter.blend(Arrays.asList(result.getId(), lut001Texture, lut002Texture, warped.getId()),
                    mask.getValue(), 0, 0, 1);
            context.unbind();
            // The warped mask is only a scratch target. The old result is released because blended
            // replaces it.
            warped.release();
            result.release();
            result = blended;
        }
        return result;
    }

    public void release() {
        for (int i = 0; i < maskTextures.length; i++) {
            // Only real ids (> 0) are deleted. Every slot is reset to -1 so that a later init
            // fills them again.
            if (maskTextures[i] > 0) {
                GlUtil.deleteTexture(maskTextures[i]);
            }
            maskTextures[i] = -1;
        }
        if (lut001Texture > 0) {
            GlUtil.deleteTexture(lut001Texture);
        }
        if (lut002Texture > 0) {
            GlUtil.deleteTexture(lut002Texture);
        }
        lut001Texture = lut002Texture = -1;
        if (meshRenderer != null) {
            meshRenderer.release();
            meshRenderer = null;
        }
        if (blendFilter != null) {
            blendFilter.release();
            blendFilter = null;
        }
    }
}
