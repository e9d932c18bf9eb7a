/*
 * A Volley GET request that saves the response body to a private file and reports the file name
 * instead of the content. Volley calls parseNetworkResponse on its worker thread, where FileUtil
 * writes the bytes, and then deliverResponse hands the name to the listener.
 */
package com.welnolix.perfectme.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class FileRequest extends Request<String> {

    private Context context;
    private String fileName;
    private Response.Listener<String> mListener;
    private Response.ErrorListener errorListener;

    public FileRequest(Context context, String url, String fileName, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.context = context;
        this.fileName = fileName;
        this.mListener = listener;
        this.errorListener = errorListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        byte[] b = networkResponse.data;
        FileUtil.saveByteToPrivate(context, b, fileName);
        // A null cache entry means Volley does not cache this response.
        return Response.success(fileName, null);
    }

    @Override
    protected void deliverResponse(String s) {
        mListener.onResponse(s);
    }
}
