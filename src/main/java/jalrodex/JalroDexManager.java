/*
 * Drives a one-shot in-app survey. init loads a survey definition, either from files cached on an
 * earlier run or from the server. startListener then applies a time window, a random sample and an
 * answered check before asking the server whether this device should be surveyed.
 * SurveyJsonCallback and SurveyNeededCallback write their results back into this singleton's
 * package-private fields. Once a content id matches, ableToStart turns true and the listener given
 * to init is told, after which showSurvey, sendSurveyAnswer and reportOpenedTimes use that state.
 * SharedPreferences keeps the chosen cid, the cached definition version and one answered flag per
 * sid.
 */
package jalrodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import com.prilaren.jalrodex.JalroDexActivity;
import com.prilaren.jalrodex.data.model.CheckSurveyNeededRequest;
import com.prilaren.jalrodex.data.model.CheckSurveyNeededResponse;
import com.prilaren.jalrodex.data.model.SendSurveyAnsRequest;
import com.prilaren.jalrodex.data.model.SendSurveyAnsResponse;
import com.prilaren.jalrodex.data.model.SurveyContent;
import com.prilaren.jalrodex.data.model.SurveyModel;
import com.prilaren.jalrodex.data.model.SurveyOpenedTimesRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import utils.FileUtils;
import app.device2.EncryptUtil;
import app.util6.Logger;
import app.util7.JsonUtils;
import app.util7.SystemInfo;

/**
 * One process-wide instance; init must run before any method that touches context, preferences or
 * baseUrl.
 */
public class JalroDexManager {

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile JalroDexManager instance;

    /**
     * The survey server's address: a setting that points at this machine (the stand-in server).
     */
    public static String surveyHost = "http://127.0.0.1:8765/";

    private Context context;
    private OkHttpClient httpClient;
    private String baseUrl;
    private String altBaseUrl;
    private String packageName;
    private String channel;
    private SharedPreferences preferences;
    private boolean testMode = false;
    /**
     * The listener passed to init, told true once a survey may start; SurveyNeededCallback reads
     * it directly.
     */
    SurveyResultListener listener;
    /**
     * Turned true only when a content id matches, either in SurveyNeededCallback or in
     * tryLocalSurvey's cached path; showSurvey does nothing while it is false.
     */
    boolean ableToStart = false;
    private String rootPath;

    /**
     * Parsed survey definition, set by SurveyJsonCallback or from the cached survey.json.
     */
    SurveyModel surveyModel;
    /**
     * Reply to ans/check, from the server or from the cached response.json; getSid and getCid read
     * it.
     */
    CheckSurveyNeededResponse surveyNeededResponse;
    private SendSurveyAnsResponse sendAnswerResponse;
    /**
     * When true, sendSurveyAnswer clears ableToStart, hasLocalSurvey and the saved cid before
     * posting.
     */
    private boolean resetOnSend;
    /**
     * Receives the notifyStatus result for the screen opened by the last showSurvey call.
     */
    private Consumer statusConsumer;
    private boolean overrideFlag = false;
    private boolean debugFlag = false;
    /**
     * When true, startListener lets the survey through whatever the random draw gives.
     */
    private boolean forceSurvey = false;
    /**
     * Marks that a content id was picked, from the cache or from the server.
     */
    boolean hasLocalSurvey = false;

    private JalroDexManager() {
        // Connect, read and write timeouts are each 120 seconds, so a stalled request can delay
        // its callback by up to two minutes per phase.
        httpClient = new OkHttpClient()
                .newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    public static JalroDexManager getInstance() {
        if (instance == null) {
            synchronized (JalroDexManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new JalroDexManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 until a check reply carrying data is present, whether it came from the server or
     * from the cache.
     */
    public int getCid() {
        if (surveyNeededResponse != null && surveyNeededResponse.data != null) {
            return surveyNeededResponse.data.cid;
        }
        return -1;
    }

    /**
     * Linear search of svContents by contentId, needing surveyModel to be loaded; returns null
     * when nothing matches, for example cid -1.
     */
    public SurveyContent getContentById(int cid) {
        for (SurveyContent sc : surveyModel.svContents) {
            if (cid == sc.contentId) {
                return sc;
            }
        }
        return null;
    }

    public int getSid() {
        if (surveyNeededResponse != null && surveyNeededResponse.data != null) {
            return surveyNeededResponse.data.sid;
        }
        return -1;
    }

    /**
     * Test mode always downloads the definition; otherwise the cached copy is tried first. Both
     * paths hand startListener as the internal listener, while the caller's listener is only told
     * later, once a content id matches.
     */
    public void init(Context context, String channel, boolean test, SurveyResultListener listener) {
        this.context = context;
        this.channel = channel;
        this.testMode = test;
        packageName = context.getPackageName();
        this.listener = listener;
        preferences = context.getSharedPreferences("JalroDexManager", Context.MODE_PRIVATE);

        configureUrls(test);
        if (test) {
            fetchSurveyJson(startListener);
        } else {
            tryLocalSurvey(startListener);
        }
    }

    public boolean isAbleToStart() {
        return ableToStart;
    }

    /**
     * Opens the survey screen when a survey may start; onFinished later gets notifyStatus's 2 or 1.
     */
    public void showSurvey(Activity activity, Class<?> page, Consumer<Integer> onFinished) {
        if (!ableToStart) {
            return;
        }
        statusConsumer = onFinished;
        // A null page falls back to JalroDexActivity.
        activity.startActivity(new Intent(activity, page != null ? page : JalroDexActivity.class));
    }

    /**
     * 调用通知状态
     */
    public void notifyStatus(boolean ok) {
        // If showSurvey never stored a consumer, the status is dropped.
        if (statusConsumer != null) {
            statusConsumer.accept(ok ? 2 : 1);
        }
    }

    /**
     * 一次调查模式,无本地文件,直接查询sid信息
     */
    private SurveyResultListener startListener = new SurveyResultListener() {
        @Override
        public void onResult(boolean flag) {
            // Clears any saved cid first, so a choice from an earlier run is dropped before a new
            // check; SurveyNeededCallback saves the new one.
            saveSurveyCid(-1);
            if (flag && surveyModel != null) {
                long cur = System.currentTimeMillis();
                Random random = new Random();
                // nextInt(100) gives 0..99, so randomInt < samplePro passes samplePro values out
                // of 100; for example, samplePro 30 admits 0..29, about 30% of launches.
                int randomInt = random.nextInt(100);
                Logger.logInfo("JalroDexData", "randomInt: " + randomInt + " isAbleToStartSurvey: " + ableToStart);
                if (testMode) {
                    // 43200000 ms is 12 hours, so the survey counts as live from 12 h before
                    // startTime to 12 h after endTime. Test mode omits the answered-sid check, so
                    // an answered survey can still be checked again.
                    if (cur > surveyModel.startTime - 43200000L && cur < surveyModel.endTime + 43200000L
                            && (randomInt < surveyModel.samplePro || forceSurvey)) {
                        checkSurveyNeeded();
                    }
                } else {
                    // Outside test mode, the sid's preference flag, set by a successful send,
                    // keeps that survey from starting again.
                    if (!getBooleanPref(Integer.toString(surveyModel.sid), false) && cur > surveyModel.startTime - 43200000L && cur < surveyModel.endTime + 43200000L
                            && (randomInt < surveyModel.samplePro || forceSurvey)) {
                        checkSurveyNeeded();
                    }
                }
            }
        }
    };

    /**
     * 二次调查模式,存在本地文件,查询cid信息
     */
    private void tryLocalSurvey(SurveyResultListener l) {
        String surveyVersion = getSurveyVersion();
        if (!TextUtils.isEmpty(surveyVersion)) {
            String lastVersion = preferences.getString("localJsonVersion", "");
            // The cache is used only when the version taken from the encrypted URL equals the one
            // saved with the last download; an empty or changed version leads to a fresh download.
            if (surveyVersion.equals(lastVersion)) {
                Logger.logInfo("JalroDexData", "useLocalSurveyJson");
                int cid = preferences.getInt("surveyCid", -1);
                // When the version matches but no cid is saved, neither a download nor the cached
                // check runs, so ableToStart stays false for this launch.
                if (cid != -1) {
                    hasLocalSurvey = true;
                    Logger.logInfo("JalroDexManager", "LocalSurveyJson cid available");
                    // File reads run on a new thread, and parsing and state changes are posted
                    // back to the main thread.
                    new Thread(() -> {
                        String surveyJson = FileUtils.readString(getSurveyJsonPath());
                        String responseJson = FileUtils.readString(getResponsePath());
                        runOnMainThread(() -> {
                            surveyModel = JsonUtils.fromJson(surveyJson, SurveyModel.class);
                            surveyNeededResponse = JsonUtils.fromJson(responseJson, CheckSurveyNeededResponse.class);
                            if (surveyModel != null && surveyNeededResponse != null) {
                                for (SurveyContent content : surveyModel.svContents) {
                                    if (preferences.getInt("surveyCid", -1) == content.contentId) {
                                        long cur = System.currentTimeMillis();
                                        // No random draw or server check happens here, because the
                                        // cached cid already passed them. Outside the window, or
                                        // once the sid is answered, the saved cid is reset to -1.
                                        if (!getBooleanPref(Integer.toString(surveyModel.sid), false)
                                                && cur > surveyModel.startTime - 43200000L && cur < surveyModel.endTime + 43200000L) {
                                            ableToStart = true;
                                            if (listener != null) {
                                                listener.onResult(ableToStart);
                                            }
                                            Logger.logInfo("JalroDexManager", "isAbleToStartSurvey: " + ableToStart);
                                        } else {
                                            saveSurveyCid(-1);
                                        }
                                        // Leaves the posted Runnable after the first matching
                                        // content.
                                        return;
                                    }
                                }
                            }
                        });
                    }).start();
                }
            } else {
                fetchSurveyJson(l);
            }
        } else {
            fetchSurveyJson(l);
        }
    }

    /**
     * 开始调查回调
     */
    public interface SurveyResultListener {
        void onResult(boolean flag);
    }

    /**
     * 获取远程文件的信息
     */
    private void fetchSurveyJson(SurveyResultListener listener) {
        // Test mode reads a plain config URL on surveyHost; otherwise the URL comes from
        // EncryptUtil.encryptUrl.
        String url = getSurveyJsonUrl();
        Log.e("JalroDexData", "getSurveyJson: " + url);
        // A null map makes httpGet only append '?' to the URL.
        httpGet(url, null, new SurveyJsonCallback(this, listener));
    }

    /**
     * 去服务器检查是否需要调查问卷
     */
    private void checkSurveyNeeded() {
        // Needs surveyModel to be set; sends its sid together with the device's country and
        // language codes.
        CheckSurveyNeededRequest request = new CheckSurveyNeededRequest();
        request.sid = surveyModel.sid;
        request.rc = SystemInfo.getCountryCode();
        request.lc = SystemInfo.getLanguageCode();
        Logger.logInfo("JalroDexData", "rc:" + request.rc + " lc:" + request.lc + "   " + baseUrl + "ans/check");
        // SurveyNeededCallback handles the reply and may set ableToStart.
        httpPost(baseUrl + "ans/check", JsonUtils.toJson(request), new SurveyNeededCallback(this));
    }

    /**
     * 发送调查问卷答案
     */
    public void sendSurveyAnswer(SendSurveyAnsRequest request, JalroDexActivity.SubmitCallback resultListener) {
        // The reset happens before the post, so it stands even if the send fails.
        if (resetOnSend) {
            ableToStart = false;
            hasLocalSurvey = false;
            saveSurveyCid(-1);
        }
        // OkHttp runs these callbacks on a background thread, so each outcome is posted to the
        // main thread before resultListener sees it; a missing body also reports false.
        httpPost(baseUrl + "ans/send", JsonUtils.toJson(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logInfo("JalroDexData", "send survey answer failed");
                runOnMainThread(() -> resultListener.onSubmitFinished(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String responseStr = response.body().string();
                    sendAnswerResponse = JsonUtils.fromJson(responseStr, SendSurveyAnsResponse.class);
                    if (sendAnswerResponse != null) {
                        // Success requires both resultCode 100 and data 1; only then is the sid
                        // marked answered, which blocks that survey from ever starting again. If
                        // the body does not parse, the callback reports failure.
                        if (sendAnswerResponse.resultCode == 100 && sendAnswerResponse.data == 1) {
                            // The key is the sid as a decimal string; for example, sid 42 is
                            // stored under "42".
                            saveBooleanPref(Integer.toString(surveyModel.sid), true);
                            runOnMainThread(() -> resultListener.onSubmitFinished(true));
                        } else {
                            runOnMainThread(() -> resultListener.onSubmitFinished(false));
                        }
                    } else {
                        runOnMainThread(() -> resultListener.onSubmitFinished(false));
                    }
                } else {
                    runOnMainThread(() -> resultListener.onSubmitFinished(false));
                }
            }
        });
    }

    public void setOverrideFlag(boolean flag) {
        overrideFlag = flag;
    }

    public void setDebugFlag(boolean flag) {
        debugFlag = flag;
    }

    /**
     *send the times that users open the survey
     */
    public void reportOpenedTimes() {
        // sid and cid come from the last check reply and are -1 if none was received; the server's
        // reply and any failure are ignored.
        SurveyOpenedTimesRequest sto = new SurveyOpenedTimesRequest();
        sto.sid = getSid();
        sto.cid = getCid();
        httpPost(baseUrl + "ans/oc/m", JsonUtils.toJson(sto), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });

    }

    final String getSurveyJsonPath() {
        // Written by SurveyJsonCallback and read back by tryLocalSurvey.
        return getRootPath() + "/.jalrodex/survey.json";
    }

    final String getSurveyVersion() {
        // 取"?"之后的最后一段作为版本比较
        String hardcodedPath = EncryptUtil.encryptUrl("gzy/" + packageName + ".json");
        // Without a '?', the whole encrypted URL serves as the version. The cache check and
        // SurveyJsonCallback both use this value, so a changed suffix sends the next init to the
        // server.
        String[] split = hardcodedPath.split("\\?");
        if (split.length > 0) {
            return split[split.length - 1];
        } else {
            return "";
        }
    }

    final String getResponsePath() {
        // Holds the last successful, enabled ans/check reply, written by SurveyNeededCallback.
        return getRootPath() + "/.jalrodex/response.json";
    }

    private void configureUrls(boolean testMode) {
        // Test mode targets the surveysys/ path and normal mode the service/ path; every POST in
        // this class is built on baseUrl.
        if (testMode) {
            baseUrl = surveyHost + "surveysys/";
            altBaseUrl = surveyHost;
        } else {
            baseUrl = surveyHost + "service/";
            altBaseUrl = surveyHost;
        }
    }

    private String getRootPath() {
        // Computed once and cached. It uses the external app files directory when storage is
        // mounted, else the internal files directory, else an empty string, and needs init to have
        // set context.
        if (rootPath == null) {
            File file = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = context.getExternalFilesDir("");
            }
            if (file == null) {
                file = context.getFilesDir();
            }
            if (file != null) {
                rootPath = file.getAbsolutePath();
            } else {
                rootPath = "";
            }
        }
        Log.e("JalroDexData", "getRootPath: " + rootPath);
        return rootPath;
    }

    private String getSurveyJsonUrl() {
        if (testMode) {
            return surveyHost + "survey_test/configs/" + packageName + ".json";
        } else {
            return EncryptUtil.encryptUrl("gzy/" + packageName + ".json");
        }
    }

    private void runOnMainThread(Runnable r) {
        // Creates a Handler on the main Looper for each call, so it can be called from any thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void saveBooleanPref(String key, boolean val) {
        preferences.edit().putBoolean(key, val).apply();
    }

    private boolean getBooleanPref(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    final void saveSurveyCid(int cid) {
        // -1 means no content is chosen; startListener and tryLocalSurvey both treat it that way.
        preferences.edit().putInt("surveyCid", cid).apply();
    }

    final void saveLocalJsonVersion(String version) {
        // Compared with getSurveyVersion on the next init to decide whether the cached files are
        // used.
        preferences.edit().putString("localJsonVersion", version).apply();
    }

    private void httpPost(String url, String json, Callback callback) {
        // The JSON string is sent as a UTF-8 body; enqueue returns at once and the callback runs
        // later on an OkHttp thread.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        httpClient.newCall(request).enqueue(callback);
    }

    private void httpGet(String url, Map<String, String> map, Callback callback) {
        // For example, a URL without '?' and the map {k: "x y"} becomes url?&k=x+y, since
        // URLEncoder turns a space into '+'. An encoding failure skips only that pair.
        if (!url.contains("?")) {
            url += "?";
        }
        StringBuilder stringBuilder = new StringBuilder(url);
        if (map != null) {
            for (String key : map.keySet()) {
                try {
                    stringBuilder.append("&").append(key).append("=").append(URLEncoder.encode(map.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        Request request = new Request.Builder().url(stringBuilder.toString()).get().build();
        httpClient.newCall(request).enqueue(callback);
    }
}
