/*
 * Stand-in for the maker's request keys (not in the tree, can't be had): only the members the app
 * calls. StringUtils.encrypt's stand-in does not use them, so they are empty.
 */
package com.prilaren;

public final class CryptoKeys {
    private CryptoKeys() {
    }

    public static String primaryKey() {
        return "";
    }

    public static String secondaryKey() {
        return "";
    }
}
