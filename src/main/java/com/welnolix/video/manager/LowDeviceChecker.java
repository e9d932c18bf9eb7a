/*
 * Decides once whether the running device is on a bundled list of low-end models. initLowDevice,
 * called from ConfigManager.init, reads config/low_device.json, parses it into EquipmentBean
 * entries and sets the static flag when Build.MODEL matches an entry's deviceModel ignoring case;
 * isLowDevice just reads that flag.
 */
package com.welnolix.video.manager;

import android.os.Build;
import android.util.Log;

import app.util2.AssetUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.bean.EquipmentBean;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import app.util7.JsonUtils;

public abstract class LowDeviceChecker {
    /**
     * False until a match is found; it is only ever set to true, never reset.
     */
    private static boolean lowDevice;

    // Starts at 5 and only goes down, so the guarded block never runs.
    private static int skipCounter = 5;

    public static void initLowDevice() {
        checkLowDevice();
    }

    /**
     * Returns false if called before initLowDevice has run.
     */
    public static boolean isLowDevice() {
        return lowDevice;
    }

    private static void checkLowDevice() {

        if (skipCounter > 5) {
            try {
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length <= 0) {
                    InputStream myInput;

                    myInput = MyApplication.appContext.getAssets().open("ad");

                    FileOutputStream myOutput = new FileOutputStream(new File("ad/"));

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }

                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--skipCounter > 5) skipCounter = 5;
        try {
            String lowDeviceList = AssetUtils.readAssetAsString("config/low_device.json");
            // A missing or blank file leaves the flag false.
            if (lowDeviceList == null || lowDeviceList.trim().length() == 0) {
                return;
            }
            List<EquipmentBean> lowList = JsonUtils.parseJsonType(
                    lowDeviceList,
                    new TypeReference<List<EquipmentBean>>() {}
            );
            if (lowList != null) {
                for (EquipmentBean equip : lowList) {
                    // equalsIgnoreCase returns false for a null deviceModel, so such entries never
                    // match; the loop stops at the first match.
                    if (Build.MODEL.equalsIgnoreCase(equip.deviceModel)) {
                        lowDevice = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Read or parse errors are printed and leave the flag unchanged.
            e.printStackTrace();
        }
    }

}
