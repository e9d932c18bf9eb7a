package app.device;

import com.welnolix.perfectme.bean.makeup.MakeupGroup;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.bean.makeup.MakeupPartBeanGroup;
import com.welnolix.video.manager.MakeupResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Makeup data of the photo makeup screen, read through MakeupResourceManager: the part tabs, the
 * parts a look is made of, and the logged name of a part type.
 */
public class MakeupDataLoader {

    /** Every part tab of the style groups, in group order. */
    public static List<MakeupPartBeanGroup> loadAll() {
        List<MakeupPartBeanGroup> result = new ArrayList<>();
        List<MakeupGroup> groups = MakeupResourceManager.loadStyleGroups(false);
        for (MakeupGroup group : groups) {
            // Groups without part tabs are skipped rather than adding nulls.
            if (group.subPartGroup != null) {
                result.addAll(group.subPartGroup);
            }
        }
        return result;
    }

    /** The parts of a look, one per folder of its unpacked files. */
    public static List<MakeupPartBean> loadLooks(MakeupPartBean looksPartBean) {
        // looksPartBean must not be null.
        return looksPartBean.parseChildBeans();
    }

    public static String typeName(int type) {
        return MakeupResourceManager.getPartTypeName(type);
    }
}
