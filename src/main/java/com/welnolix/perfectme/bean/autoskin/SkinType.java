/*
 * Source-only annotation whose two string constants are the skinType values AutoSkinColorBean
 * checks.
 */
package com.welnolix.perfectme.bean.autoskin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SkinType {
    String COLOR = "color";
    String LUT = "lut";
}
