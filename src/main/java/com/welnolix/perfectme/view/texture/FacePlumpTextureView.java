package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.aiprofile.render.FacePlumpRenderer;
import app.gl4.Texture;
import app.norrimex.PlumpHistory;
import app.norrimex.RegionState;

import com.welnolix.perfectme.ai.aiprofile.renderstate.FacePlumpState;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtil;

import java.util.Collections;

/**
 * Face plump preview. Every frame runs FacePlumpRenderer over the photo, face by face, with the
 * region amounts the screen keeps for that face (region state i of the history for face i).
 */
public class FacePlumpTextureView extends BaseTextureView {
    private FacePlumpRenderer renderer;
    private PlumpHistory history;

    public FacePlumpTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHistory(PlumpHistory history) {
        this.history = history;
    }

    private void ensureResources() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(PageCache.getInstance().getBackupBitmap());
        }
        if (renderer == null) {
            renderer = new FacePlumpRenderer();
        }
    }

    /** Returns a texture the caller must release; the photo itself while showEdited is off. */
    private Texture render() {
        Texture result = primaryFrame.retain();
        // While showEdited is off, the photo is shown without any plumping.
        if (!showEdited || history == null || faceList == null) {
            return result;
        }
        for (int i = 0; i < faceList.size(); i++) {
            RegionState region = history.getRegion(i);
            // A face with no amounts is skipped, and its texture is passed on unchanged.
            if (region == null || !region.hasAnyAmount()) {
                continue;
            }
            // Region types: 0 cheek, 1 forehead, 2 eyebag, 3 jaw, 4 corner, 5 nose, 6 nasolabial.
            FacePlumpState state = new FacePlumpState(region.getAmount(0), region.getAmount(4),
                    region.getAmount(2), region.getAmount(1), region.getAmount(5),
                    region.getAmount(6), region.getAmount(3));
            // Faces are done one at a time so each gets its own region amounts.
            Texture next = renderer.apply(state, result, Collections.singletonList(faceList.get(i)), frameRenderer);
            result.release();
            result = next;
        }
        return result;
    }

    @Override
    public void onFrameUpdate() {
        if (previewSurface == null) return;
        ensureResources();
        Texture frame = render();
        setFrame(frame);
        frame.release();
    }

    @Override
    protected void onReleaseResources() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public void onInitFilters() {
        // The image size comes from the photo, so export renders at the photo's size.
        imageWidth = PageCache.getInstance().getBackupBitmap().getWidth();
        imageHeight = PageCache.getInstance().getBackupBitmap().getHeight();
        if (primaryFrame != null) {
            // The old frame is freed so ensureResources rebuilds it from the current photo.
            primaryFrame.release();
            primaryFrame = null;
        }
        ensureResources();
    }

    @Override
    public void processWithCallback(OnFinishListener callback) {
        exportResult(callback);
    }

    private void exportResult(OnFinishListener callback) {
        // Renders at the photo's size and reads it back while bound; onFinish runs even when no
        // valid bitmap came out.
        ensureResources();
        Texture output = render();
        frameRenderer.bindTarget(output);
        Bitmap bmp = getResult();
        frameRenderer.unbind();
        output.release();
        // Only a valid bitmap replaces the cached photo.
        if (BitmapUtil.isBitmapValid(bmp)) {
            PageCache.getInstance().updateBitmap(bmp, false);
        }
        callback.onFinish();
    }
}
