/*
 * Sets up a manual face beauty plate for one adjustment. It supplies that adjustment's stats
 * label, step type, view stub id and two-value default, takes its segments from the shared segment
 * pool, and switches the matching overlay on the editor's beauty filter. Opening and finishing the
 * plate each log one analytics event after the parent's handling has run.
 */
package com.welnolix.video.plate;

import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.ManualFaceRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

import java.util.ArrayList;
import java.util.List;

import analytics.events.EventLogger;

public class HighlightPlate extends ManualFaceBeautyPlate {
    public HighlightPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected String getStatsName() {
        return "高光";
    }

    @Override
    protected int getStepType() {
        return 41;
    }

    @Override
    protected int getStubId() {
        return 2131363666;
    }

    /**
     * The same static array instance is returned on every call to getDefaultIntensities.
     */
    private static final float[] DEFAULT_CENTER = {0.5f, 0.5f};

    @Override
    protected float[] getDefaultIntensities() {
        return DEFAULT_CENTER;
    }

    @Override
    protected void onShow() {
        super.onShow();
        EventLogger.logEventPair("save_page", "v_highlight_click");
    }

    @Override
    protected RedactSegmentWrapper createSegmentWrapper() {
        return RedactSegmentPool.getInstance().getHighlightSegment();
    }

    /**
     * Scans the segments at the editor's target index and returns true as soon as one has non-null
     * edit info reporting hasUsed. Segments with no info are skipped, and an empty list yields
     * false.
     */
    @Override
    protected boolean isProFeature() {
        List<RedactSegment> segments = new ArrayList<>();
        segmentWrapper.getSegments(segments, editor.getTargetIndex());
        for (RedactSegment seg : segments) {
            ManualFaceRedactInfo info = (ManualFaceRedactInfo) seg.editInfo;
            if (info == null) {
                continue;
            }
            if (info.hasUsed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setOverlayVisible(boolean show) {
        editor.getBeautyFilter().setHighlightOverlayVisible(show);
    }

    @Override
    public void onDone() {
        super.onDone();
        EventLogger.logEventPair("save_page", "v_highlight_done");
    }
}
