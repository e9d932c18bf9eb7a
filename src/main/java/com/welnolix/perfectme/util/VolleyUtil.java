/*
 * Creates the app's single Volley request queue on first use with the application context; the
 * public field lets callers replace it.
 */
package com.welnolix.perfectme.util;

import com.welnolix.perfectme.MyApplication;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley相关的工具类
 */

public class VolleyUtil {

    public static RequestQueue queue;

    /**
     * 获取volley请求队列的唯一实例
     */
    public static RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(MyApplication.appContext);
        }
        return queue;
    }
}
