/*
 * Holds one ToneSubParams in a class with no other state.
 */
package app.curve4

import app.curve3.ToneSubParams

class CurveParamWrapper(val param: ToneSubParams)
