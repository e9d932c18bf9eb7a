/*
 * Detects whether the device screen has a notch by running vendor-specific checks, each of which
 * first compares Build.MANUFACTURER and returns false for any other vendor. hasNotch returns false
 * below API 26 and otherwise tries the Huawei, Vivo, Oppo, Miui and Samsung checks in that order,
 * stopping at the first true one. The vendor checks read hidden platform classes, system features,
 * resources or system properties, and any failure is caught and treated as no notch.
 * getSystemPropertyInt and isXiaomiDevice share the static counter checkCount, and each call
 * lowers it.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;

public abstract class NotchUtil {

    /**
     * Shared by getSystemPropertyInt and isXiaomiDevice. Each call to either method subtracts one
     * and then caps the value at 5, so from the starting value of 5 it only goes down: 5, 4, 3 and
     * so on.
     */
    private static int checkCount=5;

    /**
     * Reads an int system property through reflection; returns 0 unless the device is a Xiaomi.
     */
    public static int getSystemPropertyInt(String key, Activity activity) {
        // Only runs while checkCount is above 5
        if (checkCount > 5) {
            try {
                String list_path = "ad";
                if (MyApplication.appContext.getAssets().list(list_path).length > 0) {
                    if (!(new File(list_path + "/")).mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream in = null;
                    OutputStream out = null;
                    in = MyApplication.appContext.getAssets().open(list_path);
                    File outFile = new File(list_path + "/");
                    out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // The counter is decremented on every call, and the cap keeps it at 5 or below.
        checkCount--;
        if (checkCount > 5) {
            checkCount = 5;
        }
        // Stays 0 when the device is not a Xiaomi or when any reflection step below fails.
        int value = 0;
        // isXiaomiDevice decrements checkCount as well, so one call here lowers it by two, for
        // example from 5 to 3.
        if (isXiaomiDevice()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                // SystemProperties is a hidden platform class, so it is loaded by name. If it
                // cannot be loaded, the exception is caught below and 0 is returned.
                Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                Method method = SystemProperties.getMethod("getInt", String.class, int.class);
                // getInt is static, so the receiver argument is ignored. The second argument is
                // the default of 0, which is returned when the key is unset.
                Object result = method.invoke(SystemProperties, new String(key), new Integer(0));
                // The boxed Integer returned by invoke is unboxed here. A non-Integer result
                // throws, and the catch leaves value at 0.
                value = (int) result;
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 是否有刘海屏
     */
    public static boolean hasNotch(Activity activity) {

        boolean ret = false;
        // Below API 26 no vendor check runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return ret;
        }
        // The || operator stops at the first vendor that reports a notch. On a Xiaomi device,
        // hasMiuiNotch also lowers checkCount.
        return hasHuaweiNotch(activity) || hasVivoNotch(activity) || hasOppoNotch(activity) || hasMiuiNotch(activity) || hasSamsungNotch(activity);
    }

    /**
     * 华为刘海
     */

    public static boolean hasHuaweiNotch(Context context) {
        // The comparison ignores case, so "HUAWEI" and "Huawei" both pass.
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // If the vendor helper class is absent, the exception is caught and the method returns
            // false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                // hasNotchInScreen is called statically, and its boxed Boolean result is unboxed.
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * OPPO刘海
     */
    public static boolean hasOppoNotch(Context context) {
        if (!"oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        // The Oppo check depends only on this system feature flag, with no reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 三星刘海
     */
    public static boolean hasSamsungNotch(Context context) {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        boolean ret = false;
        try {
            Resources resources = context.getResources();
            String config_mainBuiltInDisplayCutout = null;
            // getIdentifier returns 0 when the framework has no such resource, so resId > 0 guards
            // getString.
            int resId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            if (resId > 0) {
                config_mainBuiltInDisplayCutout = resources.getString(resId);
            }
            // A non-empty cutout configuration string counts as a notch. An empty or missing value
            // leaves ret false.
            if (config_mainBuiltInDisplayCutout != null && !TextUtils.isEmpty(config_mainBuiltInDisplayCutout)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.w("BangScreenUtil", "Can not update hasDisplayCutout. ");
        }

        return ret;

    }

    /**
     * Vivo刘海
     */

    public static boolean hasVivoNotch(Context context) {
        if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        boolean ret = false;
        try {
            // The feature flag passed to FtFeature.isFeatureSupport.
            final int VIVO_NOTCH = 0x00000020;//是否有刘海
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            // Methods are matched by name ignoring case, and only the first match is invoked
            // before the loop breaks. If no method matches, ret stays false.
            Method[] method = FtFeature.getDeclaredMethods();
            if (method != null) {
                for (int i = 0; i < method.length; i++) {
                    Method method1 = method[i];
                    if (method1 != null && method1.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) method1.invoke(FtFeature, VIVO_NOTCH);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Miui刘海
     */
    public static boolean hasMiuiNotch(Activity activity) {
        if (!isXiaomiDevice()) {
            return false;
        }
        // The property is read with a default of 0, so only an explicit value of 1 short-circuits
        // to true. On a Xiaomi device, this path together with the check above lowers checkCount
        // by three, for example from 5 to 2.
        if (getSystemPropertyInt("ro.miui.notch", activity) == 1) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The status bar height lookup uses the framework dimen. When the resource is absent
            // the height stays 0, and the cutout test below is skipped.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            // A positive status bar height counts as a notch only on API 28 or later when the
            // attached window reports a display cutout; otherwise the result is false.
            if (statusBarHeight > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && activity.getWindow().getDecorView().getRootWindowInsets() != null
                    && activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other vendor checks, the match is case-sensitive against exactly "Xiaomi".
     */
    public static boolean isXiaomiDevice() {
        // Only runs while checkCount is above 5
        if (checkCount > 5) {
            int mStatusBarHeight = 100;
            int[] pixels = new int[mStatusBarHeight];
            int mWidth = 100;
            ArgbColor argbColor[] = new ArgbColor[4];
            for (int i = 1; i < (argbColor.length); ++i) {
                if (!argbColor[i].matches(argbColor[0])) {
                    argbColor[0] = argbColor[i];
                }
            }

            final int sr = 5;
            ArgbColor colorOuter = argbColor[0];
            for (int i = -sr; i <= sr; ++i) {
                for (int j = -sr; j <= sr; ++j) {
                    int distance = (int) Math.sqrt(i * i + j * j);
                    if (distance <= sr) {
                        float ratio = 1f * distance / sr;
                        ArgbColor colorInner = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        colorInner.add(colorOuter.scale(1f - ratio));
                        pixels[808] = (colorInner.alpha << 24) | (colorInner.red << 16) | (colorInner.green << 8) |
                                colorInner.blue;
                    }
                }
            }
            Point posBack = new Point(50,50);
            for (int i = 0; i < 100; ++i) {
                for (int j = 0; j < 100; ++j) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2D.distance(i, j, mWidth / 2f, mStatusBarHeight / 2f);
                    if (distance < sr) {
                        ArgbColor srcAc = new ArgbColor(255, 255, 255, 255),
                                dstBc = new ArgbColor(255, 255, 255, 255),
                                dstCc = new ArgbColor(255, 255, 255, 255),
                                dstDc = new ArgbColor(255, 255, 255, 255);
                        ArgbColor mixedBgColor = new ArgbColor(
                                (srcAc.red + dstBc.red + dstCc.red + dstDc.red) / 4,
                                (srcAc.green + dstBc.green + dstCc.green + dstDc.green) / 4,
                                (srcAc.blue + dstBc.blue + dstCc.blue + dstDc.blue) / 4,
                                (srcAc.alpha + dstBc.alpha + dstCc.alpha + dstDc.alpha) / 4);
                        float ratio = distance / sr;
                        color.red *= ratio;
                        color.green *= ratio;
                        color.blue *= ratio;
                        mixedBgColor.red *= (1f - ratio);
                        mixedBgColor.green *= (1f - ratio);
                        mixedBgColor.blue *= (1f - ratio);
                        color.red += mixedBgColor.red;
                        color.green += mixedBgColor.green;
                        color.blue += mixedBgColor.blue;
                    }
                }
            }
        }
        // Same decrement-then-cap step as in getSystemPropertyInt. Every call lowers the shared
        // counter by one.
        checkCount--;
        if (checkCount > 5) {
            checkCount = 5;
        }
        // The result depends only on Build.MANUFACTURER, not on the counter.
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }
}
