/*
 * Shows one tutorial item as a card with a title, a description, an icon, a looping video and a
 * "try now" or "done" state. A caller must call setItem before the view is created, because
 * updateView runs from onCreateView and does nothing without an item. setupVideoPlayer should then
 * be called to add the prepared listener and load the video. The video comes from bundled assets,
 * else from a cached download, else it is downloaded first. Taps on the card or the video post a
 * CollegeEvent on the default EventBus. Completion state is read from the CollegeDataManager
 * singleton.
 */
package com.welnolix.perfectme.fragment.college;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.event.CollegeEvent;
import com.welnolix.perfectme.helper.TutorialHelper;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ImageRequest;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.MyImageView;
import com.welnolix.perfectme.view.loading.CircleLoadingView;
import com.welnolix.video.view.video.VideoTextureView;
import com.weltetec.moledetect.R;

import org.greenrobot.eventbus.EventBus;

public class CollegeFragment extends Fragment {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.rl_main)
    RelativeLayout mRlMain;
    @BindView(R.id.tv_try_me)
    TextView mTvTryMe;
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.iv_finish)
    MyImageView mIvFinish;
    @BindView(R.id.vv_college)
    VideoTextureView mVvCollege;
    @BindView(R.id.iv_loading)
    CircleLoadingView ivLoading;
    @BindView(R.id.rl_finish)
    RelativeLayout mRlFinish;
    /**
     * Item being displayed; while it is null, updateView, refreshTutorialState and
     * setupVideoPlayer all return without touching the views.
     */
    private CollegeBean.ItemBean item;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_college_item, container, false);
        ButterKnife.bind(this, inflate);
        // Binding happens before this call, so the view fields are set here; without an earlier
        // setItem this returns at its null check.
        updateView();
        return inflate;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before its view was ever bound.
        if (mVvCollege != null) {
            mVvCollege.stopPlayback();
        }
        super.onDestroy();
    }

    public void updateView() {
        if (item == null || mVvCollege == null) {
            return;
        }
        // The player width leaves 40 dp of margin in total, and the height keeps a 544:432 ratio.
        // For example, on a 1080 px screen with dp2px(40) = 120, the width is 960 and the height
        // is 960 * 432 / 544.0 = 762.35, truncated to 762.
        int playerWidth = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(40.0f);
        int playerHeight = (int) (playerWidth * 432 / 544.0f);
        final RelativeLayout.LayoutParams playerLp = new RelativeLayout.LayoutParams(playerWidth, playerHeight);
        mVvCollege.setLayoutParams(playerLp);

        RelativeLayout.LayoutParams rlLoadingLp = (RelativeLayout.LayoutParams) ivLoading.getLayoutParams();
        // This centres the spinner vertically over the player using its pixel height from the
        // layout params. With a height of 762 and a spinner of 120, the top margin is 381 - 60 =
        // 321.
        int ivLoadingTopMargin = playerHeight / 2 - rlLoadingLp.height / 2;//center_vertical
        rlLoadingLp.topMargin = ivLoadingTopMargin;
        ivLoading.requestLayout();

        mTvContent.setText(getString(item.getDes()));
        mTvTitle.setText(getString(item.getTitle()));

        ImageRequest.from(item.getIcon()).loadInto(mIvIcon);

        // The text and icon are reset to the not-done look first, so the done branch below is the
        // only path that shows completion.
        mTvTryMe.setText(getText(R.string.try_now));
        mIvFinish.setImageResource(R.drawable.college_use2);
        if (CollegeDataManager.getInstance().isTutorialDone(item.getTutorialType())) {
            mTvTryMe.setText(getText(R.string.done));
            mIvFinish.setVisibility(View.VISIBLE);
        }
        // The selected state on rl_finish mirrors completion, including turning it back off when
        // the tutorial is not done.
        mRlFinish.setSelected(CollegeDataManager.getInstance().isTutorialDone(item.getTutorialType()));
    }

    @OnClick(R.id.vv_college)
    public void clickCollege() {
        // Both click handlers post the same event carrying the current item, which may be null if
        // setItem was never called.
        EventBus.getDefault().post(new CollegeEvent(item));
    }

    @OnClick(R.id.rl_main)
    public void clickMain() {
        EventBus.getDefault().post(new CollegeEvent(item));
    }

    public void stopVideo() {
        if (mVvCollege != null) {
            mVvCollege.stopPlayback();
        }
    }

    public void refreshTutorialState() {
        // Any exception is swallowed, including the one from getActivity() returning null after
        // detach, so a refresh on a detached fragment does nothing.
        try {
            if (item == null) return;
            if (mTvTryMe == null) return;
            if (CollegeDataManager.getInstance().isTutorialDone(item.getTutorialType())) {
                mTvTryMe.setText(getActivity().getText(R.string.done));
                mIvFinish.setVisibility(View.VISIBLE);
            }
            mRlFinish.setSelected(CollegeDataManager.getInstance().isTutorialDone(item.getTutorialType()));
        } catch (Exception ignored) {

        }

    }

    public void playTutorialAnimation() {
        try {
            // The text is hidden while the drawable plays and is already set to "done" for when it
            // reappears.
            mIvFinish.setVisibility(View.VISIBLE);
            mTvTryMe.setVisibility(View.INVISIBLE);
            mTvTryMe.setText(getText(R.string.done));
            mIvFinish.setImageDrawable(getActivity().getDrawable(R.drawable.college_use_animation));
            // The cast requires college_use_animation to be an animation drawable; otherwise the
            // exception is caught below and the rest is skipped.
            final AnimationDrawable animationDrawable = (AnimationDrawable) mIvFinish.getDrawable();

            // Both runnables are posted to the same view, so they run on the main thread. The
            // animation starts at 300 ms and is stopped at 1140 ms, which gives about 840 ms of
            // frames.
            mTvTryMe.postDelayed(animationDrawable::start, 300);
            mTvTryMe.postDelayed(() -> {
                mTvTryMe.setVisibility(View.VISIBLE);
                mRlFinish.setSelected(true);
                animationDrawable.stop();
                // Once the delay has passed the fragment may be detached, so the static drawable
                // is restored only while an activity is still attached.
                if (getActivity() != null) {
                    mIvFinish.setImageDrawable(getActivity().getDrawable(R.drawable.college_use2));
                }
            }, 1140);
        } catch (Exception ignored) {

        }

    }

    public void setItem(CollegeBean.ItemBean item) {
        this.item = item;
    }

    public void setupVideoPlayer() {
        if (item == null || mVvCollege == null) {
            return;
        }
        // The listener stops the spinner that prepareVideo started, then loops and starts the
        // video.
        mVvCollege.setAutoResize(false);
        mVvCollege.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                ivLoading.stopLoading();
                mp.setLooping(true);
                mp.start();
            }
        });
        prepareVideo();
    }

    private void prepareVideo() {
        // When the view already reports it can play, no source is reloaded and the spinner is not
        // shown again.
        if (mVvCollege.canPlay()) {
            return;
        }
        ivLoading.startLoading();
        boolean isAssetsVideo = TutorialHelper.hasAssetsVideo(item);
        boolean isCacheVideo = TutorialHelper.isCollegeVideoDownloaded(item);
        // Priority is asset, then cached file, then network. Only the download path is
        // asynchronous.
        if (isAssetsVideo) {
            mVvCollege.setVideoAssetsPath(item.getVideoPath());
        } else if (isCacheVideo) {
            mVvCollege.setVideoPath(TutorialHelper.getCollegeVideoPath(item));
        } else {
            downloadVideo();
        }
    }

    private void downloadVideo() {
        // The download callback is moved to the main thread before it touches any view. On success
        // the cached path is loaded; on failure the spinner stops and a network toast is shown.
        TutorialHelper.downloadCollegeVideo(item, isDownloadSuccess -> ThreadUtil.runOnMain(() -> {
            if (isDownloadSuccess) {
                mVvCollege.setVideoPath(TutorialHelper.getCollegeVideoPath(item));
            } else {
                ivLoading.stopLoading();
                ToastUtil.show(R.string.network_unavailable);
            }
        }));
    }

    public void onVisibilityChanged(final boolean isVisible) {
        if (mVvCollege == null) {
            return;
        }
        // Only becoming visible has an effect here; hiding does not pause playback, and stopVideo
        // does that instead. start runs only if the source is already playable, since a download
        // may still be pending.
        if (isVisible) {
            prepareVideo();
            if (mVvCollege.canPlay()) {
                mVvCollege.start();
            }
        }
    }
}
