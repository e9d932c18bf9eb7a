/*
 * Lists five accepted tone type names; normalize returns a value only if it is listed, otherwise
 * null.
 */
package app.panel

abstract class ToneTypes {
    companion object {
        val toneTypes = listOf("hsl", "selective", "curve", "dispersion", "motion")

        fun normalize(value: String?): String? = value.takeIf { isValidType(it) }

        fun isValidType(value: String?): Boolean = value != null && value in toneTypes
    }
}
