/*
 * Stand-in for the maker's request-encoding library com.s.Se (not served, its keys can't be had):
 * only the members the app calls. The stand-in cloud server on this machine reads the request
 * fields as plain text, so both encodings pass the text through unchanged.
 */
package com.s;

public final class Se {
    private Se() {
    }

    public static String b(String text) {
        return text;
    }

    public static String c(String text) {
        return text;
    }
}
