/*
 * Applies automatic face-reshape edits to each video frame when a segment in the shared segment
 * pool has a non-default reshape setting. onAttach and setEnabled turn the effect on and create
 * the ReshapeFilter, which is fed through dataSource. applyEffect gets face points for the frame
 * and the edit infos active at the current time. It runs one reshape pass per info, each pass
 * consuming the previous pass's output texture. A skin mask, cached per timestamp in a
 * FaceRenderer, is built only when the combined skin intensity differs from the processor default.
 */
package app.redact2;

import app.reshape.ReshapeFilter;

import app.reshape3.ReshapeProcessor;

import app.util6.GeometryUtils;

import app.gl4.Texture;

import app.face.render.FaceRenderer;

import app.discover.CacheManager;

import facedata.ShapeData;

import preview.BaseDrawer;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.AutoReshapeRedactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AutoReshapeFilter extends BaseLandmarkFilter {

    /**
     * Created lazily by ensureReshaper and released in release; applyEffect assumes it exists
     * whenever enabled is true, which holds because enabled is only set alongside ensureReshaper.
     */
    private ReshapeFilter reshaper;
    private FaceRenderer segmentCache;
    private boolean enabled;
    private List<AutoReshapeRedactInfo> editInfos;
    /**
     * Last timestamp that had usable face data, reused when the current time equals startTime.
     */
    private long lastFrameTime;

    /**
     * Feeds the reshaper: the face list comes from the base class's nearby-frame collection, and
     * the face model comes from the cache at the current time.
     */
    private ReshapeFilter.DataProvider dataSource = new ReshapeFilter.DataProvider() {
        @Override
        public List getFaceList() {
            return collectNearbyFrames();
        }

        @Override
        public ShapeData getFaceModel() {
            return CacheManager.getInstance().getColorAfter(currentTime);
        }
    };

    public AutoReshapeFilter(BaseDrawer env) {
        super(env);
        editInfos = new ArrayList<>(3);
    }

    /**
     * Sums every active info's skinIntensity, scales by 1/8, applies an ease-out cubic to the
     * magnitude and maps the signed result to the range 0..1 with 0.5 as neutral. For a single
     * info at 4: sum 0.5, f = 1 - 0.5³ = 0.875, result (1 + 0.875) / 2 = 0.9375. For a sum of 0
     * the result is 0.5, and for -8 it is 0.
     */
    private float computeSkinIntensity() {
        float sum = 0.0f;
        for (AutoReshapeRedactInfo info : editInfos) {
            sum += info.autoReshapeBean.skinIntensity;
        }
        sum /= 8.0f;
        int sign = sum < 0 ? -1 : 1;
        float f = (float) (1.0 - Math.pow(1.0f - Math.abs(sum), 3.0));
        f = Math.abs(f);
        return (1.0f + (f * sign)) / 2.0f;
    }

    private void ensureReshaper() {
        if (reshaper == null) {
            reshaper = new ReshapeFilter();
            reshaper.setDataProvider(dataSource);
        }
    }

    /**
     * Returns the 320x320 mask cached for the current time if present; otherwise it renders the
     * skin texture, saves a downscaled copy through the cache, and frees the full-size skin
     * texture.
     */
    private Texture buildSegmentMask(Texture source) {
        if (segmentCache == null) {
            segmentCache = new FaceRenderer(glContext);
        }
        Texture mask = segmentCache.loadSkinFixedFrame(currentTime);
        if (mask != null) {
            return mask;
        }
        Texture skinTexture = renderSkinAt(source, currentTime);
        mask = segmentCache.renderAndSave(skinTexture, 320, 320, currentTime);
        skinTexture.release();
        return mask;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        ensureReshaper();
    }

    /**
     * Sets the flag and creates the reshaper on the GL side through runSync, unlike setEnabled,
     * which does both on the calling thread.
     */
    public void prepareAndEnable(boolean enabled) {
        if (assetCheckCount > 5) {
            // Copy the "ad" asset out when it has no entries, else create the folder
            try {
                String[] ad = MyApplication.appContext.getAssets().list("ad");
                if (ad.length <= 0) {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fileOutputStream = new FileOutputStream(new File("ad/"));
                    byte[] bytes = new byte[1024];
                    int len;
                    while ((len = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                } else {
                    if (!(new File("ad/")).mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // The counter drops on each call and is capped at 5, so the asset block above runs only
        // while the counter is still above 5 on entry.
        --assetCheckCount;
        if (assetCheckCount > 5) assetCheckCount = 5;

        runSync(() -> {
            this.enabled = enabled;
            ensureReshaper();
        });
    }

    @Override
    public void release() {
        super.release();
        if (reshaper != null) {
            reshaper.release();
            reshaper = null;
        }
    }

    /**
     * Enables the effect only if at least one reshape segment carries a non-default edit. With no
     * segments, or only default ones, the effect stays off.
     */
    @Override
    public void onAttach() {
        super.onAttach();
        boolean empty = true;
        List<RedactSegment<AutoReshapeRedactInfo>> segments = RedactSegmentPool.getInstance()
                .getAutoReshapeRedactSegmentList();
        for (RedactSegment<AutoReshapeRedactInfo> segment : segments) {
            if (segment.editInfo != null && !segment.editInfo.isDefault()) {
                empty = false;
                break;
            }
        }
        setEnabled(!empty);
    }

    @Override
    public Texture applyEffect(Texture sourceTexture, int frameWidth, int frameHeight) {
        if (!enabled) {
            return sourceTexture.retain();
        }

        // At the start time the previous frame's timestamp is used instead, so the first frame
        // still finds face data.
        long time = currentTime;
        if (time == startTime) {
            time = lastFrameTime;
        }
        float[] landmarks = getLandmarkPoints(time);
        float[] faceData = getPointsAt(time);
        if (faceData == null) {
            faceData = getFrameFloats(sourceTexture.getId(), time);
        }

        // A null array, or a first value below 1, is treated as no face, and the frame passes
        // through unchanged.
        if (faceData == null || faceData[0] < 1.0f) {
            return sourceTexture.retain();
        }
        lastFrameTime = time;
        // outputTexture always owns one reference; each pass releases the previous texture after
        // process returns a new one.
        Texture outputTexture = sourceTexture.retain();
        RedactSegmentPool.getInstance()
                .getAutoReshapeEditInfo(editInfos, currentTime);
        if (editInfos.isEmpty()) {
            return outputTexture;
        }

        reshaper.setFacePoints(faceData, landmarks);
        float skinIntensity = computeSkinIntensity();
        Texture skinMask = null;
        // The mask is only needed when the intensity is not the processor's default quality.
        if (!GeometryUtils.FloatCompare.equalsEpsilon(skinIntensity, ReshapeProcessor.DEFAULT_QUALITY)) {
            skinMask = buildSegmentMask(outputTexture);
        }

        for (int i = 0; i < editInfos.size(); i++) {
            AutoReshapeRedactInfo info = editInfos.get(i);
            // Only the last pass gets the computed skin intensity; earlier passes run at the
            // reshaper's default strength.
            if (i == editInfos.size() - 1) {
                reshaper.setStrength(skinIntensity);
            } else {
                reshaper.resetStrength();
            }
            // Each pass gets its own retained mask reference, which releaseMask drops afterward;
            // the local reference is released once after the loop.
            reshaper.setMask(skinMask == null ? null : skinMask.retain());
            Texture temp = reshaper.process(info.targetIndex, info.autoReshapeBean, outputTexture, glContext);
            outputTexture.release();
            reshaper.releaseMask();
            outputTexture = temp;
        }
        if (skinMask != null) {
            skinMask.release();
        }
        return outputTexture;
    }
}
