/*
 * Sends asynchronous GET requests and hands the parsed body to a one-method callback. request adds
 * the caller's headers plus fixed User-Agent and GX-OS headers, and reports transport errors and
 * non-success status codes to DeviceInfoManager. parseBody then turns the text into a String,
 * JSONObject, JSONArray or a Jackson-mapped object, chosen by the TypeReference. Setup exceptions,
 * transport errors, a missing body and parse exceptions all end in callbackFailure, which logs the
 * error and passes null.
 */
package com.prilaren.deviceinfo.http;

import com.fasterxml.jackson.core.o;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import common.HttpClientProvider;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;
import util.Logger;
import app.download2.DeviceInfoManager;

public abstract class JsonHttpUtil {

    /**
     * The argument is null after any failure. On the network path the callback runs on OkHttp's
     * dispatcher thread; an exception while building the call invokes it on the caller's thread
     * instead.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }

    public static void getString(String url, final ResultCallback callback) {
        // The anonymous subclass records String as its type, so parseBody returns the body text
        // unchanged.
        getTyped(url, new TypeReference<String>() {
        }, callback);
    }

    public static void getTyped(String url, TypeReference type, final ResultCallback callback) {
        request(url, null, type, callback);
    }

    public static void request(final String url, Map<String, String> headers, final TypeReference type,
                               final ResultCallback callback) {
        try {
            OkHttpClient client = HttpClientProvider.get().getClient();
            Request.Builder builder = new Request.Builder().url(url);
            // Headers with a null value are skipped. The fixed headers are appended after these,
            // so a caller-supplied name that matches one of them is sent twice.
            if (headers != null) {
                Set<String> keySet = headers.keySet();
                for (String key : keySet) {
                    String value = headers.get(key);
                    if (value != null) {
                        builder.addHeader(key, value);
                    }
                }
            }
            Call call = client.newCall(
                    builder
                            .get()
                            .addHeader("User-Agent", DeviceInfoManager.getInstance().getUserAgent())
                            .addHeader("GX-OS", "2")
                            .build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure has no HTTP status, so -1 is reported as the code.
                    DeviceInfoManager.getInstance().reportDownloadError(e, -1, url);
                    handleFailure(e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A non-success status is reported but not treated as a failure; its body is
                    // still parsed and delivered.
                    if (!response.isSuccessful()) {
                        DeviceInfoManager.getInstance().reportDownloadError(null, response.code(), url);
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        handleFailure(new NullPointerException("Response body is Null"), callback);
                        return;
                    }
                    try {
                        String stringBody = body.string();
                        Object result = parseBody(stringBody, type);
                        callback.onResult(result);
                    } catch (Exception ex) {
                        handleFailure(ex, callback);
                    }
                }
            });
        } catch (Exception e) {
            handleFailure(e, callback);
        }
    }

    /**
     * The type is matched by identity against the three built-in cases; anything else, such as a
     * list of beans, goes through JsonUtils. Malformed text throws here, and request turns that
     * into a null result.
     */
    public static Object parseBody(String bodyString, TypeReference type) throws o, JSONException {
        if (type.getType() == String.class) {
            return bodyString;
        } else if (type.getType() == JSONObject.class) {
            return new JSONObject(bodyString);
        } else if (type.getType() == JSONArray.class) {
            return new JSONArray(bodyString);
        } else {
            return JsonUtils.fromJson(bodyString, type);
        }
    }

    private static void handleFailure(Exception ex, ResultCallback callback) {
        callbackFailure(ex, callback, "");
    }

    /**
     * Does nothing when there is no callback; a null prompt is logged as empty.
     */
    private static void callbackFailure(Exception ex, ResultCallback callback, String prompt) {
        if (callback == null) {
            return;
        }
        Logger.d("callbackResponse", "callbackFailure: " + (prompt == null ? "" : prompt) + " ex=" + ex);
        callback.onResult(null);
    }
}
