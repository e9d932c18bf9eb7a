/*
 * Rebuilds a DetectedActivity from a Parcel. Field 1 becomes the activity type and field 2 the
 * confidence, and entries are read up to the bound from SafeParcelReader.M.
 */
package location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.DetectedActivity;

import d7.SafeParcelReader;

public final class DetectedActivityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        // Both values default to 0 when their field is absent. A repeated id keeps the last value.
        int confidence = 0;
        int activityType = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            int fieldId = SafeParcelReader.w(header);
            if (fieldId == 1) {
                activityType = SafeParcelReader.F(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.L(parcel, header);
            } else {
                confidence = SafeParcelReader.F(parcel, header);
            }
        }
        SafeParcelReader.v(parcel, end);
        // The type goes first here, even though confidence is declared first above.
        return new DetectedActivity(activityType, confidence);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DetectedActivity[size];
    }
}
