/*
 * Builds one set of service objects when the class initializes and hands them out through static
 * getters, so callers share the same objects for the process's lifetime. No lazy creation or
 * locking is used: the JVM's class-initialization guarantees publish the fully constructed fields
 * to every thread. Most services are created with plain constructors; the device info depends on
 * the running SDK level, and the thread pool comes from ThreadPools.
 */
package app.core;

import ad.overlay.ConfigStore;
import ad.overlay.PathResolver;
import ad.overlay.Prefs;
import ad.overlay.TaskQueue;
import ad.overlay.Timer;

import services.Analytics;
import services.Clock;
import services.Database;
import services.DeviceInfo;
import services.FileStore;
import services.SessionManager;
import services.Storage;

import app.util3.ThreadPool;
import app.util3.ThreadPools;

import com.google.android.gms.internal.ads.Fo;
import com.google.android.gms.internal.ads.Ia;
import com.google.android.gms.internal.ads.Li;
import com.google.android.gms.internal.ads.Mq;
import com.google.android.gms.internal.ads.U9_2;
import com.google.android.gms.internal.ads.Va;
import com.google.android.gms.internal.ads.WR;
import com.google.android.gms.internal.ads.Wr;
import com.google.android.gms.internal.ads.XR;
import com.google.android.gms.internal.ads.Zn;
import com.google.android.gms.internal.ads.ai;
import com.google.android.gms.internal.ads.oj;
import com.google.android.gms.internal.ads.op;
import com.google.android.gms.internal.ads.sm;
import com.google.android.gms.internal.ads.vp;
import com.google.android.gms.internal.ads.zd;

/** Holds the process-wide service instances. */
public final class ServiceRegistry {

    /**
     * The first static getter call triggers construction of every service. If any constructor
     * throws, class initialization fails with ExceptionInInitializerError, and later uses of the
     * class fail with NoClassDefFoundError.
     */
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    /**
     * All fields are final and set exactly once in the constructor, so each getter returns the
     * same object on every call.
     */
    private final ConfigStore configStore;
    private final Prefs prefs;
    private final PathResolver pathResolver;
    private final Timer timer;
    private final TaskQueue taskQueue;
    private final sm notifier;
    private final ai adsService;
    private final Zn telemetry;
    private final Fo scheduler;
    private final Clock clock;
    private final DeviceInfo deviceInfo;
    private final SessionManager sessionManager;
    private final Analytics analytics;
    private final FileStore fileStore;
    private final Storage storage;
    private final Database database;
    private final op networkMonitor;
    private final vp billing;
    private final Wr network;
    private final XR sessionTracker;
    private final ThreadPool threadPool;
    private final EffectStore eventBus;
    private final U9_2 encoder;
    private final Ia cacheManager;
    private final Va ads;
    private final zd permissions;
    private final Li lifecycle;
    private final oj settings;
    private final Mq auth;

    /**
     * INSTANCE is still null while this constructor runs, so a service constructor that calls back
     * into any ServiceRegistry getter gets a NullPointerException. Assignments run in the order
     * written here, not in field declaration order.
     */
    protected ServiceRegistry() {
        this.configStore      = new ConfigStore();
        this.prefs            = new Prefs();
        this.clock            = new Clock();
        this.network          = new Wr();
        // Captures the SDK level of the device the process runs on, once, at registry
        // construction.
        this.deviceInfo       = DeviceInfo.create(android.os.Build.VERSION.SDK_INT);
        this.encoder          = new U9_2();
        this.scheduler        = new Fo();
        this.sessionManager   = new SessionManager();
        this.cacheManager     = new Ia();
        // Obtained from ThreadPools.getDefault() rather than constructed here, so its creation and
        // lifetime are governed there.
        this.threadPool       = ThreadPools.getDefault();
        this.eventBus         = new EffectStore();
        this.permissions      = new zd();
        this.analytics        = new Analytics();
        this.notifier         = new sm();
        this.adsService       = new ai();
        this.networkMonitor   = new op();
        this.lifecycle        = new Li();
        this.pathResolver     = new PathResolver();
        this.fileStore        = new FileStore();
        this.timer            = new Timer();
        this.taskQueue        = new TaskQueue();
        this.settings         = new oj();
        this.storage          = new Storage();
        this.sessionTracker   = new WR();
        this.ads              = new Va();
        this.telemetry        = new Zn();
        this.database         = new Database();
        this.auth             = new Mq();
        this.billing          = new vp();
    }

    /**
     * Getters read INSTANCE without locking; class initialization completes before any getter can
     * return, so no thread sees a partly built registry.
     */
    public static Mq getAuth() { return INSTANCE.auth; }

    public static Wr getNetwork() { return INSTANCE.network; }

    public static XR getSessionTracker() { return INSTANCE.sessionTracker; }

    public static ThreadPool getThreadPool() { return INSTANCE.threadPool; }

    public static EffectStore getEventBus() { return INSTANCE.eventBus; }

    public static U9_2 getEncoder() { return INSTANCE.encoder; }

    public static Ia getCacheManager() { return INSTANCE.cacheManager; }

    public static Va getAds() { return INSTANCE.ads; }

    public static zd getPermissions() { return INSTANCE.permissions; }

    public static Li getLifecycle() { return INSTANCE.lifecycle; }

    public static oj getSettings() { return INSTANCE.settings; }

    /**
     * Static accessors like this one let callers reach services without holding a ServiceRegistry
     * reference.
     */
    public static ConfigStore getConfigStore() {
        return INSTANCE.configStore;
    }

    public static Prefs getPrefs() {
        return INSTANCE.prefs;
    }

    public static PathResolver getPathResolver() {
        return INSTANCE.pathResolver;
    }

    public static Timer getTimer() {
        return INSTANCE.timer;
    }

    public static TaskQueue getTaskQueue() {
        return INSTANCE.taskQueue;
    }

    public static sm getNotifier() {
        return INSTANCE.notifier;
    }

    public static Zn getTelemetry() {
        return INSTANCE.telemetry;
    }

    public static Fo getScheduler() {
        return INSTANCE.scheduler;
    }

    public static Clock getClock() {
        return INSTANCE.clock;
    }

    public static DeviceInfo getDeviceInfo() {
        return INSTANCE.deviceInfo;
    }

    public static SessionManager getSessionManager() {
        return INSTANCE.sessionManager;
    }

    public static Analytics getAnalytics() {
        return INSTANCE.analytics;
    }

    public static FileStore getFileStore() {
        return INSTANCE.fileStore;
    }

    public static Storage getStorage() {
        return INSTANCE.storage;
    }

    public static Database getDatabase() {
        return INSTANCE.database;
    }

    public static op getNetworkMonitor() {
        return INSTANCE.networkMonitor;
    }

    /**
     * Returns the object built last in the constructor.
     */
    public static vp getBilling() {
        return INSTANCE.billing;
    }
}
