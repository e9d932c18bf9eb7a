/*
 * Holds one set of eye-retouch settings for the target picked by targetIndex and reports which
 * settings would change the image. A float setting counts as off when it is within GeometryUtils'
 * epsilon of zero, so tiny slider residue counts as no adjustment.
 */
package eyes

import android.text.TextUtils
import app.util6.GeometryUtils
import com.welnolix.perfectme.bean.eyes.EyesLightBean

data class EyesInfo(
    var brighten: Float = 0.0F,
    var detail: Float = 0.0F,
    var whiten: Float = 0.0F,
    var vivid: Float = 0.0F,
    var light: String = EyesLightBean.NONE_ID,
    var lightIntensity: Float = 0.7F,
    var color: Int = 0,
    var colorIntensity: Float = 0.5F,

    var targetIndex: Int
) {

    /**
     * Copy constructor: the primary constructor needs targetIndex, so it fills in the defaults
     * first and copyFrom then overwrites every field.
     */
    constructor(info: EyesInfo) : this(
        targetIndex = info.targetIndex
    ) {
        copyFrom(info)
    }

    fun copyFrom(info: EyesInfo) {
        brighten = info.brighten
        detail = info.detail
        whiten = info.whiten
        vivid = info.vivid

        light = info.light
        lightIntensity = info.lightIntensity

        color = info.color
        colorIntensity = info.colorIntensity

        targetIndex = info.targetIndex
    }

    /**
     * Needs both a non-zero intensity and a chosen light, so a light at intensity 0 counts as off,
     * and so does NONE_ID at 0.7.
     */
    val hasLightEffect: Boolean
        get() = !GeometryUtils.FloatCompare.equalsEpsilon(lightIntensity, 0.0F) && !TextUtils.equals(
            light,
            EyesLightBean.NONE_ID
        )

    val hasColor: Boolean
        get() = !GeometryUtils.FloatCompare.equalsEpsilon(colorIntensity, 0.0F) && color != 0

    val hasAnyAdjustment: Boolean
        get() = !GeometryUtils.FloatCompare.equalsEpsilon(brighten, 0.0F) ||
                !GeometryUtils.FloatCompare.equalsEpsilon(detail, 0.0F) ||
                !GeometryUtils.FloatCompare.equalsEpsilon(whiten, 0.0F) ||
                !GeometryUtils.FloatCompare.equalsEpsilon(vivid, 0.0F) ||
                hasLightEffect ||
                hasColor
}
