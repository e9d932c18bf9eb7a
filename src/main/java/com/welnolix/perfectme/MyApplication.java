/*
 * Sets up process-wide state when the application is created. onCreate first stores the context,
 * then initApp hands it to the static holders, then initServices starts native loading, SDKs,
 * billing, config downloads and startup bookkeeping, and finally a VM policy and a reflective flag
 * are set. Native library loading and most data managers run on background executors; everything
 * else runs on the main thread during startup. App opens are counted in shared preferences, and
 * that count decides which install version is recorded. getResources is overridden so that font
 * scale is always 1.0.
 */
package com.welnolix.perfectme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import app.launcher.AppInitializer;
import analytics.events.EventLogger;
import app.cdn.CdnVersionInfo;
import app.cdn.LaunchListener;
import app.galsator.GalsaTorManager;
import com.welnolix.perfectme.manager.DeviceLevelManager;
import app.device2.AssetFiles;
import app.util2.AssetUtils;
import app.context.ContextHolder;
import app.device2.CrashGuard;
import app.video.decode.EditLogger;

import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.config.ResearchConfig;
import com.welnolix.perfectme.theme.ThemeConfigManager;
import com.welnolix.perfectme.config2.ConfigDownloader;
import com.welnolix.perfectme.data.ResourceManager;
import com.welnolix.perfectme.data.AppDataHolder;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.helper.MainPageAbTest;
import com.welnolix.perfectme.report.CrashReporter;
import com.welnolix.perfectme.util.ActivityStack;
import com.welnolix.perfectme.util.AppFileManager;
import app.util6.PreferenceStore;
import app.util7.DensityUtil;
import app.util6.ExecutorHolder;
import com.welnolix.perfectme.manager.ModelManager;
import com.welnolix.video.manager.ConfigManager;
import app.billing.BillingManager;
import app.util6.ToastHolder;
import com.welnolix.perfectme.sku.SkuManager;
import com.welnolix.perfectme.util.PathConfig;
import com.welnolix.perfectme.util.PromoDialogHelper;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.Startup;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.ToastHelper;
import app.util6.ToastUtil;
import com.prilaren.feedback.FeedbackChannel;
import com.prilaren.feedback.FeedbackSdk;
import com.prilaren.feedback.message.MessageRepository;
import com.prilaren.jalrodex.JalroDexManager;
import com.prilaren.utils.AppHolder;
import com.prilaren.utils.EncryptShaderUtil;
import app.util6.StorageDirs;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate before initApp and initServices, because initServices, its launch
     * callback and the background tasks all read it.
     */
    public static Context appContext;

    /**
     * PreferenceStore is initialised here, before initServices runs countAppOpen,
     * recordInstallVersion and the background language write, all of which use
     * PreferenceStore.prefs or prefsEditor.
     */
    private void initApp(Context context) {
        AppHolder.context = context;
        app.util7.AppContextHolder.appContext = context;
        app.util7.AppContext.initialize(this);
        PreferenceStore.init(context);
        PathConfig.init(context);
        StorageDirs.setContext(context);
        ToastUtil.setContext(context);
        AppFileManager.getInstance().init(context);
        DensityUtil.init(context);
        AssetFiles.init(context);
        AssetUtils.initAssets(context);
        Startup.init(context);
        ScreenUtil.init(context);
        ToastHelper.setContext(context);
        ToastHolder.setContext(context);
        ContextHolder.setAppContext(context);
    }

    private void countAppOpen() {
        // The count starts from 0 when the key is missing, so the first launch stores 1 and the
        // second stores 2. apply updates the in-memory preferences at once, so
        // recordInstallVersion sees the new value right away.
        int count = PreferenceStore.prefs.getInt("open_app_count", 0);
        count = count + 1;
        PreferenceStore.prefsEditor.putInt("open_app_count", count);
        PreferenceStore.prefsEditor.apply();
        ResearchConfig.init();
    }

    /**
     * Two separate try blocks, so a failure in the first reflective lookup does not skip the
     * second. The second block gets the current ActivityThread and sets its mHiddenApiWarningShown
     * field to true.
     */
    private void disableHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(new Class[]{String.class});
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class vmRuntimeClass = Class.forName("android.app.ActivityThread");
            Method currentRuntime = vmRuntimeClass.getDeclaredMethod("currentActivityThread");
            currentRuntime.setAccessible(true);
            Object activityThread = currentRuntime.invoke(null);
            Field mHiddenApiWarningShown = vmRuntimeClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: countAppOpen must run before recordInstallVersion, which reads
     * open_app_count, and MMKV.initialize must come before defaultMMKV.
     */
    private void initServices() {
        loadNativeLibs();
        EncryptShaderUtil.instance.init(appContext);
        AppInitializer.init(appContext, new LaunchListener() {
            @Override
            public void onLaunch(boolean isFirstLaunch, @Nullable CdnVersionInfo versionInfo) {
                // JalroDexManager is set up only when AppInitializer calls back with onLaunch, not
                // inline during initServices.
                JalroDexManager.getInstance().init(false, appContext, null);
            }
        });
        ConfigDownloader.downloadAllConfigs();
        SkuManager.init();
        BillingManager.initialize(appContext);
        ActivityStack.register(this);
        CrashGuard.init();
        PromoDialogHelper.showPromo();
        MMKV.initialize(this);
        MMKV.defaultMMKV();
        initAsyncTasks();
        com.welnolix.perfectme.ai.AiTaskStore.INSTANCE.initialize();
        com.welnolix.perfectme.ai.AiWarmup.warmUpAll();
        countAppOpen();
        recordInstallVersion();
        MainPageAbTest.init();
        FeedbackSdk.getInstance().init(MessageRepository.feedbackAppKey, FeedbackChannel.VERSION_GP);
        GalsaTorManager.getInstance().init(appContext, "YOUR_APP_KEY", "PerfectMe");
        // The downloadConfig result is received but not used.
        GalsaTorManager.getInstance().downloadConfig(new GalsaTorManager.PopCallback() {
            @Override
            public void onResult(boolean dynamic) {

            }
        });
    }

    /**
     * Acts only while version_code is unset (-1). With openCount 3 and a current version of 120 it
     * stores 119; with openCount 1, or a missing count that defaults to 1, it stores 120.
     */
    private void recordInstallVersion() {
        int openCount = PreferenceStore.prefs.getInt("open_app_count", 1);
        int versionCode = PreferenceStore.prefs.getInt("version_code", -1);
        if (versionCode == -1) {
            if (openCount > 1) {//升级情形
                PreferenceStore.prefsEditor.putInt("install_app_version", getVersionCode(this) - 1).apply();
            } else {
                PreferenceStore.prefsEditor.putInt("install_app_version", getVersionCode(this)).apply();
            }
        }
    }

    /**
     * Implemented in a native library, so it is called only after loadNativeLibs has loaded the
     * libraries below.
     */
    private native void initFFMPEG();

    private void loadNativeLibs() {

        // The libraries load in the listed order on a background executor, and initFFMPEG runs
        // only after all of them load. UnsatisfiedLinkError is an Error rather than an Exception,
        // so catching Error turns a load failure into a printed trace, and initFFMPEG is then
        // skipped.
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            try {
                System.loadLibrary("avcodec-57");
                System.loadLibrary("avfilter-6");
                System.loadLibrary("avutil-55");
                System.loadLibrary("swresample-2");
                System.loadLibrary("avformat-57");
                System.loadLibrary("native-lib");
                initFFMPEG();
            } catch (Error e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 启动后需要做的一些任务，大部分在后台线程执行
     */
    public void initAsyncTasks() {
        try {
            // Runs on the calling thread; any Throwable is caught and only logged as an event, so
            // startup continues.
            ModelManager.downloadMissingModels();
        } catch (Throwable t) {
            EventLogger.logEvent("downloadModelToSd失败");
        }
        // These managers start one after another in a single background task, so each runs only
        // after the one before it returns.
        ThreadUtil.execute(() -> {
            PathConfig.INSTANCE.release();
            ResourceManager.getInstance().init(appContext);
            DataManager.getInstance().init(appContext);
            AppDataHolder.getInstance().init(appContext);
            // Stores the language code of the default locale, such as "en", at each launch.
            PreferenceStore.prefsEditor.putString("language", Locale.getDefault().getLanguage()).apply();
            ConfigManager.init();
            ThemeConfigManager.getInstance().loadConfigs();
            ProjectManager.getInstance().load();
            DeviceLevelManager.init();
            EditLogger.deleteAcneMoleImages();
            CrashReporter.logImportResolution();
        });
    }

    @Override
    public Resources getResources() {
        // When the system font scale is not 1.0, for example 1.3, this builds a configuration
        // context with scale 1.0 and returns its resources, so text sizes ignore the user's font
        // setting. A new context is created on each such call.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            Context context = createConfigurationContext(configuration);
            resources = context.getResources();
        }
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        initApp(appContext);
        initServices();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        disableHiddenApiWarning();
    }

    /**
     * 返回当前程序版本号
     */
    public int getVersionCode(Context context) {
        // Falls back to 97. If the package lookup fails, versionCodeStr stays "",
        // Integer.valueOf("") throws NumberFormatException, the outer catch swallows it, and 97 is
        // returned.
        int versionCode = 97;
        try {
            String versionCodeStr = "";
            PackageManager pm = context.getPackageManager();
            try {
                versionCodeStr = "" + pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionCode = Integer.valueOf(versionCodeStr);
        } catch (Exception e) {
        }
        return versionCode;
    }
}
