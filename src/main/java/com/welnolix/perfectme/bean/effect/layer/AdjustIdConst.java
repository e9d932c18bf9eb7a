/*
 * Holds the two adjust ids, filter and effect, as plain string constants; the annotation itself is
 * kept only in source.
 */
package com.welnolix.perfectme.bean.effect.layer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdjustIdConst {
    String FILTER = "filter";
    String EFFECT = "effect";
}
