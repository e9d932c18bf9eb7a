/*
 * Maps effect beans to CollectData by their id and back again under the "effect" key.
 * toCollectData and resolve are inverse lookups over the same id field.
 */
package app.collect;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.CollectData;
import com.welnolix.perfectme.bean.effect.EffectBean;

import java.util.ArrayList;
import java.util.List;

public class EffectCollectHandler implements CollectHandler {

    @Override
    public String getKey() {
        return "effect";
    }

    @Override
    public List resolve(List collectDatas, List entities) {
        List<EffectBean> result = new ArrayList<>();

        // Output follows the order of collectDatas: ids [b, a] with beans [a, b, c] give [b, a].
        // Ids with no bean are dropped, and a repeated id yields the bean twice.
        for (CollectData collectData : (List<CollectData>) collectDatas) {
            for (EffectBean effectBean : (List<EffectBean>) entities) {
                // Null beans are skipped rather than compared.
                if (effectBean == null || !TextUtils.equals(effectBean.id, collectData.id)) {
                    continue;
                }

                result.add(effectBean);
                break;
            }
        }

        return result;
    }

    @Override
    public List toCollectData(List entities) {
        List<CollectData> result = new ArrayList<>();

        for (EffectBean effectBean : (List<EffectBean>) entities) {
            result.add(new CollectData(effectBean.id));
        }

        return result;
    }
}
