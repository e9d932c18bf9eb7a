/*
 * Builds one SimpleLayerAdjuster per AdjustParam, in input order, each starting at the param's
 * default intensity.
 */
package effect.decode;

import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.SimpleLayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.AdjustParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 将{@link AdjustParam}转化为{@link LayerAdjuster}
 */
public abstract class LayerAdjusters {


    private static LayerAdjuster createAdjuster(AdjustParam adjustParam) {
        SimpleLayerAdjuster adjuster = new SimpleLayerAdjuster(adjustParam);
        adjuster.intensity = adjustParam.defIntensity;
        return adjuster;
    }

    public static List<LayerAdjuster> toAdjusters(List<AdjustParam> adjustParams) {
        // A null list yields null rather than an empty list; an empty list yields an empty one.
        if (adjustParams == null) {
            return null;
        }
        // Sized to the input, since exactly one adjuster is added per param.
        List<LayerAdjuster> adjusters = new ArrayList<>(adjustParams.size());
        for (AdjustParam adjustParam : adjustParams) {
            adjusters.add(createAdjuster(adjustParam));
        }
        return adjusters;
    }


}
