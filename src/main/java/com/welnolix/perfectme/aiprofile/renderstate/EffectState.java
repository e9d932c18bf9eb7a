/*
 * Pairs an effect id with its list of effect layers as a RenderState, keeping the base empty
 * detection list.
 */
package com.welnolix.perfectme.aiprofile.renderstate;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class EffectState extends RenderState {
    private final String effectId;
    private final List<EffectLayerBean> layers;

    public final String getEffectId() {
        return this.effectId;
    }

    public final List<EffectLayerBean> getLayers() {
        return this.layers;
    }

    public EffectState() {
        // Mask 3 sets both bits, so the id becomes "" and layers a fresh ArrayList owned by this
        // instance alone.
        this(null, null, 3, null);
    }

    public EffectState(String effectId, List<EffectLayerBean> layers) {
        super(null);
        Intrinsics.checkNotNullParameter(effectId, "effectId");
        Intrinsics.checkNotNullParameter(layers, "layers");
        this.effectId = effectId;
        // The list reference is stored as given and returned by getLayers without copying, so
        // changes made by the caller show in this state.
        this.layers = layers;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public EffectState(String effectId, List layers, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : effectId, (mask & 2) != 0 ? new ArrayList() : layers);
    }
}
