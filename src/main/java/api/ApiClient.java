/*
 * Every public method builds one POST and hands it to send, which enqueues it on the single shared
 * OkHttpClient, so the caller never blocks. Input that cannot become a request, such as a map that
 * fails to serialize or a null or absent file, is reported to the callback at once on the caller's
 * thread, and nothing is sent. Otherwise exactly one of onSuccess or onFailure runs later on
 * OkHttp's thread.
 */
package api;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the feedback/refund service: form posts, JSON posts and file uploads. The
 * callback runs on OkHttp's thread with the response body, or with why the request failed.
 */
public class ApiClient {

    /**
     * volatile makes the instance built under the lock visible to threads that take the unlocked
     * fast path below.
     */
    private static volatile ApiClient instance;

    private final OkHttpClient httpClient = new OkHttpClient();

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                // Checked again under the lock, so two threads that both saw null still build only
                // one client.
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public void post(String url, Map<String, String> params, ApiCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null value are left out of the form, not sent empty.
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    public void postJson(String url, Map<String, ?> params, ApiCallback callback) {
        String json;
        try {
            json = new ObjectMapper().writeValueAsString(params);
        } catch (Exception e) {
            // A serialization failure is reported synchronously with the mapper's message.
            callback.onFailure(UploadError.ParameterConstructError, e.getMessage());
            return;
        }
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        send(new Request.Builder().url(url).post(body).build(), callback);
    }

    public void upload(String url, File file, ApiCallback callback) {
        if (file == null || !file.exists()) {
            callback.onFailure(UploadError.ParameterConstructError, "no file");
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        send(new Request.Builder().url(url).post(body).build(), callback);
    }

    private void send(Request request, ApiCallback callback) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport IOException, such as no connection or a timeout, maps to
                // NetwordError with the exception's message.
                callback.onFailure(UploadError.NetwordError, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The whole body is read into a string; if that read fails, the result is
                    // ResponseParseError.
                    body = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    callback.onFailure(UploadError.ResponseParseError, e.getMessage());
                    return;
                } finally {
                    // Closing in finally frees the connection on every path, and the status check
                    // below still works because the code is held on the Response object.
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // A non-2xx status passes the body text, which may be null, as onFailure's
                    // second argument; for example, a 500 with body "busy" gives (ResponseError,
                    // "busy").
                    callback.onFailure(UploadError.ResponseError, body);
                    return;
                }
                callback.onSuccess(body);
            }
        });
    }

    public interface ApiCallback {
        void onSuccess(String body);

        void onFailure(UploadError error, String body);
    }
}
