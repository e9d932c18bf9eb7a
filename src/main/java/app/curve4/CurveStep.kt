/*
 * Data class pairing a CurveSet with an adjustItem string; equality compares both.
 */
package app.curve4

import app.curve3.CurveSet

data class CurveStep(
    val curveInfo: CurveSet,
    val adjustItem: String,
)
