/*
 * Holds four reshape strengths that are copied, cleared or tested together. Use the copy
 * constructor or copyValue for a separate snapshot, and reset to return to the untouched state.
 */
package com.welnolix.perfectme.bean;

/**
 * Side-face reshape strengths; 0 means the part is untouched.
 */
public class SideFaceModel {
    public float bulge;
    public float chin;
    public float stretch;
    public float jawline;

    public SideFaceModel() {
    }

    public SideFaceModel(SideFaceModel other) {
        copyValue(other);
    }

    public void copyValue(SideFaceModel other) {
        bulge = other.bulge;
        chin = other.chin;
        stretch = other.stretch;
        jawline = other.jawline;
    }

    public void reset() {
        bulge = 0f;
        chin = 0f;
        stretch = 0f;
        jawline = 0f;
    }

    /**
     * Exact float comparison, so any nonzero value, even 0.001f, counts as changed.
     */
    public boolean isDef() {
        return bulge == 0f && chin == 0f && stretch == 0f && jawline == 0f;
    }
}
