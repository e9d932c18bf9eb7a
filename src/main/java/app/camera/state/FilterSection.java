/*
 * Holds the current filter as the section with type 1, starting from the default filter. clear
 * keeps a one-level backup that restoreBackup puts back once. The visibility flag is 1 while a
 * filter is set and 0 otherwise.
 */
package app.camera.state;

import android.text.TextUtils;

import com.welnolix.perfectme.camera.data.CameraSaveInfo;
import com.welnolix.perfectme.camera.data.DefParamFactory;
import com.welnolix.perfectme.camera.data.FilterInfo;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.video.bean.FilterBean;

/**
 * 滤镜参数
 */
public class FilterSection extends ParamSection {

    private final FilterInfo state;
    // 缓存的旧参数
    private FilterInfo backup;

    public FilterSection() {
        super(1);
        state = new FilterInfo();
        DefParamFactory.applyDefaultParam(state);
    }

    private void clearBackup() {
        backup = null;
    }

    private void backupState() {
        // A new FilterInfo is built on each call, so a second clear replaces the earlier backup;
        // position is kept even when there is no filter bean.
        backup = new FilterInfo();
        if (state.filterBean != null) {
            backup.filterBean = state.filterBean.copy();
        }
        backup.position = state.position;
    }

    @Override
    public void refresh() {
        if (state.filterBean == null) {
            // 隐藏参数
            setFlags(0);
            return;
        }
        setFlags(1);
    }

    public FilterBean getFilter() {
        return state.filterBean;
    }

    public int getIntensity() {
        // Without a filter the intensity reads as 0.
        if (state.filterBean != null) {
            return state.filterBean.intensityPro;
        }
        return 0;
    }

    public boolean isDefault() {
        boolean hasBean = state.filterBean != null;
        // True only when a filter is set and its name equals the default filter name.
        boolean isDefaultName = hasBean && TextUtils.equals(state.filterBean.name, DefParamFactory.getFilterDefaultName());
        return hasBean && isDefaultName;
    }

    public boolean isEmpty() {
        return state.filterBean == null;
    }

    public void clear() {
        backupState();
        state.filterBean = null;
        notifyListeners();
    }

    public void restoreBackup() {
        // Does nothing without a backup; after a restore the backup is dropped, so a second call
        // does nothing.
        if (backup != null) {
            state.set(backup);
            clearBackup();
            notifyListeners();
        }
    }

    public void resetToDefault(CameraSaveInfo info) {
        setFilter(DefParamFactory.createDefFilterParam());
        notifyListeners();
    }

    public void setFilter(FilterBean filterBean) {
        state.filterBean = filterBean;
        notifyListeners();
    }

    public void setIntensity(int intensityPro) {
        // The intensity changes in place without notifying listeners, and the call is ignored when
        // no filter is set.
        if (state.filterBean != null) {
            state.filterBean.intensityPro = intensityPro;
        }
    }

    public void applyInfo(CameraSaveInfo info) {
        // do nothing
    }

    public boolean isPro() {
        if (state.filterBean == null) return false;
        FilterBean bean = getFilter();
        // Checks the permission for the pro filter feature rather than the general pro status used
        // by the other sections.
        return bean != null && bean.pro == 1 && !ProManager.canUseFeature("com.welnolix.perfectme.profilter");
    }

}
