/*
 * Rebuilds a BeginSignInResult from a Parcel, reading fields up to the end position returned for
 * its object header.
 */
package app.signin;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.BeginSignInResult;

import parcel.ParcelReader;

public final class BeginSignInResultCreator implements Parcelable.Creator<BeginSignInResult> {
    @Override // android.os.Parcelable.Creator
    public final BeginSignInResult[] newArray(int i10) {
        return new BeginSignInResult[i10];
    }

    @Override // android.os.Parcelable.Creator
    public final BeginSignInResult createFromParcel(Parcel parcel) {
        PendingIntent pendingIntent = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Field 1 supplies the PendingIntent and any other id is skipped; if field 1 is
            // missing the result gets null, and if it repeats the last one wins.
            if (ParcelReader.getFieldId(header) != 1) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new BeginSignInResult(pendingIntent);
    }
}
