/*
 * Binder stub that unmarshals incoming sign-in callback transactions by code. Codes 3, 4, 6, 7 and
 * 9 have their parcel arguments read, and only code 8 goes on to call a method, onResolveAccount.
 * Every handled code writes a no-exception reply and returns true, while any other code returns
 * false without touching the reply.
 */
package signin.callbacks;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import u7.BaseBinderStub;
import u7.ParcelUtils;

public abstract class SignInCallbacksStub extends BaseBinderStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        if (code == 3) {
            // Arguments must be read in the order the caller wrote them, one createParcelable per
            // value.
            ConnectionResult connectionResult = (ConnectionResult) ParcelUtils.createParcelable(parcel, ConnectionResult.CREATOR);
            zaa signInResult = (zaa) ParcelUtils.createParcelable(parcel, zaa.CREATOR);
            ParcelUtils.enforceNoDataAvail(parcel);
        } else if (code == 4) {
            Status status = (Status) ParcelUtils.createParcelable(parcel, Status.CREATOR);
            ParcelUtils.enforceNoDataAvail(parcel);
        } else if (code == 6) {
            Status status2 = (Status) ParcelUtils.createParcelable(parcel, Status.CREATOR);
            ParcelUtils.enforceNoDataAvail(parcel);
        } else if (code == 7) {
            Status status3 = (Status) ParcelUtils.createParcelable(parcel, Status.CREATOR);
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelUtils.createParcelable(parcel, GoogleSignInAccount.CREATOR);
            ParcelUtils.enforceNoDataAvail(parcel);
        } else if (code == 8) {
            zak accountData = (zak) ParcelUtils.createParcelable(parcel, zak.CREATOR);
            ParcelUtils.enforceNoDataAvail(parcel);
            // The callback runs only after the parcel has been fully read and checked.
            onResolveAccount(accountData);
        } else if (code != 9) {
            // Unrecognized codes return before writeNoException, leaving the reply empty.
            return false;
        } else {
            zag accountList = (zag) ParcelUtils.createParcelable(parcel, zag.CREATOR);
            ParcelUtils.enforceNoDataAvail(parcel);
        }
        reply.writeNoException();
        return true;
    }
}
