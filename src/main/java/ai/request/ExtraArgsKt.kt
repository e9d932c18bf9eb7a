/*
 * Reads the canvas resolution and sampler name out of ExtraArgs.
 */
package ai.request

fun ExtraArgs.getCanvasResolution(): IntArray? =
    this["canvas_resolution"] as? IntArray

fun ExtraArgs.getSamplerName(): String? =
    this["sampler_name"] as? String
