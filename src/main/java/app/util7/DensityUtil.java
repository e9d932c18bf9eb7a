package app.util7;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DensityUtil {

    public static final DensityUtil instance = new DensityUtil();
    public static final DensityUtil INSTANCE = instance;

    private static Context context;

    private DensityUtil() {
    }

    /** Set once from MyApplication.initApp; until then the system metrics are used. */
    public static void init(Context ctx) {
        context = ctx;
    }

    private static DisplayMetrics metrics() {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Truncates toward zero: 1.5 dp at density 2.0 gives 3, but 1.3 dp gives 2 (from 2.6).
     */
    public static final int dpToPx(float dp) {
        return (int) (metrics().density * dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }

    public static float toPxFloat(float dp) {
        return metrics().density * dp;
    }

    public static float spToPx(float sp) {
        return metrics().scaledDensity * sp;
    }

    /** A width in px as dp, e.g. 1080 px at density 3.0 gives 360. */
    public static int usableWidth(int px) {
        return (int) (px / metrics().density);
    }

    /** The size the renderer works at for a screen width: the width itself, in px. */
    public static int toRenderSize(int screenWidth) {
        return screenWidth;
    }

    /** A px size for the log, with its dp value, e.g. "30px/10.0dp". */
    public static String formatSize(float px) {
        return px + "px/" + (px / metrics().density) + "dp";
    }

    public static final int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static final int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int screenHeight() {
        return getScreenHeight();
    }

    public static int getStatusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }
}
