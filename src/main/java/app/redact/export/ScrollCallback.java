/*
 * Receives timeline events from VideoScrollbar and turns them into calls on EditBarModule and its
 * activity. It reaches the module's package-private scrollbar, seekBar and activity fields
 * directly. init forwards to setActive on the main thread. Handle and mantle events seek the
 * player, while the other events only log or do nothing.
 */
package app.redact.export;

import android.util.Log;

import com.welnolix.video.bean.SegmentInfoBean;
import com.welnolix.video.view.scrollbar.VideoScrollbar;

import app.util6.Logger;
import app.util6.ThreadUtil;

class ScrollCallback implements VideoScrollbar.Callback {
    final EditBarModule module;

    ScrollCallback(EditBarModule module) {
        this.module = module;
    }

    @Override
    public void init(boolean active) {
        if (module.isActivityInvalid()) {
            return;
        }
        // Posted to the main thread because setActive touches the dialog and may finish the
        // activity.
        ThreadUtil.runOnMain(() -> module.setActive(active));
    }

    @Override
    public void onSelected(SegmentInfoBean segmentInfo) {
        Logger.logDebug("EditBarModule", "onSelected: ");
    }

    @Override
    public void onTouchDown() {

    }

    @Override
    public void onScrollTouchUp(long timeLong) {
        Logger.logDebug("EditBarModule", "onScrollTouchUp: ");
    }

    @Override
    public void onScrollStop(long timeLong, boolean playing) {
        Logger.logDebug("EditBarModule", "onScrollStop: ");
    }

    @Override
    public void onMantleTouchUp(SegmentInfoBean segmentInfo) {
        Logger.logDebug("EditBarModule", "onMantleTouchUp: ");
        // Clamps the scrollbar's current time into the segment. For example, segment 2,000,000 to
        // 5,000,000 with a current time of 7,000,000 gives 5,000,000. The seek bar, player and
        // activity segment bounds are then brought in line.
        long timeLong = Math.max(module.scrollbar.getCurrentTimeUs(), segmentInfo.getStartTime());
        timeLong = Math.min(timeLong, segmentInfo.getEndTime());
        module.seekBar.scrollTo(module.timeToProgress(timeLong));
        module.activity.seekTo(timeLong, module.isPlayerAhead(timeLong), true);
        module.activity.onSegmentChanged(segmentInfo.getId(), segmentInfo.getStartTime(), segmentInfo.getEndTime());
    }

    @Override
    public void onProgress(SegmentInfoBean segmentInfo) {
        Logger.logDebug("EditBarModule", "onProgress: ");
        long timeLong = segmentInfo.getStartTime();
        // While the right handle moves, the preview follows the segment end. Any other move type
        // follows the start.
        if (segmentInfo.getMoveType() == SegmentInfoBean.MoveType.RIGHT) {
            timeLong = segmentInfo.getEndTime();
        }
        module.activity.seekTo(timeLong, module.isPlayerAhead(timeLong), false);
    }

    @Override
    public void onScrollTouchMove(long timeLong) {

    }

    @Override
    public void onDelete(SegmentInfoBean segmentInfo) {
        Log.d("EditBarModule", "onDelete: ");
    }
}
