/*
 * Performs one HTTPS GET and returns the status code and the UTF-8 body. The base URL and query
 * map are fixed at construction, and headers are added through header(). execute appends the
 * encoded query, opens the connection with 10-second timeouts, sends the headers and reads the
 * whole body. It then closes the stream and disconnects, and does the same on failure before
 * rethrowing.
 */
package app.http;

import logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {

    private final String url;

    private final Map queryParams;

    private final Map headers;

    public HttpGetRequest(String str, Map map) {
        this.url = str;
        this.queryParams = map;
        this.headers = new HashMap();
    }

    /**
     * Joins entries in the map's iteration order; keys go in as given, values are URL-encoded as
     * UTF-8, and null values become empty, so q with value a b followed by n with null gives
     * q=a+b&n=.
     */
    private String buildQuery(Map map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Iterator it = map.entrySet().iterator();
        if (!it.hasNext()) {
            return "";
        }
        Map.Entry entry = (Map.Entry) it.next();
        sb.append((String) entry.getKey());
        sb.append("=");
        sb.append(entry.getValue() != null ? URLEncoder.encode((String) entry.getValue(), "UTF-8") : "");
        while (it.hasNext()) {
            Map.Entry entry2 = (Map.Entry) it.next();
            sb.append("&");
            sb.append((String) entry2.getKey());
            sb.append("=");
            sb.append(entry2.getValue() != null ? URLEncoder.encode((String) entry2.getValue(), "UTF-8") : "");
        }
        return sb.toString();
    }

    /**
     * With no ? yet, path becomes path?q=1; a URL ending in & and any other URL that has a ? both
     * give path?a=1&q=1; an empty query leaves the URL unchanged.
     */
    private String appendQuery(String str, Map map) throws UnsupportedEncodingException {
        String query = buildQuery(map);
        if (query.isEmpty()) {
            return str;
        }
        if (!str.contains("?")) {
            return str + "?" + query;
        }
        if (str.endsWith("&")) {
            return str + query;
        }
        return str + "&" + query;
    }

    /**
     * Reads in 8192-char chunks until the reader reports end of stream.
     */
    private String readFully(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        char[] cArr = new char[8192];
        while (true) {
            int read = bufferedReader.read(cArr);
            if (read == -1) {
                return sb.toString();
            }
            sb.append(cArr, 0, read);
        }
    }

    public HttpResponse execute() throws IOException {
        String body = null;
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        int responseCode;
        try {
            String requestUrl = appendQuery(this.url, this.queryParams);
            Logger.getLogger().log("GET Request URL: " + requestUrl);
            // The URL must use https; any other scheme makes this cast fail.
            httpsURLConnection = (HttpsURLConnection) new URL(requestUrl).openConnection();
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setRequestMethod("GET");
            for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
                httpsURLConnection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            httpsURLConnection.connect();
            responseCode = httpsURLConnection.getResponseCode();
            // For error status codes getInputStream throws, so those responses reach the caller as
            // exceptions rather than as an HttpResponse.
            inputStream = httpsURLConnection.getInputStream();
            if (inputStream != null) {
                body = readFully(inputStream);
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            throw th;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        httpsURLConnection.disconnect();
        return new HttpResponse(responseCode, body);
    }

    /**
     * Stored until execute; a repeated name replaces the earlier value, and the method returns
     * this for chaining.
     */
    public HttpGetRequest header(String str, String str2) {
        this.headers.put(str, str2);
        return this;
    }
}
