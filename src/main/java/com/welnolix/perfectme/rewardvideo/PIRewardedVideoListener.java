/*
 * Callback through which both ad wrappers report that the user earned the reward.
 */
package com.welnolix.perfectme.rewardvideo;

public interface PIRewardedVideoListener {

    void onRewarded();

}
