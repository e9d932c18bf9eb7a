/*
 * Owns the four sections, plus one recency list of section types for each visibility bit 1, 2, 4
 * and 8. applyState refreshes a section, then moves its type to the front of each list whose bit
 * it shows and removes it from the others. containsItem then tells whether a section is the latest
 * holder of a bit. load and save pass the saved info out to each section.
 */
package app.camera.state;

import app.util6.Assertions;

import com.welnolix.perfectme.camera.data.CameraSaveInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 相机参数存储
 */
public class ParamStore {

    public final EffectSection effect;
    public final MakeupSection makeup;
    public final FilterSection filter;
    public final BeautySection beauty;

    // 最近使用记录
    public final Map<Integer, RecentIntList> typeLists;
    public int currentFlags;

    public ParamStore() {
        effect = new EffectSection();
        makeup = new MakeupSection();
        filter = new FilterSection();
        beauty = new BeautySection();

        // Keys are the visibility bits that sections set in their flags.
        typeLists = new ConcurrentHashMap<>();
        typeLists.put(1, new RecentIntList());
        typeLists.put(8, new RecentIntList());
        typeLists.put(4, new RecentIntList());
        typeLists.put(2, new RecentIntList());
    }

    public boolean containsItem(int type, int id) {
        // Here id is the bit key and type is the section type; an unknown key trips the assertion
        // and still returns true.
        RecentIntList list = typeLists.get(id);
        if (list == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error Content Type ").append(id);
            Assertions.assertTrueMsg(false, sb.toString());
            return true;
        }
        return list.isHead(type);
    }

    public boolean isAllDefault() {
        boolean isEmpty = effect.isEmpty();
        boolean isDefaultMakeup = makeup.isDefault();
        boolean isDefaultFilter = filter.isDefault();
        boolean isNonDefault = beauty.isNonDefault();
        return isEmpty && isDefaultMakeup && isDefaultFilter && isNonDefault;
    }

    public boolean hasAnyPro() {
        boolean isEffectPro = effect.isPro();
        boolean isMakeupPro = makeup.isPro();
        boolean isFilterPro = filter.isPro();
        boolean isBeautyPro = beauty.hasProFeature();
        return isEffectPro || isMakeupPro || isFilterPro || isBeautyPro;
    }

    public void applyState(ParamSource from) {
        // 更新当前类型
        currentFlags = from.getType();
        // 更新参数
        from.refresh();

        // refresh has already run, because it recomputes the flags read here.
        int type = from.getType();
        int flags = from.getFlags();
        // 更新最近使用记录
        for (int key : typeLists.keySet()) {
            RecentIntList list = typeLists.get(key);
            if (list == null) continue;
            // Example: an effect with flags 9 moves type 4 to the front of lists 1 and 8 and
            // removes it from lists 2 and 4.
            boolean isVisible = (key & flags) == key;
            if (isVisible) {
                list.moveToFront(type);
            } else {
                list.remove(type);
            }
        }
    }

    // 配置恢复
    public void load(CameraSaveInfo info) {
        effect.resetForInfo(info);
        makeup.resetToDefault(info);
        filter.resetToDefault(info);
        beauty.restore(info);
    }

    // 配置保存
    public void save(CameraSaveInfo info) {
        effect.applyInfo(info);
        makeup.applyInfo(info);
        filter.applyInfo(info);
        beauty.save(info);
    }

}
