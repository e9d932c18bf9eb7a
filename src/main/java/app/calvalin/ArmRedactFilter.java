/*
 * Chains body-warp passes over a texture for every edit entry supplied by RedactSegmentCache. For
 * each entry, an automatic arm warp runs when cached segment points exist and any arm intensity is
 * non-zero. Each manual slim rectangle in use then gets its own pass with WaistFilter. Every pass
 * consumes the previous texture and releases it, so exactly one reference reaches the caller. The
 * reverse flag negates every intensity, and the enabled flag is changed through the renderer's
 * event queue.
 */
package app.calvalin;

import app.meldevex.BodyDrawer;

import app.gl.filter.ArmSlimFilter;

import app.gl.filter.WaistFilter;

import app.gl4.Texture;

import app.redact.RedactSegmentCache;

import com.welnolix.perfectme.data.ResourceCache;

import com.welnolix.video.redact.info.ArmsRedactInfo;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;

import java.util.ArrayList;
import java.util.List;

public class ArmRedactFilter extends ImageFilter {
    /**
     * Refilled by RedactSegmentCache on each applyFilter call rather than built here.
     */
    private List<MeldeVexRedactInfo> redactInfos = new ArrayList<>(3);
    /**
     * Reused across frames and reallocated only when the cached point count changes.
     */
    private float[] pointBuffer;
    private boolean enabled = false;

    private ArmSlimFilter armWarp;
    private WaistFilter slimWarp;

    private boolean reverse = false;

    /**
     * Any one non-zero intensity, the auto value included, is enough to run the automatic arm pass
     * for that entry.
     */
    private boolean hasArmIntensity(MeldeVexRedactInfo info) {
        return info.armAutoIntensity != 0.0f || info.armFLIntensity != 0.0f || info.armULIntensity != 0.0f || info.armFRIntensity != 0.0f || info.armURIntensity != 0.0f;
    }

    public ArmRedactFilter(BodyDrawer renderer) {
        super(renderer);

        armWarp = new ArmSlimFilter();
        slimWarp = new WaistFilter();
    }

    @Override
    public void release() {
        super.release();
        // Nulling the warps prevents a second release; applyFilter recreates them lazily if it is
        // called afterwards.
        if (armWarp != null) {
            armWarp.release();
            armWarp = null;
        }
        if (slimWarp != null) {
            slimWarp.release();
            slimWarp = null;
        }
    }

    @Override
    public Texture applyFilter(Texture texture, int width, int height) {
        // Even when disabled the input is retained, so the caller always owns one reference to
        // release.
        if (!enabled) {
            return texture.retain();
        }

        // From here dst holds the single reference this method owns; each pass releases it only
        // after the next texture exists.
        Texture dst = texture.retain();

        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if(redactInfos.isEmpty()) {
            return dst;
        }

        // For example, an intensity of 0.3 becomes -0.3 when reverse is set.
        float direction = reverse ? -1.0f : 1.0f;

        for (MeldeVexRedactInfo bodyEditInfo : redactInfos) {
            float[] points = (float[]) ResourceCache.segmentCache.get(bodyEditInfo.roundId);
            // The first element must be positive and is left out of the copy, so a 9-element
            // cached array yields an 8-element buffer.
            if (points != null && points[0] > 0 && hasArmIntensity(bodyEditInfo)) {
                if (pointBuffer == null || pointBuffer.length != points.length - 1) {
                    pointBuffer = new float[points.length - 1];
                }
                System.arraycopy(points, 1, pointBuffer, 0, pointBuffer.length);
                if (armWarp == null) {
                    armWarp = new ArmSlimFilter();
                }
                // Reset per entry so scales from the previous entry do not leak into this one.
                armWarp.reset();
                armWarp.setSize(width, height);
                armWarp.setFirstRatio(0.5f);
                armWarp.setSecondRatio(0.5f);

                //设置四肢强度
                armWarp.setSecondScale(bodyEditInfo.armFLIntensity * direction);
                armWarp.setFirstScale(bodyEditInfo.armULIntensity * direction);
                armWarp.setFourthScale(bodyEditInfo.armFRIntensity * direction);
                armWarp.setThirdScale(bodyEditInfo.armURIntensity * direction);

                armWarp.update(pointBuffer, bodyEditInfo.targetIndex);
                Texture next = armWarp.process(dst.getId(), width, height, renderer.getEngine());
                dst.release();
                dst = next;
            }

            // Manual regions run after the automatic pass, in list order, each reading the
            // previous result.
            for (ArmsRedactInfo.ManualInfo manualInfo : bodyEditInfo.armsRedactInfo.manualInfoList) {
                if (!manualInfo.used() || manualInfo.slimRect == null) {
                    continue;
                }
                if (slimWarp == null) {
                    slimWarp = new WaistFilter();
                }

                slimWarp.setRegion(width, height, manualInfo.slimRect, manualInfo.radian, manualInfo.intensity * direction);

                // The new target is created before drawing from dst, and dst is released only
                // after the renderer is unbound.
                Texture nextTexture = renderer.createTexture(width, height);

                slimWarp.draw(dst.getId());

                renderer.unbind();

                dst.release();
                dst = nextTexture;
            }

        }
        return dst;
    }


    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setEnabled(boolean enabled) {
        // The new value is applied later through the renderer's event queue, unlike setReverse,
        // which takes effect at once.
        postTask(() -> this.enabled = enabled);
    }

}
