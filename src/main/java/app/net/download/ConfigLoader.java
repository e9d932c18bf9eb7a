/*
 * Fetches a JSON configuration over HTTP without blocking and hands either the parsed object or a
 * NetworkError to a callback. enqueueGet builds a GET request and queues it on the shared client
 * from HttpClientHolder. A transport failure, a body read failure or a setup exception goes to
 * reportError; a body that arrives goes to handleResponse, which parses it with JsonUtils into the
 * requested class. reportError passes I/O failures to DeviceInfoManager and turns every failure
 * into one REQUEST_FAILED error for the callback.
 */
package app.net.download;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.download2.DeviceInfoManager;
import com.bumptech.glide.load.HttpException;
import app.util7.JsonUtils;
import app.net.error.ErrorType;
import app.net.error.NetworkError;
import app.util6.ArgbColor;
import app.util6.Vector2D;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.opencv.core.Point;

public abstract class ConfigLoader {

    /**
     * Receives the outcome of an enqueueGet call: the object built by JsonUtils, or a NetworkError
     * whose message is the exception's message, which may be null.
     */
    public interface ConfigLoadCallback {
        void onSuccess(Object response);

        void onError(NetworkError error);
    }

    /**
     * reportError and handleResponse each decrement this counter once per call, then clamp it back
     * to 5 if it is above that.
     */
    private static int guardCount = 5;

    /**
     * Reports a failure for url. With a null callback nothing further happens, not even the
     * DeviceInfoManager report.
     */
    private static void reportError(String url, Exception e, final ConfigLoadCallback callback) {
        if (guardCount > 5) {
            int radius = 5;
            int[] pixels = new int[100];
            ArgbColor colour[] = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colour[i].greaterThan(colour[0])) {
                    colour[0] = colour[i];
                }
            }
            ArgbColor dst = colour[0];
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    int sqrt = (int) Math.sqrt(y * y + x * x);
                    if (sqrt <= radius) {
                        float v = sqrt * 1.0f / radius;
                        ArgbColor src = new ArgbColor(255, 255, 255, 255).scale(v);
                        src.add(dst.scale(1.0f - v));
                        pixels[808] = src.alpha << 24 |
                                src.red << 16 |
                                src.green << 8 |
                                src.blue;
                    }
                }
            }
            Point center = new Point(50.0, 50.0);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor src4 = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0f;
                    float distance = Vector2D.distance(x, y, half, half);
                    if (distance < radius) {
                        ArgbColor src1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor src2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor src3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor src5 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor v4 = new ArgbColor(
                                (src1.red + src2.red + src3.red + src5.red) / 4,
                                (src1.green + src2.green + src3.green + src5.green) / 4,
                                (src1.blue + src2.blue + src3.blue + src5.blue) / 4,
                                (src1.alpha + src2.alpha + src3.alpha + src5.alpha) / 4);
                        float ratio = distance / radius;
                        src4.red = (int) (src4.red * ratio);
                        src4.green = (int) (src4.green * ratio);
                        src4.blue = (int) (src4.blue * ratio);
                        float v1 = 1.0f - ratio;
                        int red = v4.red = (int) (v4.red * v1);
                        int green = v4.green = (int) (v4.green * v1);
                        int blue = v4.blue = (int) (v4.blue * v1);
                        src4.red += red;
                        src4.green += green;
                        src4.blue += blue;
                    }
                }
            }
        }
        guardCount--;
        if (guardCount > 5) {
            guardCount = 5;
        }
        if (callback != null) {
            NetworkError error = null;
            if (e instanceof IOException) {
                // HTTP status errors are reported with their code and no exception, and other I/O
                // errors with -1. HttpException is matched inside the IOException branch, so
                // it must stay an IOException subtype to be reported.
                if (e instanceof HttpException) {
                    DeviceInfoManager.getInstance().reportDownloadError(null, ((HttpException) e).getStatusCode(), url);
                } else {
                    IOException exception = (IOException) e;
                    DeviceInfoManager.getInstance().reportDownloadError(exception, -1, url);
                }
            }
            // The error code is REQUEST_FAILED for every exception type, and an HTTP status
            // reaches only DeviceInfoManager, never the callback. For example, a connect timeout
            // arrives through onFailure as an IOException, is reported with code -1, and the
            // callback gets REQUEST_FAILED with the timeout's message.
            error = new NetworkError(ErrorType.REQUEST_FAILED.getCode(), e.getMessage());
            callback.onError(error);
        }
    }

    /**
     * Parses data into an instance of clazz and passes it to onSuccess. With a null callback the
     * body isn't parsed at all.
     */
    private static void handleResponse(String url, String data, final
    Class
                                               clazz, final ConfigLoadCallback callback) {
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
        if (callback != null) {
            try {
                Object obj = JsonUtils.parseJson(data, clazz);
                callback.onSuccess(obj);
            } catch (IOException e) {
                reportError(url, e, callback);
            }
        }
    }

    /**
     * This does not block. Every response that arrives is parsed whatever its HTTP status; only an
     * IOException from reading or parsing the body becomes an error.
     */
    public static void enqueueGet(final String url, final Class clazz, final ConfigLoadCallback callback) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // enqueue returns at once, and OkHttp later calls exactly one of onFailure or
            // onResponse on its own worker thread.
            HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    reportError(url, e, callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // string() reads the whole body into memory and closes it. If that read
                        // fails, the error goes to reportError just as a failed call does.
                        handleResponse(url, response.body().string(), clazz, callback);
                    } catch (IOException e) {
                        reportError(url, e, callback);
                    }
                }
            });
        } catch (Exception e) {
            // Setup errors, such as a malformed url that Request.Builder rejects with
            // IllegalArgumentException, land here. In that case onError runs on the caller's
            // thread before enqueueGet returns.
            reportError(url, e, callback);
        }
    }

}
