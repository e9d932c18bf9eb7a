/*
 * Sends form-encoded POST requests asynchronously through one shared OkHttp client and turns the
 * replies into typed callbacks. enqueuePost serializes the body to JSON, places it in a single
 * multipart field named data, adds version, OS and user-agent headers plus an optional auth token,
 * and enqueues the call. handleResponse reads the reply envelope as MTResponseBase and, when its
 * resultCode is 0, parses the data string into the caller's type with parseResponse. Transport,
 * body and parse failures all end in handleFailure.
 */
package com.prilaren.galsator.request.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.lib.common.AppHelper;
import app.galsator.GalsaTorManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.LogUtil;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

    private static String baseUrl;


    /**
     * Results arrive on OkHttp's background callback thread, not the main thread, so
     * implementations that touch views must switch threads. If onSuccess throws, handleResponse
     * catches it and onError is then called with ERROR_CALLBACK as well.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T data);

        void onError(MTResponseBase error);
    }


    private static <T> void handleResponse(
            String url,
            @NonNull Response r,
            @Nullable String tag,
            TypeReference<T> typeReference,
            @Nullable ResponseCallback<T> callback
    ) {
        if (callback == null) return;
        ResponseBody responseBody = r.body();
        if (responseBody == null) {
            handleFailure(new NullPointerException("Response body is Null"), callback);
            return;
        }
        String resultStr = null;
        try {
            resultStr = responseBody.string();
            LogUtil.log("TAG", "callbackResponse:1 " + resultStr);
            // The reply must be a JSON envelope with resultCode and data. A body that does not
            // parse throws here and ends in handleFailure.
            MTResponseBase responseBase = JsonUtil.readValue(resultStr, MTResponseBase.class);

            LogUtil.log("TAG", "callbackResponse:2 " + responseBase.getResultCode());


            // Success is judged by resultCode 0 in the envelope, not by HTTP status. A server code
            // such as -3 passes the parsed envelope itself to onError, so the caller sees the
            // server's code and data.
            if (responseBase.getResultCode() == MTResponseBase.SUCCESS.getResultCode()) {
                if (responseBase.getData() == null) {
                    LogUtil.log("TAG", "callbackResponse:3 " + url + "\n" + resultStr);
                    // A successful reply without data yields onSuccess(null), so callbacks must
                    // accept null.
                    callback.onSuccess(null);
                } else {
                    LogUtil.log("TAG", "callbackResponse:8 " + url + "\n" + responseBase.getData());
                    callback.onSuccess(parseResponse(responseBase.getData(), typeReference));
                }
            } else {
                LogUtil.log("TAG", "callbackResponse:9 " + url + "\n" + resultStr);
                callback.onError(responseBase);
            }


        } catch (Exception e) {
            handleFailure(e, callback);
        }
    }

    private static String getAppVersion() {
        try {
            // Returns versionCode as text for the GX-App-Edition header; any lookup failure,
            // including a null appContext, falls back to "0".
            return "" + (GalsaTorManager.appContext.getPackageManager().getPackageInfo(GalsaTorManager.appContext.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }



    public static <T> void postRequest(
            String endpoint,
            Object body,
            TypeReference<T> typeReference,
            @Nullable ResponseCallback<T> callback
    ) {
        // The request goes to the endpoint without an auth header.
        enqueuePost(null, endpoint, body, null, typeReference, callback);
    }

    public static <T> void postWithToken(
            String token,
            Object body,
            @Nullable String tag,
            TypeReference<T> typeReference,
            @Nullable ResponseCallback<T> callback
    ) {
        // enqueuePost takes the token first and the url second.
        enqueuePost(token, baseUrl, body, tag, typeReference, callback);
    }



    public static <T> void enqueuePost(
            @Nullable String token,
            String url,
            Object body,
            @Nullable String tag,
            TypeReference<T> typeReference,
            @Nullable ResponseCallback<T> callback
    ) {
        try {

            LogUtil.log("TAG", "callbackResponse: 开始请求=" + url);
            OkHttpClient client = HttpClientHolder.getInstance().getClient();
            String jsonStr = "";
            // A null body still sends the data field, with an empty string as its value.
            if (body != null) {
                jsonStr = JsonUtil.writeValueAsString(body);
            }
            okhttp3.RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM) // 设置类型为表单
                    .addFormDataPart("data", jsonStr)
                    .build();

            Request request;
            // The two builders differ only in the GX-Auth-Token header, which is added when a
            // token is given.
            if (token == null) {
                request = new Request.Builder()
                        .url(url)
                        .addHeader("GX-App-Edition", getAppVersion())
                        .addHeader("GX-OS", "2")
                        .addHeader("User-Agent", AppHelper.getHelper().getUserAgent())
                        .post(requestBody)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(url)
                        .addHeader("GX-Auth-Token", token)
                        .addHeader("GX-App-Edition", getAppVersion())
                        .addHeader("GX-OS", "2")
                        .addHeader("User-Agent", AppHelper.getHelper().getUserAgent())
                        .post(requestBody)
                        .build();
            }

            okhttp3.Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    AppHelper.getHelper().reportError(e, -1, url);
                    handleFailure(e, callback);
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) {
                    // A non-2xx status is reported to AppHelper, but the body still goes to
                    // handleResponse, so the envelope decides the outcome.
                    if (!response.isSuccessful()) {
                        AppHelper.getHelper().reportError(null, response.code(), url);
                    }
                    handleResponse(url, response, tag, typeReference, callback);
                }
            });
        } catch (Exception e) {
            // Catches failures while building or enqueuing, such as JSON serialization errors or a
            // malformed url, and sends them down the same error path.
            handleFailure(e, callback);
        }
    }

    // 失败的时候直接返回 ERROR_CALLBACK
    private static <T> void handleFailure(
            Exception e,
            @Nullable ResponseCallback<T> callback
    ) {
        // The exception is only logged. Callers always get the shared ERROR_CALLBACK instance with
        // code 100007, so they cannot tell network, body and parse failures apart.
        if (callback == null) return;
        LogUtil.log("callbackResponse", "callbackFailure: " + e);
        callback.onError(MTResponseBase.ERROR_CALLBACK);
    }


    // 解析结果
    public static <T> T parseResponse(String json, TypeReference<T> typeReference) throws Exception {
        // Matches the requested type by exact identity. String returns the raw data text;
        // JSONObject and JSONArray are parsed with org.json; any other type goes to
        // JsonUtil.readValueByType. The casts are unchecked.
        if (typeReference.getType() == String.class) {
            return (T) json;
        } else if (typeReference.getType() == JSONObject.class) {
            return (T) new JSONObject(json);
        } else if (typeReference.getType() == JSONArray.class) {
            return (T) new JSONArray(json);
        } else {
            return JsonUtil.readValueByType(json, typeReference);
        }

    }
}
