/*
 * Holds the server addresses and starts downloads and config fetches. downloadFile queues a Volley
 * FileRequest unless the image is already local, and updateFile calls onSuccess when the file
 * already has content. The two getRate overloads fetch LOCK_URL, one through ApiClient with a
 * callback and one blocking through FileUtil.readParse.
 */
package com.welnolix.perfectme.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util6.ApiClient;

import java.io.IOException;

import okhttp3.Callback;

public class NetworkUtil {

    /** The older editors' CDN addresses: settings that point at this machine (the CDN's stand-in). */
    public static String LOCK_URL = "http://127.0.0.1:8765/as/config/perfectme/perfectmeandroid.json";
    /**
     * GlideUtils.setImageFromServer appends sticker image names to HOST.
     */
    public static String HOST = "http://127.0.0.1:8765/as/config/perfectme/sticker/";
    public static String HOST_RES = "http://127.0.0.1:8765/as/config/perfectme/";

    public interface Listener {
        void onSuccess();

        void onFail();
    }


    //下载文件
    public static void downloadFile(Context context, String link, String path, final Listener listener) {
        //不存在文件才下载
        if (FileUtil.getBitmapFromPrivate(context, path) != null) {
            // A bitmap that decodes from assets or filesDir counts as downloaded, so success is
            // reported without a network request.
            listener.onSuccess();
            return;
        }


        // FileRequest gets the name reduced by PathUtil.getFileNameFromUrl, the same reduced name
        // FileUtil.getBitmapFromPrivate looks up in filesDir.
        FileRequest file = new FileRequest(context, link, PathUtil.getFileNameFromUrl(path), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                listener.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onFail();
            }
        });
        // Set a flag indicating that this request should be cached.
        file.setShouldCache(true);
        // The request joins the app-wide queue created by VolleyUtil.
        VolleyUtil.getRequestQueue().add(file);
    }

    //本地已有文件内容时回调成功
    public static void updateFile(final Context context, String link, String path, final Listener listener) {
        if (FileUtil.getStringFromPrivate(context, path).length() != 0) {
            listener.onSuccess();
            return;
        }
    }


    //获取json数据
    public static void getRate(Callback callback) throws IOException {
        ApiClient.getInstance().get(LOCK_URL, null, callback);
    }

    public static String getRate() {
        String json = null;
        try {
            // Blocks on the network, so this overload must run off the main thread; it returns
            // null when the request fails.
            json = FileUtil.readParse(LOCK_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
