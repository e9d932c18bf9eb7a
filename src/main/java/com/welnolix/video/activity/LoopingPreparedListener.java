/*
 * Switches a prepared MediaPlayer to looping playback, so the video preview repeats with no
 * further calls.
 */
package com.welnolix.video.activity;

import android.media.MediaPlayer;

import app.ui2.FinishPageController;

class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
    LoopingPreparedListener(FinishPageController.FinishCallback saveActionListener) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
    }
}
