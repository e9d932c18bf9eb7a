/*
 * Routes banner adapter events into MainTopView. It advances the pager when a page finishes
 * playing, forwards clicks to the view's Callback, and starts downloads for missing video files,
 * whose success replays the requesting page. It works on the view's package-private state
 * directly.
 */
package com.welnolix.perfectme.view.main;

import app.util2.ConfigHelper;
import app.util6.ThreadUtil;

import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;

class TopItemListener implements MainTopVpAdapter.ItemListener {
    final MainTopView topView;

    TopItemListener(MainTopView topView) {
        this.topView = topView;
    }

    /**
     * Called for every progress event. Only a SUCCESS for a position that is still the adapter's
     * active page replays it, and that replay is posted to the UI thread.
     */
    public static void onDownloadFinished(TopItemListener listener, int position, String url, long current, long total, DownloadState2 state) {
        if (state == DownloadState2.SUCCESS && position == listener.topView.topAdapter.getCurrentPage()) {
            ThreadUtil.runOnUiThread(() -> listener.topView.playHolderAt(position));
        }
    }

    @Override
    public void onAutoPlayFinished(int position) {
        // Advances with a smooth scroll only when the finished position is the pager's current
        // item and the view is unpaused, idle and on screen. Reports from pages no longer shown
        // are ignored.
        if (position > 0
                && position != Integer.MAX_VALUE
                && topView.binding.pager.getCurrentItem() == position
                && !topView.isPaused && topView.isIdle() && topView.isAttachedAndVisible()) {
            topView.binding.pager.setCurrentItem(position + 1);
        }
    }

    @Override
    public void onItemClick(MainDisplayItem item) {
        if (topView.callback != null) {
            topView.callback.onItemClick(item);
        }
    }

    @Override
    public void onDownloadRequired(int position, String effectName, String localPath) {
        // Skips the request while a download for the same name is in progress, so rebinding the
        // page does not start duplicates.
        if (DownloadManager.getInstance().getDownloadState(effectName) != DownloadState2.ING) {
            DownloadManager.getInstance().download("", ConfigHelper.resolveText(effectName), new File(localPath), new DownloadProgressCallback(this, position));
        }
    }
}
