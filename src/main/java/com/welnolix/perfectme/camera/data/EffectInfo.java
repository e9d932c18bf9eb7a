/*
 * Plain holder for an effect together with its optional flavor id and adjustment values keyed by
 * string.
 */
package com.welnolix.perfectme.camera.data;

import com.welnolix.perfectme.bean.effect.EffectBean;

import java.util.Map;

public class EffectInfo {

    public EffectInfo() {
    }

    /////业务相关
    public EffectBean effect;

    public String flavorId;// nullable

    public Map<String, Float> adjustItem;
}
