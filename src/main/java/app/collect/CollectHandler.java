/*
 * Converts between a feature's resource objects and stored CollectData ids, grouped under getKey.
 */
package app.collect;

import java.util.List;

public interface CollectHandler {
    String getKey();

    List toCollectData(List entities);

    List resolve(List collectDatas, List entities);
}
