/*
 * Eye-bag plate built on MultiFaceSplPlate. It supplies the stub, the title, the eye-bag segment
 * list from the shared RedactSegmentPool, a new SimpleRedactInfo for each edit, step type 64 and
 * face mode 1. It also routes the feather toggle to the spl renderer's eye-bag setting. Analytics
 * events are logged when the plate is bound and when editing is done.
 */
package app.redact.plate;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.plate.MultiFaceSplPlate;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.SimpleRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

public class EyeBagPlate extends MultiFaceSplPlate {

    public EyeBagPlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected int getStubId() {
        return R.id.plate_spl_eyebag;
    }

    @Override
    protected String getTitleText() {
        return getStringRes(R.string.redact_adjust_eye_bag);
    }

    @Override
    protected RedactSegmentWrapper getSegmentWrapper() {
        return RedactSegmentPool.getInstance().getEyeBagSegments();
    }

    @Override
    protected SimpleRedactInfo createRedactInfo() {
        return new SimpleRedactInfo();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        EventLogger.logEventPair("save_page", "v_eyebag_click");
    }


    @Override
    protected int getStepType() {
        return 64;
    }

    @Override
    protected void setUseFeather(boolean useFeather) {
        editor.getSplRenderer().setEyeBagFeather(useFeather);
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
        EventLogger.logEventPair("save_page", "v_eyebag_done");
    }
}
