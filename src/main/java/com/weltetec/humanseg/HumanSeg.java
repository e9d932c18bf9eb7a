/*
 * Segments a person in a bitmap with a native model from the JniTest library, which is loaded when
 * the class loads. init reads the two model assets into byte arrays, and Transfer passes them with
 * the bitmap and thread count to the native method, so init must come first. The result is wrapped
 * in Output with a cost time of 0.
 */
package com.weltetec.humanseg;

import android.graphics.Bitmap;

import com.welnolix.perfectme.MyApplication;

import java.io.InputStream;

public class HumanSeg {
    static {
        System.loadLibrary("JniTest");
    }

    private byte[] param;
    private byte[] bin;

    public static byte[] getHumanSegBin(){
        byte[] data = null;
        // Any failure is swallowed, so the caller gets null instead of an exception.
        try {
            InputStream open = MyApplication.appContext.getAssets().open("hair/human_seg.bin");
            data = new byte[open.available()];
            open.read(data);
            open.close();
        } catch (Exception e) {
        }
        return data;
    }

    public static byte[] getHumanSegParam(){
        byte[] data = null;
        try {
            InputStream open = MyApplication.appContext.getAssets().open("hair/human_seg.param.bin");
            data = new byte[open.available()];
            open.read(data);
            open.close();
        } catch (Exception e) {
        }
        return data;
    }

    public void init(){
        // If an asset cannot be read, the matching field stays null and Transfer gets null.
        param = getHumanSegParam();
        bin=getHumanSegBin();
    }

    public Output Transfer(Bitmap bitmap, boolean use_gpu, int cpu_thread) {
        // Calls the native overload with the held model bytes.
        Bitmap bitmap1 = Transfer(bitmap, cpu_thread, param, bin);
        return new Output(bitmap1, 0);
    }
    public native Bitmap Transfer(Bitmap bitmap, int cpu_thread, byte[] param, byte[] bin);

    /**
     * Holds the result bitmap and a cost time, which the wrapper above sets to 0.
     */
    public static class Output {
        public Bitmap bitmap;
        public int costTime;

        public Output(Bitmap bitmap, int costTime) {
            this.bitmap = bitmap;
            this.costTime = costTime;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getCostTime() {
            return costTime;
        }

        public void setCostTime(int costTime) {
            this.costTime = costTime;
        }
    }
}
