/*
 * Configures the acne-removal face beauty plate on top of ManualFaceBeautyPlate. It supplies the
 * step type, view stub, title, default strength range and segment wrapper, switches the face
 * filter's acne flag, logs enter and done events, and adds one mode bit on devices with enough
 * RAM.
 */
package com.welnolix.video.plate;

import app.util2.DeviceTier;

import com.welnolix.perfectme.R;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

import analytics.events.EventLogger;

public class AcnePlate extends ManualFaceBeautyPlate {
    /**
     * Default strength bounds returned by getDefaultRange; the same static array is handed to
     * every caller, so writing into it changes it for all of them.
     */
    private static final float[] strengthRange = new float[]{0.5f, 0.7f};

    public AcnePlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected int getStepType() {
        return 9;
    }

    @Override
    protected int getStubId() {
        return R.id.stub_acne;
    }

    @Override
    protected String getTitleText() {
        return "新祛痘";
    }

    @Override
    protected float[] getDefaultRange() {
        return strengthRange;
    }

    @Override
    protected void onShow() {
        super.onShow();
        EventLogger.logEventPair("videoeditor", "视频_新祛痘_进入");
        EventLogger.logEventPair("save_page", "v_cleanser_click");
    }

    @Override
    protected RedactSegmentWrapper getSegmentWrapper() {
        return RedactSegmentPool.getInstance().getAcneSegment();
    }

    @Override
    protected boolean isMultiSelect() {
        return false;
    }

    @Override
    protected void applyFilter(boolean active) {
        editor.getFaceRedactFilter().setAcneEnabled(active);
    }

    @Override
    public void onDone() {
        super.onDone();
        EventLogger.logEventPair("videoeditor", "视频_新祛痘_确定");
    }

    @Override
    public int getBaseMode() {
        int flag = super.getBaseMode();
        if (DeviceTier.hasEnoughRamForTier()) {
            // Bit 3 (value 8) is OR-ed in only when DeviceTier reports enough RAM; for example, a
            // parent flag of 1 becomes 9, and otherwise it stays 1.
            int newAcneMode = 1 << 3;
            return flag | newAcneMode;
        }
        return flag;
    }
}
