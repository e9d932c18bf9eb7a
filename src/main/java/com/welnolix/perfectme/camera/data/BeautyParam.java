/*
 * Groups the eleven beauty adjustments, each a Param built with a fixed numeric id, and hands them
 * to ParamGroup through setParams. Each new instance then runs the default step, which on the
 * first successful run has DefParamFactory build the shared defaults and keep them in the static
 * defaultParam map. getProFunc lists the ids counted as pro features, and usedPro passes that list
 * to the inherited used check.
 */
package com.welnolix.perfectme.camera.data;

import app.channel.VersionHolder;
import app.util2.DeviceTier;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BeautyParam extends ParamGroup {

    public Param smooth;
    public Param texture;
    public Param teeth;
    public Param darkcircles;
    public Param eyebag;
    public Param nasolabial;

    public Param skin;
    public Param brighten;
    public Param lips;
    public Param highlight;
    public Param matte;

    @JsonIgnore
    public static Map<Integer, Float> defaultParam;

    public BeautyParam() {
        smooth = new Param(20);
        texture = new Param(34);
        teeth = new Param(21);
        darkcircles = new Param(36);
        eyebag = new Param(22);
        nasolabial = new Param(23);

        skin = new Param(28);
        brighten = new Param(24);
        lips = new Param(27);
        highlight = new Param(26);
        matte = new Param(25);

        setParams(getAllParams());
        applyDefaultParam();
    }

    public boolean compareWithNoneParam() {
        return adjusted();
    }

    public boolean compareWithDefaultParam() {
        return adjustedFrom(defaultParam);
    }

    @Override
    protected ParamGroup createNewInstance() {
        return new BeautyParam();
    }

    @JsonIgnore
    public List<Param> getAllParams() {
        return Arrays.asList(
                smooth, texture, teeth, darkcircles, eyebag,
                nasolabial, skin, brighten, lips, highlight, matte);
    }

    @JsonIgnore
    public List<Integer> getProFunc() {
        // The trial-only list holds six ids and the other list adds 28, the skin param, for seven.
        // Matching the constructor, 34 is texture, 21 teeth, 27 lips, 25 matte, 26 highlight and
        // 36 darkcircles.
        if (VersionHolder.getInstance().isTrialOnly()) {
            return Arrays.asList(
                    34,
                    21,
                    27,
                    25,
                    26,
                    36
            );
        } else {
            return Arrays.asList(
                    34,
                    28,
                    21,
                    27,
                    25,
                    26,
                    36
            );
        }
    }

    public boolean usedPro() {
        return used(getProFunc());
    }

    // 是否应用默认参数
    public void applyDefaultParam() {
        // Devices failing this RAM check keep whatever intensities the params already hold.
        if (!DeviceTier.hasAtLeast6GbRam()) {
            return;
        }
        DefParamFactory.applyDefaultParam(this);
    }

    /**
     * Reset goes through the same RAM check, so on such devices it changes nothing.
     */
    public void resetParam() {
        applyDefaultParam();
    }

    /**
     * Zeroes all eleven intensities without touching the shared defaultParam.
     */
    public void clearParam() {
        for (Param param : getAllParams()) {
            param.intensity = 0;
        }
    }

}
