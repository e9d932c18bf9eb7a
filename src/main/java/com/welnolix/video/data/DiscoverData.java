/*
 * Holds process-wide detection results keyed by Long in static maps. Worker results go into
 * ConcurrentHashMaps in arrival order, and orderInfos copies them into TreeMaps sorted by key.
 * clear empties every map, replaces the counters and clears the CacheManager cache.
 */
package com.welnolix.video.data;

import android.graphics.Bitmap;
import android.util.Log;

import app.discover.CacheManager;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.bean.PortraitBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoverData {

    public enum InfoType {
        FACE,
        BODY,
        SEGMENT,
        BOTH
    }

    public static final String MMAP_ID_DETECT_CACHE = "detect_cache";

    // 已知信息，里面的信息顺序不一
    public static ConcurrentHashMap<Long, float[]> faceInfo = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<Long, float[]> bodyInfo = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<Long, PortraitBean> segmentInfo = new ConcurrentHashMap<>();
    /**
     * Unlike the maps above, the thumbnails sit in a plain TreeMap.
     */
    public static TreeMap<Long, Bitmap> thumbnailInfo = new TreeMap<>();

    // 排序好的 info
    public static TreeMap<Long, float[]> orderFaceInfo = new TreeMap<>();
    public static TreeMap<Long, float[]> orderBodyInfo = new TreeMap<>();
    public static TreeMap<Long, PortraitBean> orderSegmentInfo = new TreeMap<>();

    /**
     * Ten-slot counters that clear replaces with new arrays, so a reference taken before clear
     * keeps the old counts.
     */
    public static int[] faceDetectCount = new int[10];
    public static int[] bodyDetectCount = new int[10];

    public static void clear() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");

                    File outFile = new File("ad" + "/");
                    FileOutputStream out = new FileOutputStream(outFile);
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    boolean createSuccess = new File("ad/").mkdirs();
                    if (!createSuccess){
                        Log.d("mkdir","can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Fresh arrays rather than zeroing in place.
        faceDetectCount = new int[10];
        bodyDetectCount = new int[10];
        faceInfo.clear();
        bodyInfo.clear();
        segmentInfo.clear();
        thumbnailInfo.clear();
        clearOrderInfos();
        // The shared CacheManager cache is emptied together with the maps.
        CacheManager.getInstance().clearAll();
    }

    public static void clearOrderInfos() {
        orderFaceInfo.clear();
        orderBodyInfo.clear();
        orderSegmentInfo.clear();
    }

    public static void orderInfos() {
        // Clearing first stops keys removed from the sources from lingering; if a copy throws, the
        // maps after it stay empty and the stack trace is printed.
        clearOrderInfos();
        try {
            orderFaceInfo.putAll(faceInfo);
            orderBodyInfo.putAll(bodyInfo);
            orderSegmentInfo.putAll(segmentInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static int useLessFlag = 5;

}
