/*
 * Picks the default reshape preset. In the Asia region it tries "Slim2" and then "Oval"; elsewhere
 * it tries only "Oval". It returns null when neither is present as a non-none entry.
 */
package app.reshape.preset;

import com.welnolix.perfectme.bean.facereshape.ReshapePreParam;
import com.welnolix.perfectme.manager.AreaManager;

import java.util.List;

public abstract class ReshapePresetSelector {

    public static ReshapePreParam selectDefaultParam(List<ReshapePreParam> reshapePreParams) {
        if (AreaManager.isAsia()) {
            return ReshapePresetUtils.findFirstValidParam(reshapePreParams, "Slim2", "Oval");
        } else {
            return ReshapePresetUtils.findFirstValidParam(reshapePreParams, "Oval");
        }
    }

}
