package app.util

/**
 * The text takes at most one %s; a literal percent sign must be written %%.
 */
object StringUtils {
    /**
     * Puts the prompt into the text's placeholder, e.g. "Draw %s" with "a cat" gives "Draw a cat".
     */
    @JvmStatic
    fun convert(text: String, aiPrompt: String): String = String.format(text, aiPrompt)
}
