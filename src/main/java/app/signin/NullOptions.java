/*
 * An options value with no data: every NullOptions equals every other, and all share one hash code
 * derived from the class.
 */
package app.signin;

import common.ObjectUtils;

public final class NullOptions implements com.google.android.gms.common.api.a_2.d_2 {
    public final boolean equals(Object obj) {
        return obj instanceof NullOptions;
    }

    public final int hashCode() {
        return ObjectUtils.hashCodeOf(NullOptions.class);
    }
}
