/*
 * A render state that carries retouch intensities, which only the secondary constructor can set.
 */
package com.welnolix.perfectme.ai.aiprofile.renderstate

class RetouchState() : RenderState() {

    var intensities: FloatArray? = null
        private set

    constructor(intensities: FloatArray) : this() {
        this.intensities = intensities
    }

}
