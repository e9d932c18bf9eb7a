/*
 * Gates a paid action behind VIP status or a times-card purchase. Construction reads the VIP flag
 * and the experience record's free-use flag into a mode on a shared state holder, then publishes
 * that holder as state. The trial click either spends the VIP free chance or buys a times card,
 * and the unlock click opens ProActivity. Each success path logs analytics and posts a one-off
 * PurchaseSuccess event. checkUnlockResult is for the return from ProActivity and acts only after
 * an unlock click from this screen.
 */
package com.welnolix.perfectme.aiprofile.vm;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.ai.AiRequestHub;
import com.welnolix.perfectme.aiprofile.vm.state.AiProEvent;
import com.welnolix.perfectme.aiprofile.vm.state.AiProState;
import com.welnolix.perfectme.data.UserManager;
import com.welnolix.perfectme.mvvm.data.EventLiveData;
import com.welnolix.perfectme.mvvm.data.LiveDataTransforms;
import app.util6.ToastUtil;
import com.prilaren.serviceapi.bean.response.ExperienceBean;

import common.helper.analytics.Analytics;
import kotlin.Unit;

public final class AiProActivityVM extends ViewModel {

    /**
     * Set by onUnlockVipClick so that checkUnlockResult reports only a success that followed an
     * unlock click here.
     */
    private boolean unlockPending;
    private final MutableLiveData<AiProState> stateLiveData = new MutableLiveData<>();
    /**
     * getStateLiveData returns this filtered view, never the mutable source.
     */
    private final LiveData<AiProState> stateData = LiveDataTransforms.distinct(stateLiveData);
    private final EventLiveData<AiProEvent> eventLiveData = new EventLiveData<>();
    /**
     * One holder is reused for every update; onTrialClick reads its mode later, so the mode stays
     * the one set at construction.
     */
    private final AiProState.StateHolder vipState = new AiProState.StateHolder(0, 1, null);

    public AiProActivityVM() {
        initState();
    }

    /**
     * Any case where the free chance is used gives 2, VIP or not; a non-VIP user whose chance is
     * used lands in 2, not 0. updateState calls setValue, so the constructor must run on the main
     * thread.
     */
    private void initState() {
        boolean isVIP = UserManager.isVip();
        ExperienceBean experienceBean = AiRequestHub.getExperience();
        boolean freeTrialUsed = experienceBean.getVipFreeUsed();
        // 0: no VIP, 1: VIP with an unused free chance, 2: free chance already used
        int pMode;
        if (!isVIP && !freeTrialUsed) {
            pMode = 0;
        } else if (isVIP && !freeTrialUsed) {
            pMode = 1;
        } else {
            pMode = 2;
        }
        vipState.setMode(pMode);
        updateState(vipState);
    }

    /**
     * Shared success path for the free chance and a completed purchase.
     */
    private void onPurchaseSuccess() {
        Analytics.event("save_page", "AI证件照_正式任务_购买次卡_成功");
        postEvent(AiProEvent.PurchaseSuccess.INSTANCE);
    }

    public final LiveData<AiProState> getStateLiveData() {
        return stateData;
    }
    /**
     * Only marks the unlock as pending and opens ProActivity; checkUnlockResult judges the outcome
     * later.
     */
    public void onUnlockVipClick(final Activity activity) {
        unlockPending = true;
        Analytics.event("save_page", "AI证件照_正式任务_UnlockVIP_点击");
        activity.startActivity(new Intent(activity, ProActivity.class));
    }
    private void requestPurchase(final Activity activity) {
        Analytics.event("save_page", "AI证件照_正式任务_购买次卡_点击");
        // A false result posts nothing; Unit is returned because buyTimesCard takes a Kotlin
        // function.
        AiRequestHub.INSTANCE.buyTimesCard(activity, success -> {
            if (success) {
                onPurchaseSuccess();
            }
            return Unit.INSTANCE;
        });
    }
    /**
     * Mode 1 skips payment; modes 0 and 2 both go through requestPurchase.
     */
    public void onTrialClick(final Activity activity) {
        if (vipState.getMode() == 1) {
            Analytics.event("save_page", "AI证件照_正式任务_VIP免费机会_点击");
            onPurchaseSuccess();
        } else {
            requestPurchase(activity);
        }
    }

    /**
     * Re-reads both flags instead of vipState, so a purchase made in ProActivity is seen.
     */
    public void checkUnlockResult() {
        boolean isVIP = UserManager.isVip();
        ExperienceBean experienceBean = AiRequestHub.getExperience();
        boolean freeTrialUsed = experienceBean.getVipFreeUsed();
        if (unlockPending && isVIP && !freeTrialUsed) {
            Analytics.event("save_page", "AI证件照_正式任务_UnlockVIP_成功");
            ToastUtil.show(R.string.purchased_successfully);
            postEvent(AiProEvent.PurchaseSuccess.INSTANCE);
        }
    }

    /**
     * setValue, so this must run on the main thread.
     */
    private void postEvent(AiProEvent event) {
        eventLiveData.setValue(event);
    }
    private void updateState(final AiProState state) { stateLiveData.setValue(state); }
    public EventLiveData<AiProEvent> getEventLiveData() {
        return eventLiveData;
    }
}
