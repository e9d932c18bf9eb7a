/*
 * Process-wide holder of the camera page's ParamStore, created lazily. load fills the store from
 * saved info, and snapshot builds a new info from the current state.
 */
package app.camera.state;

import com.welnolix.perfectme.camera.data.CameraSaveInfo;

/**
 * 拍照页面的状态、参数管理
 */
public class CameraParamManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CameraParamManager instance = null;

    private boolean initialized;
    private final ParamStore store;

    private CameraParamManager() {
        store = new ParamStore();
    }

    public static CameraParamManager getInstance() {
        if (instance == null) {
            synchronized (CameraParamManager.class) {
                if (instance == null) {
                    instance = new CameraParamManager();
                }
            }
        }
        return instance;
    }

    public CameraSaveInfo snapshot() {
        CameraSaveInfo snapshot = new CameraSaveInfo();
        store.save(snapshot);
        return snapshot;
    }

    public ParamStore getStore() {
        return store;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void load(CameraSaveInfo info) {
        // Only a non-null info marks the manager initialized; a null info loads from an empty info
        // and leaves the flag as it was.
        if (info != null) {
            // 加载缓存配置
            store.load(info);
            initialized = true;
            return;
        }
        // 默认配置
        store.load(new CameraSaveInfo());
    }

}
