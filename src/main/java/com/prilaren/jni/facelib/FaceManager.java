/*
 * Gates each face analysis on native models that load on first use, times every native call, and
 * normalizes the raw outputs. checkInitGlass loads the glass model bytes once the segment is
 * present or cached. Each analyse method calls FaceNative only after its check passes; otherwise
 * it returns a default AgeGenderRaceGlass or 0. The milliseconds for each run go into a shared
 * list, whose integer average is logged. processAgeGenderRaceResult decodes the float array into
 * clamped age, gender and glass values plus race probabilities. release frees native state and
 * resets the flags and timings, so the next check loads again.
 */
package com.prilaren.jni.facelib;

import drametro.SegmentDownloader;

import android.graphics.Bitmap;
import android.util.Log;

import com.prilaren.jni.facelib.model.AgeGenderRaceGlass;

import java.util.ArrayList;
import java.util.List;

public class FaceManager {

    private static boolean hasInitFaceAgeGenderRace;
    private static boolean hasInitFaceGlass;
    /**
     * Shared by all analyse methods; it grows by one entry per native call until release clears
     * it.
     */
    private static List<Long> times = new ArrayList<>();
    private final static String TAG = "FaceManager";

    /**
     * As written it returns false, so every path gated on it returns a default result without
     * calling native code.
     */
    private static boolean checkInitFAGR() {
        return false;
    }

    private static boolean checkInitGlass() {
        // Loads only once per release cycle. If neither segment check passes it stays false, and
        // later calls try again.
        if (!hasInitFaceGlass && (SegmentDownloader.segmentExists("b16dd5bbb7ea746e.dat") || SegmentDownloader.isCached("b16dd5bbb7ea746e.dat"))) {
            long s = System.currentTimeMillis();
            FaceNative.initFaceGlass(SegmentDownloader.loadSegmentBytes("b16dd5bbb7ea746e.dat"));
            Log.e("FaceManager", "faceGlassInit: " + (System.currentTimeMillis() - s));
            // Set only after initFaceGlass returns, so an exception thrown there leaves it false.
            hasInitFaceGlass = true;
        }
        return hasInitFaceGlass;
    }

    /**
     * Native release runs first; resetting both flags makes checkInitGlass reload the model bytes
     * on the next analysis.
     */
    public static void release() {
        FaceNative.release();
        hasInitFaceAgeGenderRace = false;
        hasInitFaceGlass = false;
        times.clear();
    }

    /**
     * 年龄、性别、种族
     */
    public static AgeGenderRaceGlass analyseAGRG(Bitmap bitmap) {
        // Both models must be ready. The && short-circuits, so the glass model is not loaded when
        // the first check fails.
        if (checkInitFAGR() && checkInitGlass()) {
            long s = System.currentTimeMillis();
            float[] rawValues = FaceNative.analyseAGRG(bitmap);
            long run = System.currentTimeMillis() - s;
            Log.e(TAG, "faceAGRG run: " + run);
            times.add(run);
            Log.e(TAG, "faceAGRG runAverage: " + averageArray());
            return processAgeGenderRaceResult(rawValues);
        } else {
            return new AgeGenderRaceGlass();
        }
    }

    /**
     * bitmap crop 后的 年龄、性别、种族
     */
    public static AgeGenderRaceGlass cropAnalyseAGRG(Bitmap bitmap, float[] cropValues, float[] borderPoints) {
        if (checkInitFAGR() && checkInitGlass()) {
            long s = System.currentTimeMillis();
            float[] rawValues = FaceNative.cropAnalyseAGRG(bitmap, cropValues, borderPoints);
            long run = System.currentTimeMillis() - s;
            Log.e(TAG, "cropAGRG run: " + run);
            times.add(run);
            Log.e(TAG, "cropAGRG runAverage: " + averageArray());
            return processAgeGenderRaceResult(rawValues);
        } else {
            return new AgeGenderRaceGlass();
        }
    }

    /**
     * bitmap crop 后的 年龄、性别、种族
     */
    public static AgeGenderRaceGlass cropAnalyseAgeGenderRace(Bitmap bitmap, float[] cropValues, float[] borderPoints) {
        if (!checkInitFAGR())
            return new AgeGenderRaceGlass();
        long s = System.currentTimeMillis();
        float[] rawValues = FaceNative.cropAnalyseAgeGenderRace(bitmap, cropValues, borderPoints);
        long run = System.currentTimeMillis() - s;
        Log.e(TAG, "faceAgeGenderRaceRun: " + run);
        times.add(run);
        Log.e(TAG, "faceAgeGenderRace runAverage: " + averageArray());
        return processAgeGenderRaceResult(rawValues);
    }

    /**
     * bitmap crop 后的 眼镜
     */
    public static float cropAnalyseGlass(Bitmap bitmap, float[] cropValues, float[] borderPoints) {
        if (!checkInitGlass())
            return 0f;
        long s = System.currentTimeMillis();
        float rawValue = FaceNative.cropAnalyseGlass(bitmap, cropValues, borderPoints);
        long run = System.currentTimeMillis() - s;
        Log.e(TAG, "faceGlassRun: " + run);
        times.add(run);
        Log.e(TAG, "faceGlass runAverage: " + averageArray());
        // Clamps to [0, 1]: -0.2 becomes 0 and 1.3 becomes 1. A model that failed to initialize
        // also yields 0.
        if (rawValue < 0f)
            rawValue = 0f;
        else if (rawValue > 1f)
            rawValue = 1f;
        return rawValue;
    }

    /**
     * Integer average that truncates, so [10, 15] gives 12. Every caller adds a value first, so
     * the list is never empty here.
     */
    private static long averageArray(){
        long sum=0;
        for(Long i:times){
           sum+=i;
        }
        return sum/times.size();
    }

    private static AgeGenderRaceGlass processAgeGenderRaceResult(float[] rawValues) {
        AgeGenderRaceGlass rawResult = new AgeGenderRaceGlass();
        // Only 9 or 10 values are decoded; null or any other length returns the default object
        // unchanged. The layout is age, gender, seven race scores, then an optional glass score.
        if (rawValues != null && (rawValues.length == 9 || rawValues.length == 10)) {
            // Age keeps both a rounded class and the raw score, each clamped to 0-8. A score of
            // 3.6 gives 4 and 3.6; 9.2 gives 8 and 8.
            rawResult.age = Math.round(rawValues[0]);
            rawResult.raw_age = rawValues[0];
            if (rawResult.age < 0f)
                rawResult.age = 0f;
            else if (rawResult.age > 8f)
                rawResult.age = 8f;

            if (rawResult.raw_age < 0f)
                rawResult.raw_age = 0f;
            else if (rawResult.raw_age > 8f)
                rawResult.raw_age = 8f;

            // Gender rounds to 0 or 1, matching the indices getGenderStr expects; 0.7 becomes 1.
            rawResult.gender = Math.round(rawValues[1]);
            if (rawResult.gender < 0f)
                rawResult.gender = 0f;
            else if (rawResult.gender > 1f)
                rawResult.gender = 1f;

            // Softmax over indices 2-8 turns the race scores into probabilities that sum to 1;
            // seven equal scores give 1/7 each.
            float[] softmax = new float[7];
            float sum = 0f;
            for (int i = 0; i < softmax.length; i++) {
                float expField = (float) Math.exp(rawValues[i + 2]);
                softmax[i] = expField;
                sum += expField;
            }
            for (int i = 0; i < softmax.length; i++) {
                softmax[i] /= sum;
                rawResult.race[i] = softmax[i];
            }

            // Only the 10-value form carries a glass score, clamped to [0, 1]; otherwise glass
            // keeps its default.
            if (rawValues.length == 10) {
                rawResult.glass = rawValues[9];
                if (rawResult.glass < 0f)
                    rawResult.glass = 0f;
                else if (rawResult.glass > 1f)
                    rawResult.glass = 1f;
            }
        }
        return rawResult;
    }

}
