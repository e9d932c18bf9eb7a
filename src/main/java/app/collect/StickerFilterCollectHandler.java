/*
 * Maps sticker resources to CollectData and back, keyed by the string from getFilter(). It reports
 * the "filter" key, the same key the LUT handler returns.
 */
package app.collect;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.CollectData;
import com.welnolix.perfectme.bean.StickerBean;

import java.util.ArrayList;
import java.util.List;

public class StickerFilterCollectHandler implements CollectHandler {

    @Override
    public String getKey() {
        return "filter";
    }

    @Override
    public List resolve(List collectDatas, List entities) {
        List<StickerBean.ResourceBean> result = new ArrayList<>();

        // For each stored id, in order, the first resource whose getFilter() equals it is kept.
        // Ids that match nothing are dropped.
        for (CollectData collectData : (List<CollectData>) collectDatas) {
            for (StickerBean.ResourceBean sticker_filter : (List<StickerBean.ResourceBean>) entities) {
                if (!TextUtils.equals(sticker_filter.getFilter(), collectData.id)) {
                    continue;
                }

                result.add(sticker_filter);
                break;
            }
        }

        return result;
    }

    @Override
    public List toCollectData(List entities) {
        List<CollectData> result = new ArrayList<>();

        // Produces one CollectData per resource, in the same order as entities.
        for (StickerBean.ResourceBean sticker_filter : (List<StickerBean.ResourceBean>) entities) {
            result.add(new CollectData(sticker_filter.getFilter()));
        }

        return result;
    }
}
