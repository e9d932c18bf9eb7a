package com.welnolix.perfectme.bean.facereshape;

import com.welnolix.perfectme.bean.autoreshape.FuncValueBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Value of one reshape type along the slider: [p, v] points sorted by p, linearly interpolated.
 */
public class ReshapePreValue {
    public List<FuncValueBean.VPBean> vpList = new ArrayList<>();

    public float getVByVPList(float progress) {
        // Builds a fresh array on every call, so changes to vpList take effect at once. The list
        // must stay sorted by p.
        return FuncValueBean.getVByVPList(progress, vpList.toArray(new FuncValueBean.VPBean[0]));
    }
}
