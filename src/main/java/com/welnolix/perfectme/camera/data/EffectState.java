/*
 * Tracks the current effect, its chosen flavor and its layer adjusters, and tells an optional
 * Callback when the flavor changes. setEffectBean replaces the effect and clears the other two
 * without notifying. setFlavorId then accepts only an empty id or an id found in that effect's
 * flavors.
 */
package com.welnolix.perfectme.camera.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;

import java.util.List;

public class EffectState {
    public EffectState() {
    }

    public EffectState(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onFlavorChanged(@Nullable String flavorId);
    }

    @Nullable
    private Callback callback;

    @Nullable
    public EffectBean effectBean;

    @Nullable
    public String flavorId;

    @Nullable
    public List<LayerAdjuster> layerAdjusters;

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    public void setEffectBean(@Nullable EffectBean effectBean) {
        this.effectBean = effectBean;
        // Clearing here keeps a flavor or adjusters from one effect from carrying over to the
        // next.
        flavorId = null;
        layerAdjusters = null;
    }

    public boolean setFlavorId(@Nullable String flavorId) {
        // Without an effect or a flavor list nothing is selected and false is returned.
        if (effectBean == null || effectBean.flavors == null) {
            return false;
        }
        // An empty id selects the first flavor
        if (TextUtils.isEmpty(flavorId)) {
            // If getFirstFlavor returns null, selection falls through to the loop below with the
            // empty id.
            EffectPreset firstFlavor = effectBean.getFirstFlavor(false);
            if (firstFlavor != null) {
                this.flavorId = firstFlavor.id;
                notifyFlavorChanged();
                return true;
            }
        }
        // An id not in the list leaves flavorId unchanged and sends no callback; a matching id
        // notifies even when it equals the current one.
        for (EffectPreset flavor : effectBean.flavors) {
            if (TextUtils.equals(flavor.id, flavorId)) {
                this.flavorId = flavorId;
                notifyFlavorChanged();
                return true;
            }
        }
        return false;
    }

    private void notifyFlavorChanged() {
        if (callback != null) {
            callback.onFlavorChanged(flavorId);
        }
    }
}
