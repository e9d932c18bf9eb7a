/*
 * Handles menu tab selection on the body-edit plate, whose fields hold the shared state. Tabs that
 * fail canSelect are refused, tab 160 with mismatched arms waits on a confirm dialog, and the rest
 * go through applyMenu.
 */
package com.welnolix.perfectme.meldevex.plate;

import analytics.events.EventLogger;

import app.bodyedit.MeldeVexTracker;
import app.util6.PreferenceStore;
import app.util6.ToastUtil;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;

class MeldeVexMenuListener implements BasicsAdapter.ItemSelectListener {

    final RedactMeldeVexPlate plate;

    MeldeVexMenuListener(RedactMeldeVexPlate redactMeldeVexPlate) {
        this.plate = redactMeldeVexPlate;
    }

    @Override
    public boolean onSelect(int position, Object data, boolean isClick) {
        TabBean tabBean = (TabBean) data;
        return onMenuSelected(position, tabBean, isClick);
    }

    public boolean onMenuSelected(int position, TabBean tab, boolean isClick) {
        // A rejected tab shows a tip, returns false and skips applyMenu.
        if (!plate.menuAdapter.canSelect(tab.id)) {
            ToastUtil.showText(plate.getContext().getString(R.string.model_invalid_rotate_tips));
            return false;
        }
        // On a click while the plate is not dirty, tab 44 shows the saved tip once and sets dirty,
        // so later clicks skip the tip.
        if (isClick && !plate.dirty) {
            if (tab.id == 44) {
                ToastUtil.showRes(R.string.edit_saved_tip);
                plate.dirty = true;
            }
        }
        // A clicked tab 160 with mismatched arms returns false at once; the tab is applied only if
        // the dialog is confirmed.
        if (tab.id == 160 && isClick) {
            boolean mismatch = plate.hasArmMismatch(plate.getSegment(false));
            if (mismatch) {
                new ConfirmDialog(plate.getContext(), plate.getString(R.string.auto_body_arm_not_mirroring),
                        plate.getString(R.string.auto_body_arm_auto_click_continue),
                        confirmed -> {
                            if (confirmed) {
                                // Confirming applies the tab as a click, selects it in the
                                // adapter, sets arm intensity by auto and refreshes the tabs.
                                applyMenu(position, tab, true);
                                plate.menuAdapter.selectItem(tab);
                                ((MeldeVexRedactInfo) plate.segment.editInfo).setArmIntensityByAuto();
                                plate.refreshTabs();
                            }
                        }).show();
                return false;
            }
        }
        applyMenu(position, tab, isClick);
        return true;
    }

    public void applyMenu(int position, TabBean tab, boolean isClick) {
        // Clicks are tracked and scroll smoothly; non-click selections jump straight to the
        // position.
        if (isClick) {
            MeldeVexTracker.INSTANCE.trackClick(tab.innerName);
            plate.menusRv.smoothScrollToPosition(position);
        } else {
            plate.menusRv.scrollToPosition(position);
        }
        plate.scrollMenuTo(position);
        plate.controller.onTabChanged(plate.getTabIndexForValue(position), tab.innerName);
        // These lines must read currentTab before it is overwritten below. Face mode saves it to
        // bodyFallbackTab, otherwise it goes to faceFallbackTab.
        plate.previousTab = plate.currentTab;
        if (plate.isFaceMode()) {
            plate.bodyFallbackTab = plate.currentTab;
        } else {
            plate.faceFallbackTab = plate.currentTab;
        }
        plate.currentTab = tab;
        // The new tab becomes initialTab if it is a pro function tab, otherwise fallbackTab.
        if (plate.isProFuncTabId(tab.id)) {
            plate.initialTab = tab;
        } else {
            plate.fallbackTab = tab;
        }
        plate.applyAutoMode(isClick);

        // For tabs 60 to 63, the first click ever shows the switching tip for 2000 ms and
        // schedules the auto timeout; computeProUsed runs on every selection of these tabs.
        if (plate.currentTab.id == 60
                || plate.currentTab.id == 61
                || plate.currentTab.id == 62
                || plate.currentTab.id == 63) {
            if (isClick) {
                if (!PreferenceStore.prefs.getBoolean("slim_switch_toast", false)) {
                    PreferenceStore.prefsEditor.putBoolean("slim_switch_toast", true).apply();
                    plate.controller.showTip(true, plate.getString(R.string.slim_body_switching_tip), 2000L);
                    plate.scheduleAutoTimeout();
                }
            }
            plate.computeProUsed();
        }
        if (isClick) {
            plate.switchSelectedBody();
        }
        plate.updateHalfBodyView();
        plate.refreshUi();
        plate.updateMultiIcons();
        plate.updateHalfBodyView();
        // Both events fire on every selection, click or not; a tab named x logs body_auto_x and
        // body_auto_x_click.
        EventLogger.logResourceUseKeyValue("body_auto_" + tab.innerName, "photoeditor");
        EventLogger.logResourceUseKeyValue("body_auto_" + tab.innerName + "_click", "photoeditor");
        if (plate.controller.isModel) {
            EventLogger.logResourceUseSimple(String.format("model_body_auto_%s", tab.innerName));
        }
    }

}
