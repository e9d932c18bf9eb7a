package com.welnolix.video.activity;

import android.media.MediaPlayer;

import com.welnolix.perfectme.view.SavePageView;

/**
 * Makes a prepared video loop forever. The listener argument is accepted but not kept.
 */
class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
    LoopingPreparedListener(SavePageView.SaveActionListener saveActionListener) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
    }
}
