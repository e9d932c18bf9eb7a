/*
 * Static native entry points for the face_native library. Two initializers take model bytes, four
 * analysers take a Bitmap plus optional crop and border arrays, and release frees native state.
 * FaceManager calls them in the order init, analyse, release.
 */
package com.prilaren.jni.facelib;

import android.graphics.Bitmap;

public class FaceNative {

    static {
        System.loadLibrary("face_native");
    }

    public static native void initFaceAgeGenderRace(byte[] rawParam);

    public static native void initFaceGlass(byte[] rawParam);

    public static native float[] analyseAGRG(Bitmap bitmap);

    public static native float[] cropAnalyseAGRG(Bitmap bitmap, float[] cropValues, float[] borderPoints);

    public static native float[] cropAnalyseAgeGenderRace(Bitmap bitmap, float[] cropValues, float[] borderPoints);

    public static native float cropAnalyseGlass(Bitmap bitmap, float[] cropValues, float[] borderPoints);

    public static native void release();
}
