/*
 * Process-wide entry point that forwards setting up and showing a survey to the
 * jalrodex.JalroDexManager singleton. setAppName is expected before init, otherwise init logs an
 * error and passes an empty name. showSurvey forwards only after init has run, and isReady asks
 * the survey manager directly.
 */
package com.prilaren.jalrodex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;


public class JalroDexManager {

    private String appName;

    /**
     * Declared volatile so the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile JalroDexManager instance;

    private boolean initialized;

    private JalroDexManager() {

    }

    public static JalroDexManager getInstance() {
        if (instance == null) {
            synchronized (JalroDexManager.class) {
                if (instance == null) {
                    instance = new JalroDexManager();
                }
            }
        }
        return instance;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void init(boolean debug, Context context, @Nullable jalrodex.JalroDexManager.SurveyResultListener callback) {
        if (appName == null) {
            Log.e("JalroDexManager", "gzyName初始化失败");
            appName = "";
        }
        jalrodex.JalroDexManager.getInstance().init(context, appName, debug, callback);
        // Set as soon as the survey manager's init returns, whether or not its callback has fired;
        // isReady reports the survey state separately.
        initialized = true;
    }

    public boolean isReady() {
        return jalrodex.JalroDexManager.getInstance().isAbleToStart();
    }

    public void showSurvey(@NonNull Activity activity,
                           Class<?> successClass,
                           boolean jumpAfterSuccess,
                           @Nullable Consumer<Boolean> onBeforeJump,
                           @Nullable Consumer<Integer> onFinished) {
        // A call made before init only logs and returns, so no survey is shown and onFinished is
        // not called.
        if (!initialized) {
            Log.e("JalroDexManager", "用户调研初始化状态：未初始化");
            return;
        }
        jalrodex.JalroDexManager.getInstance().showSurvey(activity, successClass, onFinished);
    }
}
