/*
 * Runs one of three detections on a texture and caches the result under the caller's id. FACE
 * stores detectMoles output in skinMaskCache, BODY stores detectLandmarks output in segmentCache,
 * and SEGMENT stores a captured PortraitBean in faceMaskCache. prepare and release both free the
 * helper and clear the initialized flag, so the next detection initializes it again.
 */
package app.video.module;

import android.graphics.Rect;

import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.video.activity.BasicsActivity;
import com.welnolix.video.bean.PortraitBean;

import app.rentalio.MoleDetectorHelper;

public class PortraitDetectModule extends BasicsModule {
    private boolean initialized;

    public PortraitDetectModule(BasicsActivity activity) {
        super(activity);
    }

    @Override
    public void prepare() {
        MoleDetectorHelper.release();
        initialized = false;
    }

    /**
     * Returns id on success. It returns -1, caching nothing, when the detector yields null or the
     * type is none of the three.
     */
    public int detectAndStore(int id, int textureId, ResourceCache.DetectType detectType, Rect rect) {
        float[] data = null;
        long begin = System.currentTimeMillis();
        // The helper is initialised from the activity's video size on the first call after prepare;
        // later size changes are not picked up.
        if (!initialized) {
            initialized = true;
            MoleDetectorHelper.init(activity.videoWidth, activity.videoHeight);
        }
        if (detectType == ResourceCache.DetectType.FACE) {
            // A null rect uses the whole-texture call; otherwise the InRect variant receives rect.
            if (rect == null) {
                data = MoleDetectorHelper.detectMoles(textureId);
            } else {
                data = MoleDetectorHelper.detectMolesInRect(textureId, rect);
            }
            if (data == null) {
                return -1;
            } else {
                ResourceCache.skinMaskCache.put(id, data);
            }
        } else if (detectType == ResourceCache.DetectType.BODY) {
            if (rect == null) {
                data = MoleDetectorHelper.detectLandmarks(textureId);
            } else {
                data = MoleDetectorHelper.detectLandmarksInRect(textureId, rect);
            }
            if (data == null) {
                return -1;
            } else {
                ResourceCache.segmentCache.put(id, data);
            }
        } else if (detectType == ResourceCache.DetectType.SEGMENT) {
            // SEGMENT ignores rect and leaves data null.
            PortraitBean portraitBean = MoleDetectorHelper.capturePortrait(textureId);
            if (portraitBean == null) {
                return -1;
            } else {
                ResourceCache.faceMaskCache.put(id, portraitBean);
            }
        } else {
            return -1;
        }
        recordResult(detectType, data, begin, rect != null);
        return id;
    }

    private void recordResult(ResourceCache.DetectType detectType, float[] data, long begin, boolean isRect) {
    }

    /**
     * Has the same effect as prepare, so a later detectAndStore initializes the helper again.
     */
    public void release() {
        MoleDetectorHelper.release();
        initialized = false;
    }

}
