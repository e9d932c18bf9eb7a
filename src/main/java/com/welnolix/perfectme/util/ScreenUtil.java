/*
 * Static helpers for screen size, density conversion and status-bar padding. init keeps the
 * context for getDisplayMetrics and hands it to DensityUtil, which serves most conversions. The
 * many same-result aliases (dp, dp2px, dpToPx and others) all lead to the same few calls.
 */
package com.welnolix.perfectme.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import app.gl6.GlUtil;
import app.util7.DensityUtil;

/** Screen sizes and dp conversions; the numbers come from DensityUtil. */
public final class ScreenUtil {

    public static final ScreenUtil instance = new ScreenUtil();
    /**
     * Both names refer to one object, and every method is static, so either name is only a handle
     * for callers.
     */
    public static final ScreenUtil INSTANCE = instance;

    private static Context context;

    private ScreenUtil() {
    }

    public static void init(Context ctx) {
        context = ctx;
        DensityUtil.init(ctx);
    }

    public static DisplayMetrics getDisplayMetrics() {
        // Before init there is no context, so the metrics come from the system resources instead
        // of the app's own.
        return context != null ? context.getResources().getDisplayMetrics() : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dp(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dp(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Unlike the int versions, this multiplies by density directly and keeps the fraction: 3.5 dp
     * at density 2.75 gives 9.625.
     */
    public static float dp2pxFloat(float dp) {
        return dp * getDisplayMetrics().density;
    }

    public static float spToPx(float sp) {
        return DensityUtil.spToPx(sp);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context ctx) {
        return DensityUtil.getStatusBarHeight(ctx);
    }

    public static int statusBarHeight(Context ctx) {
        return getStatusBarHeight(ctx);
    }

    /** Pushes the view's content below the status bar (top padding grows by its height). */
    public static void applyStatusBarPadding(Activity activity, View view) {
        if (view == null) {
            return;
        }
        // The status-bar height is added to the current top padding. Each call, including one
        // through fitScreen or adjustLayout, pushes the content down by another status-bar height.
        // A null view is ignored.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(activity),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void fitScreen(Activity activity, View view) {
        applyStatusBarPadding(activity, view);
    }

    public static void adjustLayout(Activity activity, View view) {
        applyStatusBarPadding(activity, view);
    }

    /** Clears the current GL surface (callers draw with GL). */
    public static void clearScreen() {
        GlUtil.clearScreen();
    }
}
