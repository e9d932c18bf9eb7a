package app.pass

/** Second pass of the colour-dispersion effect: the first pass's uniforms on its own shader. */
class SecondPassFilter : FirstPassFilter("dispersion_b_fs.glsl")
