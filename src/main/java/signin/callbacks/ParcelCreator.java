/*
 * Rebuilds a zag from a safe-parcel object, reading field 1 as a string list and field 2 as a
 * string.
 */
package signin.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import d7.SafeParcelReader;

import java.util.ArrayList;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        ArrayList list = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        // Fields may come in any order and unknown ids are skipped; a field that never appears
        // stays null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                list = SafeParcelReader.createStringList(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                str = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zag(list, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }
}
