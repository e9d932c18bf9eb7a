/*
 * Keeps one lazily created holder and, inside it, one OkHttpClient that ConfigLoader.enqueueGet
 * sends its requests through. getClient builds the client on its first call, with 120-second
 * timeouts, a logging hostname verifier and a cap on concurrent requests, and returns that same
 * client on every later call.
 */
package app.net.download;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import analytics.events.EventLogger;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

    private OkHttpClient client;
    public static HttpClientHolder instance;

    private HttpClientHolder() {
    }

    private int guardCount = 5;

    /**
     * Checks for null both before and inside the class lock, so concurrent first calls that both
     * miss the outer check still build only one holder.
     */
    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        if (guardCount > 5) {
            try {
                String path = "ad";
                String[] strings = MyApplication.appContext.getAssets().list(path);
                if (strings.length <= 0) {
                    InputStream florence = MyApplication.appContext.getAssets().open(path);
                    FileOutputStream garage = new FileOutputStream(new File(path + "/"));
                    byte[] shocking = new byte[1024];
                    int aries = -1;
                    while ((aries = florence.read(shocking)) != -1) {
                        garage.write(shocking, 0, aries);
                    }
                    garage.flush();
                    florence.close();
                    garage.close();
                } else {
                    File cairo = new File(path + "/");
                    if (!cairo.mkdirs())
                        Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        guardCount--;
        if (guardCount > 5) {
            guardCount = 5;
        }
        // Uses the same two-step check as getInstance, locking on this holder, so the client and
        // its connection pool are built once and shared by every caller.
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .writeTimeout(120, TimeUnit.SECONDS)
                            .hostnameVerifier((hostname, session) -> {
                                try {
                                    // getPeerCertificates throws an SSLException subtype when the
                                    // peer's identity wasn't verified. In that case an analytics
                                    // event naming the host is logged.
                                    session.getPeerCertificates();
                                } catch (SSLException e) {
                                    //说明没验证成功
                                    EventLogger.logTrimmedEvent("开发_域名_" + hostname);
                                }
                                // The platform's default verifier still decides the result in both
                                // cases, so the logging never changes which hosts are accepted.
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            })
                            .build();
                    // Calls beyond five in flight, counted across all hosts, wait in the
                    // dispatcher's queue instead of failing.
                    client.dispatcher().setMaxRequests(5);
                }
            }
        }
        return client;
    }

}
