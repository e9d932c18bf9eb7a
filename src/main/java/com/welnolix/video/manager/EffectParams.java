/*
 * Sorts the device's chipset into a high, medium or low performance tier. getHardware reads and
 * normalises the hardware name, then caches it in a shared static field. isHighEnd and isMediumEnd
 * match that name against lists that init loads from an asset JSON into cpuBean; when the asset or
 * a list is absent, they fall back to the built-in lists. init should run before the tier checks:
 * it primes the hardware name, loads cpuBean, then runs and clears any pendingInitTask, so that
 * task sees the loaded lists.
 */
package com.welnolix.video.manager;

import app.util2.DeviceInfo;

import android.os.Build;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.bean.CPUsBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util6.AssetLoader;

import json.JsonUtils;

public abstract class EffectParams {
    /**
     * Chipset name shared by all tier checks; it stays null until getHardware or init first runs.
     */
    public static String hardware;
    /**
     * Tier lists parsed from config/cpu_bean_config.json; null after a failed load, which makes
     * both checks use the built-in lists.
     */
    public static CPUsBean cpuBean;
    /**
     * One-shot callback that init runs after cpuBean is loaded and then clears, so it must be set
     * before init to run at that point.
     */
    public static Runnable pendingInitTask;

    /**
     * Any asset or parse error returns null instead of throwing, so a missing or malformed config
     * only switches the tier checks to the hard-coded names.
     */
    private static CPUsBean loadCpuBean() {
        try {
            return (CPUsBean) JsonUtils.fromJson(AssetLoader.getInstance().openAsset("config/cpu_bean_config.json"), CPUsBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads /proc/cpuinfo only while the cache is null but normalises on every call: removing runs
     * of spaces and then "vendor" turns "Qualcomm Technologies, Inc SM8250" into
     * "QualcommTechnologies,IncSM8250", the form the list entries are written in.
     */
    public static String getHardware() {
        if (hardware == null)
            hardware = readCpuHardware();
        if (hardware != null) {
            hardware = hardware.replaceAll(" +", "");
            hardware = hardware.replace("vendor", "").trim();
        }
        return hardware;
    }

    /**
     * Built-in high-tier names, written without spaces to match getHardware's output; isHighEnd
     * uses them only when cpuBean has no highList.
     */
    private static List getHighCpuNames() {
        List cpuNames = new ArrayList(50);
        cpuNames.add("HisiliconKirin9000E");
        cpuNames.add("HisiliconKirin9000");
        cpuNames.add("HisiliconKirin990E");
        cpuNames.add("HisiliconKirin990");
        cpuNames.add("HisiliconKirin985");
        cpuNames.add("HisiliconKirin980");
        cpuNames.add("HisiliconKirin970");
        cpuNames.add("HisiliconKirin810");
        cpuNames.add("HisiliconKirin820");
        cpuNames.add("vendorKirin990E");
        cpuNames.add("vendorKirin980");
        cpuNames.add("kirin990E");
        cpuNames.add("kirin990");
        cpuNames.add("kirin985");
        cpuNames.add("kirin980");
        cpuNames.add("kirin970");
        cpuNames.add("kirin9000");
        cpuNames.add("kirin9000E");
        cpuNames.add("kirin820");
        cpuNames.add("kirin810");
        cpuNames.add("VenusbasedonQualcommTechnologies,IncSM8350");
        cpuNames.add("QualcommTechnologies,IncSM8350");
        cpuNames.add("QualcommTechnologies,IncKONA");
        cpuNames.add("QualcommTechnologies,IncSM8250");
        cpuNames.add("QualcommTechnologies,IncSM8250_Plus");
        cpuNames.add("QualcommTechnologies,IncSM8250AB");
        cpuNames.add("QualcommTechnologies,IncSM8250AC");
        cpuNames.add("QualcommTechnologies,IncSM8150_Plus");
        cpuNames.add("QualcommTechnologies,IncSM8150");
        cpuNames.add("QualcommTechnologies,IncSM8150P");
        cpuNames.add("QualcommTechnologies,IncSDM845");
        cpuNames.add("QualcommTechnologies,IncSDM730GAIE");
        cpuNames.add("QualcommTechnologies,IncSDM730");
        cpuNames.add("QualcommTechnologies,IncSDM768GAIE");
        cpuNames.add("QualcommTechnologies,IncSDM765");
        cpuNames.add("QualcommTechnologies,IncSDM765GATE");
        cpuNames.add("QualcommTechnologies,IncMSM8998");
        cpuNames.add("samsungexynos2100");
        cpuNames.add("SAMSUNGExynos9820");
        cpuNames.add("SAMSUNGExynos9810");
        cpuNames.add("SAMSUNGExynos990");
        cpuNames.add("SAMSUNGExynos9825");
        cpuNames.add("SAMSUNGExynos9820");
        cpuNames.add("SAMSUNGExynos1080");
        cpuNames.add("MT6893");
        cpuNames.add("MT6891Z");
        cpuNames.add("MT6889Z/CZA");
        return cpuNames;
    }

    /**
     * Built-in medium-tier names; isMediumEnd uses them only when cpuBean has no mediumList.
     */
    private static List getMediumCpuNames() {
        List cpuNames = new ArrayList(36);
        cpuNames.add("QualcommTechnologies,IncSDM636");
        cpuNames.add("QualcommTechnologies,IncSDM660");
        cpuNames.add("QualcommTechnologies,IncSDM665");
        cpuNames.add("QualcommTechnologies,IncSDM670");
        cpuNames.add("QualcommTechnologies,IncSDM675");
        cpuNames.add("QualcommTechnologies,IncMSM8996");
        cpuNames.add("QualcommTechnologies,IncMSM8996pro");
        cpuNames.add("QualcommTechnologies,IncSM7125");
        cpuNames.add("QualcommTechnologies,IncSM6150");
        cpuNames.add("QualcommTechnologies,IncMSM8976SG");
        cpuNames.add("QualcommTechnologies,IncSM7150");
        cpuNames.add("HisiliconKirin710");
        cpuNames.add("HisiliconKirin960");
        cpuNames.add("HisiliconKirin950");
        cpuNames.add("HisiliconKirin955");
        cpuNames.add("HisiliconKirin965");
        cpuNames.add("samsungexynos8890");
        cpuNames.add("SAMSUNGExynos8895");
        cpuNames.add("samsungexynos890");
        cpuNames.add("MT6885");
        cpuNames.add("MT6875");
        cpuNames.add("MT6873");
        cpuNames.add("MT6853");
        cpuNames.add("MTK6785");
        cpuNames.add("MT6771");
        cpuNames.add("MT6768");
        cpuNames.add("MT6762");
        cpuNames.add("MT6763");
        cpuNames.add("MT6785V/CC");
        return cpuNames;
    }

    /**
     * Low-end is whatever matches neither list, so an unrecognised chipset always counts as
     * low-end.
     */
    public static boolean isLowEnd() {
        return !isHighEnd() && !isMediumEnd();
    }

    public static boolean isMediumEnd() {
        List cpuNames = cpuBean != null ? cpuBean.mediumList : null;
        if (cpuNames == null)
            cpuNames = getMediumCpuNames();
        String hardware = getHardware().toLowerCase(Locale.US);
        // Matching ignores case and is partial: an entry matches when it contains the hardware
        // name, so "Kirin980" matches the entry "HisiliconKirin980".
        for (String s : (List<String>) cpuNames) {
            if (s.toLowerCase(Locale.US).contains(hardware))
                return true;
        }
        // When no entry contains the name, the normalised name is also tried as an exact list
        // element.
        return cpuNames.contains(getHardware());
    }

    public static boolean isHighEnd() {
        List cpuNames = cpuBean != null ? cpuBean.highList : null;
        if (cpuNames == null)
            cpuNames = getHighCpuNames();
        String hardware = getHardware().toLowerCase(Locale.US);
        // Same containment rule as isMediumEnd, e.g. "sm8250" is found inside
        // "qualcommtechnologies,incsm8250".
        for (String s : (List<String>) cpuNames) {
            if (s.toLowerCase(Locale.US).contains(hardware))
                return true;
        }
        // The exact-element fallback tries both the normalised and the lowercased name.
        return cpuNames.contains(getHardware())
                || cpuNames.contains(getHardware().toLowerCase(Locale.US));
    }

    private static int remainingInitRetries = 5;

    public static void init(){
        if (remainingInitRetries > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--remainingInitRetries > 5) {
            remainingInitRetries = 5;
        }
        // Fills the hardware cache before the lists load, so later tier checks need no file read.
        getHardware();
        cpuBean = loadCpuBean();
        // The task is read into a local, run, then cleared, so each assignment runs once per init
        // call.
        Runnable pending = pendingInitTask;
        if (pending != null) {
            pending.run();
            pendingInitTask = null;
        }
        DeviceInfo.getTotalMemoryGb(MyApplication.appContext);
    }

    /**
     * True only when both model and manufacturer equal these strings exactly, case included.
     */
    public static boolean isNthAn00Honor() {
        return "NTH-AN00".equals(DeviceInfo.getModel())
                && "HONOR".equals(DeviceInfo.getManufacturer());
    }
    /**
     * Keeps only the last line of /proc/cpuinfo. If that line contains "Hardware", a split on a
     * colon plus whitespace, into at most two parts, gives the value: "Hardware\t: Qualcomm
     * Technologies, Inc SM8250" yields "Qualcomm Technologies, Inc SM8250". Any other last line,
     * or a read error, returns Build.HARDWARE instead.
     */
    public static String readCpuHardware() {

        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = "";
            String lastLine = "";
            while ((line = bufferedReader.readLine()) != null) {
                lastLine = line;
            }
            if (lastLine.contains("Hardware")) {
                String[] strings = lastLine.split(":\\s+", 2);
                // If no whitespace follows the colon, the split yields one element and this index
                // throws; the catch then falls through to Build.HARDWARE.
                return strings[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Build.HARDWARE;
    }
}
