/*
 * Lower-cases only ASCII A to Z by adding 0x20. Every other char, accented letters included, is
 * left as is, and locale is ignored. A null input throws NullPointerException at toCharArray.
 */
package app.util5;

public abstract class StringCaseUtil {
    public static String toLowerCase(String value) {
        char[] chars = value.toCharArray();
        boolean changed = false;

        for (int index = 0; index != chars.length; ++index) {
            int ch = (int) chars[index];
            final int a = 0x41;
            final int z = 0x5A;

            if (a <= ch && z >= ch) {
                ch += 0x61 - a;
                chars[index] = (char) ch;
                changed = true;
            }
        }

        // When nothing changed, the same String instance is returned: "AbC" gives a new "abc", but
        // "abc" returns the input itself.
        if (changed) {
            return new String(chars);
        }

        return value;
    }
}
