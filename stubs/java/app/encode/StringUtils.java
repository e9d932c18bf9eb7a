/*
 * Stand-in for the maker's request encryption (not in the tree, its algorithm and keys can't be
 * had): only the member the app calls. The stand-in cloud server on this machine reads the
 * request fields as plain text, so encrypt passes the text through unchanged.
 */
package app.encode;

public final class StringUtils {
    private StringUtils() {
    }

    public static String encrypt(String text, String key) {
        return text;
    }

    public static String encode(String text) {
        return text;
    }
}
