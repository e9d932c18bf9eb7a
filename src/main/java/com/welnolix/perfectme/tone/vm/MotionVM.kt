/*
 * Motion sub-function with starting values: angle 0, distance 0.5, enhance 0.25.
 */
package com.welnolix.perfectme.tone.vm

import app.curve3.ToneSubParams

class MotionVM : SubFuncVM(
    ToneSubParams().apply {
        setValue("motion_angle", 0f)
        setValue("motion_distance", 0.5f)
        setValue("motion_enhance", 0.25f)
    }
)
