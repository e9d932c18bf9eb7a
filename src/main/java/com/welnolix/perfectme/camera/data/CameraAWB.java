/*
 * Names the camera2 auto-white-balance modes by mirroring the CameraMetadata constants, plus one
 * extra CUSTOM value. The annotation is kept only in source and carries no IntDef, so it acts as a
 * constant holder rather than a lint-checked type.
 */
package com.welnolix.perfectme.camera.data;

import android.hardware.camera2.CameraMetadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CameraAWB {
    //camera AWB
    int OFF = CameraMetadata.CONTROL_AWB_MODE_OFF;
    int AUTO = CameraMetadata.CONTROL_AWB_MODE_AUTO;
    int INCANDESCENT = CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT;
    int FLUORESCENT = CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT;
    int WARM_FLUORESCENT = CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT;
    int DAYLIGHT = CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT;
    int CLOUDY_DAYLIGHT = CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
    int TWILIGHT = CameraMetadata.CONTROL_AWB_MODE_TWILIGHT;
    int SHADE = CameraMetadata.CONTROL_AWB_MODE_SHADE;
    //mock
    int CUSTOM = 9;
}
