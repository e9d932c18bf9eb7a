/*
 * Rebuilds an ActivityTransitionEvent from a Parcel. It loops over tagged entries until the data
 * position reaches the bound returned by SafeParcelReader.M, and it routes each entry by its field
 * id to a constructor argument.
 */
package location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;

import d7.SafeParcelReader;

public final class ActivityTransitionEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        // Fields absent from the parcel keep these zero defaults. If a field id repeats, the later
        // value overwrites the earlier one.
        long elapsedRealtimeNanos = 0;
        int activityType = 0;
        int transitionType = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            int fieldId = SafeParcelReader.w(header);
            // Field 1 is the activity type, 2 the transition type and 3 the nanosecond timestamp.
            // Any other id is passed to SafeParcelReader.L.
            if (fieldId != 1) {
                if (fieldId == 2) {
                    transitionType = SafeParcelReader.F(parcel, header);
                } else if (fieldId != 3) {
                    SafeParcelReader.L(parcel, header);
                } else {
                    elapsedRealtimeNanos = SafeParcelReader.H(parcel, header);
                }
            } else {
                activityType = SafeParcelReader.F(parcel, header);
            }
        }
        // Called once after the loop, with the same bound that ended it.
        SafeParcelReader.v(parcel, end);
        return new ActivityTransitionEvent(activityType, transitionType, elapsedRealtimeNanos);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActivityTransitionEvent[size];
    }
}
