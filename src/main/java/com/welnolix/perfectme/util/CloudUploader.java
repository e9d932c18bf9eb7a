package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

import com.welnolix.perfectme.event.ChangeFaceErrorEvent;
import com.welnolix.video.download.DownloadManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Transfers of the older editors: resource downloads into the app's files folder, and the AI
 * doodle and AI face screens' face change uploads. The face change server (its token, upload and
 * change calls) is not rebuilt and its protocol is not known from the code: those calls answer that
 * no face came back (ChangeFaceErrorEvent), as the screens' error path expects from a busy server.
 */
public class CloudUploader {
    private static final CloudUploader INSTANCE = new CloudUploader();

    public static CloudUploader getInstance() {
        return INSTANCE;
    }

    /** Downloads url to path (null: the url's folder and name under the files folder). */
    public void download(String url, String path, DownloadManager.DownloadListener listener) {
        if (path == null) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            int cut = url.lastIndexOf('/', url.lastIndexOf('/') - 1);
            path = ImageLoader.rootPath + (cut >= 0 ? url.substring(cut + 1) : name);
        }
        DownloadManager.getInstance().download(url, new File(path), listener);
    }

    /** Asks the face change server for an upload of the face crop (base64); here: no server. */
    public void uploadToken(String imageData) {
        EventBus.getDefault().post(new ChangeFaceErrorEvent());
    }

    /** Sends the mask, sketch (base64) and colour layers for the uploaded face; here: no server. */
    public void uploadFile(String fileUrl, String maskData, String sketchData, Bitmap colorBitmap) {
        EventBus.getDefault().post(new ChangeFaceErrorEvent());
    }

    /**
     * The AI face screen's upload token: the face change server is not rebuilt, so there is none; the
     * request answers like the calls above (ChangeFaceErrorEvent), and the screen doesn't upload.
     */
    public String getToken() {
        EventBus.getDefault().post(new ChangeFaceErrorEvent());
        return null;
    }

    /** Uploads the face crop saved at path (then ImageUploadEvent); here: no server. */
    public void uploadImage(String path) {
        EventBus.getDefault().post(new ChangeFaceErrorEvent());
    }

    /** Asks for the changed face of the uploaded crop with the face, lips and hair layers; here: no server. */
    public void requestChangeFace(String fileUrl, Bitmap faceLayer, Bitmap lipLayer, Bitmap hairLayer) {
        EventBus.getDefault().post(new ChangeFaceErrorEvent());
    }
}
