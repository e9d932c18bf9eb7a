/*
 * Nasolabial plate built on MultiFaceSplPlate. It supplies the stub, the title, the nasolabial
 * segment list from the shared RedactSegmentPool, a new SimpleRedactInfo for each edit, step type
 * 39 and face mode 1. It also routes the feather toggle to the spl renderer's nasolabial setting
 * and logs an analytics event when editing is done.
 */
package app.redact.plate;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.plate.MultiFaceSplPlate;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.SimpleRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

public class NasolabialPlate extends MultiFaceSplPlate {

    public NasolabialPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected int getStubId() {
        return R.id.plate_spl_nasolabial;
    }

    @Override
    protected String getTitleText() {
        return getStringRes(R.string.redact_adjust_nasolabial);
    }

    @Override
    protected RedactSegmentWrapper getSegmentWrapper() {
        return RedactSegmentPool.getInstance().getNasSegments();
    }

    @Override
    protected SimpleRedactInfo createRedactInfo() {
        return new SimpleRedactInfo();
    }

    @Override
    protected int getStepType() {
        return 39;
    }

    @Override
    protected void setUseFeather(boolean useFeather) {
        editor.getSplRenderer().setNasolabialFeather(useFeather);
    }

    @Override
    protected String getHintText() {
        return null;
    }

    @Override
    public int getFaceMode() {
        return 1;
    }

    @Override
    public void onDone() {
        // The base done handling runs first, so the event is logged only after it finishes.
        super.onDone();
        EventLogger.logEventPair("save_page", "v_nasolabial_done");
    }
}
