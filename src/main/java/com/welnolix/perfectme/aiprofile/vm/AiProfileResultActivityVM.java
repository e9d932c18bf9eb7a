/*
 * Drives a result screen for one project. setPrj stores the project, derives a mode into
 * progressLiveData and publishes the project, and the view subscribes to three LiveData streams
 * through the observe methods. Clicks for save, VIP, purchase and unlock become ProfileResultEvent
 * values that the view handles. startSaving copies each result image to the album on a background
 * thread, reporting a count and checking cancelSaving between images. Every LiveData write goes
 * through ThreadUtil.runOnMain so that loop can post, and currentPrj must be set by setPrj before
 * onItemClick or startSaving.
 */
package com.welnolix.perfectme.aiprofile.vm;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.ai.AiRequestHub;
import com.welnolix.perfectme.aiprofile.vm.state.ProfileResultEvent;
import com.welnolix.perfectme.bean.ai.AiPrj;
import com.welnolix.perfectme.bean.ai.AiResultInfo;
import com.welnolix.perfectme.data.UserManager;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.FileUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.util.DelayUtil;
import com.prilaren.serviceapi.bean.response.ExperienceBean;

import common.helper.analytics.Analytics;
import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AiProfileResultActivityVM extends ViewModel {

    @SuppressWarnings("unused")
    public static final ResultCompanion companion = new ResultCompanion(null);

    private final MutableLiveData<AiPrj> prjLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
    private final MutableLiveData<ProfileResultEvent> eventLiveData = new MutableLiveData<>();

    private AiPrj currentPrj;
    /**
     * Written by cancelSaving and read by processImages between images on a background thread;
     * startSaving resets it before each run.
     */
    private boolean cancelled;
    /**
     * Set by onUnlockClick and cleared on every checkUnlockResult call, so one click yields at
     * most one success.
     */
    private boolean unlockPending;

    /**
     * The value carried is the mode from setPrj, not a percentage.
     */
    private void postProgress(final int progress) {
        ThreadUtil.runOnMain(() -> setProgress(AiProfileResultActivityVM.this, progress));
    }

    private static void setProgress(final AiProfileResultActivityVM vm, final int progress) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        vm.progressLiveData.setValue(progress);
    }

    private void postPrj(final AiPrj prj) {
        ThreadUtil.runOnMain(() -> setPrjValue(AiProfileResultActivityVM.this, prj));
    }

    private static void setPrjValue(final AiProfileResultActivityVM vm, final AiPrj prj) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        Intrinsics.checkNotNullParameter(prj, "$prj");
        vm.prjLiveData.setValue(prj);
    }

    public void cancelSaving() {
        cancelled = true;
    }

    /**
     * Any project type other than -1 gives mode 3; type -1 gives 1 for a non-VIP user with an
     * unused free chance and 2 otherwise. For example, type -1 with a VIP user gives 2, and so
     * does a non-VIP user whose chance is used.
     */
    public void setPrj(final AiPrj aiPrj) {
        Intrinsics.checkNotNullParameter(aiPrj, "aiPrj");
        boolean isVIP = UserManager.isVip();
        ExperienceBean experienceBean = AiRequestHub.getExperience();
        boolean freeTrialUsed = experienceBean.getVipFreeUsed();
        int pMode;
        if (aiPrj.getPrjType() != -1) {
            pMode = 3;
        } else if (!isVIP && !freeTrialUsed) {
            pMode = 1;
        } else {
            pMode = 2;
        }
        this.currentPrj = aiPrj;
        postProgress(pMode);
        postPrj(aiPrj);
    }

    public void observeProgress(final LifecycleOwner lo,
                                final Observer<Integer> observer) {
        Intrinsics.checkNotNullParameter(lo, "lo");
        Intrinsics.checkNotNullParameter(observer, "observer");
        progressLiveData.observe(lo, observer);
    }

    public void observeEvents(final LifecycleOwner lo,
                              final Observer<ProfileResultEvent> observer) {
        Intrinsics.checkNotNullParameter(lo, "lo");
        Intrinsics.checkNotNullParameter(observer, "observer");
        eventLiveData.observe(lo, observer);
    }

    public void observePrj(final LifecycleOwner lo, final Observer<AiPrj> observer) {
        Intrinsics.checkNotNullParameter(lo, "lo");
        Intrinsics.checkNotNullParameter(observer, "observer");
        prjLiveData.observe(lo, observer);
    }

    /**
     * Mode 1 asks for exit confirmation; any other value, including null before setPrj, posts
     * OpenRecentTasks then Finish. Both go into one plain MutableLiveData, so an observer that is
     * not active when they arrive sees only Finish.
     */
    public void onSaveClicked() {
        Integer value = progressLiveData.getValue();
        if (value != null && value == 1) {
            postEvent(ProfileResultEvent.ConfirmExitSample.INSTANCE);
        } else {
            postEvent(ProfileResultEvent.OpenRecentTasks.INSTANCE);
            postEvent(ProfileResultEvent.Finish.INSTANCE);
        }
    }

    /**
     * Posts ShowSaveButton(true), then ShowSaveButton(false) 500 ms later through DelayUtil; runs
     * once the save loop finishes.
     */
    private void showLoadingBriefly() {
        postEvent(new ProfileResultEvent.ShowSaveButton(true));
        DelayUtil.runDelayed(() -> hideLoading(AiProfileResultActivityVM.this), 500L);
    }

    private static void hideLoading(final AiProfileResultActivityVM vm) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        vm.postEvent(new ProfileResultEvent.ShowSaveButton(false));
    }

    private void onPurchaseSuccess() {
        Analytics.event("save_page", "AI证件照_体验任务_预览页_购买次卡_成功");
        postEvent(ProfileResultEvent.StartProcessing.INSTANCE);
    }

    /**
     * Reads VIP and free-use status live: a VIP user with an unused free chance goes straight to
     * StartProcessing without paying.
     */
    public void onVipClick(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (UserManager.isVip() && !AiRequestHub.getExperience().getVipFreeUsed()) {
            Analytics.event("save_page", "AI证件照_体验任务_预览页_VIP_免费机会");
            onPurchaseSuccess();
        } else {
            requestPurchase(activity);
        }
    }

    private void requestPurchase(final Activity activity) {
        Analytics.event("save_page", "AI证件照_体验任务_预览页_购买次卡_点击");
        AiRequestHub.INSTANCE.buyTimesCard(activity, success -> {
            if (success) {
                onPurchaseSuccess();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Only marks the unlock pending and opens ProActivity; checkUnlockResult evaluates the result.
     */
    public void onUnlockClick(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        unlockPending = true;
        Analytics.event("save_page", "AI证件照_体验任务_预览页_UnlockVIP_点击");
        activity.startActivity(new Intent(activity, ProActivity.class));
    }

    public void dismissDialog() {
        postEvent(ProfileResultEvent.Finish.INSTANCE);
    }

    private void postEvent(final ProfileResultEvent event) {
        ThreadUtil.runOnMain(() -> setEventValue(AiProfileResultActivityVM.this, event));
    }

    private static void setEventValue(final AiProfileResultActivityVM vm,
                                      final ProfileResultEvent event) {
        Intrinsics.checkNotNullParameter(vm, "this$0");
        Intrinsics.checkNotNullParameter(event, "$event");
        vm.eventLiveData.setValue(event);
    }

    /**
     * indexOf matches by equals, so a duplicate gives the first position and an item not in the
     * list gives -1. A null result list posts nothing.
     */
    public void onItemClick(final AiResultInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        AiPrj aiPrj = currentPrj;
        if (aiPrj == null) {
            // Thrown when setPrj was never called.
            Intrinsics.throwUninitializedPropertyAccessException("aiPrj");
        }
        List<AiResultInfo> list = aiPrj.getResList();
        if (list == null) {
            return;
        }
        int index = list.indexOf(info);
        postEvent(new ProfileResultEvent.ShowPreview(info, index));
    }

    /**
     * On success this starts processing rather than showing a toast. The flag is cleared whether
     * or not the unlock worked.
     */
    public void checkUnlockResult() {
        boolean isVIP = UserManager.isVip();
        ExperienceBean experienceBean = AiRequestHub.getExperience();
        boolean freeTrialUsed = experienceBean.getVipFreeUsed();
        if (unlockPending && isVIP && !freeTrialUsed) {
            Analytics.event("save_page", "AI证件照_体验任务_预览页_UnlockVIP_成功");
            postEvent(ProfileResultEvent.StartProcessing.INSTANCE);
        }
        unlockPending = false;
    }

    /**
     * A null result list shows an error toast and leaves the cancel flag and dialog untouched.
     * Otherwise it opens the dialog at 0 of N on the caller's thread and hands the loop to a
     * background thread.
     */
    public void startSaving() {
        AiPrj aiPrj = currentPrj;

        if (aiPrj == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aiPrj");
        }

        final List<AiResultInfo> infoList = aiPrj.getResList();

        if (infoList == null) {
            ToastUtil.show(R.string.error);
            return;
        }

        // Cleared before the loop so a cancel from an earlier run does not stop this one.
        cancelled = false;

        if (currentPrj == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aiPrj");
        }
        final List<AiResultInfo> list = currentPrj.getResList();

        Intrinsics.checkNotNull(list);
        postEvent(new ProfileResultEvent.ShowPriceDialog(true, 0, list.size()));

        ThreadUtil.runOnBackground(() -> processImages(list, AiProfileResultActivityVM.this));
    }

    /**
     * Each pass saves one image and posts i + 1 saved of N. A cancel closes the dialog with the
     * count so far: cancelling after two of five posts (false, 2, 5). A full run posts (false, 5,
     * 5) and then the brief save-button flash.
     */
    private static void processImages(final List<AiResultInfo> infoList,
                                      final AiProfileResultActivityVM vm) {
        Intrinsics.checkNotNullParameter(infoList, "$infoList");
        Intrinsics.checkNotNullParameter(vm, "this$0");
        for (int i = 0; i < infoList.size(); i++) {
            // Checked before each image, so an image already being written finishes before the
            // cancel takes effect.
            if (vm.cancelled) {
                vm.postEvent(new ProfileResultEvent.ShowPriceDialog(false, i, infoList.size()));
                return;
            }
            FileUtil.saveToAlbum(infoList.get(i).getImgPath());
            vm.postEvent(new ProfileResultEvent.ShowPriceDialog(true, i + 1, infoList.size()));
        }
        vm.postEvent(new ProfileResultEvent.ShowPriceDialog(false, infoList.size(),
                infoList.size()));
        vm.showLoadingBriefly();
    }

    @Metadata
    public static final class ResultCompanion {
        private ResultCompanion() {
        }

        public ResultCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
