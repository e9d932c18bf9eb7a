/*
 * Wraps one MakeupModel as a RenderState, with a detection list that depends on which makeup parts
 * the model holds.
 */
package com.welnolix.perfectme.aiprofile.renderstate;

import com.welnolix.perfectme.bean.makeup.MakeupModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class MakeupState extends RenderState {
    private final MakeupModel makeupModel;

    public final MakeupModel getMakeupModel() {
        return this.makeupModel;
    }

    @Override
    public List<Integer> getDetectType() {
        List<Integer> detectTypeList = new ArrayList<>();
        // Adds code 1 only when partBeanMap has key 9; otherwise the fresh list returned stays
        // empty.
        if (this.makeupModel.partBeanMap.containsKey(9)) {
            detectTypeList.add(1);
        }
        return detectTypeList;
    }

    public MakeupState() {
        // Mask 1 replaces the null argument with a new MakeupModel, so the non-null check passes.
        this(null, 1, null);
    }

    public MakeupState(MakeupModel makeupModel) {
        super(null);
        Intrinsics.checkNotNullParameter(makeupModel, "makeupModel");
        this.makeupModel = makeupModel;
    }

    // Bit 1 of mask replaces the model argument with a new empty model.
    public MakeupState(MakeupModel makeupModel, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new MakeupModel() : makeupModel);
    }
}
