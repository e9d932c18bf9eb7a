/*
 * Tracks the selected effect and its flavor as the section with type 4, and derives panel
 * visibility flags from the layer types of the active flavor. Setters change the EffectState and
 * then notify listeners, which sends the section through the store's applyState. Saving does
 * nothing, and loading only clears the effect.
 */
package app.camera.state;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.camera.data.CameraSaveInfo;
import com.welnolix.perfectme.camera.data.EffectState;
import com.welnolix.perfectme.data.ProManager;

import java.util.List;

public class EffectSection extends ParamSection {

    private final EffectState state;

    public EffectSection() {
        super(4);
        state = new EffectState();
    }

    /**
     * Uses the flavor matching flavorId and falls back to the first flavor; any exception, such as
     * a missing effect or a null preset, yields null.
     */
    private List<EffectLayerBean> getLayers() {
        try {
            EffectPreset preset = state.effectBean.getFlavorById(state.flavorId);
            if (preset == null) {
                preset = state.effectBean.getFirstFlavor(false);
            }
            return preset.layers;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void refresh() {
        if (state.effectBean == null) {
            // 两个面板都隐藏
            setFlags(0);
            return;
        }

        // Bit 8 marks that an effect is present. Bit 1 is added when a layer has type 1 and bit 2
        // when one has type 25, so layers of both types give 8|1|2 = 11.
        int flags = 8;
        boolean isPreset = hasLayerType(1);
        if (isPreset) {
            flags |= 1;
        }
        boolean canAdjustIntensity = hasLayerType(25);
        if (canAdjustIntensity) {
            flags |= 2;
        }
        setFlags(flags);
    }

    public EffectPreset getCurrentPreset() {
        if (state.effectBean == null) return null;

        // An empty flavorId picks the first flavor; otherwise the lookup by id has no fallback and
        // may return null.
        if (TextUtils.isEmpty(state.flavorId)) {
            return state.effectBean.getFirstFlavor(false);
        }
        return state.effectBean.getFlavorById(state.flavorId);
    }

    public EffectState getState() {
        return state;
    }

    public boolean hasLayerType(int type) {
        List<EffectLayerBean> layers = getLayers();
        // No layers, including the failure case of getLayers, counts as not found.
        if (layers == null) return false;

        for (EffectLayerBean layer : layers) {
            if (layer.type == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return state.effectBean == null;
    }

    public void clear() {
        state.setEffectBean(null);
        notifyListeners();
    }

    // 重置 Effect 并通知监听者
    public void resetForInfo(CameraSaveInfo info) {
        state.setEffectBean(null);
        notifyListeners();
    }

    // 重置 Effect 并通知监听者
    public void reset() {
        state.setEffectBean(null);
        notifyListeners();
    }

    public boolean setFlavor(String newFlavor) {
        // Listeners run whether or not the flavor changed; the returned value is whatever
        // EffectState.setFlavorId reports.
        boolean effectChanged = state.setFlavorId(newFlavor);
        notifyListeners();
        return effectChanged;
    }

    public void setEffect(EffectBean effectBean, String newFlavor) {
        state.setEffectBean(effectBean);
        state.setFlavorId(newFlavor);
        notifyListeners();
    }

    public void applyInfo(CameraSaveInfo info) {
        // do nothing
    }

    public boolean isPro() {
        if (state.effectBean == null) return false;
        // pro is an int, and only the value 1 together with a non-pro user counts.
        return state.effectBean.pro == 1 && !ProManager.isPro();
    }

}
