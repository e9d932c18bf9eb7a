/*
 * Loads two pairs of model byte arrays and passes them into native routines from the JniTest
 * library. The hair segmentation pair comes from local storage and the foreground pair from app
 * assets. init must return true before the one-argument wrappers are used, because they pass the
 * stored arrays unchanged. The wrappers also fix the size argument at 320.
 */
package com.weltetec.hdl.segement;

import android.graphics.Bitmap;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Segement {
    public static final int CROP_SIZE = 320;
    public static final int SEG_SIZE = 320;
    byte[] fgBin;
    byte[] fgParam;
    private String landmarkModelDir;
    public byte[] segBin;
    public byte[] segParam;

    static {
        // Runs when the class is first initialized, so the library is loaded before any native
        // method can be called.
        System.loadLibrary("JniTest");
    }

    public native int[] crop(Bitmap bitmap, String modelDir, int size, byte[] param, byte[] bin);

    public native float[] face(Bitmap bitmap, String modelDir);

    public native int[] fg(Bitmap bitmap, int size, byte[] param, byte[] bin);

    public native int[] getHairBoundingBox(Bitmap bitmap);

    public native Bitmap seg(Bitmap bitmap, int size, byte[] param, byte[] bin);

    /**
     * Returns true only when both hair model files exist and the bin file reports more than
     * 9,000,000 available bytes; only then are all four arrays filled. Any Throwable gives false.
     */
    public boolean init() {
        boolean result = false;
        try {
            String paramPath = PathUtil.local.getPath("hair/hair") + "seg_hair_tnet.param.bin";
            String binPath = PathUtil.local.getPath("hair/hair") + "seg_hair_tnet_2010.bin";
            File paramFile = new File(paramPath);
            File binFile = new File(binPath);
            if (paramFile.exists() && binFile.exists()) {
                InputStream fileInputStream = new FileInputStream(binPath);
                long available = (long) fileInputStream.available();
                // Only accept a completely downloaded model file
                if (available > 9000000) {
                    this.segParam = getBytesFromFile(paramPath);
                    this.segBin = getBytesFromFile(binPath);
                    this.fgParam = getBytesFromAssets("hair/human_seg.param.bin");
                    this.fgBin = getBytesFromAssets("hair/human_seg.bin");
                    fileInputStream.close();
                    result = true;
                }
                // When the size check fails, result is still false and the arrays keep their
                // earlier values.
                return result;
            }
            return false;
        } catch (Throwable unused) {
            return false;
        }
    }

    public int[] fg(Bitmap bitmap) {
        return fg(bitmap, 320, this.fgParam, this.fgBin);
    }

    public float[] face(Bitmap bitmap) {
        return face(bitmap, this.landmarkModelDir);
    }

    public Bitmap seg(Bitmap bitmap) {
        return seg(bitmap, 320, this.segParam, this.segBin);
    }

    public int[] crop(Bitmap bitmap) {
        // Passes the foreground arrays rather than the segmentation arrays.
        return crop(bitmap, this.landmarkModelDir, 320, this.fgParam, this.fgBin);
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call; returns null on an
     * IOException.
     */
    private byte[] getBytesFromAssets(String path) {
        try {
            InputStream open = MyApplication.appContext.getAssets().open(path);
            byte[] bytes = new byte[open.available()];
            open.read(bytes);
            open.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getBytesFromAssets but reads from a filesystem path. On an exception it logs the
     * message and returns null, or the buffer if it was already allocated.
     */
    private byte[] getBytesFromFile(String path) {
        byte[] bytes = null;
        try {
            InputStream fileInputStream = new FileInputStream(new File(path));
            bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            fileInputStream.close();
            return bytes;
        } catch (Exception e) {
            Log.e("getBytesFromFile", e.getMessage());
            return bytes;
        }
    }
}
