/*
 * Collects the int codes for camera mode, flash, timer, quality, facing, aspect ratio, touch
 * gestures, recording and burst states, and UI theme. Each group is a source-only IntDef, so
 * Android lint flags ints outside its listed values. The Mode, Flash, Timer, Quality, Direction
 * and Ratio codes are the values CameraConfigData writes to storage.
 */
package com.welnolix.perfectme.camera.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CameraEnums {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Mode.PHOTO, Mode.VIDEO, Mode.BURST})
    @interface Mode {
        int PHOTO = 0;
        int VIDEO = 1;
        int BURST = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Flash.OFF, Flash.ON, Flash.AUTO, Flash.TORCH})
    @interface Flash {
        int OFF = 0;//关闭 拍照
        int ON = 1;//闪关灯
        int AUTO = 2;//自动
        int TORCH = 3;//持续
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Timer.OFF, Timer.CD_3, Timer.CD_7, Timer.CD_10})
    @interface Timer {
        int OFF = 0;//不延迟
        int CD_3 = 1;//3s
        int CD_7 = 2;//7s
        int CD_10 = 3;//10s
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Quality.SD, Quality.HD})
    @interface Quality {
        int SD = 0;//标清
        int HD = 1;//高清
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Direction.FRONT, Direction.BACK})
    @interface Direction {
        int FRONT = 0;//前摄
        int BACK = 1;//后摄
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Ratio.RATIO_FULL, Ratio.RATIO_9x16, Ratio.RATIO_3x4, Ratio.RATIO_1x1})
    @interface Ratio {
        int RATIO_FULL = 0;//全屏
        int RATIO_9x16 = 1;//9:16
        int RATIO_3x4 = 2;//3:4
        int RATIO_1x1 = 3;//1:1
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Touch.NONE, Touch.TAP, Touch.FLING_LR, Touch.FLING_RL, Touch.FOCUS, Touch.METERING, Touch.ZOOM})
    @interface Touch {
        int NONE = 0;
        int TAP = 1;
        int FLING_LR = 2;//from left to right
        int FLING_RL = 3;
        int FOCUS = 4;
        int METERING = 5;
        int ZOOM = 6;
    }


    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RecordState.IDLE, RecordState.WAITING, RecordState.RECORDING, RecordState.PAUSE})
    @interface RecordState {
        int IDLE = 0;
        int WAITING = 2;
        int RECORDING = 3;
        int PAUSE = 4;

    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BurstState.IDLE, BurstState.RUNNING_WAITING, BurstState.RUNNING, BurstState.STOP_WAITING})
    @interface BurstState {
        int IDLE = 0;
        int RUNNING_WAITING = 2;
        int RUNNING = 3;
        int STOP_WAITING = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UiThem.LIGHT, UiThem.DARK})
    @interface UiThem {
        int LIGHT = 0;
        int DARK = 1;
    }

}
