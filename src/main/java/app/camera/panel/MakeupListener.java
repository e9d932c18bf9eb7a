/*
 * Handles part-list events for CameraStylePanel, reading and writing its fields directly.
 * Selecting a part updates the makeup section, toggles the filter store when the looks state
 * flips, recomputes intensities and refreshes the panel. Applying a look rebuilds the model from
 * that look's child parts. Selecting while the section is not enabled for 2 first asks for
 * confirmation through a dialog whose ConfirmListener clears the effect store.
 */
package app.camera.panel;

import com.welnolix.perfectme.adapter.MakeupAdapter;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.dialog.ConfirmMessageDialog;
import com.welnolix.video.manager.MakeupResourceManager;

import analytics.events.EventLogger;
import app.camera.state.CameraParamManager;

import java.util.List;
import java.util.Objects;

import app.util6.RecyclerViewUtils;

class MakeupListener implements MakeupAdapter.MakeupListener {
    final CameraStylePanel panel;

    MakeupListener(CameraStylePanel panel) {
        this.panel = panel;
    }

    private void confirmThen(Runnable runnable) {
        ConfirmMessageDialog dialog = new ConfirmMessageDialog(panel.getContext(), panel.getResString(2131886493), new ConfirmListener(this, runnable));
        dialog.show();
    }

    @Override
    public boolean canApplyPart() {
        return !panel.isActivityDestroyed();
    }

    @Override
    public boolean isPartSelectable(MakeupPartBean part) {
        // True only for the model's current looks part, and only while the model holds more than
        // that look alone.
        return Objects.equals(panel.makeupModel.looksPartBean, part) && !panel.makeupModel.justLooksPart();
    }

    // MakeupAdapter has no lock, collect or collect-mark hooks yet; the next four are not called.
    public boolean isLocked() {
        return ProManager.isPro();
    }

    public boolean isPartCollected(MakeupPartBean bean) {
        return panel.isCollected(bean);
    }

    @Override
    public void onPartSelected(MakeupPartBean bean, int position) {
        // A destroyed activity, an out-of-range position or a hidden panel drops the event.
        if (panel.isActivityDestroyed() || position < 0 || position >= panel.partAdapter.getItemCount() || !panel.isShown()) {
            return;
        }
        if (bean != null) {
            String type = MakeupResourceManager.getPartTypeName(bean.type) + "_" + bean.id;
            EventLogger.logBeautyCamera("美颜相机_美妆_" + type);
        }
        panel.part = bean;
        panel.scrollPartToSelection();
        // The looks state is sampled around selectPart: when it turns on the filter store is
        // cleared, and when it turns off the filter store's backup is restored.
        boolean looksEnabled = panel.makeupSection.isActive() && panel.makeupSection.isEnabledFor(1);
        panel.makeupSection.selectPart(bean);
        boolean newLooksEnabled = panel.makeupSection.isActive() && panel.makeupSection.isEnabledFor(1);
        if (newLooksEnabled && !looksEnabled) {
            CameraParamManager.getInstance().getStore().filter.clear();
        } else if (!newLooksEnabled && looksEnabled) {
            CameraParamManager.getInstance().getStore().filter.restoreBackup();
        }
        if (!bean.isNone()) {
            panel.applyIntensities();
        }
        panel.refreshIntensityBar();
        panel.refreshActivity();
        panel.notifyMakeupChanged();
        panel.updateTitle();
        panel.applyAndSave();
    }

    @Override
    public void onPartApplied(MakeupPartBean looksPart, int position) {
        // The model is reset first so parts from an earlier look do not carry over; each child
        // part then fills the slot for its own type.
        panel.makeupModel.resetMakeup();
        panel.makeupModel.looksPartBean = looksPart;
        List<MakeupPartBean> children = looksPart.parseChildBeans();
        if (children != null) {
            for (MakeupPartBean childBean : children) {
                panel.makeupModel.setPartBeanByType(childBean.type, childBean);
            }
        }
        panel.applyIntensities();
        panel.notifyMakeupChanged();
        panel.partAdapter.notifyItemChanged(position, Integer.valueOf(3));
        panel.refreshActivity();
    }

    public boolean onCollectRequested(MakeupPartBean part, int position) {
        // Only looks parts other than None can be favourited; false is returned for everything
        // else.
        if (!part.isLooks() || part.isNone()) {
            return false;
        }
        panel.toggleCollect(part);
        return true;
    }

    public void onCollectChanged(MakeupPartBean part, boolean collected) {
        if (part.findCollectionBeanIndex(panel.partAdapter.getSelectedPart()) >= 0) {
            RecyclerViewUtils.scrollToCenter(panel.binding2.par1List, panel.partAdapter.getSelectedIndex());
        }
    }

    @Override
    public boolean canSelectPart(MakeupPartBean part) {
        int position = panel.partAdapter.indexOfPart(part);
        // While the section is not enabled for 2 the tap is refused, and a confirm dialog offers
        // to clear the effect and then select the part's position.
        if (!panel.makeupSection.isEnabledFor(2)) {
            confirmThen(() -> panel.partAdapter.selectAt(position, applied -> { }));
            return false;
        }
        MakeupPartBean selected = panel.makeupModel.getPartBeanByType(panel.group.type);
        // Otherwise a None part is allowed only in group type 0, or when the group's type already
        // has a part in the model.
        return !part.isNone() || panel.group.type == 0 || selected != null;
    }
}
