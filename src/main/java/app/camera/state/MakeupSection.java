/*
 * Holds the makeup model as the section with type 2, starting from the default makeup. selectPart
 * applies a single part, a whole look or a "None" choice to the model. backupAndReset and
 * restoreBackup give a one-level undo, which any later selection discards. Each change notifies
 * listeners, so the store re-runs refresh and updates its recent lists.
 */
package app.camera.state;

import app.util2.DeviceTier;

import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.camera.data.CameraSaveInfo;
import com.welnolix.perfectme.camera.data.DefParamFactory;
import com.welnolix.perfectme.data.ProManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 妆容参数
 */
public class MakeupSection extends ParamSection {

    private final MakeupModel model;
    // 备份的旧参数
    private MakeupModel backup;

    public MakeupSection() {
        super(2);
        model = new MakeupModel();
        backup = null;
        DefParamFactory.applyDefaultParam(model);
    }

    private void clearBackup() {
        backup = null;
    }

    private boolean isExcludedLook(MakeupPartBean newLooks) {
        // 过滤 lip 的 looks
        String[] needFilters = {"Office Lady", "Natural", "Puppy Eye", "Pink Truncated", "Pure", "Cutie", "Hearts", "SpringFestival"};
        return Arrays.asList(needFilters).contains(newLooks.id);
    }

    @Override
    public void refresh() {
        int flags = 0;
        // Bit 2 needs both a part bean and a part intensity. Bit 1 is set when a lip part of type
        // 10 exists, so makeup that includes lips gives 3.
        boolean hasMakeup = !model.partBeanMap.isEmpty() && !model.partIntensityMap.isEmpty();
        if (hasMakeup) {
            flags |= 2;
        }
        boolean hasLip = hasLipPart();
        if (hasLip) {
            flags |= 1;
        }
        setFlags(flags);
    }

    public MakeupModel getModel() {
        return model;
    }

    public boolean hasLipPart() {
        Set<Integer> types = model.partBeanMap.keySet();
        for (int type : types) {
            if (type == 10) {
                return true;
            }
        }
        return false;
    }

    public boolean isDefault() {
        // Compares against a freshly created default model.
        return isSameAs(DefParamFactory.createDefMakeupModel(), getModel());
    }

    public boolean isEmpty() {
        return isSameAs(getModel(), new MakeupModel());
    }

    public boolean isSameAs(MakeupModel left, MakeupModel right) {
        // Two models match when their maps have equal sizes and each part bean of left equals
        // right's bean for the same type; the intensity values themselves are not compared.
        if (left.partIntensityMap.size() != right.partIntensityMap.size()) {
            return false;
        }
        if (left.partBeanMap.size() != right.partBeanMap.size()) {
            return false;
        }
        for (int type : left.partBeanMap.keySet()) {
            MakeupPartBean rightBean = right.partBeanMap.get(type);
            MakeupPartBean leftBean = left.partBeanMap.get(type);
            if (!Objects.equals(leftBean, rightBean)) {
                return false;
            }
        }
        return true;
    }

    // 妆容参数调整为空、备份原参数
    public void backupAndReset() {
        // The copy is taken before resetMakeup so that restoreBackup can put the previous parts
        // back.
        backup = new MakeupModel(model);
        model.resetMakeup();
        notifyListeners();
    }

    public void restoreBackup() {
        if (backup != null) {
            model.setParams(backup);
            clearBackup();
            notifyListeners();
        }
    }

    public void resetToDefault(CameraSaveInfo info) {
        // When DeviceTier.hasAtLeast6GbRam() is false, the current model is kept; otherwise
        // defaults are applied in place without notifying listeners.
        boolean isOldDevice = !DeviceTier.hasAtLeast6GbRam();
        if (isOldDevice) return;
        DefParamFactory.applyDefaultParam(model);
    }

    public void selectPart(MakeupPartBean original) {
        MakeupPartBean newPart = original;
        // A "None" look clears all makeup, while a "None" for one part stores that None bean under
        // its type and drops that type's intensity.
        if (newPart.isNone()) {
            // "None" 分两种处理方式: 直接清空所有妆容、指定部位妆容存入空元素
            if (newPart.isLooks()) {
                model.resetMakeup();
            } else {
                // part type 对应的 intensity 无意义
                model.partIntensityMap.remove(newPart.type);
                model.setPartBeanByType(newPart.type, newPart);
            }
        } else if (newPart.isLooks()) {
            // Looks 类型，特殊处理，子部件一并选中
            model.resetMakeup();
            model.looksPartBean = newPart;
            List<MakeupPartBean> childPart = newPart.parseChildBeans();
            if (childPart != null) {
                Iterator<MakeupPartBean> iterator = childPart.listIterator();
                while (iterator.hasNext()) {
                    MakeupPartBean child = iterator.next();
                    // For an excluded look the lip child is removed from the parsed list and never
                    // stored; after resetMakeup the model therefore has no lip part.
                    if (child.type == 10 && this.isExcludedLook(newPart)) {
                        // lip part 需要特定处理，虽然 Looks 类型包含 lip part，但是限定了一些id 需要跳过
                        iterator.remove();
                    } else {
                        model.setPartBeanByType(child.type, child);
                    }
                }
            }
        } else {
            // 其它类型，单独存储该部位 MakeupPartBean
            model.setPartBeanByType(newPart.type, newPart);
        }
        // Any selection drops the backup, so restoreBackup after a new choice does nothing.
        clearBackup();
        notifyChanged();
    }

    public void notifyChanged() {
        notifyListeners();
    }

    public void applyInfo(CameraSaveInfo info) {
        // do nothing
    }

    public boolean isPro() {
        // The selected look is checked first. The loop skips parts that came in as children of a
        // look, so only individually chosen parts decide the rest.
        if (model.looksPartBean != null && model.looksPartBean.isProPro() && !ProManager.isPro()) {
            return true;
        }
        for (MakeupPartBean part : model.partBeanMap.values()) {
            if (part.looksChildPart) {
                continue;
            }
            if (part.isProPro() && !ProManager.isPro()) {
                return true;
            }
        }
        return false;
    }

}
