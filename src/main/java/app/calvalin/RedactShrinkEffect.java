/*
 * Applies per-segment shape edits and then manual shrink warps to a video frame, passing the
 * texture through a chain of GPU passes. applyFilter first collects the current edits from
 * RedactSegmentCache. For each usable edit it looks up an outline in ResourceCache, builds a mesh
 * from it and draws through shapeMask. applyManualShrink then runs one warper swirl pass per
 * nonzero shrink entry. setEnabled must run before effects appear, because it creates shapeMask
 * and warper on the render thread.
 */
package app.calvalin;

import app.meldevex.BodyDrawer;

import app.mask.WarpProcessor;

import app.filter5.FaceOverlay;

import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.redact.info.ManualShrinkRedactInfo;

import java.util.ArrayList;
import java.util.List;

import app.gl4.RenderContext;
import app.gl4.Texture;

import app.util6.GeometryUtils;

import app.reshape.shape.MeshBuilder;
import app.reshape.shape.MeshData;

import app.redact.RedactSegmentCache;

public class RedactShrinkEffect extends ImageFilter {
    /**
     * Refilled on every applyFilter call and read again by applyManualShrink within the same call,
     * so both stages work from the same set of edits.
     */
    private List<MeldeVexRedactInfo> redactInfos = new ArrayList<>(3);

    /**
     * Only set inside the task posted by setEnabled, right after ensureResources, so applyFilter
     * cannot see true before shapeMask and warper have been created.
     */
    private boolean enabled = false;

    private FaceOverlay shapeMask;
    private WarpProcessor warper;
    /**
     * Scratch arrays reused across passes and frames to avoid allocating on each draw; imageSize
     * is refreshed at the start of every applyManualShrink call.
     */
    private float[] imageSize = new float[2];
    private float[] shrinkCenter = new float[2];

    public RedactShrinkEffect(BodyDrawer renderer) {
        super(renderer);
    }

    // 每组数据占 216 个 float，跳过组首的 1 个数据后，先取 4 个，再取 212 个边缘坐标
    private boolean copyShapeData(float[] circles, int targetIndex, float[] edgeXY, float[] arrow) {
        // For example, targetIndex 1 gives baseIndex 217, so arrow takes circles[217..220] and
        // edgeXY takes circles[221..432]. This needs a length of at least 433, which is exactly
        // what the bounds check enforces.
        int baseIndex = targetIndex * 216 + 1;
        if (targetIndex < 0 || baseIndex + 216 > circles.length) {
            return false;
        }
        System.arraycopy(circles, baseIndex, arrow, 0, 4);
        baseIndex += 4;
        System.arraycopy(circles, baseIndex, edgeXY, 0, 212);
        return true;
    }

    private void ensureResources() {
        if (shapeMask != null) {
            return;
        }
        shapeMask = new FaceOverlay();
        warper = new WarpProcessor();
    }

    @Override
    public void release() {
        super.release();
        if (shapeMask != null) {
            shapeMask.release();
            shapeMask = null;
        }
        if (warper != null) {
            warper.release();
            warper = null;
        }
    }

    @Override
    public Texture applyFilter(Texture texture, int width, int height) {
        if (!enabled) {
            return texture.retain();
        }
        // Holding our own reference lets each pass below release the texture it replaces,
        // including this first one, without dropping the caller's reference.
        Texture input = texture.retain();

        // 收集编辑数据
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos.isEmpty()) {
            // 什么都不用做
            return input;
        }

        float[] edgeXY = new float[212];
        float[] arrow = new float[4];

        for (MeldeVexRedactInfo redactInfo : redactInfos) {
            // 无效的编辑数据跳过
            if (redactInfo.size == 0.0f && redactInfo.offset == 0.0f && redactInfo.side == 0.0f) {
                continue;
            }

            // 获取指定位置的数据
            float[] circles = (float[]) ResourceCache.skinMaskCache.get(redactInfo.roundId);
            // circles[0] holds a count; a missing entry or a count below 1 means there is no
            // outline to draw for this edit.
            if (circles == null || (int) circles[0] < 1) {
                continue;
            }
            if (copyShapeData(circles,redactInfo.targetIndex, edgeXY, arrow)) {
                // remapCoords rewrites edgeXY in place, which is fine because copyShapeData
                // overwrites all 212 values before the next edit uses the array.
                MeshData meshData = MeshBuilder.createMeshWithPadding(
                        remapCoords(edgeXY), width, height,
                        redactInfo.size, redactInfo.offset, redactInfo.side);
                shapeMask.setTexCoords(meshData.getTexCoords());
                shapeMask.setVertices(meshData.getVertices());
                shapeMask.setIndices(meshData.getIndices());
                Texture tex = renderer.createTexture(width, height);
                shapeMask.draw(input.getId(), width, height);
                renderer.unbind();
                // The previous texture is released only after the draw has sampled it; the new
                // texture becomes the input of the next edit or of the shrink stage.
                input.release();
                input = tex;
            }
        }
        // 最后执行手动收缩的拉伸
        return applyManualShrink(input);
    }

    /**
     * Takes ownership of texture and returns the last pass output. It walks every edit, including
     * ones the mesh stage skipped, and releases each intermediate texture once the next one is
     * drawn.
     */
    private Texture applyManualShrink(Texture texture) {
        imageSize[0] = texture.getWidth();
        imageSize[1] = texture.getHeight();
        RenderContext renderContext = renderer.getEngine();
        for (MeldeVexRedactInfo redactInfo : redactInfos) {
            for (ManualShrinkRedactInfo.ManualShrinkInfo info : redactInfo.shrinkRedactInfo.manualShrinkInfos) {
                // 强度为 0 的数据跳过
                if (GeometryUtils.nearlyEqual(info.intensity, 0.0f)) {
                    continue;
                }
                shrinkCenter[0] = info.centerX;
                // Flips y from the edit's top-down convention to the texture's bottom-up one;
                // centerY 0.2 becomes 0.8.
                shrinkCenter[1] = 1.0f - info.centerY;
                float center = info.radius;
                // Maps intensity 1 to force 0 and intensity -1 to force 1. Intensity 0 would give
                // 0.5, but it is skipped above.
                float force = (-info.intensity + 1.0f) / 2.0f;
                float outStretch = 0.5f;
                float angle = (float) (-Math.PI / 2.0);
                float feather = 0.7f;
                Texture tex = renderContext.obtainCompact(texture.getWidth(), texture.getHeight());
                renderContext.bindTarget(tex);
                warper.drawSwirl(texture.getId(), shrinkCenter, center, force, outStretch,
                        angle, feather, imageSize);
                renderContext.unbind();
                texture.release();
                texture = tex;
            }
        }
        return texture;
    }

    // 在渲染线程中准备资源并设置开关
    public void setEnabled(boolean enabled) {
        postTask(() -> {
            // Creating the GL objects inside the posted task keeps them on the render thread that
            // later draws with them.
            ensureResources();
            RedactShrinkEffect.this.enabled = enabled;
        });
    }

    // 将 [-1, 1] 的坐标映射到 [0, 1]，并翻转 y
    private float[] remapCoords(float[] coords) {
        // Maps each x,y pair, e.g. (-1, 1) to (0, 0), (1, -1) to (1, 1) and (0, 0) to (0.5, 0.5).
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = (coords[i] + 1) / 2;
            coords[i + 1] = (-coords[i + 1] + 1) / 2;
        }
        return coords;
    }
}
