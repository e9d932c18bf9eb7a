/*
 * Applies per-face makeup to a video frame. applyEffect loads the makeup edits active at
 * currentTime and the face landmarks for that time. For each face it picks the edit aimed at that
 * face, or the edit whose targetIndex is 100 as a fallback, and feeds pixel-space landmarks, eye
 * points and the makeup model to MakeupRenderer2. It then runs that renderer's effects in turn,
 * skipping OverlayBlendFilter. When a segmentation region is cached for the time, the made-up
 * result is blended back over the untouched frame through that face's mask. Each step releases the
 * texture it replaces, so the caller receives a single retained result.
 */
package app.redact2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.MakeupRedactInfo;

import app.discover.CacheManager;
import app.face3.RectMaskFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.makeup.BaseFilter;
import app.makeup.OverlayBlendFilter;
import app.makeup2.MakeupRenderer2;
import app.util2.DebugFlags;
import app.util6.ArrayUtils;

import facedata.EyePoints;
import facedata.FaceFrame;
import facedata.FaceLandmarks;
import facedata.FaceRegions;

import java.util.ArrayList;
import java.util.List;

import preview.BaseDrawer;

public class MakeupRedactFilter extends BaseLandmarkFilter {

    private boolean enabled;

    private MakeupRenderer2 makeupRenderer;
    private RectMaskFilter blendRenderer;

    /**
     * Reused between frames; filled by RedactSegmentPool for the current time.
     */
    private List makeupInfos = new ArrayList(5);

    public MakeupRedactFilter(BaseDrawer drawer) {
        super(drawer);
    }

    /**
     * Returns the first entry whose targetIndex is 100, or null; applyEffect passes it as the
     * fallback for every face.
     */
    private MakeupRedactInfo findGlobalInfo(List infos) {
        for (int i = 0; i < infos.size(); i++) {
            MakeupRedactInfo info = (MakeupRedactInfo) infos.get(i);
            if (info.targetIndex == 100) {
                return info;
            }
        }
        return null;
    }

    /**
     * The first exact match wins; otherwise the fallback is returned, and a null fallback makes
     * applyEffect skip that face.
     */
    private MakeupRedactInfo findInfoForTarget(List infos, MakeupRedactInfo fallback, int targetIndex) {
        for (int i = 0; i < infos.size(); i++) {
            MakeupRedactInfo info = (MakeupRedactInfo) infos.get(i);
            if (info.targetIndex == targetIndex) {
                return info;
            }
        }
        return fallback;
    }

    /**
     * Created lazily from applyEffect, so construction happens while glContext is available.
     */
    private void ensureRenderer() {
        if (makeupRenderer == null) {
            makeupRenderer = new MakeupRenderer2(true);
            makeupRenderer.setTextureSource(glContext);
        }
    }

    /**
     * The mask is read from the file path held in the region's label; null means no region for
     * that face or an undecodable file. The caller owns the returned texture and must release it.
     */
    private Texture loadMaskBitmap(FaceRegions regions, int faceIndex) {
        if (regions != null && faceIndex < regions.count) {
            Bitmap bitmap = BitmapFactory.decodeFile(regions.regions[faceIndex].label);
            if (!BitmapUtil.isValid(bitmap)) {
                return null;
            }
            Texture texture = new Texture(bitmap);
            // The pixels have already been uploaded into the texture, so the bitmap can be
            // recycled at once.
            BitmapUtil.recycle(bitmap);
            return texture;
        }
        return null;
    }

    public Texture blendWithMask(RenderContext context, Texture inputTex, Texture outputTex, Texture maskTex, RectF region) {
        if (maskTex == null || region == null) {
            // Returning a retained copy when there is no mask lets the caller release its own
            // reference in either case.
            return outputTex.retain();
        }

        if (blendRenderer == null) {
            blendRenderer = new RectMaskFilter();
        }

        // Into a fresh texture, draws input and output mixed through the mask inside region; the
        // caller owns the result.
        Texture dstTex = context.obtainCompact(outputTex.getWidth(), outputTex.getHeight());
        context.bindTarget(dstTex);
        blendRenderer.renderMask(inputTex.getId(), outputTex.getId(), maskTex.getId(), region);
        context.unbind();
        return dstTex;
    }

    public Texture applyFaceMask(RenderContext context, Texture texture, Texture maskTex, RectF region) {
        if (maskTex == null || region == null) {
            return texture.retain();
        }

        // A 10x10 texture cleared to opaque green serves as the tint source for the debug overlay.
        Texture regionTex = context.obtainCompact(10, 10);
        context.bindTarget(regionTex);
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        context.unbind();

        Texture compactTex = context.obtainCopy(texture);
        if (blendRenderer == null) {
            blendRenderer = new RectMaskFilter();
        }

        context.bindTarget(compactTex);
        // Draws the frame with the green tint laid through the mask at 0.3 opacity, then the
        // temporary tint texture is freed.
        blendRenderer.renderMaskWithOpacity(texture.getId(), regionTex.getId(), maskTex.getId(), region, 0.3f);
        context.unbind();
        regionTex.release();
        return compactTex;
    }

    public void setEnabled(boolean enabled) {
        runSync(() -> {
            this.enabled = enabled;
        });
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public void release() {
        super.release();
        if (makeupRenderer != null) {
            makeupRenderer.release();
            makeupRenderer = null;
        }
        if (blendRenderer != null) {
            blendRenderer.releaseProgram();
            blendRenderer = null;
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }


    @Override
    public Texture applyEffect(Texture source, int width, int height) {
        // Each early return hands back a retained source so the caller can release uniformly.
        if (!enabled) {
            return source.retain();
        }

        RedactSegmentPool.getInstance().getMakeupEditInfo(makeupInfos, currentTime);
        if (makeupInfos.isEmpty()) {
            return source.retain();
        }
        // With no landmarks or no faces at this time, the frame passes through unchanged.
        FaceFrame faceFrame = getLandmarkOrFallback(currentTime);
        if (faceFrame == null || !faceFrame.hasFaces()) {
            return source.retain();
        }

        ensureRenderer();
        MakeupRedactInfo globalInfo = findGlobalInfo(makeupInfos);
        Texture current = source.retain();

        for (int faceIndex = 0; faceIndex < faceFrame.faceCount; faceIndex++) {
            MakeupRedactInfo info = findInfoForTarget(makeupInfos, globalInfo, faceIndex);
            if (info == null) {
                continue;
            }

            FaceLandmarks landmarkData = faceFrame.getFaceAt(faceIndex);
            if (landmarkData == null) {
                continue;
            }
            EyePoints eyePoints = CacheManager.getInstance().getMaskAt(currentTime);

            // Eye points are optional; on a failed copy the renderer gets null instead of a
            // zero-filled array.
            float[] eyePointData = new float[80];
            boolean hasEyePoints = eyePoints.copyPoints(faceIndex, eyePointData);
            if (!hasEyePoints) {
                eyePointData = null;
            }

            // Convert normalized landmarks to pixel coordinates with a flipped y axis
            float[] landmarks = ArrayUtils.copyOrNull(landmarkData.getLandmarksRaw());
            for (int i = 0; i < landmarks.length; i += 2) {
                // Example with width 720 and height 1280: x = 0.5 becomes 540, and y = 1 becomes
                // 0, the top row.
                landmarks[i] = (landmarks[i] + 1) / 2 * width;
                landmarks[i + 1] = (-landmarks[i + 1] + 1) / 2 * height;
            }

            MakeupModel model = info.makeupModel;
            // This writes into the model held by the edit info, not into a copy.
            model.filterIntensity = model.makeupIntensity;

            makeupRenderer.applyFaceLandmarks(landmarks, eyePointData, width, height, faceIndex);
            makeupRenderer.applyMakeupModel(model);

            // The local reference guards against makeupRenderer being nulled while this face is
            // processed.
            MakeupRenderer2 renderer = makeupRenderer;
            if (renderer != null && renderer.isReady()) {
                FaceRegions regions = CacheManager.getInstance().getStickerAt(currentTime);
                Texture maskTex = null;
                RectF rect = null;

                if (regions != null && faceIndex < regions.count) {
                    maskTex = loadMaskBitmap(regions, faceIndex);
                    rect = regions.regions[faceIndex].getBounds();
                    // Flips the bounds vertically for texture space: (0.2, 0.1, 0.8, 0.6) becomes
                    // (0.2, 0.4, 0.8, 0.9).
                    rect.set(rect.left, 1.0f - rect.bottom, rect.right, 1.0f - rect.top);
                }

                List effects = renderer.getAllEffects();
                // An extra reference keeps the pre-makeup frame alive while the loop below
                // releases current.
                Texture origin = current.retain();

                // Nearest sampling is set only for the effect chain and restored to linear right
                // after.
                glContext.setParams(Texture.TextureParams.NEAREST);

                for (BaseFilter effect : (List<BaseFilter>) effects) {
                    if (!(effect instanceof OverlayBlendFilter)) {
                        Texture output = effect.apply(current, glContext);
                        current.release();
                        current = output;
                    }
                }

                glContext.setParams(Texture.TextureParams.LINEAR);

                // The blend only runs when the loop actually replaced current; a null maskTex
                // makes blendWithMask return a retained copy of current.
                if (current != origin && regions != null) {
                    Texture blended = blendWithMask(glContext, origin, current, maskTex, rect);
                    current.release();
                    current = blended;
                }

                if (DebugFlags.isVssSegDebug() && regions != null) {
                    Texture debugTex = applyFaceMask(glContext, current, maskTex, rect);
                    current.release();
                    current = debugTex;
                }

                if (maskTex != null) {
                    maskTex.release();
                }
                origin.release();
            }
        }

        // The result leaves with linear sampling, whatever the effects left set.
        current.bindWithParams(Texture.TextureParams.LINEAR);
        return current;
    }
}
