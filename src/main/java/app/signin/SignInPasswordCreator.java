/*
 * Rebuilds a SignInPassword from a Parcel, reading fields up to the end position returned for its
 * object header.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInPassword;

import parcel.ParcelReader;

public final class SignInPasswordCreator implements Parcelable.Creator<SignInPassword> {
    @Override // android.os.Parcelable.Creator
    public final SignInPassword[] newArray(int i10) {
        return new SignInPassword[i10];
    }

    @Override // android.os.Parcelable.Creator
    public final SignInPassword createFromParcel(Parcel parcel) {
        String str = null;
        String str2 = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Field 1 fills the first constructor argument and field 2 the second; other ids are
            // skipped, and a missing field leaves its argument null.
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                str = ParcelReader.createString(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                str2 = ParcelReader.createString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new SignInPassword(str, str2);
    }
}
