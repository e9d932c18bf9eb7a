/*
 * Dispersion sub-function whose strength parameter starts at 0.7.
 */
package com.welnolix.perfectme.tone.vm

import app.curve3.ToneSubParams

class DispersionVM : SubFuncVM(
    ToneSubParams().apply {
        setValue("dispersion_strength", 0.7f)
    }
)
