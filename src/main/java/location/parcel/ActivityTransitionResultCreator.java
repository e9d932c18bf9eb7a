package location.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.ArrayList;

import d7.SafeParcelReader;

/**
 * Rebuilds an ActivityTransitionResult from a Parcel by looping over tagged entries up to the
 * bound from SafeParcelReader.M, keeping the event list and the extras Bundle.
 */
public final class ActivityTransitionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        // Both stay null if their field is absent, and null is what reaches the constructor.
        ArrayList transitionEvents = null;
        Bundle extras = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            int fieldId = SafeParcelReader.w(header);
            // Field 1 is the event list, read with ActivityTransitionEvent.CREATOR, and field 2 is
            // the extras Bundle. Any other id is passed to SafeParcelReader.L.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.L(parcel, header);
                } else {
                    extras = SafeParcelReader.f(parcel, header);
                }
            } else {
                transitionEvents = SafeParcelReader.u(parcel, header, ActivityTransitionEvent.CREATOR);
            }
        }
        SafeParcelReader.v(parcel, end);
        return new ActivityTransitionResult(transitionEvents, extras);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActivityTransitionResult[size];
    }
}
