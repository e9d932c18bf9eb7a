/*
 * Holds a segment's makeup as a MakeupModel plus the part tab. The constructors and copy each
 * build a new MakeupModel, whereas updateMakeupModel writes another segment's parameters into the
 * existing model.
 */
package com.welnolix.video.redact.info;

import com.welnolix.perfectme.bean.makeup.MakeupModel;

public class MakeupRedactInfo extends BasicsRedactInfo {
    public MakeupModel makeupModel;
    /* The makeup part tab (MakeupPartBean.type) the segment was last edited on; 0 is none. */
    public int partType;

    public MakeupRedactInfo() {
        makeupModel = new MakeupModel();
    }

    public MakeupRedactInfo(MakeupModel makeupModel) {
        this.makeupModel = new MakeupModel(makeupModel);
    }

    @Override
    public MakeupRedactInfo copy() {
        MakeupRedactInfo info = new MakeupRedactInfo();
        info.targetIndex = targetIndex;
        info.partType = partType;
        info.makeupModel = new MakeupModel(makeupModel);
        return info;
    }

    public void updateMakeupModel(MakeupRedactInfo meshInfo) {
        // Only the model's parameters change; targetIndex and partType stay as they were.
        makeupModel.setParams(meshInfo.makeupModel);
    }
}
