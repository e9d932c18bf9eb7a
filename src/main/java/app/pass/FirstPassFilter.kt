package app.pass

import app.gl4.GlFilter
import app.gl4.Texture

/**
 * First pass of the colour-dispersion effect: shifts the colour channels apart by level, mixed in
 * by factor. Draws into whatever target the caller has bound. The second pass runs the same
 * uniforms through its own shader.
 */
open class FirstPassFilter(private val shaderName: String = "dispersion_a_fs.glsl") {
    private var level = 1.0f
    private var factor = 0.0f
    /**
     * Built at the first draw, where the GL context is current. Mode NONE assumes only one thread
     * ever reads it.
     */
    private val filter by lazy(LazyThreadSafetyMode.NONE) {
        GlFilter("7c229d33b747bb29e0e600a65ec881bd", shaderName)
    }

    fun setLevel(level: Float) {
        this.level = level
    }

    fun setFactor(factor: Float) {
        this.factor = factor
    }

    fun draw(input: Texture) {
        filter.clearFrame()
        filter.draw { scope ->
            scope.textures.bindTexture(0, input)
            // level and factor are read at draw time, so the setters take effect on the next draw.
            scope.uniforms.setFloat("spread", level)
            scope.uniforms.setFloat("strength", factor)
        }
    }
}
