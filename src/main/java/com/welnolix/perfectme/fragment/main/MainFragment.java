/*
 * Shows one banner image for a BannerBean handed in through setBanner. The banner must be set
 * before the view is created, because loading happens only once, in onCreateView, through
 * ImageLoadUtil. onDestroy clears the image drawable from the view.
 */
package com.welnolix.perfectme.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.bean.BannerBean;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.welnolix.perfectme.view.MyImageView;
import com.weltetec.moledetect.R;

public class MainFragment extends Fragment {
    @BindView(R.id.iv_banner)
    MyImageView mIvBanner;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    private BannerBean banner;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_item, container, false);
        ButterKnife.bind(this, inflate);
        loadBanner();
        return inflate;
    }

    @Override
    public void onDestroy() {
        if (mIvBanner != null) {
            // Clearing the drawable releases the view's reference to the loaded image.
            mIvBanner.setImageDrawable(null);
        }
        super.onDestroy();
    }

    private void loadBanner() {
        // Loading is skipped without a banner. A banner set after onCreateView is never loaded,
        // because this is the only call site.
        if (banner != null && mIvBanner != null) {
            ImageLoadUtil.loadImageFile(mIvBanner, banner.getImage(), getContext());
        }
    }

    public void setBanner(BannerBean banner) {
        this.banner = banner;
    }
}
