/*
 * Project save data holding beauty values keyed by name plus a FaceParam; the constructor creates
 * both, so neither starts null.
 */
package com.welnolix.perfectme.camera.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 相机编辑信息， 用于工程文件的保存数据
 */
public class CameraSaveInfo {

    ////美颜美型
    public Map<String, Float> beautyParam;
    public FaceParam faceParam;

    public CameraSaveInfo() {
        beautyParam = new HashMap<>();
        faceParam = new FaceParam();
    }

}
