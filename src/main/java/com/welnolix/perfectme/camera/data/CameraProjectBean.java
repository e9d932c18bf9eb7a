/*
 * Wraps saved camera edit data with an int format version. Each new bean is stamped with
 * VERSION_3, the newest, and the versions ascend so older data compares lower.
 */
package com.welnolix.perfectme.camera.data;

public class CameraProjectBean {
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    public static final int VERSION_3 = 3;

    public static int getNewestProjectVersion(){
        return VERSION_3;
    }

    public CameraSaveInfo saveInfo;

    public int version = getNewestProjectVersion();//使用简单的数字版本检测

}
