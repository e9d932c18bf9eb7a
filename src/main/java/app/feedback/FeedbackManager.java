/*
 * Client for a feedback and refund service. It compresses large images into a cache under the
 * app's files directory and keeps a random device token persisted in SharedPreferences. Requests
 * go to refundHost through ApiClient, and JSON replies are parsed into response objects for
 * callbacks. setAppId should be called before any request, or a null appId is sent. Failures and
 * unparseable replies reach callbacks as null, or as 0 for the unread count, rather than as
 * exceptions.
 */
package app.feedback;

import api.ApiClient;
import api.UploadError;

import imaging.ImageHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.prilaren.feedback.http.request.WechatRefundApplyRequest;
import com.prilaren.feedback.http.response.ListRefundProgressResponse;
import com.prilaren.feedback.http.response.UnreadResponse;
import com.prilaren.feedback.http.response.UploadResponse;
import com.prilaren.feedback.http.response.WechatRefundReasonResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.util7.AppContextHolder;
import app.util6.FileUtils;
import app.util7.JsonUtils;

public class FeedbackManager {

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly constructed
     * object.
     */
    private static volatile FeedbackManager instance;

    /**
     * The feedback/refund server's address: a setting that points at this machine (the stand-in
     * server).
     */
    public static String refundHost = "http://127.0.0.1:8765/";

    /**
     * Placed as-is into every request, so it stays null until setAppId is called.
     */
    private String appId;
    /**
     * In-memory cache of the persisted token; filled on first use by getDeviceUuid.
     */
    private String deviceUuid;

    /** Downscales images whose shorter side exceeds 720px into the compress dir. */
    public static String compressImage(Context context, String imagePath) {
        // Returns the original path on any IOException, so callers always receive a usable path.
        try {
            BitmapFactory.Options options = ImageHelper.decodeBounds(imagePath);
            int minSize = Math.min(options.outWidth, options.outHeight);
            int maxMinSize = 720;
            // Uses <=, so a 720x1280 image is returned untouched while a 1080x1920 one (shorter
            // side 1080) is compressed.
            if (minSize <= maxMinSize) {
                return imagePath;
            }
            // The output is named after the source file, so two images with the same file name
            // overwrite each other in the compress directory.
            File dstFile = new File(getCompressDir(context) + "/" + FileUtils.getFileName(imagePath));
            FileUtils.createParentDirs(dstFile);

            Bitmap bitmap = ImageHelper.decodeScaled(imagePath, maxMinSize);
            ImageHelper.saveTo(bitmap, dstFile);

            return dstFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Deletes both cached image directories; later calls to compressImage recreate the compress
     * directory through createParentDirs.
     */
    public static void clearCache(Context context) {
        clearCompressDir(context);
        clearMediaDir(context);
    }

    public static void clearCompressDir(Context context) {
        File dir = new File(getCompressDir(context));
        if (dir.exists()) FileUtils.deleteRecursively(dir);
    }

    public static void clearMediaDir(Context context) {
        File dir = new File(getMediaDir(context));
        if (dir.exists()) FileUtils.deleteRecursively(dir);
    }

    /**
     * Both cache directories live under internal storage, so clearing app data also removes them.
     */
    public static String getCompressDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/feedback/compress";
    }

    /**
     * Synchronized so concurrent first calls cannot create two different UUIDs. The value is
     * written with apply(), which saves asynchronously; clearing app data produces a new token on
     * the next call.
     */
    private synchronized String getDeviceUuid() {
        if (TextUtils.isEmpty(deviceUuid)) {
            SharedPreferences sp = AppContextHolder.appContext.getSharedPreferences("feedback_config", Context.MODE_PRIVATE);
            String value = sp.getString("device_uuid", null);
            if (TextUtils.isEmpty(value)) {
                value = UUID.randomUUID().toString();
                sp.edit().putString("device_uuid", value).apply();
            }
            deviceUuid = value;
        }
        return deviceUuid;
    }

    /**
     * Double-checked locking: the outer check avoids locking once created, and the inner check
     * stops two threads that both saw null from each creating an instance.
     */
    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (FeedbackManager.class) {
                if (instance == null) {
                    instance = new FeedbackManager();
                }
            }
        }
        return instance;
    }

    public static String getMediaDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/feedback/media";
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The device token is sent as "token". The callback gets the parsed response, or null on
     * network failure or when JSON parsing throws.
     */
    public void fetchRefundProgress(final com.prilaren.ad.util.ResultCallback callback) {
        Map<String, String> params = new HashMap<>(2);
        params.put("appId", appId);
        params.put("token", getDeviceUuid());
        ApiClient.getInstance().post(refundHost + "guest/list/refund/progress", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                ListRefundProgressResponse response = null;
                try {
                    response = JsonUtils.fromJson(result, ListRefundProgressResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onResult(response);
            }

            @Override
            public void onFailure(UploadError error, String message) {
                if (callback != null) callback.onResult(null);
            }
        });
    }

    /**
     * Sends only appId, so the reason list does not depend on the device token.
     */
    public void fetchRefundReasons(final com.prilaren.ad.util.ResultCallback callback) {
        Map<String, String> params = new HashMap<>(1);
        params.put("appId", appId);
        ApiClient.getInstance().post(refundHost + "guest/list/refund/reason", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                WechatRefundReasonResponse response = null;
                try {
                    response = JsonUtils.fromJson(result, WechatRefundReasonResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onResult(response);
            }

            @Override
            public void onFailure(UploadError error, String message) {
                if (callback != null) callback.onResult(null);
            }
        });
    }

    /**
     * Reports 0 on failure or an unparseable reply, so callers cannot tell a failure apart from no
     * unread items.
     */
    public void fetchUnreadCount(final com.prilaren.ad.util.ResultCallback callback) {
        Map<String, String> params = new HashMap<>(2);
        params.put("appId", appId);
        params.put("token", getDeviceUuid());
        ApiClient.getInstance().post(refundHost + "guest/refund/progress/unreadcount", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                UnreadResponse response = null;
                try {
                    response = JsonUtils.fromJson(result, UnreadResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onResult(response == null ? 0 : response.unreadCount);
            }

            @Override
            public void onFailure(UploadError error, String message) {
                if (callback != null) callback.onResult(0);
            }
        });
    }

    /**
     * Overwrites appId and token on the caller's request object before copying its fields into a
     * JSON body. The callback is passed straight to ApiClient, so it receives the raw reply
     * unparsed.
     */
    public void applyRefund(WechatRefundApplyRequest request, ApiClient.ApiCallback callback) {
        request.appId = appId;
        request.token = getDeviceUuid();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", request.appId);
        params.put("token", request.token);
        params.put("wxorderNum", request.wxorderNum);
        params.put("wxorderMoney", request.wxorderMoney);
        params.put("refundReason", request.refundReason);
        params.put("refundReasonDetail", request.refundReasonDetail);
        params.put("dealPics", request.dealPics);
        params.put("otherPics", request.otherPics);
        params.put("wxid", request.wxid);
        ApiClient.getInstance().postJson(refundHost + "guest/c/refund/order", params, callback);
    }

    /**
     * A parse failure still calls onSuccess, with a null response, so callers must null-check it.
     */
    public void uploadFile(File file, final UploadCallback callback) {
        ApiClient.getInstance().upload(refundHost + "file/upload/v2", file, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                UploadResponse response = null;
                try {
                    response = JsonUtils.fromJson(result, UploadResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onSuccess(response);
            }

            @Override
            public void onFailure(UploadError error, String message) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    /**
     * Result interface for uploadFile: onSuccess carries the parsed reply (possibly null), and
     * onFailure carries ApiClient's error.
     */
    public interface UploadCallback {
        void onSuccess(UploadResponse response);

        void onFailure(UploadError error);
    }
}
