/*
 * An options value with no data: every EmptyOptions equals every other, and all share one hash
 * code derived from the class.
 */
package app.signin;

import common.ObjectUtils;

public final class EmptyOptions implements com.google.android.gms.common.api.a_2.d_2 {
    public final boolean equals(Object obj) {
        return obj instanceof EmptyOptions;
    }

    public final int hashCode() {
        return ObjectUtils.hashCodeOf(EmptyOptions.class);
    }
}
