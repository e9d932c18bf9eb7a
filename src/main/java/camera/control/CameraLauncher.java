/*
 * Turns a tool key into a shared static camera configuration and then opens the camera screen.
 * open calls configure, which looks up the tool id in EditHistory and stores a FuncParamState
 * holding a camera mode and an optional FuncParam. The camera screen is launched only from a
 * BasicsActivity, and only after its camera permission check runs the callback. getCameraConfig
 * hands out the stored state, or a default one when nothing is configured.
 */
package camera.control;

import android.app.Activity;

import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.data.FuncParam;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.video.activity.BasicsActivity;

import camera.param.FuncParamState;

public abstract class CameraLauncher {

    /**
     * Shared by every caller: set by configure, cleared by reset, and created lazily by
     * getCameraConfig.
     */
    private static FuncParamState cameraConfig;

    public static void reset() {
        cameraConfig = null;
    }


    private static void configure(String key, String paramValue) {
        // Clears any earlier configuration first, so nothing from the previous tool remains in the
        // state built below.
        reset();
        Integer id = EditHistory.getInstance().getToolId(key);
        // An unknown or missing key counts as id 0, which gives mode 0 and no FuncParam.
        if (id == null) id = 0;

        int mode = mapCameraMode(id);
        // Tool id 11 gives function type 1, id 30 gives 4, and id 31 gives 2; any other id gives
        // -1, meaning no FuncParam is attached. For example, id 30 with "x" stores
        // FuncParamState(0, FuncParam{funcType 4, param "x"}).
        int type;
        if (id == 11) {
            type = 1;
        } else if (id == 30) {
            type = 4;
        } else if (id == 31) {
            type = 2;
        } else {
            type = -1;
        }

        FuncParam param = null;
        if (type != -1) {
            param = new FuncParam();
            param.funcType = type;
            param.param = paramValue;
        }
        cameraConfig = new FuncParamState(mode, param);


    }

    /**
     * Only id 65 selects camera mode 1; every other id, including the default 0, selects mode 0.
     */
    private static int mapCameraMode(int id) {
        return id == 65 ? 1 : 0;
    }


    /**
     * Never returns null. When nothing is configured, or after reset, it creates and keeps a
     * default FuncParamState.
     */
    public static FuncParamState getCameraConfig() {
        if (cameraConfig == null) {
            cameraConfig = new FuncParamState();
        }
        return cameraConfig;
    }

    public static void open(Activity activity, String key, String paramValue) {
        // A null activity returns before configure, so the previous configuration is kept.
        if (activity == null) return;
        configure(key, paramValue);
        // The configuration is stored even when the activity is not a BasicsActivity; in that case
        // no camera screen is started.
        if (activity instanceof BasicsActivity) {
            ((BasicsActivity) activity).checkCameraPermission(() -> startCameraActivity(activity));
        }
    }

    private static void startCameraActivity(Activity activity) {
        CameraActivity.start(activity);
    }

}
