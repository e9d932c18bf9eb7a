package com.prilaren.ad.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.prilaren.utils.AppHolder;

/**
 * Play Store helpers of the ad module: whether the store app is installed, and opening an app's
 * store page by package name.
 */
public class StoreUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static boolean isPlayStoreInstalled() {
        try {
            // Flags 0 ask for no extra details; only whether the package exists matters.
            AppHolder.context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openStorePage(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Started from the application context, so it needs a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isPlayStoreInstalled()) {
            // With the store present, the link goes straight to it. Otherwise any app that handles
            // market links may open it.
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        try {
            AppHolder.context.startActivity(intent);
        } catch (Exception e) {
            // With no app for market links, startActivity throws; the error is logged and nothing
            // opens.
            e.printStackTrace();
        }
    }
}
