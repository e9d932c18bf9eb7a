/*
 * Produces the body-slim preview and export from state that its setters hand to the render thread:
 * they post their writes there and then request a redraw, rather than touching render state from
 * the caller's thread. Each render first lets updateSources swap in a pending base picture or
 * freeze mask, then chains passes in which every step draws the current texture into a new one and
 * releases the old, so render ends owning exactly one texture. readResult draws that texture into
 * a fresh target and reads it back, serving both the export and requestCurrentBitmap.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import java.util.Arrays;

import app.edit.EditSnapshot;
import app.edit.ParamChannel;
import app.edit.SlimState;
import app.gl.ShowFilter2;
import app.gl.filter.BodyReshapeFilter;
import app.gl.filter.SlimLegsFilter;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.ThreadUtil;

import com.prilaren.jni.segment.SegmentProcessor;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.meshwarp.MeshWarpFilter;
import com.welnolix.perfectme.shader2.MeshRenderer;

/**
 * The body slim screen's view. Over the base picture it applies, in order: the saved reshape mesh
 * (setVerticesData), the auto slim of each body (a ParamChannel per body: its selected mode and
 * strength, on the body points from setBodyInfo), and the manual slims. Where the freeze mask is
 * set, the base picture shows unchanged.
 */
public class SlimTextureView extends BaseTextureView {
    private EditSnapshot editInfo;
    private Bitmap pendingBase;
    private Bitmap pendingMask;
    /**
     * Needed because a null pendingMask is a valid request that clears the mask; pendingBase needs
     * no flag since null there means nothing is waiting.
     */
    private boolean maskChanged;
    private Texture maskTexture;
    private MeshWarpFilter meshWarp;
    /**
     * Set by a loaded or dragged mesh; while false, render skips the mesh pass and
     * readVerticesData hands over null.
     */
    private boolean hasVertices;
    private BodyReshapeFilter bodyFilter;
    private SlimLegsFilter slimFilter;
    private ShowFilter2 drawFilter;
    private MeshRenderer maskRenderer;

    public SlimTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Body points from the detector: the body count, then 34 values per body. */
    public void setBodyInfo(float[] bodyInfo) {
        postToRenderThread(() -> this.bodyInfo = bodyInfo);
        postFaceUpdate();
    }

    private float[] bodyInfo;

    public void updateEditInfo(EditSnapshot snapshot) {
        // copy() runs here on the caller's thread and only its result is posted, so the render
        // thread never reads the caller's snapshot.
        EditSnapshot copy = snapshot.copy();
        postToRenderThread(() -> editInfo = copy);
        postFaceUpdate();
    }

    /** The freeze mask (null clears it); path is where the screen saved it. */
    public void setFreezeMask(String path, Bitmap mask) {
        postToRenderThread(() -> {
            pendingMask = mask;
            maskChanged = true;
        });
        postFaceUpdate();
    }

    /** A new base picture; the reshape mesh and edits stay as they are. */
    public void setBaseBitmap(Bitmap bitmap) {
        // Bitmap.copy makes an immutable ARGB_8888 copy before posting, so the render thread
        // uploads its own bitmap whatever the caller later does to the original.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        postToRenderThread(() -> pendingBase = copy);
        postFaceUpdate();
    }

    /** The saved reshape mesh; null drops it. */
    public void setVerticesData(byte[] data) {
        postToRenderThread(() -> {
            meshWarp().loadMaskBytes(data);
            hasVertices = data != null;
        });
        postFaceUpdate();
    }

    private MeshWarpFilter meshWarp() {
        if (meshWarp == null) {
            meshWarp = new MeshWarpFilter();
            // The image size is given only when the filter is first built, so imageWidth and
            // imageHeight must be set by then.
            meshWarp.setAspectRatio(new int[]{imageWidth, imageHeight});
        }
        return meshWarp;
    }

    /** Manual reshape: the content under start (0..1) follows to end; radius in image widths. */
    public void drawReshape(PointF start, PointF end, float radius, int[] magnifierParams) {
        postToRenderThread(() -> {
            setMagnifierParams(magnifierParams);
            // The radius is divided by the view's scale before warping, e.g. 0.2 at scale 2
            // becomes 0.1; any drag turns the mesh pass on.
            meshWarp().applyDragWarp(start, end, radius / scale);
            hasVertices = true;
        });
        postFaceUpdate();
    }

    /** The reshape mesh as bytes (null when there is none), handed over on the GL thread. */
    public void readVerticesData(Consumer<byte[]> consumer) {
        // meshWarp() is reached only when hasVertices is true, so asking with no mesh builds no
        // filter.
        postToRenderThread(() -> consumer.accept(hasVertices ? meshWarp().initBuffers() : null));
    }

    /** The person mask of the picture (body opaque), made on a worker thread; the caller owns it. */
    public void requestBodyMask(Consumer<Bitmap> consumer) {
        Bitmap source = EditHistory.getInstance().getCurrentBitmap();
        // The source is fetched on the calling thread; segmentation and the consumer call both run
        // on the worker thread.
        ThreadUtil.runOnWorker(() -> {
            Bitmap mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            SegmentProcessor.processHuman(source, mask);
            consumer.accept(mask);
        });
    }

    /** The edited picture at image size, handed to the consumer on the GL thread. */
    public void requestCurrentBitmap(Consumer<Bitmap> consumer) {
        postToRenderThread(() -> consumer.accept(readResult()));
    }

    private void updateSources() {
        // A pending base replaces an existing texture; with neither, the current history bitmap is
        // uploaded once and kept for later frames.
        if (primaryFrame == null || pendingBase != null) {
            if (primaryFrame != null) {
                primaryFrame.release();
            }
            primaryFrame = new Texture(pendingBase != null ? pendingBase : EditHistory.getInstance().getCurrentBitmap());
            pendingBase = null;
        }
        if (maskChanged) {
            if (maskTexture != null) {
                maskTexture.release();
            }
            maskTexture = pendingMask != null ? new Texture(pendingMask) : null;
            pendingMask = null;
            maskChanged = false;
        }
    }

    /** Returns a texture the caller releases. */
    private Texture render() {
        updateSources();
        Texture result = primaryFrame.retain();
        int w = result.getWidth();
        int h = result.getHeight();
        if (hasVertices && meshWarp != null) {
            // The mesh draws upside down, so it is drawn again flipped.
            Texture warped = frameRenderer.obtainCompact(w, h);
            frameRenderer.bindTarget(warped);
            meshWarp.drawFrame(result.getId());
            frameRenderer.unbind();
            result.release();
            // flip releases warped and returns a new upright texture, so result stays the single
            // texture this method owns.
            result = flip(warped, w, h);
        }
        if (editInfo == null) {
            return result;
        }
        for (Object item : editInfo.params) {
            ParamChannel param = (ParamChannel) item;
            int index = param.getId();
            // A channel applies only to bodies present in bodyInfo, whose first value is the
            // count, and only to ids 0 to 3; e.g. with two bodies, ids 2 and 3 are skipped.
            if (!param.hasSelectedValue() || bodyInfo == null || index < 0 || index >= bodyInfo[0] || index > 3) {
                continue;
            }
            if (bodyFilter == null) {
                bodyFilter = new BodyReshapeFilter();
            }
            bodyFilter.reset();
            bodyFilter.setSize(w, h);
            bodyFilter.setModeAndDrawDebug(param.getSelectedIndex());
            bodyFilter.setWaistCenterScale(index, param.getSelectedValue());
            // The leading count is cut off so the filter gets only the point data; index picks the
            // body inside it.
            bodyFilter.applyReshape(Arrays.copyOfRange(bodyInfo, 1, bodyInfo.length), index, 0);
            Texture tex = frameRenderer.obtainCompact(w, h);
            frameRenderer.bindTarget(tex);
            bodyFilter.draw(result.getId());
            frameRenderer.unbind();
            result.release();
            result = tex;
        }
        for (Object item : editInfo.slims) {
            SlimState slim = (SlimState) item;
            if (!slim.hasStrength()) {
                continue;
            }
            if (slimFilter == null) {
                slimFilter = new SlimLegsFilter(true);
            }
            // Unlike the body pass, the target starts as a copy of the current picture, so
            // anything the slim filter leaves undrawn keeps the previous pass's pixels.
            Texture tex = frameRenderer.obtainCopy(result);
            frameRenderer.bindTarget(tex);
            slimFilter.setRegion(w, h, slim.getRect(), slim.getBrushSize(), slim.getStrength());
            slimFilter.draw(result.getId());
            frameRenderer.unbind();
            result.release();
            result = tex;
        }
        if (maskTexture != null) {
            if (maskRenderer == null) {
                maskRenderer = new MeshRenderer();
            }
            Texture tex = frameRenderer.obtainCompact(w, h);
            frameRenderer.bindTarget(tex);
            maskRenderer.setProgram(GlUtil.IDENTITY_MATRIX);
            // The mask pass gets both the untouched base and the edited result, and runs last so
            // the freeze covers every earlier pass.
            maskRenderer.render(primaryFrame.getId(), result.getId(), maskTexture.getId(), new float[]{w, h});
            frameRenderer.unbind();
            result.release();
            result = tex;
        }
        return result;
    }

    /**
     * Draws the input y-flipped into a same-size texture and releases the input; the caller owns
     * the returned one.
     */
    private Texture flip(Texture texture, int w, int h) {
        if (drawFilter == null) {
            drawFilter = new ShowFilter2();
        }
        Texture tex = frameRenderer.obtainCompact(w, h);
        frameRenderer.bindTarget(tex);
        drawFilter.draw(texture.getId(), GlUtil.flipYMatrix, GlUtil.identityMatrix);
        frameRenderer.unbind();
        texture.release();
        return tex;
    }

    private Bitmap readResult() {
        Texture result = render();
        Texture target = frameRenderer.obtainCompact(result.getWidth(), result.getHeight());
        frameRenderer.bindTarget(target);
        if (drawFilter == null) {
            drawFilter = new ShowFilter2();
        }
        drawFilter.draw(result.getId(), null, null);
        // Pixels are read while the target is still bound, so the unbind must come after the read.
        Bitmap bitmap = GlUtil.readBitmapFromPixels(0, 0, target.getWidth(), target.getHeight());
        frameRenderer.unbind();
        target.release();
        result.release();
        return bitmap;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null) {
            return;
        }
        clearScreen();
        Texture result;
        // Without input, or while the original is shown, the base is drawn as is, but
        // updateSources still runs so a pending base or mask is not left waiting.
        if (inputEnabled && showEdited) {
            result = render();
        } else {
            updateSources();
            result = primaryFrame.retain();
        }
        setFrame(result);
        result.release();
    }

    @Override
    public void onInitFilters() {
        updateSources();
        onFrameUpdate();
        if (texInitListener != null) {
            texInitListener.onTexInit(primaryFrame);
        }
    }

    /** Once the picture is loaded, the listener is called right away on the GL thread. */
    @Override
    public void setOnTexInitListener(TexInitListener listener) {
        // With a texture already loaded the listener is not stored but gets one posted call;
        // otherwise it goes to the base class for onInitFilters to use.
        if (primaryFrame != null && listener != null) {
            postToRenderThread(() -> listener.onTexInit(primaryFrame));
        } else {
            super.setOnTexInitListener(listener);
        }
    }

    @Override
    protected void onReleaseResources() {
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
        // Filters are nulled after release so the lazy checks in render and meshWarp() build fresh
        // ones on the next use.
        if (meshWarp != null) {
            meshWarp.release();
            meshWarp = null;
        }
        if (bodyFilter != null) {
            bodyFilter.release();
            bodyFilter = null;
        }
        if (slimFilter != null) {
            slimFilter.release();
            slimFilter = null;
        }
        if (drawFilter != null) {
            drawFilter.release();
            drawFilter = null;
        }
        if (maskRenderer != null) {
            maskRenderer.release();
            maskRenderer = null;
        }
    }

    @Override
    public void processWithCallback(OnFinishListener listener) {
        postToRenderThread(() -> {
            Bitmap bitmap = readResult();
            // The history is updated and the listener called only when a bitmap was read back.
            if (bitmap != null) {
                EditHistory.getInstance().updateBitmap(bitmap, false);
                listener.onFinish();
            }
        });
    }
}
