/*
 * Rebuilds an ApiFeatureRequest from a parcel by reading tagged fields until the end position
 * recorded for the object.
 */
package app.features;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class ApiFeatureRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        ArrayList list = null;
        String str = null;
        String str2 = null;
        boolean flag = false;
        // Fields may arrive in any order: each header's id picks the slot (1 feature list, 2 flag,
        // 3 and 4 strings), unknown ids are skipped, and absent fields keep null or false.
        while (parcel.dataPosition() < end) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    list = ParcelReader.readTypedList(parcel, readHeader, Feature.CREATOR);
                    break;
                case 2:
                    flag = ParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 3:
                    str = ParcelReader.readString(parcel, readHeader);
                    break;
                case 4:
                    str2 = ParcelReader.readString(parcel, readHeader);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelReader.checkObjectEnd(parcel, end);
        return new ApiFeatureRequest(list, flag, str, str2);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a typed array of the requested length with every element null.
        return new ApiFeatureRequest[i];
    }
}
