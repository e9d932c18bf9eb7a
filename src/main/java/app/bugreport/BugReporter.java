/*
 * Records analytics events for high-resolution import, export and editing, and posts crash reports
 * for those sessions. All state is static: onImportStarted resets it and stores the ImageSize in
 * screenSize, export progress goes through checkExportStall, and onExportSuccess, onExportFailed
 * or onExportCancelled log by resolution bucket and then clear the state. reportCrashAsync
 * classifies a crash on a background thread from screenSize or the saved target size, logs it, and
 * queues a multipart upload built by buildReport and sendReport. The bucket rule used throughout
 * is the longer side: at least 3840 is 4K, at least 2560 is 2K, and anything smaller logs nothing.
 */
package app.bugreport;

import app.encode.StringUtils;

import app.util2.DeviceInfo;
import app.util2.DeviceTier;

import analytics.events.EventLogger;

import app.gl6.GlUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.video.manager.CpuInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;

import app.util7.JsonUtils;

import app.download2.DeviceInfoManager;

import com.welnolix.perfectme.manager.HttpClientManager;

import android.os.Build;
import android.util.Pair;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BugReporter {

    /**
     * Holds the source size and the import target size passed to the constructor. The constructor
     * does not set exportWidth and exportHeight, so they stay 0 until a caller assigns them, and
     * until then every export bucket check sees 0 and logs nothing.
     */
    public static class ImageSize {
        public int exportWidth;
        public int exportHeight;
        public int sourceWidth;
        public int sourceHeight;
        public int targetWidth;
        public int targetHeight;
        public ImageSize(int sw,int sh,int ow,int oh) { sourceWidth=sw; sourceHeight=sh; targetWidth=ow; targetHeight=oh; }
    }

    /**
     * The current session's sizes. It is null outside a session, and each export outcome method
     * reads it before resetState clears it.
     */
    private static ImageSize screenSize;
    /**
     * Set once a stall has been judged for the session, even when the size is below 2K, so
     * checkExportStall logs at most one stall until resetState.
     */
    private static boolean hasReported;
    /**
     * True when savedWidth and savedHeight hold the target size from onImportStarted. resetState
     * clears this flag but leaves the saved sizes, which only reset() sets back to zero.
     */
    private static boolean sizeSaved;
    /**
     * Progress and wall-clock time from the previous checkExportStall call. A lastProgress of 0 or
     * less means there is no baseline yet.
     */
    private static float lastProgress;
    private static long  lastTime;
    private static int   savedWidth;
    private static int   savedHeight;

    /**
     * Each helper forwards one fixed event name, and the 4K and 2K groups pair up so callers pick
     * one by the longer side of a size.
     */
    private static void logExport4kSuccess()      { logEvent("功能使用_4K导出成功");            }
    private static void logExport4kFailed()       { logEvent("功能使用_4K导出失败");            }
    private static void logExport4kFailedCrash()  { logEvent("功能使用_4K导出失败_崩溃");       }
    private static void logExport4kStuck()        { logEvent("功能使用_4K导出卡住");            }
    private static void logExport4kCancel()       { logEvent("功能使用_4K导出取消");            }
    private static void logExport2kSuccess()      { logEvent("功能使用_2K导出成功");            }
    private static void logExport2kFailed()       { logEvent("功能使用_2K导出失败");            }
    private static void logExport2kFailedCrash()  { logEvent("功能使用_2K导出失败_崩溃");       }
    private static void logExport2kStuck()        { logEvent("功能使用_2K导出卡住");            }
    private static void logExport2kCancel()       { logEvent("功能使用_2K导出取消");            }
    private static void logExportStart4k()        { logEvent("功能使用_开始4K导出");            }
    private static void logExportStart2k()        { logEvent("功能使用_开始2K导出");            }
    private static void logImport4kSelect()       { logEvent("功能使用_选择4K导入");            }
    private static void logImport4kCompress()     { logEvent("功能使用_选择4K导入_压缩导入");   }
    private static void logImport4kNormal()       { logEvent("功能使用_选择4K导入_正常导入");   }
    private static void logEdit4kCrash()          { logEvent("功能使用_选择4K编辑_崩溃");       }
    private static void logImport2kSelect()       { logEvent("功能使用_选择2K导入");            }
    private static void logImport2kCompress()     { logEvent("功能使用_选择2K导入_压缩导入");   }
    private static void logImport2kNormal()       { logEvent("功能使用_选择2K导入_正常导入");   }
    private static void logEdit2kCrash()          { logEvent("功能使用_选择2K编辑_崩溃");       }
    private static void logCover4kVisible()       { logEvent("功能覆盖_4K可见人数");            }
    private static void logCover4kHidden()        { logEvent("功能覆盖_4K不可见人数");          }
    private static void logCover2kVisible()       { logEvent("功能覆盖_2K可见人数");            }
    private static void logCover2kHidden()        { logEvent("功能覆盖_2K不可见人数");          }

    /**
     * Every event in this class goes through here to EventLogger.logWhiteListContentType.
     */
    private static void logEvent(String content) {
        EventLogger.logWhiteListContentType(content);
    }

    public static ImageSize getScreenSize() { return screenSize; }

    /**
     * Replaces the session size without clearing any other state, unlike onImportStarted, which
     * resets first.
     */
    public static void setScreenSize(ImageSize size) { screenSize = size; }

    // Logs a stalled export once when progress barely moved for 10 seconds.
    public static void checkExportStall(float progress) {
        long now = System.currentTimeMillis();
        // Seeds the baseline and skips the check on the first call, or whenever the stored
        // progress is 0 or less. Passing a progress of 0 keeps reseeding, so no stall is judged
        // before progress rises above 0.
        if (lastProgress <= 0f) { lastProgress = progress; lastTime = now; return; }
        // Both the progress gain and the 10000 ms gap are measured against the previous call,
        // because lastProgress and lastTime are overwritten on every call below. Example: a call
        // at 0.40 followed 12 s later by one at 0.405 gives a gain of 0.005 < 0.01 and a gap of
        // 12000 ms, so a stall is judged. Calls made every second never reach the 10 s gap.
        if (!hasReported && progress - lastProgress < 0.01 && now - lastTime >= 10000L) {
            ImageSize size = screenSize;
            // Without a size nothing is judged and hasReported stays false, so a later call can
            // still log once a size is set.
            if (size != null) {
                int max = Math.max(size.exportWidth, size.exportHeight);
                if (max >= 3840) logExport4kStuck();
                else if (max >= 2560) logExport2kStuck();
                // Set even when the longer side is under 2560 and nothing was logged, which ends
                // stall checks for the session.
                hasReported = true;
            }
        }
        lastProgress = progress;
        lastTime = now;
    }

    public static void onExportSuccess() {
        ImageSize size = screenSize;
        if (size != null) {
            // Example: an export of 4000 x 3000 has a longer side of 4000 and logs the 4K success,
            // 2560 x 1440 logs the 2K one, and 1920 x 1080 logs nothing.
            int max = Math.max(size.exportWidth, size.exportHeight);
            if (max >= 3840) logExport4kSuccess();
            else if (max >= 2560) logExport2kSuccess();
        }
        // Clears the session, so any later outcome or stall call for the same export finds no size
        // and logs nothing.
        resetState();
    }

    /**
     * Also reached from reportCrashAsync after an export crash. There, if screenSize is unchanged
     * by then, the crash logs both the crash event and this plain failure event.
     */
    public static void onExportFailed() {
        ImageSize size = screenSize;
        if (size != null) {
            int max = Math.max(size.exportWidth, size.exportHeight);
            if (max >= 3840) logExport4kFailed();
            else if (max >= 2560) logExport2kFailed();
        }
        resetState();
    }

    public static void onExportCancelled() {
        ImageSize size = screenSize;
        if (size != null) {
            int max = Math.max(size.exportWidth, size.exportHeight);
            if (max >= 3840) logExport4kCancel();
            else if (max >= 2560) logExport2kCancel();
        }
        resetState();
    }

    public static void reportCrashAsync(Throwable throwable, Runnable onDone) {
        // Runs on a new thread, so the classification and the device queries in buildReport happen
        // off the caller's thread. The upload itself is queued and not awaited.
        new Thread(() -> {
            ImageSize size = screenSize;
            // Default title, replaced only in the export branch below.
            String title = "Perfect me高分辨率编辑失败";
            String reportInfo = "";
            boolean needReport = false;
            boolean exportFailed = false;
            // With no session size, it falls back to the target size saved by onImportStarted and
            // reports an edit crash. With a session size, it uses the export dimensions and
            // reports an export crash.
            if (size == null) {
                if (sizeSaved) {
                    int max = Math.max(savedWidth, savedHeight);
                    // Below 2560 on the longer side, the crash is neither logged nor uploaded.
                    // Example: a saved size of 3840 x 2160 gives the info text "4K, 3840 x 2160".
                    if (max >= 2560) {
                        reportInfo = (max >= 3840 ? "4K, " : "2K, ") + savedWidth + " x " + savedHeight;
                        if (max >= 3840) logEdit4kCrash();
                        else logEdit2kCrash();
                        needReport = true;
                    }
                }
            } else {
                // Only the export dimensions are checked here. If they are still 0, the crash is
                // not reported, even when the source or target size is large.
                int max = Math.max(size.exportWidth, size.exportHeight);
                if (max >= 2560) {
                    title = "Perfect me高分辨率导出失败";
                    reportInfo = (max >= 3840 ? "4K, " : "2K, ") + size.exportWidth + " x " + size.exportHeight;
                    if (max >= 3840) logExport4kFailedCrash();
                    else logExport2kFailedCrash();
                    needReport = true;
                    exportFailed = true;
                }
            }
            // exportFailed is true only on the export branch, so an edit crash leaves the session
            // state untouched.
            if (needReport) {
                sendReport(title, false, reportInfo, getStackTrace(throwable));
                if (exportFailed) onExportFailed();
            }
            // Runs on the background thread whether or not a report was sent. It runs right after
            // the upload is queued, not after the upload completes.
            if (onDone != null) onDone.run();
        }).start();
    }

    /**
     * Writes the full trace, including causes, into a string buffer. A null throwable throws
     * NullPointerException here, inside reportCrashAsync's thread.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    /**
     * Fills the report with build and device fields plus a details map of CPU, GPU, memory, crash
     * kind and size. isANR changes only the crash-kind entry, and the map is serialized to a JSON
     * string, so it travels as one string field inside the outer JSON.
     */
    private static ReportBody buildReport(String title, boolean isANR, String sizeInfo, String stackTrace) {
        ReportBody body = new ReportBody();
        body.title = title;
        body.appVersion = "8.9.0";
        body.brand = Build.BRAND;
        body.model = Build.MODEL;
        body.osVersion = Build.VERSION.RELEASE;
        body.stackTrace = stackTrace;
        Map<String, String> details = new HashMap<>();
        GlUtil.GlInfo info = GlUtil.queryGlInfo(false);
        details.put("CPU型号", CpuInfo.getHardware());
        details.put("GPU型号", info.renderer);
        details.put("GPU版本", info.version);
        details.put("GPU供应商", info.vendor);
        details.put("手机内存", DeviceInfo.getTotalMemoryGb(MyApplication.appContext) + "G");
        details.put("异常", isANR ? "ANR" : "崩溃");
        ImageSize size = screenSize;
        if (size != null)
            details.put("分辨率", (Math.max(size.exportWidth, size.exportHeight) >= 3840 ? "4K, " : "2K, ")
                    + size.exportWidth + " x " + size.exportHeight);
        details.put("分辨率", sizeInfo);
        body.details = JsonUtils.toJson(details);
        return body;
    }

    /**
     * Serializes the report strictly, passes it through StringUtils.encode, and sends it as the
     * single form field "data" in a multipart POST. The call is enqueued on the OkHttp client, so
     * this returns before any network work; failures are only printed, and responses are not read.
     */
    private static void sendReport(String title, boolean isANR, String sizeInfo, String stackTrace) {
        try {
            ReportBody report = buildReport(title, isANR, sizeInfo, stackTrace);
            OkHttpClient client = HttpClientManager.getInstance().getClient();
            String payload = StringUtils.encode(JsonUtils.toJsonStrict(report));
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("data", payload)
                    .build();
            client.newCall(new Request.Builder()
                    .url("https://apptrace.example/bugtrace/report")
                    .addHeader("User-Agent", DeviceInfoManager.getInstance().getUserAgent())
                    .post(body)
                    .build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                        }
                        @Override
                        public void onResponse(Call call, Response response) {
                        }
                    });
        } catch (JsonProcessingException e) {
            // A serialization failure is printed and nothing is sent. Other exceptions raised
            // while building the report are not caught here.
            e.printStackTrace();
        }
    }

    /**
     * Starts a new session. resetState runs first, so stall and export state from a previous
     * session never carries over, even when size is null and the method stops there.
     */
    public static void onImportStarted(ImageSize size) {
        resetState();
        if (size == null) return;
        setScreenSize(size);
        // The source bucket picks the select event, and the target then shows whether the import
        // kept that bucket (normal) or was scaled below it (compress). Example: source 4000 x 3000
        // with target 2048 x 1536 logs 4K select and 4K compress, while source 3000 x 2000 kept at
        // 3000 x 2000 logs 2K select and 2K normal.
        int src = Math.max(size.sourceWidth, size.sourceHeight);
        int tgt = Math.max(size.targetWidth, size.targetHeight);
        if (src >= 3840) {
            logImport4kSelect();
            if (tgt >= 3840) logImport4kNormal();
            else logImport4kCompress();
        } else if (src >= 2560) {
            logImport2kSelect();
            if (tgt >= 2560) logImport2kNormal();
            else logImport2kCompress();
        }
        // s is the same object just stored by setScreenSize. Its target size is kept in savedWidth
        // and savedHeight for every non-null size, including ones under 2K.
        ImageSize s = screenSize;
        savedWidth  = s.targetWidth;
        savedHeight = s.targetHeight;
        sizeSaved   = true;
    }

    /**
     * Logs nothing while the export dimensions are still 0 or the longer side is below 2560.
     */
    public static void logExportStart() {
        ImageSize size = screenSize;
        if (size != null) {
            int max = Math.max(size.exportWidth, size.exportHeight);
            if (max >= 3840) logExportStart4k();
            else if (max >= 2560) logExportStart2k();
        }
    }

    /**
     * Always logs exactly two coverage events, one for 4K and one for 2K, based on the first value
     * of DeviceTier.getMaxImageSize(). Example: 4096 logs both as visible, 3000 logs 4K hidden and
     * 2K visible, and 2048 logs both as hidden.
     */
    public static void logCoverByDevice() {
        Pair<Integer, Integer> imageSize = DeviceTier.getMaxImageSize();
        if ((int) imageSize.first >= 3840) {
            logCover4kVisible();
            logCover2kVisible();
        } else {
            logCover4kHidden();
            if ((int) imageSize.first >= 2560) {
                logCover2kVisible();
            } else {
                logCover2kHidden();
            }
        }
    }

    /**
     * Full reset: unlike resetState, it also sets the saved target size back to zero.
     */
    public static void reset() {
        savedWidth  = 0;
        savedHeight = 0;
        resetState();
    }

    /**
     * Clears the session but leaves savedWidth and savedHeight in place. With sizeSaved false,
     * reportCrashAsync does not read them.
     */
    private static void resetState() {
        lastProgress = 0.0f;
        lastTime     = 0L;
        screenSize   = null;
        hasReported  = false;
        sizeSaved    = false;
    }

    // Serialized with short single-letter keys.
    private static class ReportBody {
        @JsonProperty("a")
        public String title;
        @JsonProperty("b")
        public String appVersion;
        @JsonProperty("c")
        public String brand;
        @JsonProperty("d")
        public String model;
        @JsonProperty("e")
        public String osVersion;
        @JsonProperty("f")
        public String stackTrace;
        @JsonProperty("g")
        public String details;
    }
}
