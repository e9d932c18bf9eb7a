/*
 * Sends one form-encoded POST with the token appended to the URL query, reads the whole response
 * as UTF-8 text, then disconnects.
 */
package com.welnolix.perfectme.facedetect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Form POST to Baidu's AI platform with the access token in the query; returns the response body. */
class HttpUtil {

    static String post(String url, String accessToken, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?access_token=" + accessToken).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(params.getBytes("UTF-8"));
        }
        // For an error status HttpURLConnection throws here instead of returning the body, so the
        // caller gets an exception.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops at end of stream, where read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
