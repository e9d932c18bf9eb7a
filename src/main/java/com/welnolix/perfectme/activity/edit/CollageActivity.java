/*
 * Runs the collage editor screen: it decodes the incoming photos, then loads the poster and
 * template lists that match the photo count, then builds the views and a two-page mode pager. Page
 * 0 is poster mode, where a poster bitmap is fitted into posterLayout and its frames become clip
 * views holding the photos. Page 1 exists only when templates exist; it is template mode, where
 * frames given in 0 to 100 units are scaled into a resizable templateLayout. photoItems,
 * currentMode, selectedPoster, selectedTemplate, offsetX/offsetY and horizontalOffset are shared
 * by the pager callbacks, the unlock checks and the save path. The steps must run in order: photos
 * load first, initViews3 comes next, and selectDefault runs only after the resource lists are
 * filled.
 */
package com.welnolix.perfectme.activity.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.CoreActivity;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.SaveActivity;
import com.welnolix.perfectme.activity.pro.RateProActivity;
import com.welnolix.perfectme.activity.pro.TutorialProActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.bean.SaveBean;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.RecentCollageManager;
import com.welnolix.perfectme.data.CollageTemplate;
import com.welnolix.perfectme.data.CollectItem;
import com.welnolix.perfectme.data.ResourceManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.FullScreenDialog;
import com.welnolix.perfectme.dialog.question.QuestionDialog;
import com.welnolix.perfectme.dialog.question.QuestionnaireManager;
import com.welnolix.perfectme.event.PosterEvent;
import com.welnolix.perfectme.edit.PurchaseItem;
import app.tracking.FeatureTracker;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.config.FeaturedStatsManager;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.VectorMath;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.PerfectMeSettings;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.BitmapFileWriter;
import app.util6.ToastUtil;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.LocationHelper;
import app.util6.UriUtils;
import com.welnolix.perfectme.view.MyImageView;
import com.welnolix.perfectme.view.ScrollableViewPager;
import app.shape2.Shape;
import com.welnolix.perfectme.view.clip.ClipView;
import app.shape2.RectShape;
import app.collage.CollagePosterView;
import app.collage.CollageTemplateView;
import com.welnolix.perfectme.view.touch.CollageTouchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles one collage in poster mode or template mode and keeps the selection, the fitting offsets
 * and the unlock state in instance fields that both modes read.
 */
public class CollageActivity extends BasicsEditActivity {

    /**
     * Static, so every instance shares it. When the back dialog is confirmed, a true value opens
     * MainActivity and resets the flag to false; otherwise the trackers are reset and the screen
     * finishes.
     */
    public static boolean returnToMain = false;

    /**
     * Holds the poster page at position 0 and, only when templates were loaded, the template page
     * at position 1. Its intercept flag is also turned off when there are no templates.
     */
    @BindView(R.id.pager)
    ScrollableViewPager modeVp;
    private PagerAdapter modeAdapter;
    private TextView posterModeTab;
    private TextView templateModeTab;
    private View modeTrack;
    private View modeIndicator;
    /**
     * Two cover images that animateScreenSplit slides apart each time the collage ratio changes.
     */
    @BindView(R.id.iv_screen_top)
    ImageView mIvScreenTop;
    @BindView(R.id.iv_screen_bottom)
    ImageView mIvScreenBottom;

    /**
     * Returns {x, y} margins worked out from containerLayout's size and aspectRatio. Only the
     * branch that is chosen writes its own coordinate, and the other stays 0. Example: with a
     * 1080x1920 container, ratio 1 and horizontalOffset 0.03, 1080/1 is not above 1920, so the
     * else branch gives (1920-1080)/2 = 420. The padding is (int)32.4 = 32, so y becomes 420-16 =
     * 404 and x stays 0.
     */
    private int[] computeCropOffset() {
        float ratio = this.aspectRatio;
        int horizontalPadding = (int) (containerLayout.getWidth() * horizontalOffset);
        int cropOffsetY = 0;
        int cropOffsetX = 0;
        if (containerLayout.getWidth() / ratio > containerLayout.getHeight()) {
            cropOffsetX = (int) ((containerLayout.getWidth() - (containerLayout.getHeight() / ratio)) / 2);
            cropOffsetX -= horizontalPadding / 2;
        } else {
            cropOffsetY = (int) ((containerLayout.getHeight() - (containerLayout.getWidth() / ratio)) / 2);
            cropOffsetY -= horizontalPadding / 2;
        }
        return new int[]{cropOffsetX, cropOffsetY};
    }

    /**
     * Runs from onResume. If the base image view shows a drawable whose bitmap fails
     * BitmapUtils.isBitmapValid, it resets the shared PageCache and closes the screen instead of
     * drawing that bitmap. A null view, as before initViews3 has run, or a null drawable skips the
     * check.
     */
    private void finishIfBitmapMissing() {
        if (baseImageView != null) {
            BitmapDrawable drawable = (BitmapDrawable) baseImageView.getDrawable();
            if (drawable != null && !BitmapUtils.isBitmapValid(drawable.getBitmap())) {
                PageCache.getInstance().reset();
                finish();
            }
        }
    }

    /**
     * Looked up in initViews3, which runs only after the background photo load, so these are null
     * until then and code that may run earlier has to check them.
     */
    private RelativeLayout containerLayout;
    private RelativeLayout templateLayout;
    private RelativeLayout posterLayout;
    private CollageTouchView templateTouchView;
    private CollageTouchView posterTouchView;
    private MyImageView baseImageView;
    private RelativeLayout topClipLayout;
    private RelativeLayout bottomClipLayout;
    /**
     * Template-mode clip views keyed by frame index. getOrCreateClipView fills the map lazily, and
     * clearClipViews empties it along with templateLayout's children.
     */
    private Map<Integer, ClipView> clipViews = new HashMap<>();
    private View emptyTemplateHint;

    /**
     * Wraps one input photo's bitmap. The constructor stores only the bitmap, and the item's
     * position in photoItems decides which frame index the photo fills in both modes.
     */
    public static class PhotoItem {

        public PhotoItem(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
        }

        public Bitmap bitmap;   // 待拼图的Bitmap对象
    }

    /**
     * Set when a save starts and cleared in onSaveFinished. While it is true, selectPoster does
     * not hide the loading dialog.
     */
    private boolean isSaving;
    /**
     * Taken from the fromFrame extra; it only chooses between the frame_done and collage_done
     * events.
     */
    private boolean fromFrame = false;
    /**
     * Paths from the photos extra. When it is empty, the back button finishes at once instead of
     * asking for confirmation.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ArrayList<PhotoItem> photoItems = new ArrayList<>();

    /**
     * Set while loading. Posters and templates are kept only when their picNum equals it, and it
     * sets the decode scale.
     */
    private int photoCount = 1;     // 传入的照片数量
    private Bitmap baseBitmap;      // 底图Bitmap

    private final List<CollectItem> posters = new ArrayList<>();              // 拼图海报列表
    private final ArrayList<CollageTemplate> templates = new ArrayList<>();     // 拼图模板列表

    /**
     * Holds -1 before either mode is shown, 1 in poster mode and 0 in template mode. The show
     * methods return early when the screen is already in the requested mode, so the mode switch
     * work runs once per change.
     */
    private int currentMode = -1;

    private CollagePosterView posterPage;
    /**
     * Creates the poster page once and reuses it. Its listener sends a clear to the resource
     * picker and a selection to selectPoster, and reports selectedPoster as the current poster, so
     * the page and the activity agree on the selection.
     */
    public CollagePosterView getPosterPage() {
        if (posterPage == null) {
            posterPage = new CollagePosterView(this);
            posterPage.setCallback(new CollagePosterView.Listener() {
                @Override
                public void onClear() {
                    openResourcePicker();
                }

                @Override
                public void onPosterSelected(CollectItem mg) {
                    selectPoster(mg);
                }

                @Override
                public CollectItem getCurrentPoster() {
                    return selectedPoster;
                }
            });
        }
        return posterPage;
    }

    private CollageTemplateView templatePage;
    /**
     * Creates the template page once. Picking a template clears and rebuilds the clip views. The
     * seek gesture turns progress into horizontalOffset through VectorMath.mix with bounds 0 and
     * 0.03. A ratio change resizes the collage box through setCollageRatio.
     */
    public CollageTemplateView getTemplatePage() {
        if (templatePage == null) {
            templatePage = new CollageTemplateView(this);
            templatePage.setCallback(new CollageTemplateView.Listener() {
                @Override
                public void onTemplateSelected(CollageTemplate collageTemplate) {
                    clearClipViews();
                    selectTemplate(collageTemplate);
                }

                @Override
                public void onAdjustStart() {
                    // The pager's intercept flag is cleared for the length of a seek gesture and
                    // set again in onAdjustStop.
                    modeVp.setCanIntercept(false);
                }

                @Override
                public void onAdjustProgress(float progress) {
                    setHorizontalOffset(VectorMath.mix(0, 0.03f, progress));
                }

                @Override
                public void onAdjustStop() {
                    modeVp.setCanIntercept(true);
                }

                @Override
                public void onRatioChanged(float ratio) {
                    setCollageRatio(ratio);
                }
            });
        }
        return templatePage;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
    }

    /**
     * Runs once the filtered lists are ready. It shows page 0 in poster mode and selects the first
     * poster. If a template exists, it preselects the first one with a 9:16 box. Finally it
     * scrolls to the poster named in the intent. posters.get(0) needs at least one poster whose
     * picNum equals photoCount.
     */
    public void selectDefault() {
        modeVp.setCurrentItem(0, false);
        showPosterMode();
        selectPoster(posters.get(0));
        if (templates.size() > 0) {
            selectedTemplate = templates.get(0);
            setCollageRatio(9f / 16);
        }
        selectPosterFromIntent();
    }

    /**
     * Slides the top cover up and the bottom cover down by half the poster touch view's height
     * plus one pixel, over 800 ms. setFillAfter keeps both at their end positions. For a 1600 px
     * tall view, each one moves 801 px.
     */
    public void animateScreenSplit() {
        mIvScreenBottom.setVisibility(View.VISIBLE);
        mIvScreenBottom.clearAnimation();
        mIvScreenTop.setVisibility(View.VISIBLE);
        mIvScreenTop.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(
                0,
                0,
                0,
                (float) ((float) -posterTouchView.getHeight() / 2 - 1));
        animation.setDuration(800);
        animation.setFillAfter(true);
        mIvScreenTop.setAnimation(animation);
        animation.start();

        final TranslateAnimation animation2 = new TranslateAnimation(
                0,
                0,
                0,
                (float) ((float) posterTouchView.getHeight() / 2 + 1));
        animation2.setDuration(800);
        animation2.setFillAfter(true);
        mIvScreenBottom.setAnimation(animation2);
        animation2.start();
    }

    @Override
    protected void clickCancel() {
        super.clickCancel();
    }

    /**
     * Back, undo, redo and first-focus are left empty on this screen; the collage back button is
     * handled by clickCollageBack instead.
     */
    @Override
    protected void clickBack() {
    }

    @Override
    protected void clickRedo() {

    }

    @Override
    protected void clickUndo() {

    }

    @Override
    protected void onFirstFocus() {

    }

    /**
     * When photos were passed in, asks for confirmation before leaving so the collage is not
     * dropped by accident. With no photo paths, it finishes directly.
     */
    @OnClick(R.id.iv_top_back_collage)
    public void clickCollageBack() {
        EventLogger.logEvent("collage_back");
        if (!photoPaths.isEmpty()) {
            // 返回首页弹框
            FullScreenDialog dialog = new FullScreenDialog(this, getString(R.string.quit_edit_confirm_title),
                    getString(R.string.quit_edit_confirm_msg), new FullScreenDialog.ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        if (returnToMain) {
                            startActivity(new Intent(CollageActivity.this, MainActivity.class));
                            // Resetting the flag makes a later confirmed back follow the finish
                            // path. This branch starts MainActivity without finishing this screen.
                            returnToMain = false;
                        } else {
                            FeatureTracker.getInstance().reset();
                            FeaturedStatsManager.getInstance().reset();
                            finish();
                        }
                    }
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Uses the poster's group name as the unlock key. The unlock banner is shown only when the key
     * is non-empty, the poster SKU is not owned, and the click_ins_unlock preference is false. The
     * resource is then kept in stickerResource so refreshUnlockState can store the key later. In
     * every other case the banner is hidden.
     */
    private void unlockInsPoster(CollectItem mg) {
        StickerBean.ResourceBean resourceBean = new StickerBean.ResourceBean();
        resourceBean.setInsEventType("collage");
        resourceBean.setInsUnlock(mg.getGroupName());
        if (!TextUtils.isEmpty(resourceBean.getInsUnlock())
                && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.poster")
                && !PerfectMePrefs.preferences.getBoolean("click_ins_unlock", false)) {
            stickerResource = resourceBean;
            animateInsUnlock();
        } else {
            hideInsUnlock();
        }
    }

    /**
     * Linear scan with CollectItem.matchesName. It returns the first matching index, or -1 when no
     * poster matches.
     */
    private int findPosterIndex(String posterPath) {
        int index = -1;
        for (int i = 0; i < posters.size(); i++) {
            CollectItem mg = posters.get(i);
            if (mg.matchesName(posterPath)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Posted to the poster page, so it runs on a later pass of the UI queue, after the posters set
     * in loadTemplatesAndPosters. A -1 index is clamped to 0, so an unknown or missing func_param
     * scrolls to the first poster.
     */
    private void selectPosterFromIntent() {
        getPosterPage().post(() -> {
            String posterPath = getIntent().getStringExtra("func_param");
            int index = findPosterIndex(posterPath);
            index = Math.max(0, index);
            getPosterPage().scrollToPoster(index);
        });
    }

    /**
     * Checks the unlock gates in order, then saves. First the recorded edits, then the selected
     * poster; only when both pass does the capture run, choosing template or poster output by
     * currentMode.
     */
    @Override
    protected void clickDone() {
        for (SaveBean saveBean : PageCache.getInstance().getUndoList()) {
            // Any recorded edit with a SKU blocks the save while unlock is required and no paid
            // plan is owned. Face retouch is exempt where LocationHelper reports it free. The
            // first blocking entry opens TutorialProActivity with request 1002 and stops the save.
            if (!TextUtils.isEmpty(saveBean.getSku()) && ProManager.needsUnlock() && !ProPriceManager.hasAnyPaidPlan()) {
                if (saveBean.getSku().equals("com.welnolix.perfectme.faceretouch")
                        && LocationHelper.getInstance().isFaceRetouchFree()) {
                    continue;
                }
                Intent intent = new Intent(this, TutorialProActivity.class);
                startActivityForResult(intent, 1002);
                return;
            }
        }

        if (fromFrame) {
            EventLogger.logEvent("frame_done");
        } else {
            EventLogger.logEvent("collage_done");
        }
        logStat("album_model_collage_done");
        // The poster paywall applies only in poster mode (currentMode 1). A pro poster left
        // selected while in template mode does not block the save.
        if (selectedPoster != null && selectedPoster.pro && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.poster") && currentMode == 1) {
            if (ProPriceManager.getInstance().shouldShowProRate()) {
                // When the questionnaire is due, it is shown in place of the rate screen and
                // nothing is saved.
                if (QuestionnaireManager.INSTANCE.shouldShowWithTrack(false)) {
                    new QuestionDialog(this).show();
                    return;
                }
                Intent intent = new Intent(this, RateProActivity.class);
                intent.putExtra("enterLogs2", new String[]{"图片_拼图"});
                startActivity(intent);
            } else if (!ProManager.needsUnlock() || MainActivity.forceReload) {
                UpgradeProActivity.launchForResult(this, "type", new ArrayList<>(Collections.singleton(PurchaseItem.COLLAGE.getName())),
                        1002, intent -> {
                            intent.putExtra("enterLogs2", new String[]{"图片_拼图"});
                        });
            } else {
                Intent intent = new Intent(this, TutorialProActivity.class);
                intent.putExtra("type", PurchaseItem.COLLAGE.getName());
                startActivityForResult(intent, 1002);
            }
        } else {
            EventLogger.logEvent("collagesave_with_collage");
            isSaving = true;
            showLoadingDialog();
            if (MainActivity.forceReload) {
                EventLogger.logEvent("homepage_collage_done");
            }
            // currentMode is read when the task runs, not when done was tapped. The loading dialog
            // and isSaving are reset on the UI thread after the save method returns.
            MainThreadExecutor.execute(() -> {
                if (currentMode == 0) {
                    saveAsTemplate();
                } else {
                    saveAsPoster();
                }
                runOnUiThread(this::onSaveFinished);
            });
        }
    }

    private void onSaveFinished() {
        hideLoadingDialog();
        isSaving = false;
    }

    /**
     * Stores the unlocked key in preferences and clears the selected poster's pro flag, so the
     * poster gate in clickDone no longer stops it. It also hides the banner once the poster SKU is
     * owned. The toast and menu refresh run afterwards on the UI thread.
     */
    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.poster");
        if (insUnlocked && stickerResource != null && !TextUtils.isEmpty(stickerResource.getInsUnlock())) {
            PerfectMePrefs.editor
                    .putString("click_ins_unlock_key", stickerResource.getInsUnlock())
                    .apply();
            selectedPoster.pro = false;
        }
        if (ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.poster")) {
            hideInsUnlock();
        }
        MainThreadExecutor.runOnUiThread(this::handleInsUnlock);
    }

    /**
     * Clears insUnlocked before showing the toast, so a repeated call does nothing. It then drops
     * the unlock path and redraws the poster menu so the locked marks go away.
     */
    private void handleInsUnlock() {
        if (!isDestroyed() && insUnlocked) {
            if (stickerResource != null && !TextUtils.isEmpty(stickerResource.getInsUnlock())) {
                insUnlocked = false;
                EventLogger.logEvent("ins_collage_" + stickerResource.getInsUnlock() + "_unlock");
                ToastUtil.show(getString(2131887312));
                updateUnlockPath(null);
                getPosterPage().refreshMenu();
            }
        }
    }

    /**
     * Redraws the poster menu on every focus change. When focus returns, for example after a
     * purchase screen closes, it also recomputes the unlock path.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getPosterPage().refreshMenu();
        if (hasFocus) {
            updatePosterSku();
        }
    }

    /**
     * Result code 100 opens CoreActivity whatever the request was. 1002/1002 sets
     * CollegeActivity.pendingPay and goes to MainActivity. 1000/1000 carries the path of the
     * poster picked in CollageResourceActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            startActivity(new Intent(this, CoreActivity.class));
            finish();
        }
        if (requestCode == 1002 && resultCode == 1002) {
            CollegeActivity.pendingPay = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        if (requestCode == 1000 && resultCode == 1000) {
            // data is used without a null check, so this branch expects the picker's result intent
            // to carry intent_data. The poster is matched by exact path equality against
            // ResourceManager's full poster list; with no match, nothing changes.
            String posterPath = data.getStringExtra("intent_data");
            CollectItem poster = null;
            for (CollectItem mg : (List<CollectItem>) ResourceManager.getInstance().getPosters()) {
                if (mg.path.equals(posterPath)) {
                    poster = mg;
                    break;
                }
            }
            if (poster != null) {
                poster.setChecked(true);
                getPosterPage().selectPoster(poster);
                selectPoster(poster);
            }
        }
    }

    /**
     * Unregisters from EventBus first, so no PosterEvent arrives during teardown. The drawable is
     * then cleared before baseBitmap is recycled, so the view is not left holding a recycled
     * bitmap.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (baseImageView != null) {
            baseImageView.setImageDrawable(null);
        }
        BitmapUtils.recycleBitmap(baseBitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collage);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        logStat("album_model_collage");
        EventBus.getDefault().register(this);
        EventLogger.logEvent("Collage_enter");
        EventLogger.logCount("collage_clicktimes");
        // loadPhotos starts the chain that loads photos, then resources, then views. Everything
        // that needs the photos waits for that chain, not for onCreate.
        isSaveMode = true;
        loadPhotos();
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionManager.getInstance().attach(this);
        finishIfBitmapMissing();
    }

    /**
     * Sends photoCount under intent_data. The chosen poster path comes back under request 1000 and
     * is handled in onActivityResult.
     */
    public void openResourcePicker() {
        startActivityForResult(new Intent(this, CollageResourceActivity.class).putExtra("intent_data", photoCount),
                1000);
    }

    /**
     * EventBus subscriber registered in onCreate. Only events of type 10000 change the poster;
     * other types are ignored.
     */
    @Subscribe
    public void selectPosterEvent(PosterEvent event) {
        if (event.getEventType() == 10000) {
            selectPoster(event.getCollagePoster());
        }
    }

    /**
     * Same test as the first loop in clickDone, rewritten as a boolean: true when some undo entry
     * has a SKU, unlock is required, no paid plan is owned, and the entry is not a face retouch
     * that is free in this region.
     */
    private boolean hasUnpurchasedSku() {
        for (SaveBean saveBean : PageCache.getInstance().getUndoList()) {
            if (!TextUtils.isEmpty(saveBean.getSku()) && ProManager.needsUnlock() && !ProPriceManager.hasAnyPaidPlan()) {
                if (!saveBean.getSku().equals("com.welnolix.perfectme.faceretouch")
                        || !LocationHelper.getInstance().isFaceRetouchFree()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Points the unlock path at the poster SKU only in poster mode, and only when the poster is
     * pro or an earlier edit is unpaid. In every other case the path is cleared. With no poster
     * selected, it changes nothing.
     */
    private void updatePosterSku() {
        if (selectedPoster == null) {
            return;
        }
        if ((selectedPoster.pro || hasUnpurchasedSku()) && currentMode == 1) {
            updateUnlockPath("com.welnolix.perfectme.poster");
        } else {
            updateUnlockPath(null);
        }
    }

    // 加载传入的照片
    private void loadPhotos() {
        // Decodes every photo through MainThreadExecutor.execute, then on the UI thread loads
        // resources and builds the views, unless the screen is already finishing.
        mainDialog.show();
        MainThreadExecutor.execute(() -> {
            try {
                if (getIntent().hasExtra("photos")) {
                    photoPaths = getIntent().getStringArrayListExtra("photos");
                    photoCount = photoPaths.size();

                    for (String path : photoPaths) {
                        // The baseImageUrl entry stands for the photo currently being edited; it
                        // takes PageCache's backup bitmap instead of a path.
                        if (path.equals("baseImageUrl")) {
                            Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
                            photoItems.add(new PhotoItem(bitmap, null));
                        } else {
                            if (UriUtils.isContentOrFileUri(path)) {
                                // The decode scale is min(1, 6/photoCount), so bigger sets are
                                // decoded smaller. Four photos decode at scale 1, and nine decode
                                // at about 0.667.
                                Bitmap bitmap = BitmapUtils.decodeUriScaled(this, Uri.parse(path), Math.min(1f, 6f / photoCount));
                                photoItems.add(new PhotoItem(bitmap, path));
                            } else {
                                Bitmap bitmap = BitmapUtils.decodeFileScaled(this, path, Math.min(1f, 6f / photoCount));
                                photoItems.add(new PhotoItem(bitmap, path));
                            }
                        }
                    }
                } else {
                    Bitmap bitmap = PageCache.getInstance().getBackupBitmap();
                    photoItems.add(new PhotoItem(bitmap, null));
                    photoCount = 1;
                }
                // With no photos extra, the single backup bitmap becomes the only photo and
                // photoCount is set to 1.
                RecentCollageManager.getInstance().setType(photoCount);
                EventLogger.logEvent("Collage_" + photoCount + "_enter");
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    loadTemplatesAndPosters();
                    initViews3();
                });
            } catch (Exception e) {
                finish();
            }
        });
    }

    // 加载模板数据
    private void loadTemplatesAndPosters() {
        // Reads all posters, templates and poster groups, orders the posters by group, and loads
        // the recent-collage data. The lists are then replaced on the UI thread.
        fromFrame = getIntent().getBooleanExtra("fromFrame", fromFrame);
        mainDialog.show();
        MainThreadExecutor.execute(() -> {
            final List<CollectItem> allPosters = ResourceManager.getInstance().getPosters();
            final List<CollageTemplate> allTemplates = ResourceManager.getInstance().getCollageTemplates();
            final LinkedHashMap<String, Localizable> posterGroups = ResourceManager.getInstance().getPosterGroups();
            final List<CollectItem> groupPosters = groupPostersByGroup(posterGroups, allPosters);
            RecentCollageManager.getInstance().load();
            // The UI block uses modeAdapter and views that initViews3 creates, so it must run
            // after initViews3. The destroyed check covers a screen that was closed while loading.
            MainThreadExecutor.runOnUiThread(() -> {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                posters.clear();
                for (CollectItem mg : groupPosters) {
                    // Keeps only posters and templates whose picNum equals photoCount, so each
                    // frame index has a matching photo.
                    if (mg.picNum == photoCount) {
                        posters.add(mg);
                    }
                }
                templates.clear();
                for (CollageTemplate template : allTemplates) {
                    if (template.picNum == photoCount) {
                        templates.add(template);
                    }
                }
                modeAdapter.notifyDataSetChanged();
                getPosterPage().setGroupIdNameMap(posterGroups);
                getPosterPage().setPosters(posters);
                getTemplatePage().setTemplates(templates);
                // With no templates, the adapter reports a single page, so swiping between modes
                // is turned off as well.
                if (templates.size() == 0) {
                    modeVp.setCanIntercept(false);
                    emptyTemplateHint.setVisibility(View.INVISIBLE);
                }
                selectDefault();
            });
        });
    }

    /**
     * Orders the posters by the key order of groupIdNameMap, and appends groups missing from the
     * map in the order they were first seen. Posters that are null or have a null filter are
     * dropped. Example: map keys [A, B] and poster filters B, C, A, B give A's poster, both B
     * posters in input order, then the C poster.
     */
    private List<CollectItem> groupPostersByGroup(LinkedHashMap<String, Localizable> groupIdNameMap,
                                                    List<CollectItem> posters) {
        final LinkedHashMap<String, List<CollectItem>> groupPosters = new LinkedHashMap<>();
        for (CollectItem poster : posters) {
            if (poster == null) {
                continue;
            }
            if (poster.filter == null) {
                continue;
            }
            if (!groupPosters.containsKey(poster.filter)) {
                groupPosters.put(poster.filter, new ArrayList<>());
            }
            List<CollectItem> posterList = groupPosters.get(poster.filter);
            posterList.add(poster);
        }
        final List<CollectItem> res = new ArrayList<>();
        for (String id : groupIdNameMap.keySet()) {
            if (groupPosters.containsKey(id)) {
                res.addAll(groupPosters.get(id));
                groupPosters.remove(id);
            }
        }
        for (List<CollectItem> remainGroupPoster : groupPosters.values()) {
            res.addAll(remainGroupPoster);
        }
        return res;
    }

    /**
     * Looks up every view the modes use, wires the two mode tabs to pager pages 0 and 1, and
     * installs the layout listener. It ends by building the mode pager.
     */
    private void initViews3() {
        containerLayout = findViewById(com.weltetec.moledetect.R.id.container);
        templateLayout = findViewById(R.id.layout_template);
        posterLayout = findViewById(R.id.layout_poster);
        containerLayout.setBackgroundColor(Color.TRANSPARENT);
        topClipLayout = findViewById(R.id.layout_top_clip);
        bottomClipLayout = findViewById(R.id.layout_bottom_clip);
        templateTouchView = findViewById(R.id.edit_layout);
        posterTouchView = findViewById(R.id.edit_layout_collage_edit);
        baseImageView = findViewById(R.id.iv_base_image);
        emptyTemplateHint = findViewById(R.id.empty_hint);
        modeIndicator = findViewById(R.id.mode_indicator);
        modeTrack = findViewById(R.id.mode_track);
        templateModeTab = findViewById(R.id.mode_template);
        posterModeTab = findViewById(R.id.mode_poster);
        templateModeTab.setOnClickListener(v -> {
            modeVp.setCurrentItem(0);
        });
        posterModeTab.setOnClickListener(v -> {
            modeVp.setCurrentItem(1);
        });
        posterTouchView.dirty = true;
        // On each global layout while in poster mode, it stores topClipLayout's current height in
        // cachedHeight.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (currentMode == 1) {
                    if (cachedHeight != topClipLayout.getHeight()) {
                        cachedHeight = topClipLayout.getHeight();
                    }
                }
            }
        };
        topClipLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (MainActivity.forceReload) {
            EventLogger.logEvent("homepage_collage_enter");
        }
        showInsUnlock();

        initModePager();
    }

    /**
     * The adapter always hands out the same two cached page views. The page listener moves the
     * indicator along the track and switches mode when a page is selected.
     */
    private void initModePager() {
        modeAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Reports 2 pages only when templates exist, so the template page stays out of the
                // pager otherwise.
                return (templates != null && templates.size() > 0) ? 2 : 1;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Position 0 is the poster page and position 1 the template page. The same cached
                // view is added and removed; it is never recreated.
                if (position == 0) {
                    container.addView(getPosterPage(), vlp);
                    return getPosterPage();
                } else {
                    container.addView(getTemplatePage(), vlp);
                    return getTemplatePage();
                }
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (position == 0) {
                    container.removeView(getPosterPage());
                } else {
                    container.removeView(getTemplatePage());
                }
            }
        };
        modeVp.setAdapter(modeAdapter);
        modeVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator's travel is the track width minus the indicator width minus 4 dp.
                // Example: a 300 px track, a 140 px indicator and 12 px for 4 dp give 148 px, and
                // with two pages half a swipe moves it 74 px. With one page the divisor is 0, so
                // the method returns early.
                int trackLength = modeTrack.getWidth() - modeIndicator.getWidth() - ScreenUtil.dpToPx(4f);
                int pageCount = modeVp.getAdapter().getCount() - 1;
                if (pageCount == 0) {
                    return;
                }
                float pageGap = (float) trackLength / pageCount;
                modeIndicator.setTranslationX((position + positionOffset) * pageGap);
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 switches to poster mode (currentMode 1) and page 1 to template mode
                // (currentMode 0).
                if (position == 0) {
                    showPosterMode();
                } else {
                    showTemplateMode();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows the poster layers and hides the template container, then updates the unlock path for
     * the poster.
     */
    private void showPosterMode() {
        if (currentMode == 1) {
            return;
        }
        EventLogger.logEvent("Collage_poster");
        currentMode = 1;
        containerLayout.setVisibility(View.GONE);
        posterLayout.setVisibility(View.VISIBLE);
        posterTouchView.setVisibility(View.VISIBLE);

        // Pushes each photo into the poster clip view with the same index, skipping indexes beyond
        // the clip view count, so a reordered photoItems list is applied again.
        for (int i = 0; i < photoItems.size(); i++) {
            if (posterTouchView.clipViews.size() > i) {
                posterTouchView.clipViews.get(i).setBitmap(photoItems.get(i).bitmap);
            }
        }

        updatePosterSku();

        templateModeTab.setSelected(true);
        posterModeTab.setSelected(false);
    }

    /**
     * Shows the template container and hides the poster layers. Template mode always clears the
     * unlock path.
     */
    private void showTemplateMode() {
        if (currentMode == 0) {
            return;
        }
        currentMode = 0;
        containerLayout.setVisibility(View.VISIBLE);
        posterLayout.setVisibility(View.GONE);
        posterTouchView.setVisibility(View.GONE);

        for (int i = 0; i < photoItems.size(); i++) {
            if (templateTouchView.clipViews.size() > i) {
                templateTouchView.clipViews.get(i).setBitmap(photoItems.get(i).bitmap);
            }
        }

        if (templates != null) {
            // The rebuild waits 50 ms and uses whatever template the page reports as selected at
            // that moment.
            getTemplatePage().postDelayed(() -> {
                clearClipViews();
                selectTemplate(getTemplatePage().getSelectCollageTemplate());
            }, 50);
        }
        updateUnlockPath(null);

        posterModeTab.setSelected(true);
        templateModeTab.setSelected(false);
    }

    /**
     * Captures templateLayout with zero crop values. On a successful write, it marks the gallery
     * and saving as ready, clears the stored faces and opens SaveActivity.
     */
    private void saveAsTemplate() {
        EventLogger.logEvent("collageCollage_template_done");
        EventLogger.logEvent("collagesave with collage_template");

        computeCropOffset();
        Bitmap bitmap = BitmapUtils.captureViewCropped(templateLayout, 0, 0);
        BitmapUtils.saveJpegBitmap(this, BitmapUtils.applyXorColor(bitmap, 0xFFFFFFFF), saved -> {
            if (saved) {
                PerfectMeSettings.getInstance().setGalleryReady(true);
                PerfectMeSettings.getInstance().setSaveEnabled(true);
                FaceDetectState.getInstance().setFaces(null);
                startActivity(new Intent(CollageActivity.this, SaveActivity.class)
                        .putExtra("intent_data", true));
            }
        });
    }

    /**
     * Passes offsetX and offsetY, the fitting margins computed in selectPoster, as the crop values
     * of the capture. After the save it logs the poster's use, and an add event for a checked
     * poster, plus the template's thumbnail when a template is selected.
     */
    private void saveAsPoster() {
        EventLogger.logEvent("collagesave_with_collage_poster");
        EventLogger.logEvent("collageCollage_poster_done");
        Bitmap bitmap = BitmapUtils.captureViewCropped(posterLayout, offsetX, offsetY);
        BitmapUtils.saveJpegBitmap(this, BitmapUtils.applyXorColor(bitmap, 0xFFFFFFFF), saved -> {
            if (saved) {
                PerfectMeSettings.getInstance().setGalleryReady(true);
                PerfectMeSettings.getInstance().setSaveEnabled(true);
                FaceDetectState.getInstance().setFaces(null);
                startActivity(new Intent(CollageActivity.this, SaveActivity.class)
                        .putExtra("intent_data", true));
            }
        });
        if (selectedPoster != null) {
            EventLogger.logResourceUse("done", "collage", "", selectedPoster.path);
            if (selectedPoster.isChecked()) {
                EventLogger.logResourceEvent("done", "add", "collage", selectedPoster.path);
            }
        }
        if (selectedTemplate != null) {
            EventLogger.logResourceUse("done", "collage", "", selectedTemplate.thumbnail);
        }
    }

    /**
     * Names the collage purchase item as the only item the base class should offer to unlock.
     */
    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList<>(Collections.singleton(PurchaseItem.COLLAGE.getName())));
    }

    /**
     * Set in selectPoster when the poster bitmap is fitted into posterLayout. They map poster
     * frame coordinates to layout pixels, and the offsets are reused as crop values when saving
     * and as a clamp in addClipView.
     */
    private float baseScale = 1;        // 底图缩放比例
    private int offsetY = 0, offsetX = 0;   // 底图偏移量
    private CollageTemplate selectedTemplate;
    private CollectItem selectedPoster;
    /**
     * A fraction of the container width, set from the template seek bar in the range 0 to 0.03. It
     * insets every template frame.
     */
    private float horizontalOffset = 0;
    private float aspectRatio = 1f;

    /**
     * Reapplies the current template's frames with the given inset. A template must already be
     * selected.
     */
    public void applyTemplateOffset(float existingOffset) {
        applyTemplateShapes(selectedTemplate, existingOffset);
    }

    /**
     * Returns the cached clip view for an index, or inflates one. A new view is added to
     * templateLayout, registered with the touch view and given the photo of the same index, so the
     * index must be below photoItems.size().
     */
    private ClipView getOrCreateClipView(int index) {
        if (clipViews.containsKey(index)) {
            return clipViews.get(index);
        }
        ClipView clipView = (ClipView) LayoutInflater.from(this).inflate(R.layout.view_clip, templateLayout, false);
        clipViews.put(index, clipView);
        templateLayout.addView(clipView);
        templateTouchView.addClipView(clipView);
        clipView.setBitmap(photoItems.get(index).bitmap);
        return clipView;
    }

    /**
     * The touch view's list, templateLayout's children and the index map are cleared together. If
     * the map kept entries, getOrCreateClipView would hand back views that are no longer attached.
     */
    private void clearClipViews() {
        templateTouchView.clearClipViews();
        templateLayout.removeAllViews();
        clipViews.clear();
    }

    /**
     * Clamps the shape's bottom edge to posterTouchView's height minus offsetY, then places the
     * clip view in the bottom or top layer. Example: with a 1920 px touch view and offsetY 420,
     * any bottom past 1500 is set to 1500.
     */
    private void addClipView(Shape shape, PhotoItem item, boolean isBottom) {
        ClipView clipView = (ClipView) LayoutInflater.from(this).inflate(R.layout.view_clip, templateLayout, false);
        if (shape.getBounds().bottom > posterTouchView.getHeight() - offsetY) {
            RectF realRectF = new RectF(shape.getBounds());
            realRectF.bottom = posterTouchView.getHeight() - offsetY;
            shape.getBounds().set(new RectF(realRectF.left, realRectF.top, realRectF.right, posterTouchView.getHeight() - offsetY));
        }
        clipView.setBitmap(item.bitmap);
        clipView.setShape(shape);
        posterTouchView.addClipView(clipView);

        if (isBottom) {
            bottomClipLayout.addView(clipView);
        } else {
            topClipLayout.addView(clipView);
        }
    }

    // 交换两张照片在列表中的位置
    public void swapPhotos(Bitmap first, Bitmap second) {
        PhotoItem secondItem = null;
        PhotoItem firstItem = null;
        int firstIndex = 0;
        int secondIndex = 0;
        for (int i = 0; i < photoItems.size(); i++) {
            PhotoItem item = photoItems.get(i);
            if (item.bitmap == first) {
                firstIndex = i;
                firstItem = item;
            }
            if (item.bitmap == second) {
                secondIndex = i;
                secondItem = item;
            }
        }
        photoItems.set(firstIndex, secondItem);
        photoItems.set(secondIndex, firstItem);
    }

    /**
     * An unchanged value returns early, so a drag that repeats a value does not rebuild anything.
     * The delayed task reads horizontalOffset when it runs, so the latest value from a fast drag
     * is the one applied.
     */
    public void setHorizontalOffset(float ratio) {
        if (ratio == horizontalOffset) {
            return;
        }
        horizontalOffset = ratio;
        MainThreadExecutor.postDelayed(() -> {
            applyTemplateOffset(horizontalOffset);
        }, 10);
    }

    /**
     * Fits a box of the given width/height ratio inside the container and applies it to both the
     * template layout and its touch view. The clip views are then rebuilt 10 ms later, once the
     * new size is in place. Example: in a 1080x1920 container, ratio 0.5 gives 960 < 1080, so the
     * box is 960x1920; ratio 1 gives a 1080x1080 box.
     */
    public void setCollageRatio(float widthDivideHeight) {
        ViewGroup.LayoutParams layoutParams = templateLayout.getLayoutParams();
        int screenWidth = containerLayout.getWidth();
        int screenHeight = containerLayout.getHeight();
        if (screenHeight * widthDivideHeight < screenWidth) {
            layoutParams.width = (int) (screenHeight * widthDivideHeight);
            layoutParams.height = screenHeight;
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth / widthDivideHeight);
        }
        templateLayout.setLayoutParams(layoutParams);
        templateTouchView.setLayoutParams(layoutParams);
        clearClipViews();
        animateScreenSplit();

        MainThreadExecutor.postDelayed(() -> {
            selectTemplate(selectedTemplate);
        }, 10);
    }

    /**
     * Replaces the poster: it clears the old clip views, loads the new bitmap, fits it into
     * posterLayout, and builds one clip view per frame. It then records the selection, updates
     * unlock state and history, and hides the loading dialog unless a save is in progress.
     */
    public void selectPoster(CollectItem poster) {
        posterTouchView.clearClipViews();
        topClipLayout.removeAllViews();
        bottomClipLayout.removeAllViews();

        baseImageView.setImageDrawable(null);
        // The old bitmap is detached from the view before it is recycled, so the view never draws
        // a recycled bitmap.
        BitmapUtils.recycleBitmap(baseBitmap);
        baseBitmap = BitmapFileWriter.loadBitmap(this, poster.path);

        // If loading fails, the clip layers stay empty and selectedPoster keeps its previous
        // value.
        if (!BitmapUtils.isBitmapValid(baseBitmap)) {
            return;
        }

        baseImageView.setImageBitmap(baseBitmap);

        int clipLayoutWidth = posterLayout.getWidth();
        int clipLayoutHeight = posterLayout.getHeight();
        int posterWidth = baseBitmap.getWidth();
        int posterHeight = baseBitmap.getHeight();
        // 计算底图在shape坐标系下的缩放比例和偏移量
        offsetX = 0;
        offsetY = 0;
        baseScale = 1;
        float posterAspectRatio = (float) posterWidth / posterHeight;
        float layoutAspectRatio = (float) clipLayoutWidth / clipLayoutHeight;
        // Fits the whole poster and centers it on the other axis. Example: a 1000x1000 poster in a
        // 1080x1920 layout has ratio 1, which is above 0.5625, so baseScale is 1.08 and offsetY is
        // (1920-1080)/2 = 420.
        if (posterAspectRatio > layoutAspectRatio) {
            baseScale = baseScale * clipLayoutWidth / posterWidth;
            offsetY = (clipLayoutHeight - (int) (clipLayoutWidth / posterAspectRatio)) / 2;
        } else {
            baseScale = baseScale * clipLayoutHeight / posterHeight;
            offsetX = (clipLayoutWidth - (int) (clipLayoutHeight * posterAspectRatio)) / 2;
        }

        // 根据新的底图调整ClipShape绘制

        for (int i = 0; i < poster.frames.size(); i++) {
            // Each frame takes the photo with the same index, so poster.frames must not outnumber
            // photoItems. Frames listed in topFrames, checked against the untransformed shape, go
            // to the top layer and the rest go to the bottom layer.
            Shape shape = poster.frames.get(i);
            Shape realClipShape = shape.transform(
                    baseScale, baseScale, offsetX, offsetY);

            if (!poster.topFrames.contains(shape)) {
                addClipView(realClipShape, photoItems.get(i), true);
            } else {
                addClipView(realClipShape, photoItems.get(i), false);
            }
        }

        // Recorded only after the clip views exist, so callbacks that read the current poster see
        // a fully built selection.
        selectedPoster = poster;
        updatePosterSku();
        // 统计点击模板的次数
        EventLogger.logResourceUse("click", "collage", "", poster.path);
        RecentCollageManager.getInstance().addRecentUsed(poster.path);
        getPosterPage().addHistoryGroup();

        unlockInsPoster(selectedPoster);
        if (!isSaving) {
            mainDialog.hide();
        }
    }

    /**
     * Clears the old clip views, applies the frames with no inset, then applies them again with
     * horizontalOffset. When the offset is 0, the second call sets the same shapes again.
     */
    public void selectTemplate(CollageTemplate collageTemplate) {
        clearClipViews();
        selectedTemplate = collageTemplate;
        applyTemplateOffset(0);
        applyTemplateOffset(horizontalOffset);
    }

    // 应用当前模板Shape绘制
    public void applyTemplateShapes(CollageTemplate template, float existingOffset) {
        for (int i = 0; i < template.frames.size(); i++) {
            Shape clipShape = template.frames.get(i).scale(
                    templateLayout.getWidth() / 100f, templateLayout.getHeight() / 100f);
            if (existingOffset != 0) {
                // The cast requires every template frame to scale to a RectShape whenever a
                // non-zero offset is used.
                RectShape rectShape = (RectShape) clipShape;
                rectShape.left += containerLayout.getWidth() * existingOffset;
                rectShape.top += containerLayout.getWidth() * existingOffset;
                rectShape.width -= containerLayout.getWidth() * existingOffset * 2;
                rectShape.height -= containerLayout.getWidth() * existingOffset * 2;
            }
            setClipShapeAt(clipShape, i);
        }
    }

    private void setClipShapeAt(Shape shape, int index) {
        ClipView clipView = getOrCreateClipView(index);
        clipView.setShape(shape);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Stays -1 until the first layout pass in poster mode; after that it holds the last height
     * seen for topClipLayout.
     */
    private int cachedHeight = -1;
}
