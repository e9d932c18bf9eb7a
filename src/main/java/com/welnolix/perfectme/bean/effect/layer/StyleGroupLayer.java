package com.welnolix.perfectme.bean.effect.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;

import java.io.File;

import facedata.EyePoints;
import facedata.FaceFrame;

/**
 * Layer type 25: a makeup look (a looks part and its child parts) drawn on each detected face.
 */
public class StyleGroupLayer extends EffectLayerBean {
    public String rootDir;
    public MakeupPartBean makeupPartBean;

    /**
     * Runtime-only face data, filled per frame and never serialized.
     */
    @JsonIgnore
    public FaceFrame faceArr;
    /**
     * JsonIgnore applies to one field only, so each runtime field needs its own.
     */
    @JsonIgnore
    public EyePoints eyePupil;

    /**
     * The part materials are resolved when the look's child parts are parsed; the layer only
     * needs its look.
     */
    @Override
    @JsonIgnore
    public boolean isMaterialsExist(File dir) {
        // dir is not looked at. The result is false only when no look was set.
        return makeupPartBean != null;
    }
}
