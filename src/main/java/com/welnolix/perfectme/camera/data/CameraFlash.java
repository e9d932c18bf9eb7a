/*
 * Source-only IntDef of flash codes. Unlike CameraEnums.Flash, 1 means torch and 2 means single
 * flash, so values from the two sets need mapping.
 */
package com.welnolix.perfectme.camera.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({CameraFlash.FLASH_OFF, CameraFlash.FLASH_SINGLE, CameraFlash.FLASH_TORCH, CameraFlash.FLASH_AUTO})
public @interface CameraFlash {
    int FLASH_OFF = 0;//关闭 拍照
    int FLASH_SINGLE = 2;//闪关灯
    int FLASH_TORCH = 1;//持续
    int FLASH_AUTO = 3;//自动
}
