/*
 * Guide page for the abs comparison with type code 2. It is built like the length page: the title
 * and text are set at once, and showSplash runs from a posted runnable. That runnable then
 * restores any positive divider offset stored at SplashGuideActivity.pageOffsets[2] and redraws
 * the touch view.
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
 * 腹肌
 */
public class StepThreeFragment extends BaseSplashFragment {

    private void setupContent() {
        mTvTitle.setText(getString(R.string.tv_title_2));
        mTvContent.setText(getString(R.string.tv_content_text_3));

        // Deferring through post lets onCreateView return the bound view before the comparison
        // images are decoded and handed to the touch view.
        mTvContent.post(new Runnable() {
            @Override
            public void run() {
                showSplash("splash/abs_before.webp", "splash/abs_after.webp", 2);

                if (SplashGuideActivity.pageOffsets[2] > 0) {
                    splashTouchView.currentX = SplashGuideActivity.pageOffsets[2];
                    splashTouchView.invalidate();
                }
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
     * Acts only while the touch view is bound. Each visible hint that arrives while pageVisited[2]
     * is still false sweeps the divider from maxX to minX, with both values cast down to whole
     * pixels.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && splashTouchView != null) {
            if (!SplashGuideActivity.pageVisited[2]) {
                splashTouchView.startAnimation((int) splashTouchView.maxX, (int) splashTouchView.minX);
            }
        }
    }

}
