/*
 * Watches download errors and fails over between CDN hosts. enqueueError puts each error on a
 * bounded queue, and one worker thread takes the errors and passes them to handleError.
 * handleError counts the errors that qualify. At ten it switches to the next unused bundled CDN,
 * then to a backup list fetched from do.json, then to a fresh User-Agent with the used list
 * cleared. After that it reports total failure and stops. A main-thread CountDownTimer zeroes the
 * counter every 30 seconds, and every switch resets the counter, clears the queue and notifies the
 * listener.
 */
package app.download2;

import app.net.ApiClient;

import app.net.UploadError;

import app.analytics.Analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.util7.AppContextHolder;
import app.util7.JsonUtils;
import app.util7.NetworkUtils;

import com.prilaren.utils.EncryptShaderUtil;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

class CdnSwitcher {

    private static final String TAG = "s8.e";

    /**
     * Null until a do.json response is parsed; while null, handleError takes the do.json path
     * instead of the backup path.
     */
    private List backupCdnList;
    private List localCdnList;

    /**
     * Holds every CDN already switched to, from both lists; the first User-Agent switch clears it
     * so both lists are walked again.
     */
    private List switchedCdns = new ArrayList<>();

    /**
     * Volatile because the download callback sets it; only the first non-empty do.json response is
     * parsed.
     */
    private volatile boolean jsonLoaded = false;
    private boolean userAgentSwitched = false;
    private boolean allCdnFailed = false;
    private boolean jsonFallbackTried = false;

    private final Object errorCountLock = new Object();
    private final Object jsonCountLock = new Object();
    private final Object queueLock = new Object();

    /**
     * Zeroed by every switch and every timer tick, so a switch needs ten qualifying errors between
     * two resets.
     */
    private volatile int errorCount = 0;
    /**
     * Counts failed do.json fetches, at most one per local host; handleError compares it with the
     * local list size.
     */
    private volatile int jsonFailCount = 0;

    private CountDownTimer resetTimer;
    private Handler handler;

    private String userAgent;
    private static boolean testMode = false;
    private static boolean debugUserAgent = false;

    private CdnSwitchListener listener;

    /**
     * Capacity is 30; offer drops any error beyond that instead of blocking the reporting thread.
     */
    private LinkedBlockingQueue errorQueue;
    private Thread workerThread;

    /**
     * Once true the worker leaves its loop; nothing here sets it back to false.
     */
    private volatile boolean released;
    private int errorLogCount = 0;

    // ========== 初始化入口 ==========
    CdnSwitcher() {
        // The local list is loaded before the worker starts, and the queue is created before
        // startWorker because the thread takes from it at once.
        loadLocalCdns();
        generateUserAgent();
        startTimer();
        errorQueue = new LinkedBlockingQueue<>(30);
        startWorker();
    }

    // ========== 错误入队 ==========
    void enqueueError(IOException e, int code, String url) {
        try {
            DownloadError error = new DownloadError(e, code, url);
            // offer returns false and discards the error when 30 are already waiting.
            errorQueue.offer(error);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    // ========== 切换监听 ==========
    interface CdnSwitchListener {
        /**
         * Called on the worker thread, from handleError, with the host to use from now on.
         */
        void onCdnSwitched(CdnInfo newCdn);
        /**
         * Called on the worker thread just before the switcher releases itself; errors that arrive
         * later are ignored, so it fires once.
         */
        void onAllCdnFailed();
    }

    // ========== 设置监听器 ==========
    void setListener(CdnSwitchListener listener) {
        this.listener = listener;
    }

    // ========== 通过CDN名称获取对应CDN ==========
    CdnInfo getCdnByName(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "gzy";
        }
        List cdns = this.loadLocalCdns();
        // Looks for an exact name match in the local list; with no match the fallback is chosen by
        // region, not by name.
        for (int i = 0, size = cdns.size(); i < size; i++) {
            CdnInfo cdn = (CdnInfo) cdns.get(i);
            if (name.equals(cdn.name)) {
                return cdn;
            }
        }
        // OVERSEAS only when the device is neither on a Chinese operator nor located in China; for
        // example, a non-Chinese operator inside China still gets CHINA.
        if (!NetworkUtils.isChineseOperator() && !NetworkUtils.isInChina()) {
            return CdnInfo.OVERSEAS;
        }
        return CdnInfo.CHINA;
    }

    // ========== 获取UA ==========
    String getUserAgent() {
        // Regenerated lazily, so the value returned is never empty.
        if (TextUtils.isEmpty(userAgent)) {
            generateUserAgent();
        }
        return userAgent;
    }

    // ========== 工作线程 ==========
    private void startWorker() {
        // A second call would start a second consumer, so it returns early once a thread exists.
        if (workerThread != null) return;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!released) {
                    Object obj = null;
                    try {
                        synchronized (queueLock) {
                            // The lock is held while blocking, but the switch methods clear the
                            // queue from this same thread between takes, so they never wait on it.
                            obj = errorQueue.take(); // 阻塞获取
                        }
                    } catch (InterruptedException e) {
                        // An interrupt leaves obj null, so the loop just tries again.
                        e.printStackTrace();
                    }
                    // Checked again after take so that an error taken after release is not
                    // handled.
                    if (released) break;
                    if (obj != null) {
                        handleError(
                                ((DownloadError) obj).exception,
                                ((DownloadError) obj).errorCode,
                                ((DownloadError) obj).url
                        );
                    }
                }
                Log.e(TAG, "thread Stop...");
            }
        });
        workerThread.start();
    }

    // ========== 错误处理主逻辑 ==========
    private void handleError(IOException exception, int errorCode, String url) {
        // Counts errors only when the URL is empty or contains one of the four DeviceInfoManager
        // domains; errors for other hosts are ignored.
        if (TextUtils.isEmpty(url)
                || url.contains(DeviceInfoManager.getInstance().getDomainA())
                || url.contains(DeviceInfoManager.getInstance().getDomainB())
                || url.contains(DeviceInfoManager.getInstance().getDomainC())
                || url.contains(DeviceInfoManager.getInstance().getDomainD())
        ) {
            // Turns an exception that has no positive status into the 10001–10005 range; an
            // unmatched type gives -1 and is dropped just below.
            if (exception != null && errorCode <= 0) {
                errorCode = mapErrorCode(exception);
            }

            // Skips errors while offline, 404, negative codes, any 2xx and everything after total
            // failure; a code of 0 with no exception is still counted, and a
            // SocketTimeoutException with code 0 becomes 10002 and counts.
            if (!isNetworkAvailable() || errorCode == 404 ||
                errorCode < 0 || (errorCode >= 200 && errorCode < 300) ||
                    allCdnFailed) {
                return;
            }

            if (DeviceInfoManager.debug) {
                Log.e(TAG, "count:" + errorLogCount++ + "--errorCode:" + errorCode);
            }

            synchronized (errorCountLock) {
                errorCount++;
            }

            // 错误达到10次时，执行切换逻辑
            if (errorCount >= 10) {
                if (switchToLocalCdn()) {
                    startTimer();
                } else if (backupCdnList != null && !backupCdnList.isEmpty()) {
                    if (!switchToBackupCdn()) {
                        switchUserAgent();
                    } else {
                        startTimer();
                    }
                } else if (!jsonFallbackTried) {
                    loadDoJson();
                } else if (jsonFailCount >= localCdnList.size()) {
                    if (DeviceInfoManager.debug) {
                        Log.e(TAG, "所有源服务下载本应用备份do.json失败");
                    }
                    switchUserAgent();
                }
            }
        }
    }

    // ========== 切换到线上备份CDN ==========
    private boolean switchToBackupCdn() {
        if (backupCdnList == null || backupCdnList.isEmpty()) return false;

        for (Object object : this.backupCdnList) {
            CdnInfo cdn = (CdnInfo) object;
            // Each CDN is used at most once until switchedCdns is cleared; contains compares
            // entries with CdnInfo's equals.
            if (!switchedCdns.contains(cdn)) {
                switchedCdns.add(cdn);
                if (DeviceInfoManager.debug) Log.e(TAG, "切换本地线上备份CDN：" + cdn.label);

                // The counter and the queue are reset so errors already logged against the old
                // host do not count toward the new one.
                synchronized (errorCountLock) {
                    errorCount = 0;
                }

                synchronized (queueLock) {
                    errorQueue.clear();
                }

                if (DeviceInfoManager.debug) Log.e(TAG, "清除队列：" + errorQueue.size());

                // Copied into a local so a concurrent setListener cannot change it between the
                // null check and the call.
                CdnSwitchListener listener = this.listener;
                if (listener != null) {
                    listener.onCdnSwitched(cdn);
                }
                return true;
            }
        }
        return false;
    }

    // ========== 调用do json ==========
    private void loadDoJson() {
        Analytics.logEvent("DownloadError_jsonorigin");
        // Set before any request, so handleError never starts a second round of fetches.
        jsonFallbackTried = true;

        List cdns = this.loadLocalCdns();
        int i = 0;

        // Asks every local host for do.json (do_test.json in test mode); each failure increments
        // jsonFailCount, so with three hosts all three must fail before handleError leaves this
        // path.
        for (int size = cdns.size(); i < size; i++) {
            CdnInfo cdn = (CdnInfo) cdns.get(i);
            if (cdn != null) {
                String url = cdn.host
                        + DeviceInfoManager.getInstance().getApiPrefix()
                        + "/gzy/do.json?v=" + System.currentTimeMillis();

                if (testMode) {
                    url = cdn.host
                            + DeviceInfoManager.getInstance().getApiPrefix()
                            + "/gzy/do_test.json?v=" + System.currentTimeMillis();
                }

                Log.e("DDosKiller", url);

                ApiClient.getInstance().download(url, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // Later successes from other hosts are ignored once the first
                            // non-empty response has been parsed.
                            if (!jsonLoaded) {
                                backupCdnList = (List) JsonUtils.fromJsonGeneric(response, ArrayList.class, CdnInfo.class);
                                jsonLoaded = true;
                                if (DeviceInfoManager.debug) Log.e(TAG, "do.json下载成功");
                            }
                        }
                    }

                    @Override
                    public void onFailure(UploadError error, String message) {
                        if (DeviceInfoManager.debug) Log.e(TAG, "do.json下载失败");
                        synchronized (jsonCountLock) {
                            jsonFailCount++;
                        }
                    }
                });
            }
        }
    }

    // ========== 映射异常类型为错误码 ==========
    private int mapErrorCode(IOException exception) {
        // Every mapped code is above 10000, so it passes handleError's 404, 2xx and negative
        // filters; the -1 fallback does not pass.
        if (exception instanceof SocketException) return 10001;
        if (exception instanceof SocketTimeoutException) return 10002;
        if (exception instanceof UnknownServiceException) return 10003;
        if (exception instanceof HttpRetryException) return 10004;
        if (exception instanceof ProtocolException) return 10005;
        return -1;
    }

    // ========== 加载本地CDN列表 ==========
    private List loadLocalCdns() {
        // Parsed from the bundled asset (ad_test.json in debug builds) and cached; an empty result
        // is parsed again on the next call.
        if (localCdnList == null || localCdnList.isEmpty()) {
            String json = EncryptShaderUtil.instance.getShaderStringFromAsset("ad.json");
            localCdnList = (List) JsonUtils.fromJsonGeneric(
                    DeviceInfoManager.debug
                            ? EncryptShaderUtil.instance.getShaderStringFromAsset("ad_test.json")
                            : json,
                    ArrayList.class,
                    CdnInfo.class
            );
        }
        // A failed parse becomes an empty list, so callers can iterate and call size without null
        // checks.
        if (localCdnList == null) {
            localCdnList = new ArrayList();
        }
        return localCdnList;
    }

    // ========== 判断网络是否可用 ==========
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                AppContextHolder.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network counts as unavailable.
        return info != null && info.isConnected();
    }

    // ========== 切换到本地CDN ==========
    private boolean switchToLocalCdn() {
        List cdns = this.loadLocalCdns();
        if (cdns == null) return false;

        // Takes the first local CDN not yet used, in list order, and logs an analytics event with
        // its name.
        for (Object object : cdns) {
            CdnInfo cdn = (CdnInfo) object;
            if (!switchedCdns.contains(cdn)) {
                switchedCdns.add(cdn);
                Analytics.logEvent("DownloadError_transCDN_" + cdn.name);
                if (DeviceInfoManager.debug) Log.e(TAG, "切换本地CDN：" + cdn.label);

                synchronized (errorCountLock) {
                    errorCount = 0;
                }

                synchronized (queueLock) {
                    errorQueue.clear();
                }

                if (DeviceInfoManager.debug) Log.e(TAG, "清除队列：" + errorQueue.size());
                CdnSwitchListener listener = this.listener;
                if (listener != null) {
                    listener.onCdnSwitched(cdn);
                }
                return true;
            }
        }
        return false;
    }

    // ========== 切换UA逻辑 ==========
    private void switchUserAgent() {
        // The first call sets a fresh random User-Agent and clears switchedCdns, so both CDN lists
        // are tried again under it; the second call declares total failure.
        if (!userAgentSwitched) {
            synchronized (errorCountLock) {
                errorCount = 0;
            }

            generateUserAgent();
            if (debugUserAgent) {
                // Removes the " okhttp" suffix that debug builds append.
                userAgent = userAgent.replace(" okhttp", "");
            }

            switchedCdns.clear();
            userAgentSwitched = true;
            if (DeviceInfoManager.debug) Log.e(TAG, "切换User-Agent:" + userAgent);
        } else {
            Analytics.logEvent("DownloadError_popup");
            // Stops the timer and sets allCdnFailed so handleError drops every later error before
            // the listener is told.
            cancelTimer();
            allCdnFailed = true;

            if (DeviceInfoManager.debug) Log.e(TAG, "所有CDN服务失败，请弹窗");
            CdnSwitchListener listener = this.listener;
            if (listener != null) {
                listener.onAllCdnFailed();
            }
            release();
        }
    }

    // ========== 启动周期重置错误计数器 ==========
    private void startTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Posted to the main looper because the timer is created and cancelled there; each call
        // replaces any running timer, so every switch restarts the 30-second window.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 已在主线程，直接取消旧计时器，避免延后取消掉新计时器
                if (resetTimer != null) {
                    resetTimer.cancel();
                    resetTimer = null;
                }
                // With Long.MAX_VALUE as the duration the timer never finishes; each 30-second
                // tick zeroes errorCount.
                resetTimer = new CountDownTimer(Long.MAX_VALUE, 30000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        synchronized (errorCountLock) {
                            errorCount = 0;
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                resetTimer.start();
            }
        });
    }

    // ========== 取消重置计时器 ==========
    private void cancelTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Posted to the main looper like startTimer, so it runs after any start already waiting
        // there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resetTimer != null) {
                    resetTimer.cancel();
                    resetTimer = null;
                }
            }
        });
    }

    // ========== 释放所有资源 ==========
    private void release() {
        if (DeviceInfoManager.debug) {
            Log.e(TAG, "release...");
        }
        // Ends the worker loop once the current error is handled; a released switcher cannot be
        // restarted, because startWorker returns early when a thread already exists.
        released = true;
        errorQueue.clear();
        if (DeviceInfoManager.debug) {
            Log.e(TAG, "release...,size:" + errorQueue.size());
        }
    }

    // ========== 生成随机UA ==========
    private void generateUserAgent() {
        // A random UUID with its hyphens removed (32 hex characters) followed by a fixed product
        // token; debug builds add " okhttp".
        userAgent = UUID.randomUUID().toString().replace("-", "") + " Xiaochaihu/1.0.20201228";
        if (DeviceInfoManager.debug) {
            userAgent = userAgent + " okhttp";
        }
    }

    // ========== 是否资源已释放 ==========
    public boolean isReleased() {
        return released;
    }
}
