/*
 * Rebuilds an AuthorizationResult from a Parcel. It reads field headers until the end position
 * returned for the object header, stores each known field in a local chosen by its id, and passes
 * all six locals to the constructor.
 */
package app.signin;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import parcel.ParcelReader;

import java.util.ArrayList;

public final class AuthorizationResultCreator implements Parcelable.Creator<AuthorizationResult> {
    @Override // android.os.Parcelable.Creator
    public final AuthorizationResult[] newArray(int i10) {
        return new AuthorizationResult[i10];
    }

    @Override // android.os.Parcelable.Creator
    public final AuthorizationResult createFromParcel(Parcel parcel) {
        // Each local stays null unless its id appears; a repeated id keeps the last value read.
        String str = null;
        String str2 = null;
        String str3 = null;
        ArrayList arrayList = null;
        GoogleSignInAccount googleSignInAccount = null;
        PendingIntent pendingIntent = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Ids 1 to 3 are strings, 4 is a string list, 5 a GoogleSignInAccount and 6 a
            // PendingIntent; their order in the parcel does not matter.
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    str = ParcelReader.createString(parcel, header);
                    break;
                case 2:
                    str2 = ParcelReader.createString(parcel, header);
                    break;
                case 3:
                    str3 = ParcelReader.createString(parcel, header);
                    break;
                case 4:
                    arrayList = ParcelReader.createStringList(parcel, header);
                    break;
                case 5:
                    googleSignInAccount = (GoogleSignInAccount) ParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                    break;
                case 6:
                    pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                // Any other id goes to skipUnknownField and the loop continues.
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 1 to 6 in order.
        return new AuthorizationResult(str, str2, str3, arrayList, googleSignInAccount, pendingIntent);
    }
}
