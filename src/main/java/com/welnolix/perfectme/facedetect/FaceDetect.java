/*
 * Sends a bitmap to a remote face detection endpoint and turns the first detected face's landmarks
 * into coordinates in a larger target area. onlineDetect checks the network and sends an analytics
 * event. On a pool thread it then gets a token from AuthService, posts the image through detect
 * and parses the JSON reply with Gson into FaceDetectBean. Outcomes are delivered on the UI
 * thread, and the shared FaceDetectUtil singleton holds the landmarks and the first-detect flag
 * that picks analytics labels.
 */
package com.welnolix.perfectme.facedetect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.FaceDetectBean;
import com.welnolix.perfectme.util.BitmapUtil;
import app.config.TraceConfig;
import app.util3.Base64Utils;
import app.util6.NetworkUtil;
import com.welnolix.perfectme.util.ThreadPoolUtils;
import app.util6.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prilaren.googleanalysis.GaManager;
import java.util.Base64;

import java.net.URLEncoder;

public class FaceDetect {

    /**
     * Returns the raw response body, or null if any step throws. The bitmap's Base64 text is
     * decoded with the MIME decoder, which skips line breaks, then re-encoded with Base64Utils and
     * URL-encoded so it fits in a form-encoded body.
     */
    public static String detect(Bitmap bitmap, String accessToken) {
        String result = null;
        // 请求url
        String url = TraceConfig.censorUrl + "/rest/2.0/face/v1/detect";
        try {
            byte[] imgData = Base64.getMimeDecoder().decode(BitmapUtil.bitmapToBase64(bitmap));
            String imgStr = Base64Utils.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");

            // Asks for up to 5 faces and the listed attributes, though only the landmark data is
            // read later, in getFaceInfo.
            String param = "max_face_num=" + 5 + "&face_fields=" + "age,beauty,expression,faceshape,gender,glasses,landmark,race,qualities" + "&image=" + imgParam;

            result = HttpUtil.post(url, accessToken, param);
            Log.e("result", result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Except for the no-network failure, which fires on the calling thread, callbacks run on the
     * UI thread. point is where the bitmap's centre falls in target coordinates, and the width and
     * height arguments bound the accepted landmark coordinates.
     */
    public static void onlineDetect(final Activity activity,  final Bitmap detectBitmap, final Point point, final float scale, final int witdth, final int height, final Callback callback) {

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.instance.show(activity.getResources().getString(R.string.network_error));
            if (callback != null) callback.onFailure();
            return;
        }

        // Only the event label differs here; the first-detect flag is cleared later, on failure.
        if (FaceDetectUtil.getInstance().isFirstDetect()) {
            GaManager.sendEvent("Face Dectect", "online_decface area");
        } else {
            GaManager.sendEvent("Face Dectect", "online_decface area again");
        }

        ThreadPoolUtils.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                // Token fetch and posting block, so they run off the UI thread. A null token skips
                // the request and ends in the failure branch.
                String token = AuthService.getAuth();
                    final String result = token != null ? detect(detectBitmap, token) : null;
                    Gson gson = new Gson();
                    FaceDetectBean parsed = null;
                    try {
                        // Gson returns null for a null result, which also leads to the failure
                        // branch.
                        parsed = gson.fromJson(result, FaceDetectBean.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    final FaceDetectBean faceDetectBean = parsed;
                    // A reply that reports zero faces counts as a failure without reaching
                    // getFaceInfo.
                    if (faceDetectBean != null && faceDetectBean.getResult_num() != 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Besides computing the coordinates, this call stores the landmark
                                // array in FaceDetectUtil when it succeeds.
                                int[] faceInfo = getFaceInfo(faceDetectBean, point, scale, detectBitmap, witdth, height);

                                if (callback != null) {
                                    if (faceInfo != null) {
                                        callback.onSuccess(faceInfo);

                                        // Records that a detection has succeeded, for other code
                                        // that reads FaceDetectUtil.
                                        FaceDetectUtil.getInstance().setHasDetect(true);

                                        ToastUtil.instance.show(activity.getResources().getString(R.string.detect_success));
                                    } else {

                                        // The first failure sends the first-attempt label and
                                        // clears the flag, so later failures are labelled as
                                        // repeat attempts. This branch matches the one for empty
                                        // or unparseable replies.
                                        if (FaceDetectUtil.getInstance().isFirstDetect()) {
                                            GaManager.sendEvent("Face Dectect", "online_decface area_fail");
                                            FaceDetectUtil.getInstance().setFirstDetect(false);
                                        } else {
                                            GaManager.sendEvent("Face Dectect", "online_decface area again_fail");
                                        }

                                        ToastUtil.instance.show(activity.getResources().getString(R.string.face_failed));
                                        callback.onFailure();
                                    }
                                }
                            }
                        });

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (FaceDetectUtil.getInstance().isFirstDetect()) {
                                    GaManager.sendEvent("Face Dectect", "online_decface area_fail");
                                    FaceDetectUtil.getInstance().setFirstDetect(false);
                                } else {
                                    GaManager.sendEvent("Face Dectect", "online_decface area again_fail");
                                }

                                ToastUtil.instance.show(activity.getResources().getString(R.string.face_failed));
                                if (callback != null) callback.onFailure();
                            }
                        });
                    }
            }
        });

    }

    /**
     * Shifts the first face's landmarks from bitmap space so the bitmap centre lands on point. For
     * example, with a 200x100 bitmap, point (500,300) and landmark (120,40), the result is
     * (520,290). Returns null when there is no face, the bitmap is empty, or any x exceeds width
     * or any y exceeds height. Negative values are not rejected.
     */
    private static int[] getFaceInfo(FaceDetectBean faceDetectBean, Point point, float scale, Bitmap bitmap, int width, int height) {
        if (faceDetectBean.getResult().size() > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            FaceDetectBean.ResultBean resultBean = faceDetectBean.getResult().get(0);
            // Flat layout with two ints per landmark: x at even indices and y at odd ones.
            int[] faceInfo1 = new int[resultBean.getLandmark72().size() * 2];
            int[] landmark1 = new int[resultBean.getLandmark72().size() * 2];
            int width1 = bitmap.getWidth() / 2;
            int height1 = bitmap.getHeight() / 2;
            for (int i = 0; i < resultBean.getLandmark72().size(); i++) {
                faceInfo1[i * 2] = resultBean.getLandmark72().get(i).getX() - width1 + point.x;
                faceInfo1[i * 2 + 1] = resultBean.getLandmark72().get(i).getY() - height1 + point.y;

                landmark1[i * 2] = resultBean.getLandmark72().get(i).getX() - width1 + point.x;
                landmark1[i * 2 + 1] = resultBean.getLandmark72().get(i).getY() - height1 + point.y;

                if (faceInfo1[i * 2] > width || faceInfo1[i * 2 + 1] > height){
                    return null;
                }
            }
            // Reached only after every point passes the bound check, so a rejected face leaves the
            // previously stored landmarks untouched.
            FaceDetectUtil.getInstance().setLandmark(landmark1);
            return faceInfo1;
        }
        return null;
    }

    /**
     * faceInfo holds the interleaved x,y landmark coordinates produced by getFaceInfo.
     */
    public interface Callback {
        void onSuccess(int[] faceInfo);
        void onFailure();
    }


}
