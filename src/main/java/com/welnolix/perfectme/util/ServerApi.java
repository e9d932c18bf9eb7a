package com.welnolix.perfectme.util;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls of the WeChat account screens: plain GETs of a full URL, and JSON posts to the app's
 * account server. The server's host is a setting that points at this machine.
 */
public class ServerApi {

    /** Host of the account server; a path such as "login" is appended. */
    public static String serverHost = "http://127.0.0.1:8765/";

    /**
     * One shared client, so every call uses the same connection pool.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    public static void requestUrl(String url, Callback callback) {
        // enqueue runs the callback on OkHttp's background thread, not the main thread.
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /** A null callback sends the post without waiting for its answer. */
    public static void postToServer(String json, String path, Callback callback) {
        // The charset in the media type sets how the string is encoded.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        Request request = new Request.Builder().url(serverHost + path).post(body).build();
        httpClient.newCall(request).enqueue(callback != null ? callback : new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The response is closed so its connection goes back to the pool.
                response.close();
            }
        });
    }
}
