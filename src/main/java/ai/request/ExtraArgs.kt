package ai.request

/**
 * Extra arguments of an AI submit (e.g. canvas_resolution, sampler_name), sent as JSON under
 * "extraArgs".
 */
class ExtraArgs : HashMap<String, Any>() {
    /** A new map with the same entries; values stay shared. */
    fun copy(): ExtraArgs = ExtraArgs().also { it.putAll(this) }
}
