/*
 * Runs the home screen: it lists feature groups and a top banner strip, and sends taps to editing
 * features, upgrade screens and seasonal pages. onCreate wires the views and may show one startup
 * dialog chain: thanksgiving, then restore of the last edit, the pro guide or a promo. Every
 * onResume re-registers with ActionManager, reloads the lists on a worker thread, clears memory
 * caches and consumes one-shot static flags set by other screens. Most feature taps end in
 * openFunction and ActionManager.trigger. Picked images come back through onImageLoaded or
 * onActivityResult and continue into CoreActivity, with the bitmap held in PageCache.
 */
package com.welnolix.perfectme.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;
import app.tracking.AreaTracker;
import app.tracking.FeatureTracker;
import app.util6.BackPressHelper;
import app.util6.PerfectMeSettings;
import util.date.DateFormatUtils;

import base.memory.MemoryCleaner;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.CollageActivity;
import com.welnolix.perfectme.activity.pro.ProGuideActivity;
import com.welnolix.perfectme.activity.pro.UpgradeProActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.MainAdapter;
import com.welnolix.perfectme.bean.FunctionBean;
import com.welnolix.perfectme.bean.MainDisplayGroup;
import com.welnolix.perfectme.bean.MainDisplayItem;
import com.welnolix.perfectme.bean.VideoProjectBean;
import com.welnolix.perfectme.billing.PurchaseHelper;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.config.FeaturedStatsManager;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityMainBinding;
import com.welnolix.perfectme.dialog.LastEditDialog;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.dialog.QuickMagicDialog;
import com.welnolix.perfectme.edit.SaveEvent;
import com.welnolix.perfectme.festival.dialog.ThanksgivingDialog;
import com.welnolix.perfectme.helper.MainPageAbTest;
import com.welnolix.perfectme.manager.MainConfigManager;
import com.welnolix.perfectme.promo.PromoManager;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.LocationHelper;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.UriPathUtils;
import com.welnolix.perfectme.view.main.MainTopView;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.RedactLog;
import com.welnolix.video.bean.RedactMedia;
import com.welnolix.video.event.UpdateProStateEvent;
import com.welnolix.video.redact.StepStacker;
import com.bumptech.glide.Glide;
import com.prilaren.feedback.FeedbackSdk;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ChoosePictureActivity {

    public static boolean showAdOnStart = false;
    public static boolean isSecondLaunch;

    /**
     * 功能名称列表
     */
    public static final String[] functionNames = {"None", "Height", "Abs", "Face_thin", "Beard", "Tattoo", "Waist",
            "Boob&butt", "Smooth", "Cleanser", "Adjust", "Filter", "Sticker", "DressUp", "Collage",
            "Poster", "Template", "Backdrop", "Blur", "Face morph", "Photo Lab", "AD", "Cleavage", "Skin",
            "Reshape", " ", "Video", "Clavicle", "Remove", "AutoSkin", "Effect", "MakeUp", "MeldeVex", "AutoBeauty"};

    /**
     * Static flag that other screens set. chooseTemplate copies it into PageCache.locked and loads
     * the bundled template when it is true, and resetTemplateState clears it.
     */
    public static boolean templatePending;
    public static boolean forceReload;

    private ActivityMainBinding binding;
    /**
     * Value of PromoManager.shouldShowThanksgivingDialog at the last load or reload.
     * refreshAfterPro reloads the top items only while it is true.
     */
    private boolean showBanner;
    /**
     * Selects which event name onImageLoaded logs. openCamera sets it to false.
     */
    private boolean fromHomepageCamera;
    /**
     * Copies of the last loaded groups and top items. They are written only on the UI thread,
     * inside the load callbacks.
     */
    private final List<MainDisplayGroup> displayGroups = new ArrayList<>();
    private final List<MainDisplayItem> displayItems = new ArrayList<>();
    /**
     * Stays true until the end of the first onResume, so the resume-time dialogs do not repeat the
     * ones checkStartupDialogs already offered from onCreate.
     */
    private boolean isFirstResume = true;
    private MainAdapter adapter;

    /**
     * When non-null on any resume after the first, it runs in place of the festival or promo
     * dialog.
     */
    private Runnable pendingAction;

    /**
     * Adds no flags, so the screen opens in the caller's task. Use relaunch to start it with the
     * task cleared.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /** Starts the home screen afresh in a new task, dropping the screens above it. */
    public static void relaunch(Context context) {
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK, so both are
        // set.
        context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Clears ActionManager's state. It is called before the camera opens and from
     * resetTemplateState.
     */
    private void clearEffectCache() {
        ActionManager.getInstance().clear();
    }

    /**
     * fromPage 1 marks the startup or resume path; openFunction uses 2. The dismiss listener
     * refreshes the top items and the pro badge, then offers the last-edit restore, so the two
     * dialogs appear one after the other. If showDialog returns null, none of this chaining
     * happens.
     */
    private void showThanksgivingDialog() {
        ThanksgivingDialog.fromPage = 1;
        Dialog dialog = ThanksgivingDialog.showDialog(MainActivity.this);
        if (dialog != null) {
            dialog.setOnDismissListener(dialog1 -> {
                reloadDisplayItems();
                binding.topView.refreshProState();
                showRestoreDialog();
            });
        }
    }

    private void openHalloween() {
        startActivity(new Intent(MainActivity.this, HalloweenThemeActivity.class));
    }

    private void openProGuide() {
        startActivity(new Intent(MainActivity.this, ProGuideActivity.class));
    }

    /**
     * The event is logged before the settings screen opens.
     */
    private void openSetting() {
        EventLogger.logResourceUse("homepage_setting");
        startActivity(new Intent(MainActivity.this, SettingActivity.class));
    }

    private void openSummer() {
        startActivity(new Intent(MainActivity.this, SummerActivity.class));
    }

    /**
     * Unlike showThanksgivingDialog, this adds no dismiss listener, so nothing is reloaded and no
     * restore prompt follows. The caller sets fromPage.
     */
    private void showFestivalDialog() {
        ThanksgivingDialog.showDialog(this);
    }

    /**
     * Runs on every resume and on each UpdateProStateEvent.
     */
    private void refreshAfterPro() {
        binding.topView.refreshProState();
        if (showBanner) {
            reloadDisplayItems();
        }
    }

    private void incrementResumeCount() {
        int count = PerfectMePrefs.preferences.getInt("main_ac_resume_count", 0);
        // The guard keeps count + 1 from wrapping to a negative value. At Integer.MAX_VALUE the
        // stored count simply stays as it is.
        if (count <= Integer.MAX_VALUE - 1) {
            PerfectMePrefs.editor.putInt("main_ac_resume_count", count + 1).apply();
        }
    }

    /**
     * On the first call after install it marks PageCache dirty and flips first_enter to false.
     * Later calls apply an empty editor, which changes nothing.
     */
    private void recordFirstEnter() {
        // first_enter_time is written only once, and updateNextEnterFlag reads it afterwards.
        SharedPreferences prefs = getSharedPreferences("PerfectMeData", MODE_PRIVATE);
        boolean first = prefs.getBoolean("first_enter", true);
        SharedPreferences.Editor editor = prefs.edit();
        if (first) {
            PageCache.getInstance().dirty = true;
            editor.putLong("first_enter_time", System.currentTimeMillis());
            editor.putBoolean("first_enter", false);
        }
        editor.apply();
    }

    /**
     * Consumes one-shot static flags left by CollegeActivity. Each flag is cleared before its
     * screen opens, so a later call does not open it again. Both screens can open in one call.
     */
    private void handleTutorialFlags() {
        if (CollegeActivity.pendingPay) {
            CollegeActivity.pendingPay = false;
            startActivity(new Intent(MainActivity.this, CoreActivity.class));
        }
        if (CollegeActivity.tryMeShown) {
            CollegeActivity.tryMeShown = false;
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        }
    }

    /**
     * next_enter stays true through the day of first entry, and turns false on the first call on a
     * later day. After that the method returns early. Days are whole multiples of 86,400,000 ms
     * since the epoch, so they are UTC days. For example, first entry at 1,000 ms is day 0, and a
     * call at 90,000,000 ms is day 1, so the flag is cleared. A missing first_enter_time defaults
     * to now, which gives the same day and leaves the flag unchanged. onCreate runs
     * recordFirstEnter first so the time is stored.
     */
    private void updateNextEnterFlag() {
        SharedPreferences prefs = getSharedPreferences("PerfectMeData", MODE_PRIVATE);
        boolean nextEnter = prefs.getBoolean("next_enter", true);
        if (!nextEnter) {
            return;
        }
        long firstEnterDay = (prefs.getLong("first_enter_time", System.currentTimeMillis()) / (1000L * 60 * 60 * 24));
        long nowDay = (System.currentTimeMillis() / (1000L * 60 * 60 * 24));
        if (firstEnterDay != nowDay) {
            prefs.edit().putBoolean("next_enter", false).apply();
        }
    }

    /**
     * Returns true only when the prompt is shown. That needs both the edit-screen-last marker and
     * a saved project. On confirm, the restore runs on a worker thread behind a loading dialog,
     * then reopens CoreActivity for an image project or RedactActivity for a video project.
     */
    private boolean showRestoreDialog() {
        if (!ProjectManager.getInstance().isEditActivityLast()) return false;
        if (ProjectManager.getInstance().hasProject()) {
            new LastEditDialog(MainActivity.this, new LastEditDialog.ResultListener() {
                @Override
                public void onConfirm() {
                    LoadingDialog dialog = new LoadingDialog(MainActivity.this);
                    dialog.show();
                    ThreadUtil.execute(() -> {
                        boolean hasImage = ProjectManager.getInstance().hasImageProject();
                        ProjectManager.getInstance().restoreProject();
                        ThreadUtil.runOnUiThread(() -> {
                            dialog.dismiss();
                            if (hasImage) {
                                startActivity(new Intent(MainActivity.this, CoreActivity.class));
                            } else {
                                // For a video project, a missing bean, media or log is replaced by
                                // an empty placeholder, so RedactActivity.restore still receives
                                // media and a log.
                                VideoProjectBean bean = ProjectManager.getInstance().getVideoProjectBean();
                                RedactMedia media = bean != null ? bean.getRedactMedia() : null;
                                if (media == null) {
                                    media = new RedactMedia(null, null, false, false);
                                }
                                RedactLog log = bean != null ? bean.getRedactLog() : null;
                                if (log == null) {
                                    log = new RedactLog();
                                }
                                // Unlike media and log, the step stack has no default and is
                                // passed as null when there is no bean.
                                StepStacker stack = bean != null ? bean.getStepStackerBean().toStepStacker() : null;
                                RedactActivity
                                        .restore(MainActivity.this, media, log, stack, MainActivity.class);
                            }
                        });
                    });
                }

                @Override
                public void onCancel() {
                    // Clears the marker, so the next showRestoreDialog returns false at its first
                    // check.
                    ProjectManager.getInstance().setEditActivityLast(false);
                }
            }).show();
            return true;
        }
        return false;
    }

    private void clearGlideCache() {
        Glide.get(MainActivity.this).clearMemory();
    }

    /**
     * Runs on every resume. Glide's clearMemory empties only its memory cache and leaves the disk
     * cache alone.
     */
    private void clearAllCaches() {
        MemoryCleaner.clear();
        clearGlideCache();
    }

    private void refreshTopView() {
        // Posted to the view's queue, so the visibility check and refresh run after the current
        // layout pass.
        binding.topView.post(() -> {
            binding.topView.checkVisible();
            binding.topView.refresh();
        });
    }

    /**
     * Resets CollegeActivity's state first, then consumes the tutorial flags and the
     * gallery/storage flags in that order.
     */
    private void checkPendingActions() {
        CollegeActivity.resetState();
        handleTutorialFlags();
        handleCollageFlags();
    }

    /**
     * Both settings flags are one-shot. Gallery ready plus storage permitted clears both and
     * triggers "Collage". Gallery ready alone clears only that flag and triggers nothing. Storage
     * permitted alone clears it and triggers "Face".
     */
    private void handleCollageFlags() {
        if (PerfectMeSettings.getInstance().isGalleryReady()) {
            PerfectMeSettings.getInstance().setGalleryReady(false);
            if (PerfectMeSettings.getInstance().isStoragePermitted()) {
                PerfectMeSettings.getInstance().setStoragePermitted(false);
                resetTemplateState();
                ActionManager.getInstance().trigger("Collage", null);
            }
        } else if (PerfectMeSettings.getInstance().isStoragePermitted()) {
            PerfectMeSettings.getInstance().setStoragePermitted(false);
            ActionManager.getInstance().trigger("Face", null);
        }
    }

    /**
     * Shows at most one primary dialog. A due thanksgiving dialog stores today's date, shows, and
     * returns true; its dismiss listener then offers the restore. Otherwise the restore prompt is
     * tried. The pro guide opens only when the restore was not shown and checkProfileRestore
     * reported it due. The promo is tried only when the restore was not shown. checkProfileRestore
     * runs first, so its guide counter advances even when thanksgiving wins.
     */
    private boolean checkStartupDialogs() {
        boolean protoShown = checkProfileRestore(false);
        if (ThanksgivingDialog.shouldShow()) {
            String date = DateFormatUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
            PerfectMePrefs.editor.putString("have_show_thanksgiving_dialog_date", date).apply();
            showThanksgivingDialog();
            return true;
        }
        boolean restoreShown = showRestoreDialog();
        if (!restoreShown && protoShown) {
            openProGuide();
        }
        if (!restoreShown) {
            restoreShown = showPromoDialog(false);
        }
        return restoreShown;
    }

    private void initViews() {
        // The import button logs the tap in both trackers, then opens the camera flow.
        binding.iconImport.setOnClickListener(v -> {
            FeatureTracker.getInstance().trackAdd();
            AreaTracker.getInstance().reportHome("add");
            openCamera();
        });
        adapter = new MainAdapter(MainActivity.this);
        adapter.setListener(adapterListener);
        binding.mainRecycler.setAdapter(adapter);
        binding.mainRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this, RecyclerView.VERTICAL, false));
        // The top view moves against the list: scrolling down 120 px in total leaves it at
        // translationY -120. Its visibility is checked again after each scroll step.
        binding.mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                binding.topView.setTranslationY(binding.topView.getTranslationY() - dy);
                binding.topView.post(() -> binding.topView.checkVisible());
            }
        });

        // Top-view taps reuse adapterListener, so banner items and list items take the same
        // openFunction path. Top-view items always pass true for the permission flag.
        binding.topView.setCallback(new MainTopView.Callback() {
            @Override
            public void onItemClick(MainDisplayItem item) {
                FeatureTracker.getInstance().trackClick(item.id);
                adapterListener.onItemChosen(item, true);
            }

            @Override
            public void onDismiss() {
                adapterListener.onDismiss();
            }

            @Override
            public void onReload() {
                reloadDisplayItems();
            }

            @Override
            public void onHeaderClick() {
                adapterListener.onHeaderClick();
            }
        });
        // Mode selections in the top view also go through onFunctionSelected, with the same resets
        // and logging as list selections.
        binding.topView.setModeAdapterCallback(adapterListener::onFunctionSelected);

        LocationHelper.locateByIp();
        ScreenUtil.adjustLayout(MainActivity.this, binding.llContainer);
        // Variant A is checked before B. Any other bucket gets the default icon.
        binding.iconImport.setImageResource(
                MainPageAbTest.isVariantA() ? R.drawable.icon_main_import_a :
                        MainPageAbTest.isVariantB() ? R.drawable.icon_main_import_b : R.drawable.icon_main_import_default
        );
    }

    /**
     * Clears the static busy flag on PageCache on every resume.
     */
    private void clearSkipFlag() {
        PageCache.busy = false;
    }

    private void observeFeedback() {
        // The count callback may arrive off the main thread, so the badge update is posted to the
        // UI thread. Any count above zero shows the unread marker.
        FeedbackSdk.getInstance().setExtraInfo(count ->
                ThreadUtil.runOnUiThread(() -> binding.topView.setFeedbackUnread(count > 0))
        );
    }

    /**
     * Runs on every resume, so the lists reload and the feedback callback is set again each time.
     */
    private void initData() {
        loadDisplayItems();
        observeFeedback();
        refreshTopView();
    }

    private void resumeTracking() {
        FeatureTracker.getInstance().reset();
        FeaturedStatsManager.getInstance().reset();
        AreaTracker.getInstance().resetSession();
    }

    public void requestPermissions() {
        // Asks for camera and storage access with no rationale or options. Nothing extra happens
        // on grant.
        Permissions.check(this, new String[]{
                        "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                }, null, null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                    }
                }
        );
    }

    /**
     * Reads the groups and banners off the main thread. The thanksgiving banner goes into a copy
     * of the banner list, so the list returned by getTopBanners is not changed. showBanner is set
     * on the calling thread before the worker starts.
     */
    public void loadDisplayItems() {
        showBanner = PromoManager.shouldShowThanksgivingDialog();
        ThreadUtil.execute(() -> {
            List<MainDisplayGroup> groups = MainConfigManager.getInstance().getMainGroups();
            List<MainDisplayItem> topItems = new ArrayList<>(MainConfigManager.getInstance().getTopBanners());
            if (showBanner) {
                addThanksgivingBanner(topItems);
            }
            // Hops to the UI thread and then to topView.post, so the top view has its measured
            // height when setTopIndex reads it. The result is dropped if the activity is already
            // finishing or destroyed.
            runOnUiThread(() -> binding.topView.post(() -> {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                displayGroups.clear();
                displayGroups.addAll(groups);
                MainConfigManager.getInstance().saveMainItems(groups);
                adapter.setTopIndex(binding.topView.getHeight());
                adapter.setGroups(groups);
                displayItems.clear();
                displayItems.addAll(topItems);
                MainConfigManager.getInstance().saveTopItems(topItems);
                binding.topView.setMainTopDisplayItems(topItems);
            }));
        });
    }

    /**
     * Same flow as loadDisplayItems, but only the top items are refreshed; the groups and the
     * adapter are left alone.
     */
    public void reloadDisplayItems() {
        showBanner = PromoManager.shouldShowThanksgivingDialog();
        ThreadUtil.execute(() -> {
            List<MainDisplayItem> topItems = new ArrayList<>(MainConfigManager.getInstance().getTopBanners());
            if (showBanner) {
                addThanksgivingBanner(topItems);
            }
            runOnUiThread(() -> binding.topView.post(() -> {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                displayItems.clear();
                displayItems.addAll(topItems);
                MainConfigManager.getInstance().saveTopItems(topItems);
                binding.topView.setMainTopDisplayItems(topItems);
            }));
        });
    }

    /**
     * Inserted at index 0, so the banner comes first. Its func "Thanksgiving" sends a tap in
     * openFunction to the festival dialog with fromPage 2.
     */
    private void addThanksgivingBanner(List<MainDisplayItem> topItems) {
        MainDisplayItem item = new MainDisplayItem();
        item.id = "banner_thanksgiving";
        item.res = "banner_9_en.webp";
        item.resCn = "banner_9_cn.webp";
        item.resType = "image";
        item.func = "Thanksgiving";
        topItems.add(0, item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 20 returns here without calling super, whatever the result code. Result 20
        // decodes only the first photo into the backup bitmap, choosing URI decoding for content
        // or file URIs and file decoding otherwise. It then opens CoreActivity with function 14,
        // which is "Collage" in functionNames, and the full photo list.
        if (requestCode == 20) {
            if (resultCode == 20) {
                ArrayList<String> photoPaths = data.getStringArrayListExtra("photos");
                String imgPath = photoPaths.get(0);
                if (UriPathUtils.isContentOrFileUri(imgPath)) {
                    PageCache.getInstance().setBackupBitmap(BitmapUtils.decodeUriBitmap(this, Uri.parse(imgPath)));
                } else {
                    PageCache.getInstance().setBackupBitmap(BitmapUtils.decodeFileWithDensity(this, imgPath));
                }
                CollageActivity.returnToMain = true;
                Intent newPhotoIntent = new Intent(MainActivity.this, CoreActivity.class);
                newPhotoIntent.putExtra("function", 14);
                newPhotoIntent.putExtra("photos", data.getStringArrayListExtra("photos"));
                startActivity(newPhotoIntent);
            }
            return;
        } else if (requestCode == 0) {
            // Request 0 with result 10 resets ActionManager, then falls through to super like
            // every other request.
            if (resultCode == 10) {
                ActionManager.getInstance().reset();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The binding is set up before anything that touches views. initViews must run before
        // checkStartupDialogs, because dialog dismiss listeners use binding.topView. The EventBus
        // registration is paired with the unregister in onDestroy.
        binding = ActivityMainBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        PurchaseHelper.attach(this);
        handleTutorialFlags();
        EventBus.getDefault().register(this);
        MainPageAbTest.fetchRemoteConfig(this);
        initViews();
        requestPermissions();
        checkStartupDialogs();
        recordFirstEnter();
        updateNextEnterFlag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            BackPressHelper.exitOnDoubleBack(this);
            return false;
        }
        return super.onKeyDown(code, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback in the top view while the screen is not in front.
        binding.topView.setCanPlay(false);
    }

    /**
     * Delivered on the main thread, so refreshAfterPro can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUpdateProEvent(UpdateProStateEvent event) {
        refreshAfterPro();
    }

    /**
     * Forwards permission results to ActionManager, which registers this activity on each resume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActionManager.getInstance().onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Set at construction, so it exists before onCreate; initViews hands it to both the adapter
     * and the top view.
     */
    private final MainAdapter.MainListener adapterListener = new MainAdapter.MainListener() {
        @Override
        public void onItemChosen(MainDisplayItem item, boolean requestPermissionIfNotGranted) {
            String param = item.param;
            openFunction(item.func, param, requestPermissionIfNotGranted);
        }

        @Override
        public void onDismiss() {
            openSetting();
        }

        @Override
        public void onFunctionSelected(FunctionBean bean) {
            resetTemplateState();
            PageCache.getInstance().reset();
            FeatureTracker.getInstance().trackEnter(bean.getEventId());
            AreaTracker.getInstance().reportHome(bean.getEventId());
            openFunction(bean.getImageClickURL(), bean.getImageClickParam(), false);
        }

        @Override
        public void onHeaderClick() {
            openUpgradePro(false);
        }
    };

    /**
     * Resets the effect cache and template state, then triggers the "None" action through
     * ActionManager.
     */
    public void openCamera() {
        clearEffectCache();
        fromHomepageCamera = false;
        resetTemplateState();
        ActionManager.getInstance().trigger("None", null);
    }

    /**
     * Returns true when a pro dialog is due and a next guide exists, and opens the guide only if
     * forceOpen is set. The guide count increases on every call, whatever the result.
     */
    private boolean checkProfileRestore(boolean forceOpen) {
        boolean ret = false;
        if (ProManager.getInstance().shouldShowProDialog() && ProManager.getInstance().getNextGuide() != null) {
            ret = true;
            if (forceOpen) {
                openProGuide();
            }
        }
        ProManager.getInstance().incrementGuideCount();
        return ret;
    }

    /**
     * enterLogs2 is added only for banner entries. openFunction's "Pro" path passes true, and the
     * header tap passes false.
     */
    private void openUpgradePro(boolean isFromBanner) {
        UpgradeProActivity.launchSingle(this, "homepage", "display", 4, intent -> {
            if (isFromBanner) {
                intent.putExtra("enterLogs2", new String[]{"首页banner_VIP"});
            }
        });
    }

    /**
     * Startup passes false and onResume passes true as exitAfter.
     */
    private boolean showPromoDialog(boolean exitAfter) {
        return QuickMagicDialog.showIfNeeded(this, exitAfter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering with ActionManager comes first, because checkPendingActions can trigger
        // actions further down.
        ActionManager.getInstance().register(this);
        refreshAfterPro();
        initData();
        clearAllCaches();
        SaveEvent.reset();
        clearSkipFlag();
        checkPendingActions();
        resumeTracking();

        // Startup dialogs were already handled from onCreate, so this branch runs only on later
        // resumes. A pending action takes priority over the festival or promo dialog.
        if (!isFirstResume) {
            if (pendingAction != null) {
                pendingAction.run();
            } else {
                if (ThanksgivingDialog.shouldShow()) {
                    String date = DateFormatUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
                    PerfectMePrefs.editor.putString("have_show_thanksgiving_dialog_date", date).apply();
                    showThanksgivingDialog();
                } else {
                    showPromoDialog(true);
                }
            }
        }

        // Counts every resume, including the first.
        incrementResumeCount();
        isFirstResume = false;
    }

    public void chooseTemplate() {
        // The condition assigns templatePending to PageCache.locked and tests that value. When it
        // is true, the album copy of template.webp is deleted and the bundled asset is loaded and
        // passed to onImageLoaded as if it had been picked; when it is false, the gallery opens.
        if (PageCache.getInstance().locked = templatePending) {
            AlbumUtil.deleteFile("template.webp");
            Bitmap bitmap = FileUtil.getBitmapFromAsset(this, "template.webp");
            onImageLoaded(bitmap);
        } else {
            openGallery();
        }
    }

    public void resetTemplateState() {
        templatePending = false;
        clearEffectCache();
    }

    /**
     * Special names are checked in order: Pro, Summer, Halloween, Thanksgiving, FuncPage. "Pro" is
     * diverted only for non-pro users; pro users fall through to trigger("Pro", param). Every
     * other name goes straight to ActionManager.trigger.
     */
    private void openFunction(String item, String param, boolean requestPermissionIfNotGranted) {
        if (TextUtils.equals(item, "Pro") && !ProManager.isPro()) {
            openUpgradePro(true);
            return;
        }
        // 夏日活动
        if (TextUtils.equals(item, "Summer")) {
            openSummer();
            return;
        }
        // 万圣节
        if (TextUtils.equals(item, "Halloween")) {
            openHalloween();
            return;
        }
        if (TextUtils.equals(item, "Thanksgiving")) {
            ThanksgivingDialog.fromPage = 2;
            showFestivalDialog();
            return;
        }
        if (TextUtils.equals(item, "FuncPage")) {
            FeatureTracker.getInstance().showPage(param);
            FuncDetailActivity.start(this, param);
            return;
        }
        if (requestPermissionIfNotGranted) {
            ActionManager.getInstance().setPending(false);
        }
        ActionManager.getInstance().trigger(item, param);
    }

    /**
     * The new bitmap is stored in PageCache and the cache reset, before CoreActivity starts.
     */
    @Override
    protected void onImageLoaded(Bitmap bitmap) {
        EventLogger.logResourceUse(fromHomepageCamera ? "homepage_camera_done" : "Album_camera_done");
        PageCache.getInstance().replaceBitmap(bitmap);
        PageCache.getInstance().reset();
        startActivity(new Intent(MainActivity.this, CoreActivity.class));
    }

}
