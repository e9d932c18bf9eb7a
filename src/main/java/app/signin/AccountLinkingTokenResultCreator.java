/*
 * Rebuilds a SaveAccountLinkingTokenResult from a Parcel by reading field headers until the end
 * position returned for the object header.
 */
package app.signin;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult;

import parcel.ParcelReader;

public final class AccountLinkingTokenResultCreator implements Parcelable.Creator<SaveAccountLinkingTokenResult> {
    @Override // android.os.Parcelable.Creator
    public final SaveAccountLinkingTokenResult[] newArray(int i10) {
        return new SaveAccountLinkingTokenResult[i10];
    }

    @Override // android.os.Parcelable.Creator
    public final SaveAccountLinkingTokenResult createFromParcel(Parcel parcel) {
        PendingIntent pendingIntent = null;
        // The loop reads fields while the data position is before this value.
        int end = ParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Only field 1 is used, read as a PendingIntent, and every other id is skipped, so the
            // result holds null if field 1 is absent and the last value read if it repeats.
            if (ParcelReader.getFieldId(header) != 1) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                pendingIntent = (PendingIntent) ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new SaveAccountLinkingTokenResult(pendingIntent);
    }
}
