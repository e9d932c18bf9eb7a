/*
 * Maps makeup parts to CollectData and back under the "makeup" key, keyed by the part id.
 */
package app.collect;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.CollectData;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;

import java.util.ArrayList;
import java.util.List;

public class MakeupCollectHandler implements CollectHandler {

    @Override
    public String getKey() {
        return "makeup";
    }

    @Override
    public List resolve(List collectDatas, List entities) {
        List<MakeupPartBean> result = new ArrayList<>();

        // For each stored id, in order, the first part with that id is kept. For example, ids [x,
        // x, z] with parts [x, y] give [x, x].
        for (CollectData collectData : (List<CollectData>) collectDatas) {
            for (MakeupPartBean makeupPart : (List<MakeupPartBean>) entities) {
                if (!TextUtils.equals(makeupPart.id, collectData.id)) {
                    continue;
                }

                result.add(makeupPart);
                break;
            }
        }

        return result;
    }

    @Override
    public List toCollectData(List entities) {
        List<CollectData> result = new ArrayList<>();

        // Produces one CollectData per part, preserving the order of entities.
        for (MakeupPartBean makeupPart : (List<MakeupPartBean>) entities) {
            result.add(new CollectData(makeupPart.id));
        }

        return result;
    }
}
