/*
 * Orders Google sign-in Scope objects alphabetically by their scope URI string through a single
 * shared instance; both arguments are cast to Scope, so other element types fail with a
 * ClassCastException.
 */
package auth;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * 用于 Scope对象的比较器
 */
public final class ScopeComparator implements Comparator {
    public static final ScopeComparator INSTANCE = new ScopeComparator();

    @Override
    public final int compare(Object o, Object o2) {
        Scope scope = (Scope) o;
        Scope scope2 = (Scope) o2;
        Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
        // Ordering is plain String.compareTo on the URIs, so it is case-sensitive and two scopes
        // with equal URIs compare as 0.
        return scope.getScopeUri().compareTo(scope2.getScopeUri());
    }

    private ScopeComparator() {
    }
}
