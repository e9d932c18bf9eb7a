/*
 * Sends form posts asynchronously through a single lazily built client. postJson serializes an
 * object, prefixes a fixed base address to the relative path, and sends the JSON as the only form
 * field, "data".
 */
package com.prilaren.deviceinfo.http;

import android.text.TextUtils;
import android.util.Log;

import com.prilaren.utils.JsonUtil;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostMan {
    private OkHttpClient client;

    public static PostMan getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The URL must be absolute here. The response or error reaches the callback on OkHttp's
     * dispatcher thread.
     */
    public void postForm(String url, String data, Callback callback) {
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", data)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("X-App-Edition", "1")
                .header("X-OS", "a")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(callback);
    }

    public void postJson(String url, Object requestObj, Callback callback) {
        String postString = JsonUtil.writeValueAsString(requestObj);
        Log.e("PostMan", "postRequest: " + requestObj + " " + postString);

        // If serialization yields null or an empty string, onFailure runs at once on the caller's
        // thread with both the call and the exception set to null.
        if (!TextUtils.isEmpty(postString)) {
            url = "https://apptrace.example/" + url;
            postForm(url, postString, callback);
        } else {
            callback.onFailure(null, null);
        }
    }

    private PostMan() {
        client = HttpClientFactory.createClient();
    }

    /**
     * The holder class is initialized on the first getInstance call, so the client is built lazily
     * and only once.
     */
    private static abstract class InstanceHolder {
        public static PostMan INSTANCE = new PostMan();
    }
}
