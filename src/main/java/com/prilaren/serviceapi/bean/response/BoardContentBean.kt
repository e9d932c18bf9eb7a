/*
 * Holds a board's title, content lines and button text, and joins the lines into one display
 * string.
 */
package com.prilaren.serviceapi.bean.response

data class BoardContentBean(
    val title: String = "",
    val content: List<String> = emptyList(),
    val btnText: String = ""
) {
    /**
     * Joins lines with newlines and no trailing separator, e.g. ["a","b"] gives "a\nb"; an empty
     * list gives "".
     */
    fun generateContent(): String {
        return if (content.isEmpty()) {
            ""
        } else {
            val b = StringBuilder(content[0])
            val size = content.size
            for (k in 1 until size) {
                b.append("\n" + content[k])
            }
            b.toString()
        }
    }
}
