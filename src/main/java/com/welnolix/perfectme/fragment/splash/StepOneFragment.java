/*
 * Guide page that sets its title and description and shows the length comparison with type code 0.
 * After building the comparison, it restores a positive divider position saved at
 * SplashGuideActivity.pageOffsets[0] and redraws the touch view.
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
 * 长度调整介绍页面
 */
public class StepOneFragment extends BaseSplashFragment {

    private void setupContent() {
        mTvTitle.setText(getString(R.string.tv_title_3));
        mTvContent.setText(getString(R.string.tv_content_text_2));
        // Posting defers showSplash until the content view's message queue runs it, which is after
        // inflation and binding have finished.
        mTvContent.post(() -> {
            showSplash("splash/length_before.webp", "splash/length_after.webp", 0);

            if (SplashGuideActivity.pageOffsets[0] > 0) {
                splashTouchView.currentX = SplashGuideActivity.pageOffsets[0];
                splashTouchView.invalidate();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
