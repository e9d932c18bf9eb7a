/*
 * Pairs a type code with an optional FuncParam; type 0 is default.
 */
package camera.param

import com.welnolix.perfectme.camera.data.FuncParam

class FuncParamState(
    val type: Int = 0,
    val param: FuncParam? = null
) {

    fun isDefaultType(): Boolean = type == 0

}
