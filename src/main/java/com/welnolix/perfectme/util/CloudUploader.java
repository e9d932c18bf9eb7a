package com.welnolix.perfectme.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.event.ChangeFaceErrorEvent;
import com.welnolix.perfectme.event.ChangeFaceEvent;
import com.welnolix.perfectme.event.ImageUploadEvent;
import com.welnolix.perfectme.event.TokenEvent;
import com.welnolix.video.download.DownloadManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.api.ClientRequest;
import app.config.TraceConfig;
import app.net.download.HttpClientHolder;
import app.util6.ExecutorHolder;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Transfers of the older editors: resource downloads into the app's files folder, and the AI
 * doodle and AI face screens' face change. The face change goes to the AI cloud server
 * (ClientRequest.baseUrl(), host TraceConfig.traceUrl) on a worker thread, each call a multipart POST
 * answered {"resultCode":100,"msg":"","data":{...}}: /token gives data.token; /upload (token, image as
 * file part "file") gives data.fileUrl (then ImageUploadEvent); /face/change (token, fileUrl and the
 * layers: doodle "mask", "sketch" as base64 text and "color" as PNG; AI face "face", "lip", "hair" as
 * PNG) gives data.resultUrl, the changed face, saved into the cache folder (then ChangeFaceEvent).
 * The code doesn't give these paths and field names: they are plain ones chosen here and kept the same
 * in the server's stand-in (stubs/java app.standin.CloudStandIn). Any failure posts ChangeFaceErrorEvent.
 */
public class CloudUploader {
    private static final CloudUploader INSTANCE = new CloudUploader();
    /**
     * Volatile because the worker thread writes it while getToken reads it on the caller's thread.
     */
    private volatile String token;

    public static CloudUploader getInstance() {
        return INSTANCE;
    }

    /** Downloads url to path (null: the url's folder and name under the files folder). */
    public void download(String url, String path, DownloadManager.DownloadListener listener) {
        if (path == null) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            // The url's last folder is kept with its name: ".../a/b/c.png" gives rootPath +
            // "b/c.png". A url with no folder part keeps just the name.
            int cut = url.lastIndexOf('/', url.lastIndexOf('/') - 1);
            path = ImageLoader.rootPath + (cut >= 0 ? url.substring(cut + 1) : name);
        }
        DownloadManager.getInstance().download(url, new File(path), listener);
    }

    /** Uploads the face crop (base64 JPEG) with an upload token (then ImageUploadEvent). */
    public void uploadToken(String imageData) {
        // Decoding happens inside the job, so bad base64 becomes ChangeFaceErrorEvent rather than
        // a throw here.
        run(() -> upload(Base64.decode(imageData, Base64.DEFAULT)));
    }

    /** Sends the mask, sketch (base64) and colour layers for the uploaded face (then ChangeFaceEvent). */
    public void uploadFile(String fileUrl, String maskData, String sketchData, Bitmap colorBitmap) {
        run(() -> changeFace(form(fileUrl).addFormDataPart("mask", maskData).addFormDataPart("sketch", sketchData)
                .addFormDataPart("color", "color.png", png(colorBitmap))));
    }

    /** The upload token; null while there is none yet: it is then asked for, and TokenEvent posted when it comes. */
    public String getToken() {
        // Every call while the token is null queues another fetch and TokenEvent. token() skips
        // the request once a token has arrived.
        if (token == null) {
            run(() -> {
                token();
                EventBus.getDefault().post(new TokenEvent());
            });
        }
        return token;
    }

    /** Uploads the face crop saved at path (then ImageUploadEvent). */
    public void uploadImage(String path) {
        // The file is read on the worker, so a missing file becomes ChangeFaceErrorEvent.
        run(() -> upload(Files.readAllBytes(new File(path).toPath())));
    }

    /** Asks for the changed face of the uploaded crop with the face, lips and hair layers (then ChangeFaceEvent). */
    public void requestChangeFace(String fileUrl, Bitmap faceLayer, Bitmap lipLayer, Bitmap hairLayer) {
        run(() -> changeFace(form(fileUrl).addFormDataPart("face", "face.png", png(faceLayer))
                .addFormDataPart("lip", "lip.png", png(lipLayer)).addFormDataPart("hair", "hair.png", png(hairLayer))));
    }

    private interface Job {
        void run() throws Exception;
    }

    /**
     * Any exception in a job, whether HTTP, JSON, a missing field or a null bitmap, is reported
     * only as ChangeFaceErrorEvent, with no detail.
     */
    private static void run(Job job) {
        ExecutorHolder.getInstance().getExecutor().execute(() -> {
            try {
                job.run();
            } catch (Exception e) {
                EventBus.getDefault().post(new ChangeFaceErrorEvent());
            }
        });
    }

    /**
     * Once set, the token is kept for the life of the process. Nothing in this class clears it.
     */
    private String token() throws Exception {
        if (token == null) {
            token = reply("/token", new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("appId", TraceConfig.appName)).getString("token");
        }
        return token;
    }

    private void upload(byte[] image) throws Exception {
        String fileUrl = reply("/upload", new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token())
                .addFormDataPart("file", "face.jpg", RequestBody.create(image, MediaType.parse("image/jpeg")))).getString("fileUrl");
        // Posted from the worker thread. Subscribers wanting the UI thread must ask EventBus for
        // it.
        EventBus.getDefault().post(new ImageUploadEvent(fileUrl));
    }

    private MultipartBody.Builder form(String fileUrl) throws Exception {
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token())
                .addFormDataPart("fileUrl", fileUrl);
    }

    private static void changeFace(MultipartBody.Builder form) throws Exception {
        String resultUrl = reply("/face/change", form).getString("resultUrl");
        File file = File.createTempFile("face", ".jpg", MyApplication.appContext.getCacheDir());
        // The temp file is created before the download, so it stays empty in the cache when the
        // download fails.
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(new Request.Builder().url(resultUrl).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            Files.write(file.toPath(), response.body().bytes());
        }
        EventBus.getDefault().post(new ChangeFaceEvent(file.getPath()));
    }

    /** The "data" of the server's reply to a POST of the form to path. */
    private static JSONObject reply(String path, MultipartBody.Builder form) throws Exception {
        Request request = new Request.Builder().url(ClientRequest.baseUrl() + path).post(form.build()).build();
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            // Every status is parsed the same way. A body that isn't JSON or has no "data" throws,
            // and run reports that as ChangeFaceErrorEvent.
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    private static RequestBody png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value. A null bitmap throws here, inside the job.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return RequestBody.create(out.toByteArray(), MediaType.parse("image/png"));
    }
}
