/*
 * Describes one adjustable parameter: an id, a display name, a default intensity within a min to
 * max range, and an icon category. Because of NON_DEFAULT, Jackson leaves out any field still
 * equal to what the no-arg constructor sets. getRealIconType is marked JsonIgnore, so it is never
 * written as a property.
 */
package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class AdjustParam {
    public String id;
    public String displayName;
    public float defIntensity;
    public float min;
    public float max;
    public String iconType;

    /**
     * Defaults are no explicit icon, full intensity and a range of 0 to 1, so a serialized param
     * carries only the values that differ from these.
     */
    public AdjustParam() {
        this.iconType = IconType.NONE;
        this.defIntensity = 1.0f;
        this.min = 0.0f;
        this.max = 1.0f;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface IconType {
        String NONE = "none";
        String FILTER = "filter";
        String EFFECT = "effect";
    }

    @JsonIgnore
    public String getRealIconType() {
        // An explicit icon type wins; with none, an id of filter gives filter, and effect, any
        // other id or a null id gives effect.
        if (IconType.NONE.equals(iconType)) {
            if (AdjustIdConst.FILTER.equals(id)) {
                return AdjustIdConst.FILTER;
            }
            if (AdjustIdConst.EFFECT.equals(id)) {
                return AdjustIdConst.EFFECT;
            }

            return AdjustIdConst.EFFECT;
        } else {
            return iconType;
        }
    }
}
