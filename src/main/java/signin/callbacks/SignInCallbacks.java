/*
 * Binder interface whose single callback receives a zak value.
 */
package signin.callbacks;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    void onResolveAccount(zak accountData);
}
