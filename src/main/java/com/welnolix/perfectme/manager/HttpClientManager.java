/*
 * Holds one OkHttp client, created when the class loads, with 120-second connect, read and write
 * timeouts, and offers an asynchronous GET whose outcome is delivered through ResultCallback. The
 * callback methods run on OkHttp's dispatcher thread, not on the thread that called requestString,
 * so UI work must be posted elsewhere.
 */
package com.welnolix.perfectme.manager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import api.UploadError;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClientManager {
    private static HttpClientManager instance = new HttpClientManager();
    private OkHttpClient client;

    /**
     * UploadError tells the kind of failure: RequestError for transport failures, ResponseError
     * for non-2xx statuses, and ResponseParseError when the body cannot be read.
     */
    public interface ResultCallback {
        void onSuccess(String result);
        void onError(UploadError error, String message);
    }

    private HttpClientManager() {
        initClient();
    }

    public static HttpClientManager getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The null check leaves an existing client in place; the private constructor is the only
     * caller, so the client is built once.
     */
    private void initClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();
        }
    }

    public void requestString(String url, final ResultCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // enqueue returns at once; the request runs in the background.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached on connection failure, timeout or cancellation, each of which reports
                // the same fixed message.
                callback.onError(UploadError.RequestError, "请求失败!!!");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // Any status outside 200–299 reports the HTTP reason phrase as the message.
                    callback.onError(UploadError.ResponseError, response.message());
                    return;
                }
                try {
                    ResponseBody body = response.body();
                    // When the body is null, neither onSuccess nor onError is called.
                    if (body != null) {
                        // string() reads the whole body into memory and closes it; an IOException
                        // while reading goes to the catch below.
                        callback.onSuccess(body.string());
                    }
                } catch (IOException e) {
                    callback.onError(UploadError.ResponseParseError, "响应解析失败");
                }
            }
        });
    }
}
