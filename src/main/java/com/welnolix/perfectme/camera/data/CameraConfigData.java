/*
 * Persists the camera screen's settings in an MMKV store with the ID camera_setup, through static
 * getters and setters. Each public pair maps one key to a typed helper, and each getter supplies
 * the default used until a value is first written. Those defaults are grid and tap-to-take off,
 * timer and flash off, photo mode, SD quality, front camera and a 3:4 ratio. The store is opened
 * lazily on the first read or write, so MMKV has to be initialized by the app before any of these
 * calls.
 */
package com.welnolix.perfectme.camera.data;

import com.welnolix.perfectme.camera.data.CameraEnums.Direction;
import com.welnolix.perfectme.camera.data.CameraEnums.Flash;
import com.welnolix.perfectme.camera.data.CameraEnums.Mode;
import com.welnolix.perfectme.camera.data.CameraEnums.Quality;
import com.welnolix.perfectme.camera.data.CameraEnums.Ratio;
import com.welnolix.perfectme.camera.data.CameraEnums.Timer;
import com.tencent.mmkv.MMKV;

public class CameraConfigData {

    /**
     * Key names are part of the stored data: renaming one leaves earlier saved values unreachable,
     * and its getter falls back to the default.
     */
    private static final String DIRECTION = "direction";
    private static final String FLASH = "flash";
    private static final String GRID = "grid";
    private static final String TIMER = "timer";
    private static final String RATIO = "ratio";
    private static final String MODE = "mode";
    private static final String QUALITY = "quality";
    private static final String TAP_TAKE = "tap";


    // 持久化
    private static MMKV mmkv;

    /**
     * Synchronized, and it rechecks the field, so helpers that race past their own null check open
     * the store only once.
     */
    private static synchronized void initKv() {
        if (mmkv != null) {
            return;
        }
        try {
            mmkv = MMKV.mmkvWithID("camera_setup");
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private static boolean putBoolean(String key, boolean value) {
        if (mmkv == null) {
            initKv();
        }
        // encode returns MMKV's success flag; the public setters discard it.
        return mmkv.encode(key, value);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        if (mmkv == null) {
            initKv();
        }
        return mmkv.decodeBool(key, defaultValue);
    }


    private static boolean putFloat(String key, float value) {
        if (mmkv == null) {
            initKv();
        }
        return mmkv.encode(key, value);
    }

    private static float getFloat(String key, float defaultValue) {
        if (mmkv == null) {
            initKv();
        }
        return mmkv.decodeFloat(key, defaultValue);
    }

    private static boolean putInt(String key, int value) {
        if (mmkv == null) {
            initKv();
        }
        return mmkv.encode(key, value);
    }

    private static int getInt(String key, int defaultValue) {
        if (mmkv == null) {
            initKv();
        }
        return mmkv.decodeInt(key, defaultValue);

    }


    //get set grid
    public static boolean getGrid() {
        return getBoolean(GRID, false);
    }

    public static void setGrid(boolean value) {
        putBoolean(GRID, value);
    }

    //timer
    public static int getTimer() {
        return getInt(TIMER, Timer.OFF);
    }

    /**
     * Stored as the raw int from CameraEnums, as are mode, quality, flash, direction and ratio, so
     * renumbering those constants changes what already-saved values mean.
     */
    public static void setTimer(@Timer int value) {
        putInt(TIMER, value);
    }

    //mode
    public static int getMode() {
        return getInt(MODE, Mode.PHOTO);
    }

    public static void setMode(@Mode int value) {
        putInt(MODE, value);
    }

    //quality
    public static int getQuality() {
        return getInt(QUALITY, Quality.SD);
    }

    public static void setQuality(@Quality int value) {
        putInt(QUALITY, value);
    }

    public static int getFlash() {
        return getInt(FLASH, Flash.OFF);
    }

    public static void setFlash(@Flash int value) {
        putInt(FLASH, value);
    }

    public static int getDirection() {
        return getInt(DIRECTION, Direction.FRONT);
    }

    public static void setDirection(@Direction int value) {
        putInt(DIRECTION, value);
    }

    public static int getRatio() {
        return getInt(RATIO, Ratio.RATIO_3x4);
    }

    public static void setRatio(@Ratio int value) {
        putInt(RATIO, value);
    }

    public static boolean getTapTake() {
        return getBoolean(TAP_TAKE, false);
    }

    public static void setTapTake(boolean value) {
        putBoolean(TAP_TAKE, value);
    }
}
