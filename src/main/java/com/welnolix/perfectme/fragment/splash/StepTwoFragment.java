/*
 * Guide page for the face comparison with type code 1. It sets the title and text, then calls
 * showSplash from a posted runnable once the content view's queue runs it. It restores no saved
 * divider offset.
 */
package com.welnolix.perfectme.fragment.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.SplashGuideActivity;

/**
 * 脸部调整介绍页面
 */
public class StepTwoFragment extends BaseSplashFragment {

    private void setupContent() {
        mTvTitle.setText(getString(R.string.tv_title));
        mTvContent.setText(getString(R.string.tv_content_text));

        // The comparison is built later through post, not directly in setupContent, so it waits
        // until the inflated view has been returned and attached.
        mTvContent.post(new Runnable() {
            @Override
            public void run() {
                showSplash("splash/face_before.webp", "splash/face_after.webp", 1);
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_step_one, null);
        ButterKnife.bind(this, contentView);

        setupContent();

        return contentView;
    }

    /**
     * Each visible hint with a bound touch view sweeps the divider from maxX to minX while
     * pageVisited[1] is still false. The casts drop any fractional part.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && splashTouchView != null) {
            if (!SplashGuideActivity.pageVisited[1]) {
                splashTouchView.startAnimation((int) splashTouchView.maxX, (int) splashTouchView.minX);
            }
        }
    }

}
