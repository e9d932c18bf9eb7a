/*
 * Reacts to taps and programmatic selections in the plate's tab list. handleTabClick rejects
 * disabled tabs and shows a one-time notice for tab 44 on the CPU detector. It also asks for
 * confirmation before tab 160 overwrites separately set arm intensities. applyTab then moves
 * currentTab and previousTab, scrolls both lists, and refreshes the plate's seek bar, icons and
 * tools in a fixed order.
 */
package com.welnolix.video.plate;

import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.discover.assist.body.BodyDetectEngine;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;

import app.util6.PreferenceStore;
import app.util6.ToastUtil;

class TabClickListener implements BasicsAdapter.OnItemClickListener<TabBean> {

    final RedactMeldeVexPlate owner;

    TabClickListener(RedactMeldeVexPlate plate) {
        this.owner = plate;
    }

    @Override
    public boolean onItemClick(int position, TabBean tabBean, boolean clicked) {
        return handleTabClick(position, tabBean, clicked);
    }

    public boolean handleTabClick(int position, TabBean tabBean, boolean clicked) {
        if (!owner.tabAdapter.isEnable(tabBean.id)) {
            ToastUtil.showText(owner.getContext().getString(2131887629));
            // Returning false tells the adapter not to select the disabled tab.
            return false;
        }
        // proToastShown lives on the plate, so the notice appears once per plate instance.
        if (BodyDetectEngine.isCpu() && clicked && !owner.proToastShown && tabBean.id == 44) {
            ToastUtil.showRes(2131886472);
            owner.proToastShown = true;
        }
        // Ask before the separately adjusted arm intensities are replaced by the auto one
        if (tabBean.id == 160 && clicked && owner.armIntensitiesDiffer(owner.segmentEditor.getEditSegment())) {
            new ConfirmDialog(
                    owner.getContext(),
                    owner.getStringRes(2131887617),
                    owner.getStringRes(2131887618),
                    data -> {
                        if ((boolean) data) {
                            applyTab(position, tabBean, true);
                            owner.tabAdapter.setSelectedItem(tabBean);
                            ((MeldeVexRedactInfo) owner.segmentEditor.getEditSegment().editInfo).setArmIntensityByAuto();
                            owner.updateProState();
                            owner.tabAdapter.notifyDataSetChanged();
                        }
                    }
            ).show();
            // The tab is selected only from the dialog's confirm branch, so the adapter is told
            // not to select it now.
            return false;
        }

        applyTab(position, tabBean, clicked);
        return true;
    }

    public void applyTab(int position, TabBean tabBean, boolean clicked) {

        if (clicked) {
            owner.binding.secondList.smoothScrollToPosition(position);
        } else {
            owner.binding.secondList.scrollToPosition(position);
        }
        owner.scrollToTab(position);
        // previousTab is saved before currentTab changes, because updateTabState and
        // updateMultiIcons compare the two.
        owner.previousTab = owner.currentTab;
        owner.currentTab = tabBean;
        if (owner.hasTabId(owner.currentTab.id)) {
            owner.lastProTab = owner.currentTab;
        } else {
            owner.lastBasicTab = owner.currentTab;
        }
        owner.updateTabState(owner.previousTab);
        // Seek bar
        owner.resetIntensity(clicked);
        // Slim toast
        if (owner.currentTab.id == 60 || owner.currentTab.id == 61 || owner.currentTab.id == 62 || owner.currentTab.id == 63) {
            // The stored preference flag limits this toast to the first real click on any of tabs
            // 60 to 63.
            if (clicked && !PreferenceStore.prefs.getBoolean("slim_switch_toast", false)) {
                PreferenceStore.editor.putBoolean("slim_switch_toast", true).apply();
                owner.activity.showTimedToast(true, owner.getStringRes(2131886858));
            }
            owner.updateProState();
        }
        if (clicked) {
            // Only user clicks may copy the stretch value and push a step; programmatic selection
            // leaves the history alone.
            owner.syncStretchIntensity();
        }
        // Tools status
        owner.updateArmState();
        owner.refreshSeekBar();
        owner.updateMultiIcons();
        owner.updateHalfBodyButton();
        owner.tabAdapter.refreshItems();
    }
}
