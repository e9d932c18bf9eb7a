/*
 * Runs offline face detection on a single bitmap through the imported face SDK and reports the
 * first detected face to a callback on the UI thread. initLib registers the license and then
 * applies detection thresholds by reading the SDK config, changing it and setting it back. getFace
 * sends an analytics event for each attempt and each failure. On failure it shows a toast only
 * when FaceDetectUtil holds no landmark yet.
 */
package com.welnolix.perfectme.util;

import app.util6.ToastUtil;
import android.app.Activity;
import android.graphics.Bitmap;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.facedetect.FaceDetectUtil;
import com.baidu.aip.FaceConfig;
import com.baidu.aip.FaceSDKManager;
import com.baidu.aip.ImageFrame;
import com.baidu.aip.face.FaceDetectManager;
import com.baidu.aip.face.FileImageSource;
import com.baidu.idl.facesdk.FaceInfo;
import com.prilaren.googleanalysis.GaManager;

public class FaceUtil {
    public static FaceUtil getInstance(){
        return ourInstance;
    }
    /**
     * License identifier and license file name passed to the SDK in initLib.
     */
    public static String licenseID = "YOUR_LICENSE_ID";
    public static String licenseFileName = "idl-license.face-android";
    private static final FaceUtil ourInstance = new FaceUtil();

    private FaceUtil() {

    }

    //检测人脸
    public static void getFace(final Activity activity , Bitmap bitmap , final Callback callback){
        // A null bitmap does nothing, and the callback is never invoked.
        if (bitmap != null) {
            GaManager.sendEvent("Face Dectect","offline_decface");
            FileImageSource fileImageSour = new FileImageSource();
            fileImageSour.setBitmap(bitmap);
            FaceDetectManager faceDetectManager = new FaceDetectManager(MyApplication.appContext);
            faceDetectManager.setImageSource(fileImageSour);
            faceDetectManager.start();
            // The listener is attached after start; each result is posted to the activity's UI
            // thread before the callback runs.
            faceDetectManager.setOnFaceDetectListener(new FaceDetectManager.OnFaceDetectListener() {
                @Override
                public void onDetectFace(int status, FaceInfo[] faceInfos, ImageFrame imageFrame) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null){
                                // Only the first face is reported; a null array or a null first
                                // entry counts as failure, and the status argument is not
                                // consulted.
                                if (faceInfos == null || faceInfos[0] == null){
                                    GaManager.sendEvent("Face Dectect","offline_decface_fail");
                                    // The toast is skipped when FaceDetectUtil already has a
                                    // landmark, but onFailure is still called.
                                    if (FaceDetectUtil.getInstance().getLandmark() == null){
                                        ToastUtil.instance.show(activity.getResources().getString(R.string.face_failed));
                                    }
                                    callback.onFailure();
                                }else {
                                    callback.onSuccess(faceInfos[0]);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    public static void initLib(){
        FaceSDKManager.getInstance().initialize(MyApplication.appContext, licenseID, licenseFileName);
        // Runs after initialize and reads the config from the same manager instance.
        setFaceConfig();
    }

    private static void setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        /**
         * 模糊度阈值
         */
        config.setBlurnessValue(0.5f);

        /**
         * 最小光照阈值
         */
        config.setBrightnessValue(40f);

        /**
         * 图像裁剪尺寸
         */
        config.setCropFaceValue(100);

        /**
         * 人脸 pitch、roll、yaw 角度阈值
         */
        config.setHeadPitchValue(45);
        config.setHeadRollValue(45);
        config.setHeadYawValue(45);

        /**
         * 最小检测人脸尺寸
         */
        config.setMinFaceSize(100);

        /**
         * 人脸检测阈值
         */
        config.setNotFaceValue(0.6f);

        /**
         * 遮挡阈值
         */
        config.setOcclusionValue(0.5f);

        /**
         * 是否进行质量控制
         */
        config.setCheckFaceQuality(true);
        /**
         * 人脸检测线程数
         */
        config.setFaceDecodeNumberOfThreads(4);

        /**
         * 活体检测开关
         */
        config.setVerifyLive(false);


        config.setSound(true);
        // Hands the edited config back to the manager through setFaceConfig, so the values set
        // above are the ones it holds.
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    public interface Callback{
        void onSuccess(FaceInfo faceInfo);
        void onFailure();
    }
}
