/*
 * Maps LUT filters to CollectData and back under the "filter" key, with lutName serving as the
 * stored id.
 */
package app.collect;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.CollectData;
import com.welnolix.video.bean.FilterBean;

import java.util.ArrayList;
import java.util.List;

public class LutFilterCollectHandler implements CollectHandler {

    @Override
    public String getKey() {
        return "filter";
    }

    @Override
    public List resolve(List collectDatas, List entities) {
        List<FilterBean> result = new ArrayList<>();

        // For each stored id, in order, the first filter with an equal lutName is kept. Unmatched
        // ids are dropped, and a repeated id repeats its filter.
        for (CollectData collectData : (List<CollectData>) collectDatas) {
            for (FilterBean filterBean : (List<FilterBean>) entities) {
                if (!TextUtils.equals(filterBean.lutName, collectData.id)) {
                    continue;
                }

                result.add(filterBean);
                break;
            }
        }

        return result;
    }

    @Override
    public List toCollectData(List entities) {
        List<CollectData> result = new ArrayList<>();

        // Produces one CollectData per filter, in the same order as entities.
        for (FilterBean filterBean : (List<FilterBean>) entities) {
            result.add(new CollectData(filterBean.lutName));
        }

        return result;
    }
}
