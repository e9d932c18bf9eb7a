/*
 * Runs the page shown after a photo has been saved: a list driven by FinishPageController, a
 * preview of the saved image and an ad area that is hidden once the remove-ads purchase exists.
 * onCreate binds views, reads the intent flag, attaches to ActionManager and builds the controller
 * with actionListener, which routes the page's actions to other screens, sharing, feedback or new
 * edit actions. Several callbacks read the last saved photo path from AlbumUtil. Before going to
 * MainActivity they clear the shared PageCache, face-detect state and color palette. ActionManager
 * is attached in init, detached in onDestroy and also receives permission results.
 */
package com.welnolix.perfectme.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.alximageloader.SelectPhotoActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.data.ColorPalette;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.dialog.SaveAdDialog;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.helper.MainPageAbTest;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import app.util6.ExecutorHolder;
import app.util6.ImageRequestBuilder;
import app.util6.PerfectMeSettings;
import com.welnolix.perfectme.util.StoryArtUtil;
import app.util6.ThreadUtil;
import app.ui2.FinishPageController;
import app.ui2.ViewCapture;
import com.prilaren.feedback.FeedbackActivity;
import com.sprylab.android.widget.TextureVideoView;

import analytics.events.EventLogger;
import app.share.ShareHelper;

public class SaveActivity extends ChoosePictureActivity {

    @BindView(R.id.rv_save)
    RecyclerView rvSave;
    @BindView(R.id.rl_ad)
    RelativeLayout rlAd;
    @BindView(R.id.root_view)
    ViewGroup rootView;

    /**
     * Created in setupPageController; while it is null, back presses fall through to the default
     * activity behaviour.
     */
    private FinishPageController pageController;
    /**
     * True when the launching intent carries intent_data. onRetry then shares the bitmap decoded
     * from the saved file instead of the cached one. onNewIntent updates it again.
     */
    private boolean fromIntent;
    /**
     * Created on the first share and reused for later ones.
     */
    private LoadingDialog loadingDialog;

    private void dismissLoadingDialog() {
        // Dismisses only when shown, so the share completion callback can call this even if the
        // dialog was never opened or is already closed.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
    }

    private void updateAdVisibility() {
        // Guards against the ad container not being bound yet; ButterKnife fills it in onCreate.
        if (rlAd == null) {
            return;
        }
        // The banner is set up whatever the purchase state; only the container's visibility below
        // depends on the purchase.
        setupBanner(true);
        if (!ProPriceManager.isPurchased("com.welnolix.perfectme.removeads")) {
            rlAd.setVisibility(View.VISIBLE);
        } else {
            rlAd.setVisibility(View.GONE);
        }
    }

    private void setupPageController() {
        // Resets the shared pending-save flag now that the save page is showing.
        PageCache.pendingSave = false;
        pageController = new FinishPageController(this, rvSave, false, actionListener);
        updateAdVisibility();
        showNewPhotoDialog();
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void showNewPhotoDialog() {
        // The dialog appears only when the current album tag differs from the default tag.
        if (!AlbumUtil.getCurrentTag().equals(AlbumUtil.defaultTag)) {
            new SaveAdDialog(this)
                    .showSaveDialog(this);
        }
    }

    private void init() {
        fromIntent = getIntent().getBooleanExtra("intent_data", false);
        ActionManager.getInstance().attach(this);
        // The project flag is cleared on a background thread so onCreate does not wait for it.
        ThreadUtil.runBackground(() -> {
            ProjectManager.getInstance().setEditActivityLast(false);
        });
    }

    @Override
    public void onBackPressed() {
        // Once the controller exists, it decides what back does.
        if (pageController != null) {
            pageController.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ButterKnife.bind(this);
        // init runs first so fromIntent and the ActionManager attachment are in place before the
        // controller can call back into actionListener.
        init();
        setupPageController();
        // Called only to obtain the singleton; the returned value is discarded.
        MainPageAbTest.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the attach in init.
        ActionManager.getInstance().detach(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance picks up the flag from the new intent, so later shares use the
        // matching bitmap source.
        fromIntent = intent.getBooleanExtra("intent_data", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to ActionManager after the default handling.
        ActionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The purchase is checked again on every resume, so buying remove-ads on another screen
        // hides the ad when the user returns.
        refreshAd();
        if (pageController != null) {
            pageController.onResume();
        }
    }

    @Override
    protected void onImageLoaded(Bitmap bitmap) {
        PageCache.getInstance().replaceBitmap(bitmap);
        PageCache.getInstance().clear();
        // Returns result code 100 with next set to true to the activity that started this one,
        // then closes.
        setResult(100, new Intent().putExtra("next", true));
        finish();
    }

    /**
     * Callbacks from FinishPageController; each maps one page action to navigation, sharing,
     * logging or a new edit action.
     */
    private FinishPageController.FinishCallback actionListener = new FinishPageController.FinishCallback() {
        @Override
        public void onEnter() {
            finish();
        }

        @Override
        public void onLeave() {
            PerfectMeSettings settings = PerfectMeSettings.getInstance();
            settings.setContinueClicked(true);
            openMainActivity();
        }

        @Override
        public void onPlayStart() {
            Intent intent = new Intent(SaveActivity.this, ProActivity.class);
            intent.putExtra("display", 10);
            startActivity(intent);
        }

        @Override
        public void onPlayStop() {
            // Does nothing when no saved path is recorded, because the steps below decode that
            // file.
            if (!hasCurrentPhoto()) return;

            // openMainActivity clears PageCache, so saveCurrentPhoto must run after it; in the
            // reverse order the freshly decoded bitmap would be wiped.
            openMainActivity();
            saveCurrentPhoto();

            // Action id 11 is started with no parameter once the photo is in the cache.
            ActionManager.getInstance().startAction(11, null);
        }

        @Override
        public void onVideoEnd() {
            EventLogger.logEvent("savepage_ins");
            StoryArtUtil.getInstance().handleUnlock(SaveActivity.this);
        }

        @Override
        public void onSaveClick() {
            EventLogger.logPageEvent("save_page", "savepage_feedback");
            Intent intent = new Intent(SaveActivity.this, FeedbackActivity.class);
            startActivity(intent);
        }

        @Override
        public void onRetry() {
            showLoadingDialog();

            // When the cache is marked dirty, firstopen_share is stored as true in the
            // PerfectMeData preferences before sharing.
            if (PageCache.getInstance().dirty) {
                SharedPreferences sp = getSharedPreferences("PerfectMeData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("firstopen_share", true);
                editor.apply();
            }

            EventLogger.logPageEvent("save_page", "savepage_sharemore");
            // Sharing runs on the shared executor because the bitmap may first have to be decoded
            // from disk. The completion callback hops back to the UI thread to close the loading
            // dialog.
            ExecutorHolder.getInstance().getExecutor().submit(() -> {
                new ShareHelper(SaveActivity.this)
                        .shareImage(fromIntent ? loadCurrentPhotoBitmap() : PageCache.getInstance().getBitmap(), StoryArtUtil.getInstance().getShareConfig(), SaveActivity.this, () ->
                                runOnUiThread(() -> {
                                    dismissLoadingDialog();
                                })
                        );
            });
        }

        @Override
        public String getSource() {
            return AlbumUtil.getLastSavedPath();
        }

        @Override
        public void onHomeClick() {
            // Same guard and order as onPlayStop: go home, reload the saved photo into PageCache,
            // then open the photo picker with func_id 14 on top.
            if (!hasCurrentPhoto()) return;

            openMainActivity();
            saveCurrentPhoto();

            Intent intent = new Intent(SaveActivity.this, SelectPhotoActivity.class);
            intent.putExtra("url", "baseImageUrl");
            intent.putExtra("func_id", 14);
            startActivity(intent);
        }

        @Override
        public void onVideoReady() {
            Intent intent = new Intent(SaveActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onDismiss() {
            EventLogger.logPageEvent("setting_page", "share_app");
            StoryArtUtil.shareApp(SaveActivity.this);
        }

        @Override
        public void onItemSelected(FeaturedItem item) {
            // The shared edit state is cleared and MainActivity started before the item's func and
            // param go to ActionManager, with false as the last argument.
            openMainActivity();
            ActionManager.getInstance().startAction(item.func, item.param, false);
        }

        @Override
        public void bindPreview(ImageView imageView, TextureVideoView videoView) {
            // The preview box is 220dp tall and as wide as the screen.
            final int scaledMaxImageHeight = DensityUtil.dp2px(220.0F);
            final int scaledMaxImageWidth = DensityUtil.getScreenWidth();
            final int width;
            final int height;
            AlbumUtil.ImageSize size = AlbumUtil.getSavedSize();
            // Without a recorded size, a 500x500 square is assumed, giving a ratio of 1.
            if (size != null) {
                width = size.width;
                height = size.height;
            } else {
                width = 500;
                height = 500;
            }
            final float imageRatio = width * 1.f / height;
            final float boxRatio = scaledMaxImageWidth * 1.f / scaledMaxImageHeight;
            final int scaledWidth;
            final int scaledHeight;
            // Fits the image inside the box while keeping its aspect ratio: an image narrower than
            // the box is limited by height, a wider one by width. Example with a 1080px-wide
            // screen and a 660px box height (box ratio about 1.64): a 1000x2000 photo (ratio 0.5)
            // gets 330x660, while a 2000x1000 photo (ratio 2) gets 1080x540.
            if (imageRatio < boxRatio) {
                scaledWidth = (int) (scaledMaxImageHeight * imageRatio);
                scaledHeight = scaledMaxImageHeight;
            } else {
                scaledWidth = scaledMaxImageWidth;
                scaledHeight = (int) (scaledMaxImageWidth * (height * 1.f / width));
            }

            // Changes the existing layout params in place and requests layout so the new size
            // takes effect.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = scaledWidth;
            layoutParams.height = scaledHeight;
            imageView.requestLayout();
            // The image is loaded only when a saved path exists; otherwise the view just takes its
            // new size.
            if (!TextUtils.isEmpty(AlbumUtil.getLastSavedPath())) {
                if (imageView instanceof ImageView) {
                    ImageRequestBuilder.ofUrl(AlbumUtil.getLastSavedPath()).loadInto(imageView);
                }
            }
        }

        @Override
        public Bitmap captureBitmap(View view) {
            return ViewCapture.captureView(this, view);
        }

        private boolean hasCurrentPhoto() {
            // Shared guard for the callbacks that read or decode the saved file.
            return !TextUtils.isEmpty(AlbumUtil.getLastSavedPath());
        }

        private Bitmap loadCurrentPhotoBitmap() {
            return BitmapUtils.decodeFile(AlbumUtil.getLastSavedPath());
        }

        private void saveCurrentPhoto() {
            // Marks the saved file as edited and records it as the last path in settings. Its
            // decoded bitmap then goes into PageCache for the next screen.
            String currentPhotoPath = AlbumUtil.getLastSavedPath();
            AlbumUtil.markEdited(currentPhotoPath);
            Bitmap bitmap = BitmapUtils.decodeFile(currentPhotoPath);
            PerfectMeSettings.getInstance().setLastPath(currentPhotoPath);

            PageCache.getInstance().replaceBitmap(bitmap);
        }

        private void clearEditState() {
            // Resets the shared edit state: the page cache, the face-detection state and the color
            // palette, which is disabled.
            PageCache.getInstance().clear();
            FaceDetectState.getInstance().reset();

            ColorPalette colorPalette = ColorPalette.getInstance();
            colorPalette.setEnabled(false);
        }

        // Callers that need a bitmap in PageCache must store it after this call, because
        // clearEditState empties the cache.
        private void openMainActivity() {
            // 回到首页，clear
            Intent intent = new Intent(SaveActivity.this, MainActivity.class);
            startActivity(intent);

            clearEditState();
        }
    };

    /**
     * Public entry point for refreshing the ad area; it does the same as updateAdVisibility.
     */
    public void refreshAd() {
        updateAdVisibility();
    }
}
