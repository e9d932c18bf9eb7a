/*
 * Per-bean default intensities that MakeupModel.resetMakeup copies instead of its built-in
 * defaults.
 */
package com.welnolix.perfectme.bean.makeup;

public class DefParamsModel {
    public float beautyIntensity = 0;
    public float reshapeIntensity = 1.0f;
    public float filterIntensity = 1.0f;
    public float makeupIntensity = 0.6f;
}
